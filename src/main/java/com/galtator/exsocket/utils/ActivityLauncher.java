package com.galtator.exsocket.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.UserHandle;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Starts activities and registers receivers for another user through the hidden *AsUser calls,
 * reached by reflection. For the current user (or -1) the plain calls are used.
 */
public class ActivityLauncher {

    public static boolean isCurrentUser(int userId) {
        return userId == -1 || userId == UserUtils.getCurrentUserId();
    }

    public static UserHandle userHandleOf(int userId) throws Exception {
        Constructor<UserHandle> c = UserHandle.class.getDeclaredConstructor(int.class);
        c.setAccessible(true);
        return c.newInstance(userId);
    }

    /**
     * The launch intent of packageName for userId, or null when it has no launcher activity there.
     */
    public static Intent resolveLaunchIntent(Context context, String packageName, int userId) {
        if (isCurrentUser(userId)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return null;
            }
            List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
            return infos != null && !infos.isEmpty() ? intent : null;
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        try {
            PackageManager pm = context.getPackageManager();
            Method m = pm.getClass().getMethod("queryIntentActivitiesAsUser", Intent.class, int.class, int.class);
            List<ResolveInfo> infos = (List<ResolveInfo>) m.invoke(pm, main, 0, userId);
            if (infos == null || infos.isEmpty()) {
                return null;
            }
            ResolveInfo info = infos.get(0);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return launch;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void startActivityAsUser(Context context, Intent intent, int userId) throws Exception {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isCurrentUser(userId)) {
            context.startActivity(intent);
            return;
        }
        Method m = Context.class.getMethod("startActivityAsUser", Intent.class, UserHandle.class);
        m.invoke(context, intent, userHandleOf(userId));
    }

    public static Intent registerReceiverAsUser(Context context, BroadcastReceiver receiver, IntentFilter filter,
                                                int userId, Handler handler) {
        if (!isCurrentUser(userId)) {
            try {
                Method m = Context.class.getMethod("registerReceiverAsUser", BroadcastReceiver.class,
                        UserHandle.class, IntentFilter.class, String.class, Handler.class);
                return (Intent) m.invoke(context, receiver, userHandleOf(userId), filter, null, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return context.registerReceiver(receiver, filter, null, handler);
    }
}
