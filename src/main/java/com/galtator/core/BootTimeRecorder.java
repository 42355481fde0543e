/*
 * Measures VM boot phases from timestamps gathered in two places. recordBootTime stores
 * SystemClock.elapsedRealtime under a key in a per-index SharedPreferences store.
 * saveBootStatistics later reads the three keyed values back, together with three numbers read
 * from property files under the VM's rootfs data/property directory. The phase durations are
 * differences between these six values and are appended as one line to boot_time_statistics in the
 * stats directory; saveInstallDuration appends to the same file. saveBootStatistics needs all
 * three keys recorded first, and clearBootTime resets both the store and the statistics file for
 * an index.
 */
package com.galtator.core;

import android.os.SystemClock;

import com.galtator.core.utils.SharedPreferencesUtil;
import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.sdk.AppContext2;
import com.galtator.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class BootTimeRecorder {
    public static final String ENGINE_START_KEY = "boot_time_engine_start";
    public static final String VM_START_KEY = "boot_time_vm_start";
    public static final String BOOT_COMPLETE_KEY = "boot_time_boot_complete";

    /**
     * Clears the same per-index preferences that recordBootTime writes, then deletes the
     * stats-directory statistics file. The failure file that saveBootStatistics may write under
     * the rootfs directory is a different path and is left in place.
     */
    public static void clearBootTime(int vmIndex) {
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(AppContext2.getAppContext(), EnvPaths.getPrefsName(vmIndex));
        sharedPreferencesUtil.clear();
        File file = new File(EnvPaths.getStatsDir(vmIndex), "boot_time_statistics");
        if (file.exists()) {
            FileUtils.deleteFile(file);
        }
    }

    /**
     * The logged value and the stored value come from two separate elapsedRealtime reads, so they
     * can differ slightly. Only values stored under ENGINE_START_KEY, VM_START_KEY or
     * BOOT_COMPLETE_KEY are read by saveBootStatistics.
     */
    public static void recordBootTime(String key, int vmIndex) {
        Logger.d("zeus_boottime : recordBootTime start  " + key + " " + SystemClock.elapsedRealtime());
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(AppContext2.getAppContext(), EnvPaths.getPrefsName(vmIndex));
        sharedPreferencesUtil.putLongValue(key, SystemClock.elapsedRealtime());
    }

    public static void saveInstallDuration(int vmIndex, long installEndTime) {
        try {
            // installEndTime is printed as a millisecond count, so callers pass a duration here.
            // Any write failure is only logged.
            String content = String.format("zeus_boottime : 安装总耗时 %d ms\n", installEndTime);
            Logger.d(content);
            FileUtils.writeStringToFile(new File(EnvPaths.getStatsDir(vmIndex), "boot_time_statistics"),
                    content, true);
        } catch (Exception e) {
            Logger.e("zeus_boottime : 安装时间存储失败 : " + e.getMessage() + "\n");
        }
    }

    public static void saveBootStatistics(int vmIndex) {
        File instanceDir = EnvPaths.getRootfsDir(vmIndex);
        try {
            File propertyDir = new File(instanceDir, "data/property");
            // A missing property directory jumps to the outer catch, which records the failure
            // under the rootfs directory rather than the stats directory.
            if (!propertyDir.exists()) {
                throw new Exception(propertyDir.getAbsolutePath() + " not exists");
            }
            // Each property is read on its own, and a missing file or non-numeric text leaves its
            // value at 0. The check below turns any 0 into one exception that names all three
            // values.
            long systemServerStartTime = 0;
            try {
                systemServerStartTime = Long.parseLong(FileUtils.readFileToString(new File(propertyDir, "persist.boottime.serverstart")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            long systemServerEndTime = 0;
            try {
                systemServerEndTime = Long.parseLong(FileUtils.readFileToString(new File(propertyDir, "persist.boottime.serverend")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            long systemLauncherStartTime = 0;
            try {
                systemLauncherStartTime = Long.parseLong(FileUtils.readFileToString(new File(propertyDir, "persist.boottime.launcherstart")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (systemServerStartTime == 0 || systemServerEndTime == 0 || systemLauncherStartTime == 0) {
                throw new Exception(String.format("获取Rom内prop为空，systemServerStartTime[%d] systemServerEndTime[%d] systemLauncherStartTime[%d]", systemServerStartTime, systemServerEndTime, systemLauncherStartTime));
            }
            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(AppContext2.getAppContext(), EnvPaths.getPrefsName(vmIndex));
            long engineStartTime = sharedPreferencesUtil.getLong(ENGINE_START_KEY);
            long vmStartTime = sharedPreferencesUtil.getLong(VM_START_KEY);
            long vmBootCompleteTime = sharedPreferencesUtil.getLong(BOOT_COMPLETE_KEY);
            if (vmStartTime == 0 || engineStartTime == 0L || vmBootCompleteTime == 0L) {
                throw new Exception(String.format("获取 SharedPreferences 为空，vmStartTime[%d] engineStartTime[%d] vmBootCompleteTime[%d]", vmStartTime, engineStartTime, vmBootCompleteTime));
            }

            // Example: engine 1000, vmStart 1500, serverStart 3000, serverEnd 5000, launcherStart
            // 6000 and bootComplete 8000 give a total of 7000, engine 500, init to SystemServer
            // 1500, SystemServer 2000 and Launcher 2000 ms.
            String content = String.format("zeus_boottime : 开机总耗时 %d ms，引擎启动耗时 %d ms，init到SystemServer耗时 %d ms，SystemServer启动耗时 %d ms，Launcher启动耗时 %d ms\n",
                    vmBootCompleteTime - engineStartTime, vmStartTime - engineStartTime, systemServerStartTime - vmStartTime, systemServerEndTime - systemServerStartTime, vmBootCompleteTime - systemLauncherStartTime);
            Logger.d(content);
            FileUtils.writeStringToFile(new File(EnvPaths.getStatsDir(vmIndex), "boot_time_statistics"),
                    content, true);
        } catch (Exception e) {
            // Failures are appended to boot_time_statistics directly under the rootfs directory,
            // not the stats directory. If that write also fails, the error is only logged.
            String content = "zeus_boottime : 开机时间存储失败 : " + e.getMessage() + "\n";
            Logger.e(content);
            try {
                FileUtils.writeStringToFile(new File(instanceDir, "boot_time_statistics"), content, true);
            } catch (IOException e4) {
                Logger.e("zeus_boottime : 开机数据持久化失败 : " + e4.getMessage());
            }
        }
    }
}
