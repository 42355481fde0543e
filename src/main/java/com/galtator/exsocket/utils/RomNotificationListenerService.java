package com.galtator.exsocket.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.text.TextUtils;

/**
 * The guest's notification listener. ExRomService turns it on or off with persist.noti.enable.
 */
public class RomNotificationListenerService extends NotificationListenerService {
    public static final String ENABLED_LISTENERS = "enabled_notification_listeners";

    public static ComponentName componentOf(Context context) {
        return new ComponentName(context, RomNotificationListenerService.class);
    }

    public static boolean isListenerEnabled(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_LISTENERS);
        return !TextUtils.isEmpty(flat) && flat.contains(componentOf(context).flattenToString());
    }

    /**
     * Adds packageName/className to the enabled listeners (a system setting the guest service may
     * write) and enables the component.
     */
    public static void enableListener(Context context, String packageName, String className) {
        String component = new ComponentName(packageName, className).flattenToString();
        String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_LISTENERS);
        String value = TextUtils.isEmpty(flat) ? component : flat + ":" + component;
        Settings.Secure.putString(context.getContentResolver(), ENABLED_LISTENERS, value);
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(packageName, className),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static void disableListener(Context context) {
        context.getPackageManager().setComponentEnabledSetting(componentOf(context),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static void requestRebind(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(componentOf(context));
        }
    }
}
