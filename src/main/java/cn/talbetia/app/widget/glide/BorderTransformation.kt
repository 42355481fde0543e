/*
 * Puts a solid coloured frame around an image for Glide. The source is shrunk and drawn over a
 * rectangle filled with the colour, so the colour shows only in the margin. Equality, hash and
 * disk cache key are all built from the colour and the margin, so Glide reuses a cached result
 * only for the same frame.
 */
package cn.talbetia.app.widget.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class BorderTransformation(color: Int, private val margin: Int = 0) : BitmapTransformation() {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.isFilterBitmap = true
        it.color = color
    }

    private val className = javaClass.name
    /**
     * Class name, colour and margin are joined so that each distinct frame gets its own disk cache
     * entry; keep this in step with equals and hashCode.
     */
    private val cacheKeyBytes = "$className-$color-$margin".toByteArray(Charsets.UTF_8)

    override fun equals(other: Any?): Boolean {
        return other is BorderTransformation && other.paint.color == paint.color && other.margin == margin
    }

    override fun hashCode(): Int {
        return (className.hashCode() * 31 + paint.color) * 31 + margin
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val config = toTransform.config
        val result = Bitmap.createBitmap(toTransform.width, toTransform.height, config)
        val canvas = Canvas(result)

        // The whole output is filled first, and the bitmap drawn next covers all of it except the
        // margin strip.
        canvas.drawRect(0f, 0f, toTransform.width.toFloat(), toTransform.height.toFloat(), paint)
        if (margin > 0) {
            val m = Matrix().also {
                // The factor comes from the width alone and is applied to both axes. For 100x200
                // with margin 10 it is 0.8, so the image is drawn 80x160 at (10,10), leaving 10 px
                // at the sides and top and 30 px at the bottom.
                val scale = (toTransform.width - margin * 2.0f) / toTransform.width
                it.postScale(scale, scale)
                it.postTranslate(margin.toFloat(), margin.toFloat())
            }
            canvas.drawBitmap(toTransform, m, paint)
        } else {
            canvas.drawBitmap(toTransform, 0f, 0f, paint)
        }
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKeyBytes)
    }
}
