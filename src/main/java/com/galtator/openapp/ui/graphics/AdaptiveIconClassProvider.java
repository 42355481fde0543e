/*
 * Exposes the AdaptiveIconDrawable class object to callers.
 */
package com.galtator.openapp.ui.graphics;

import android.graphics.drawable.AdaptiveIconDrawable;

public final class AdaptiveIconClassProvider {
    public static Class<?> adaptiveIconClass() {
        return AdaptiveIconDrawable.class;
    }
}
