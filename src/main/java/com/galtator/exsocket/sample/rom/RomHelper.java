/*
 * Static helpers that answer queries about apps, tasks and processes on the device, mostly
 * returning a result code, a path or a JSON string instead of throwing. Package lookups go either
 * through the caller's own PackageManager or, when a user id other than -1 is given, through the
 * per-user helpers in PackageUtils and ActivityLauncher; getAppPaths and getPackageSourceDirAsUser
 * choose the route. Task and memory data come from ActivityManager. execShell runs a command in a
 * child process, drains its output on two threads and wraps the result in a ShellResult, which
 * getUserAppEntries then scans. The class keeps no fields, so the methods share no state and can
 * be called in any order.
 */
package com.galtator.exsocket.sample.rom;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Debug;
import android.os.Environment;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.protocol.ExFileParcel;
import com.galtator.exsocket.sample.rom.apks.shell.ShellCommand;
import com.galtator.exsocket.sample.rom.apks.shell.ShellResult;
import com.galtator.exsocket.sample.rom.apks.stream.StreamGobbler;
import com.galtator.exsocket.utils.ActivityLauncher;
import com.galtator.exsocket.utils.Logger;
import com.galtator.exsocket.utils.PackageUtils;
import com.galtator.exsocket.utils.UserUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state; every member is a static method.
 */
public class RomHelper {

