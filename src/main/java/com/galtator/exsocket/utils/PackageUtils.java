package com.galtator.exsocket.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Package queries for a given user through the hidden *AsUser calls, reached by reflection; the
 * current user (or -1) uses the plain calls.
 */
public class PackageUtils {

    public static ApplicationInfo getApplicationInfoAsUser(PackageManager pm, String packageName, int flags, int userId) {
        try {
            if (ActivityLauncher.isCurrentUser(userId)) {
                return pm.getApplicationInfo(packageName, flags);
            }
            Method m = pm.getClass().getMethod("getApplicationInfoAsUser", String.class, int.class, int.class);
            return (ApplicationInfo) m.invoke(pm, packageName, flags, userId);
        } catch (Exception e) {
            return null;
        }
    }

    public static PackageInfo getPackageInfoAsUser(Context context, String packageName, int userId) {
        PackageManager pm = context.getPackageManager();
        try {
            if (ActivityLauncher.isCurrentUser(userId)) {
                return pm.getPackageInfo(packageName, 0);
            }
            Method m = pm.getClass().getMethod("getPackageInfoAsUser", String.class, int.class, int.class);
            return (PackageInfo) m.invoke(pm, packageName, 0, userId);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<ApplicationInfo> getInstalledApplicationsAsUser(Context context, int userId) {
        PackageManager pm = context.getPackageManager();
        if (ActivityLauncher.isCurrentUser(userId)) {
            return pm.getInstalledApplications(0);
        }
        try {
            Method m = pm.getClass().getMethod("getInstalledApplicationsAsUser", int.class, int.class);
            return (List<ApplicationInfo>) m.invoke(pm, 0, userId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The PackageInstaller acting for userId: for another user, the installer of a context created
     * for that user.
     */
    public static PackageInstaller getPackageInstaller(PackageManager pm, Context context, int userId) {
        if (ActivityLauncher.isCurrentUser(userId)) {
            return pm.getPackageInstaller();
        }
        try {
            Method m = Context.class.getMethod("createContextAsUser", android.os.UserHandle.class, int.class);
            Context userContext = (Context) m.invoke(context, ActivityLauncher.userHandleOf(userId), 0);
            return userContext.getPackageManager().getPackageInstaller();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
