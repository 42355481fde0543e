/*
 * Returns the foreground layer of an adaptive icon through the platform getter.
 */
package com.galtator.openapp.ui.graphics;

import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

public final class AdaptiveIconForegroundUtil {
    public static Drawable foregroundOf(AdaptiveIconDrawable icon) {
        return icon.getForeground();
    }
}
