// Stand-in for EasyFloat's PermissionUtils (com.lzf.easyfloat), which no registry serves.
// Only the member the app calls: whether the overlay ("draw over other apps") permission is granted.
package com.lzf.easyfloat.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
