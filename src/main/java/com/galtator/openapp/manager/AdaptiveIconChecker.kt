package com.galtator.openapp.manager

import android.graphics.drawable.Drawable
import com.galtator.openapp.ui.graphics.AdaptiveIconClassProvider

object AdaptiveIconChecker {

    /** True when the drawable is an AdaptiveIconDrawable (API 26+); null is not adaptive. */
    fun isAdaptive(drawable: Drawable?): Boolean {
        return drawable != null && AdaptiveIconClassProvider.adaptiveIconClass()?.isInstance(drawable) == true
    }
}
