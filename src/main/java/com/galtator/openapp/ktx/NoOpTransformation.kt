/*
 * Glide bitmap transformation that returns each input bitmap as is; ImageViewKt wraps it for WebP
 * drawables.
 */
package com.galtator.openapp.ktx

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class NoOpTransformation : BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Feeds a constant ID into the cache key, so every instance makes the same contribution to
        // the key.
        messageDigest.update(ID_BYTES)
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        return toTransform
    }

    companion object {
        private const val ID = "NoOpTransformation"
        private val ID_BYTES = ID.toByteArray(Key.CHARSET)
    }
}
