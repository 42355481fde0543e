/*
 * Returns the background layer of an adaptive icon through the platform getter.
 */
package com.galtator.openapp.ui.graphics;

import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

public final class AdaptiveIconBackgroundUtil {
    public static Drawable backgroundOf(AdaptiveIconDrawable icon) {
        return icon.getBackground();
    }
}