    /**
     * @return  1: success
     *          2: fail
     *          3: not exist
     *          4: exist
     */
    public static int launchApp(Context context, String packageName, int mode) {
        // An app counts as startable only if it has a launch intent and that intent resolves to at
        // least one activity.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        boolean canStart = false;
        if (intent != null) {
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfos != null && resolveInfos.size() > 0) {
                canStart = true;
            }
        }
        // mode 100 only checks whether a launch activity exists
        if (mode == 100) {
            if (canStart) {
                return 4;
            } else {
                return 3;
            }
        } else {
            // Any mode other than 100 attempts the launch; for example, mode 0 with a resolvable
            // intent returns 1, or 2 if the start fails.
            if (canStart) {
                try {
                    context.startActivity(intent);
                    return 1;
                } catch (ActivityNotFoundException e) {
                    Log.e("exvmosR", "Could not start activity", e);
                    return 2;
                }
            } else {
                Log.e("exvmosR", "not exist launch activity");
                return 3;
            }
        }
    }

    public static ShellResult execShell(ShellCommand shellCommand) {

        // The command's text becomes the argument list that is handed to Runtime.exec.
        ShellCommand.ShellCommandArgs args = new ShellCommand.ShellCommandArgs("", "", shellCommand.toString());

        StringBuilder stdoutS = new StringBuilder();
        StringBuilder stderrS = new StringBuilder();
        int exitCode = -1;
        try {
            Process proc = Runtime.getRuntime().exec(args.build().toArray());
            // Both streams are drained on their own threads while waitFor blocks, so a child that
            // fills an output pipe cannot stall before it exits.
            Thread outThread = StreamGobbler.drain(stdoutS, proc.getInputStream());
            Thread errThread = StreamGobbler.drain(stderrS, proc.getErrorStream());
            exitCode = proc.waitFor();
            // this will wait for the output to be closed (proc or its children)
            // so it can cause a "hang"
            outThread.join();
            errThread.join();

            if (ExConfig.debug) {
                Logger.log("exvmosR", "lchpid " + exitCode + ",out:" + stdoutS.toString().trim() + ",err:"
                        + stderrS.toString().trim());
            }
            // The output and error text are trimmed, and the exit code is the process's own
            // status.
            return new ShellResult(shellCommand, exitCode, stdoutS.toString().trim(), stderrS.toString().trim());
        } catch (Exception e) {
            if (ExConfig.debug) {
                Logger.log("exvmosR", "lchpid " + (-1) + ",out:" + stdoutS.toString().trim() + ",err:"
                        + stderrS.toString().trim() + " exp:" + e.getMessage());
            }
            return new ShellResult(shellCommand, -1, stdoutS.toString().trim(), stderrS.toString()
                    + "\n\n<!> SAI SuShell Java exception: " + e.getMessage());
        }
    }

    /**
     * 获取存放图标的文件
     */
    public static File getIconFile(String fileName) {
        // Icons live in a hidden .icon_cache folder on external storage, and a .nomedia marker
        // there keeps media scanners from indexing the images.
        File iconDir = new File(Environment.getExternalStorageDirectory(), ".icon_cache");
        try {
            if (!iconDir.exists()) {
                iconDir.mkdirs();
            }
            File nomedia = new File(iconDir, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The name gets a .png suffix; for example, "com.a" maps to .icon_cache/com.a.png.
        return new File(iconDir, fileName + ".png");
    }

    public static File getTimedIconFile(String packageName, long lastModify) {
        // Putting the modification time in the name gives a changed icon a new file; for example,
        // ("com.a", 1700) maps to com.a_1700.png.
        return getIconFile(packageName + "_" + lastModify);
    }

    public static String getRunningTasksJson(Context context, int maxNum) {
        try {
            // Each task becomes an object holding the package and class of its top activity, in
            // the order getRunningTasks returns. Any exception, including a null topActivity,
            // makes the method return null instead of a partial array.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(maxNum);
            JSONArray tasks = new JSONArray();
            for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                JSONObject jsonObject = new JSONObject();
                ComponentName componentName = taskInfo.topActivity;
                jsonObject.putOpt("topActivityPackageName", componentName.getPackageName());
                jsonObject.putOpt("topActivityClassName", componentName.getClassName());
                tasks.put(jsonObject);
            }
            return tasks.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getProcessMemoryJson(Context context, String pids) {
        JSONObject jsonObject = new JSONObject();
        if (pids != null) {
            try {
                // pids is parsed as JSON array text, such as "[123,456]"; entries that are not
                // numbers become 0 through optInt.
                JSONArray jsonArray = new JSONArray(pids);
                int[] ids = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids[i] = jsonArray.optInt(i);
                }
                Debug.MemoryInfo[] memoryInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getProcessMemoryInfo(ids);

                // pss in KB
                for (int i = 0; i < memoryInfos.length; i++) {
                    // getTotalPss is in kilobytes, so multiplying by 1024 stores bytes keyed by
                    // the pid string; for example, 2000 KB for pid 123 gives "123": 2048000.
                    jsonObject.put(String.valueOf(ids[i]), memoryInfos[i].getTotalPss() * 1024L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * @param excludeSystem true to leave out system apps
     */
    public static String getInstalledAppPaths(Context context, boolean excludeSystem) {
        JSONArray array = new JSONArray();
        try {
            PackageManager packageManager = context.getPackageManager();

            // Lists the apps visible to the caller's package manager. With excludeSystem set, any
            // app carrying FLAG_SYSTEM is skipped, and that includes system apps that have been
            // updated.
            List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(0);
            for (int i = 0; i < applicationInfoList.size(); i++) {
                ApplicationInfo applicationInfo = applicationInfoList.get(i);
                if (applicationInfo == null) {
                    continue;
                }
                if (excludeSystem) {
                    boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

                    if (isSystemApp) {
                        continue;
                    }
                }
                String sourceDir = applicationInfo.sourceDir;
                array.put(sourceDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    public static void expandStatusBar(Context context) {
        // The service is fetched by its raw name. StatusBarManager is looked up by reflection, and
        // its expandSettingsPanel method is invoked on that service object.
        Object statusBarService = context.getSystemService("statusbar");
        if (statusBarService == null) {
            return;
        }
        try {
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method expandNotificationsPanel = statusBarManager.getDeclaredMethod("expandSettingsPanel");
            expandNotificationsPanel.setAccessible(true);
            expandNotificationsPanel.invoke(statusBarService);
        } catch (Exception ignore) {

        }
    }

    public static boolean isHomeActivity(Context context, ComponentName topActivity, ActivityInfo homeInfo) {
        // When no home info is passed, the default launcher is resolved from a MAIN intent with
        // the HOME category.
        if (homeInfo == null) {
            //get default launcher
            final PackageManager pm = context.getPackageManager();
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            homeInfo = homeIntent.resolveActivityInfo(pm, 0);
        }
        // Returns true only when both the package and the class of the top activity match the home
        // activity; a null top activity or an unresolved home gives false.
        return homeInfo != null && topActivity != null && homeInfo.packageName.equals(topActivity.getPackageName()) &&
                homeInfo.name.equals(topActivity.getClassName());
    }

    /**
     * see {@link #launchApp(Context, String, int)}
     */
    public static int launchAppAsUser(Context context, String packageName, int mode, int userId) {
        boolean canStart = true;
        // Unlike launchApp, existence depends only on ActivityLauncher returning a non-null
        // intent, and any exception while starting maps to 2.
        final Intent launchIntent = ActivityLauncher.resolveLaunchIntent(context, packageName, userId);
        if (launchIntent == null) {
            canStart = false;
        }
        if (mode == 100) {
            if (canStart) {
                return 4;// exists
            } else {
                return 3;// not exist
            }
        } else {
            if (canStart) {
                try {
                    ActivityLauncher.startActivityAsUser(context, launchIntent, userId);
                    return 1;
                } catch (Exception exception) {
                    Log.e("exvmosR", "Could not start activity", exception);
                    return 2;
                }
            } else {
                Log.e("exvmosR", "not exist launch activity userID: " + userId);
                return 3;
            }
        }
    }

    /**
     * @param userId -1 to list through the caller's own package manager
     */
    public static String getAppPaths(Context context, boolean excludeSystem, int userId) {
        // A user id of -1 keeps the caller's own package manager view, and any other id lists apps
        // for that user.
        if (userId == -1) {
            return getInstalledAppPaths(context, excludeSystem);
        }
        return getAppPathsForUser(context, excludeSystem, userId);
    }

    public static void placeholder(Context context, String packageName) {
        // do nothing
    }

    public static boolean isHomeOnTop(Context context) {
        // Passing null makes isHomeActivity resolve the default launcher again on each call.
        return isHomeActivity(context, getTopComponent(context), null);
    }

    public static ComponentName getTopComponent(Context context) {
        ComponentName topActivity = null;
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested; null is returned when the list is null or empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() != 0) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
            topActivity = runningTaskInfo.topActivity;
        }
        return topActivity;
    }

    public static String getPackageSourceDir(Context context, String packageName) {

        try {
            // A package that is not found returns null without a log, while other errors are
            // printed first.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo.applicationInfo.sourceDir;
            }
        } catch (PackageManager.NameNotFoundException e) {
            //nothing to do
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param userId -1 to look up through the caller's own package manager
     */
    public static String getPackageSourceDirAsUser(Context context, String packageName, int userId) {
        // The user id chooses between the caller-scoped lookup and the per-user lookup, so -1 is
        // never passed on to PackageUtils.
        if (userId == -1) {
            return getPackageSourceDir(context, packageName);
        } else {
            return getAppSourceDirAsUser(context, packageName, userId);
        }
    }

    public static String getRunningPackagesJson(Context context, boolean excludeSystem, int userId) {
        JSONArray array = new JSONArray();
        // A LinkedHashSet drops packages shared by several processes and keeps them in the order
        // first seen.
        Set<String> runningPkgNames = new LinkedHashSet<>();
        try {
            List<ActivityManager.RunningAppProcessInfo> appProcessInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (appProcessInfos != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : appProcessInfos) {
                    if (processInfo == null) {
                        continue;
                    }
                    String[] pkgList = processInfo.pkgList;
                    int uid = processInfo.uid;
                    // With a user id other than -1, a process is skipped when UserUtils maps its
                    // uid to a different user.
                    if (userId != -1 && UserUtils.getUserId(uid) != userId) {
                        continue;
                    }
                    if (pkgList != null) {
                        runningPkgNames.addAll(Arrays.asList(pkgList));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For system filtering, each name is looked up for the given user through PackageUtils.
        // Names that resolve to null, or whose lookup throws, are dropped instead of kept.
        if (excludeSystem) {
            PackageManager packageManager = context.getPackageManager();
            for (String packageName : runningPkgNames) {
                try {
                    ApplicationInfo applicationInfo = PackageUtils.getApplicationInfoAsUser(packageManager, packageName, 0, userId);
                    if (applicationInfo == null) {
                        continue;
                    }
                    boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    if (isSystemApp) {
                        continue;
                    } else {
                        array.put(packageName);
                    }
                } catch (Exception ignore) {

                }
            }
        } else {
            // Without filtering, every collected name is output, including system packages.
            for (String packageName : runningPkgNames) {
                array.put(packageName);
            }
        }
        return array.toString();
    }

    public static String getAppSourceDirAsUser(Context context, String packageName, int userId) {
        try {
            // Any failure, including a missing package, is printed and yields null.
            PackageInfo packageInfo = PackageUtils.getPackageInfoAsUser(context, packageName, userId);
            if (packageInfo != null) {
                return packageInfo.applicationInfo.sourceDir;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAppPathsForUser(Context context, boolean excludeSystem, int userId) {
        JSONArray array = new JSONArray();
        try {
            // Uses the same filtering as getInstalledAppPaths but lists the apps of the given
            // user; a null list gives "[]".
            List<ApplicationInfo> applicationInfoList = PackageUtils.getInstalledApplicationsAsUser(context, userId);
            if (applicationInfoList == null) {
                return array.toString();
            }
            for (int i = 0; i < applicationInfoList.size(); i++) {
                ApplicationInfo applicationInfo = applicationInfoList.get(i);
                if (applicationInfo == null) {
                    continue;
                }
                if (excludeSystem) {
                    boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

                    if (isSystemApp) {
                        continue;
                    }
                }
                String sourceDir = applicationInfo.sourceDir;
                array.put(sourceDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppLabel(String packageName, PackageManager pm) {
        // The package name itself is the fallback label when the package cannot be found.
        String label = packageName;
        try {
            // These flags let the lookup find packages that are uninstalled or disabled as well.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
            if (applicationInfo != null) {
                label = String.valueOf(pm.getApplicationLabel(applicationInfo));
            }
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }
        return label;
    }

    public static List getUserAppEntries(Context context) {

        List<ExFileParcel> entries = new ArrayList<>();

        List<ApplicationInfo> mAppList;
        PackageManager pm = context.getPackageManager();// 手机中安装的所有应用程序
        mAppList = pm.getInstalledApplications(1024);
        if (mAppList == null || mAppList.size() == 0) {
            return entries;
        }
        ArrayMap<String, String> pkgSourceMap = new ArrayMap<>(mAppList.size());
        // System apps are removed through the iterator so the list is not modified under the loop,
        // and each remaining app maps its package name to its source path.
        Iterator<ApplicationInfo> iterator = mAppList.iterator();
        while (iterator.hasNext()) {
            ApplicationInfo applicationInfo = iterator.next();
            if (isSystemApp(context, applicationInfo.packageName)) {
                iterator.remove();
            } else {
                pkgSourceMap.put(applicationInfo.packageName, applicationInfo.sourceDir);
            }

        }
        // With no user apps left, no command is run and the empty list is returned.
        if (pkgSourceMap.isEmpty()) {
            return entries;
        }
        // The command output is read line by line. For each line that splits into at least two
        // fields, the second field is taken as a pid, and every line containing that pid is
        // checked for the known package names.
        ShellResult shRst = RomHelper.execShell(new ShellCommand(""));
        if (shRst.exitCode == 0) {
            String psResult = shRst.output;
            if (!TextUtils.isEmpty(psResult)) {
                String[] psLines = psResult.split("\n");
                for (String psLine : psLines) {
                    if (psLine.contains("")) {
                        String[] result = psLine.split("");
                        if (ExConfig.debug) {
                            Logger.log("exvmosR", psLine + " lchpid ps result ");
                        }
                        if (result != null && result.length >= 2) {
                            String pid = result[1];
                            // A package found on several matching lines is added once per line, so
                            // the result can hold duplicates.
                            for (String otherPsLine : psLines) {
                                if (otherPsLine.contains(pid)) {
                                    for (String backPackage : pkgSourceMap.keySet()) {
                                        if (otherPsLine.contains(backPackage)) {
                                            entries.add(new ExFileParcel(backPackage));
                                            if (ExConfig.debug) {
                                                Logger.log("exvmosR", " lchpid>>>>>>> " + backPackage);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A nonzero exit code only logs, in debug builds, and the empty list is returned.
            if (ExConfig.debug) {
                Logger.log("exvmosR", " ps err ");
            }
        }
        return entries;
    }

    /**
     * 是否是系统应用
     *
     * @param context     上下文对象
     * @param packageName 包名
     * @return boolean
     */
    public static boolean isSystemApp(Context context, String packageName) {
        PackageInfo pInfo = null;
        try {
            // A package that cannot be found counts as non-system, so the method returns false.
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }

        if (pInfo != null) {
            ApplicationInfo applicationInfo = pInfo.applicationInfo;
            return applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }
        return false;
    }
}
