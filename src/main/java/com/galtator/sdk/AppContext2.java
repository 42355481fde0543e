/*
 * Holds one process-wide record of the running app's context, pid, uid, package name, process name
 * and process role, read through static getters. init must run first: it fills every field of the
 * single instance kept in AppContextHolder. Before then, the getters return null or zero, every
 * is...Process check returns false, and getContext throws. The role comes from comparing the
 * process name with the package name, and getCurrentProcessName tries three sources in turn to
 * find that name. setApplication replaces only the stored context and leaves the other fields as
 * they are.
 */
package com.galtator.sdk;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.galtator.annotation.NonNull;
import com.galtator.logger.Logger;
import com.galtator.sdk.context.AppProcessType;
import com.galtator.utils.ProcessTreeUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

public class AppContext2 {
    public static final String MAIN_TAG = "main";
    public static final String SERVER_SUFFIX = ":server";
    /**
     * The holder's static field creates the single AppContext2 when this nested class is first
     * loaded. AppContext2's private constructor stops other instances from being made outside this
     * file.
     */
    public static class AppContextHolder {
        @SuppressLint({ "StaticFieldLeak" })
        public final static AppContext2 instance = new AppContext2();

        private AppContextHolder() {}

        public static AppContext2 getInstance() {
            return instance;
        }
    }
    public Context context;
    public int uid;
    public int pid;
    public String packageName;
    public String processName;
    /**
     * Null until init classifies the process, so isMainProcess, isServerProcess and the other
     * checks are false before then.
     */
    public AppProcessType processType;
    /**
     * "main" for the main process; otherwise the process name with the package name removed, for
     * example ":server".
     */
    public String processSuffix;
    public boolean debuggable;
    /**
     * Bound to the main looper when the instance is built, so runnables posted from any thread run
     * on the main thread, even before init.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setApplication(Application application){
        // A null application is ignored, so any context stored earlier stays in place.
        if(application!=null)AppContextHolder.getInstance().context=application;
    }

    @NonNull
    public static Context getContext() {
        Context context= AppContextHolder.getInstance().context;
        // Fails at once, with the pid in the message, instead of handing null to callers.
        if(context==null)throw new IllegalArgumentException(Process.myPid()+" applicationContext is null.");
        return context;
    }
    public static Context getAppContext() {
        return getContext();
    }

    public static Handler getMainHandler(){
        return AppContextHolder.getInstance().mainHandler;
    }
    public static @NonNull String getPackageName() {
        return  AppContextHolder.getInstance().packageName;
    }

    public static int getPid() {
        return  AppContextHolder.getInstance().pid;
    }
    public static @NonNull String getProcessName() {
        return  AppContextHolder.getInstance().processName;
    }
    public static @NonNull String getProcessSuffix() {
        return AppContextHolder.getInstance().processSuffix;
    }
    public static AppProcessType getProcessType() {
        return  AppContextHolder.getInstance().processType;
    }
    public static int getTargetSdkVersion() {
        // Goes through getContext, so it throws if no context has been stored yet.
        return getContext().getApplicationInfo().targetSdkVersion;
    }

    public static int getUid() {
        return  AppContextHolder.getInstance().uid;
    }
    public static boolean isContainerProcess() {
        return AppProcessType.CONTAINER==AppContextHolder.getInstance().processType;
    }
    public static boolean isDebuggable() {
        return AppContextHolder.getInstance().debuggable;
    }
    public static boolean isMainProcess() {
        return AppProcessType.MAIN==AppContextHolder.getInstance().processType;
    }
    public static boolean isServerProcess() {
        return AppProcessType.SERVER==AppContextHolder.getInstance().processType;
    }
    public static boolean isUndefinedProcess() {
        return AppProcessType.UNDEFINED==AppContextHolder.getInstance().processType;
    }
    public static void init(@NonNull Context context) {
        try {
            AppContext2 instance = AppContextHolder.getInstance();
            instance.context = context;
            instance.pid = Process.myPid();
            instance.uid = Process.myUid();
            instance.packageName = context.getPackageName();
            String processName = getCurrentProcessName(context);
            // If no name can be found, it becomes "". The suffix is then "" and the process falls
            // through to UNDEFINED.
            instance.processName = processName == null ? "" : processName;
            // Removes every occurrence of the package name. With package "com.example", the name
            // "com.example:server" gives ":server" and the main process gives "".
            String suffix = instance.processName.replace(instance.packageName, "");
            // Compares against the local name, which is still null when lookup failed;
            // equals(null) returns false.
            if (instance.packageName.equals(processName)) {
                instance.processType = AppProcessType.MAIN;
            } else if (SERVER_SUFFIX.equals(suffix)) {
                instance.processType = AppProcessType.SERVER;
            } else if (Pattern.matches(":vms[A-Fa-f0-9]+$",suffix)) {
                // container processes are named "<package>:vms<hex>"
                instance.processType = AppProcessType.CONTAINER;
            } else {
                instance.processType = AppProcessType.UNDEFINED;
            }
            // isMainProcess reads the processType set just above, so this line must come after the
            // classification.
            instance.processSuffix = isMainProcess()?MAIN_TAG:suffix;
            instance.debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            Logger.debug("AppContext setup "+instance);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Uses Application.getProcessName on API 28 and above, and ActivityThread.currentProcessName
     * through reflection below that. If the result is empty, it asks ProcessTreeUtil by pid, then
     * scans ActivityManager's running processes for a matching pid. It returns null when every
     * source fails.
     */
    public static String getCurrentProcessName(Context context) {
        String processName = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                @SuppressLint("PrivateApi") Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method getProcessName = activityThread.getDeclaredMethod("currentProcessName");
                getProcessName.setAccessible(true);
                processName = (String) getProcessName.invoke(null);
            }
        } catch (Exception e) {
            // A failure here is only logged, so the fallbacks below still run.
            Logger.exception(e);
        }
        if (TextUtils.isEmpty(processName)) {
            processName = ProcessTreeUtil.getProcessName(Process.myPid());
        }
        if (TextUtils.isEmpty(processName)) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                // getRunningAppProcesses can return null, which leaves processName unset.
                if (processes != null) {
                    int pid = Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo r : processes) {
                        if (r.pid == pid) {
                            processName = r.processName;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.exception(ex);
            }
        }
        return processName;
    }

    @Override
    public String toString() {
        return "context=" + context +
                ", uid=" + uid +
                ", pid=" + pid +
                ", packageName='" + packageName + '\'' +
                ", processName='" + processName + '\'' +
                ", processType=" + processType +
                ", debuggable=" + debuggable +
                '}';
    }

    private AppContext2() {}

}
