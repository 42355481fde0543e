package com.galtator.openapp.manager

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import com.galtator.openapp.ui.graphics.AdaptiveIconBackgroundUtil
import com.galtator.openapp.ui.graphics.AdaptiveIconForegroundUtil
import com.galtator.utils.BitmapUtils

object DrawableToBitmap {

    /**
     * An adaptive icon is flattened layer by layer (background, then foreground) onto a square
     * bitmap of its intrinsic size, without the system mask; any other drawable is drawn as is.
     */
    fun convert(drawable: Drawable?): Bitmap? {
        if (Build.VERSION.SDK_INT < 26 || drawable !is AdaptiveIconDrawable) {
            return BitmapUtils.drawableToBitmap(drawable)
        }
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (layer in arrayOf(AdaptiveIconBackgroundUtil.backgroundOf(drawable), AdaptiveIconForegroundUtil.foregroundOf(drawable))) {
            layer ?: continue
            layer.setBounds(0, 0, width, height)
            layer.draw(canvas)
        }
        return bitmap
    }
}
