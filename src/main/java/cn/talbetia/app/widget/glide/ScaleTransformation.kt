/*
 * Shrinks an image by a fixed factor for Glide and centres it in an output of the original size.
 * Equality, hash and disk cache key all come from the factor, so results are shared only for the
 * same scale.
 */
package cn.talbetia.app.widget.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * 图片缩放：按比例缩小图片并居中绘制
 */
class ScaleTransformation(private val scale: Float) : BitmapTransformation() {
    companion object {
        private const val version = 1
    }

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.isFilterBitmap = true
    }

    /**
     * The version is part of the key, so changing it stops earlier cached results from being
     * reused.
     */
    private val cacheKey = "${javaClass.name}.$version.$scale"
    private val cacheKeyBytes = cacheKey.toByteArray(Charsets.UTF_8)

    override fun equals(other: Any?): Boolean {
        return other is ScaleTransformation && other.scale == scale
    }

    override fun hashCode(): Int {
        return cacheKey.hashCode()
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val m = Matrix().also {
            // The offsets are half the width and height removed by scaling. For 200x100 at scale
            // 0.5 the image is drawn 100x50 at (50,25).
            val w = toTransform.width * (1 - scale)
            val h = toTransform.height.toFloat()
            it.postScale(scale, scale)
            it.postTranslate(w / 2, h * (1 - scale) / 2)
        }
        val dst = Bitmap.createBitmap(toTransform.width, toTransform.height, toTransform.config)
        val canvas = Canvas(dst)
        canvas.drawBitmap(toTransform, m, paint)
        return dst
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKeyBytes)
    }

}
