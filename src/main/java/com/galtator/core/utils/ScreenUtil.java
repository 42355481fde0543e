package com.galtator.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtil {

    /**
     * Full physical size of the default display in pixels, including system bars.
     */
    public static Size getScreenRealSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDefaultDisplay(context).getRealMetrics(metrics);
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenDensityDpi() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    /**
     * Refresh rate of the default display, rounded to whole frames per second.
     */
    public static int getDefaultRefreshRate(Context context) {
        return Math.round(getDefaultDisplay(context).getRefreshRate());
    }

    private static Display getDefaultDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }
}
