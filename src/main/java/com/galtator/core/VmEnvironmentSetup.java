/*
 * Prepares and boots one guest Android instance inside the host app, then carries file, input and
 * package traffic to it. setupVm drives the boot. It writes config files through writeConfigFiles,
 * rebuilds the guest's dev, proc and vmhal trees under the instance root, writes a one-line
 * init_shell.sh and starts native helper threads. It then runs the environment check and hands the
 * boot line to startVm before initialising VMTools. patchLibraries and unpackPackage act on the
 * same root folder, and the unpack paths pass every manifest name through resolveInRoot. Errors go
 * through onError, which records only the first non-zero code.
 */
package com.galtator.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.galtator.core.utils.CameraManagerUtil;
import com.galtator.core.utils.GeneralUtil;
import com.galtator.core.utils.GsonUtilCore;
import com.galtator.core.utils.NativeAudioManagerUtil;
import com.galtator.core.utils.NativeUtil;
import com.galtator.core.utils.SensorUtil;
import com.galtator.core.utils.VMTools;
import com.galtator.env.EnvPaths;
import com.galtator.exception.EngineException;
import com.galtator.exsocket.sample.engine.SampleEngine;
import com.galtator.logger.Logger;
import com.galtator.model.AndroidVersion;
import com.galtator.model.LauncherConfig;
import com.galtator.model.Result;
import com.galtator.model.RomInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.rendezvous.Rendezvous;
import com.galtator.rendezvous.Waiter;
import com.galtator.utils.ArchiveUtils;
import com.galtator.utils.FileUtils;
import com.galtator.utils.JsonOps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method reads per-instance state from the base controller: vmIndex picks the instance
 * folders under EnvPaths, and romInfo, envInfo and propertyInfo decide the ABIs, display values
 * and guest settings used.
 */
public class VmEnvironmentSetup extends com.galtator.core.VmBaseController {

    public long nStartCheckFileDir;
    public long nStartCopyFileDir;
    public long nStartCreateFileDir;
    public long nStartTime = 0L;
    public Boolean isRunning = Boolean.FALSE;
    public String className = getClass().getName();
    /**
     * Holds the first non-zero code passed to onError; while it is still 0, the next error is
     * forwarded to the listener.
     */
    public int errorCode = 0;

    public VmEnvironmentSetup(Context context, int nUserId, RomInfo romInfo, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo, boolean isClonePkg) {
        super(context, nUserId, romInfo, envInfo, propertyInfo, isClonePkg);
    }

    // Selects the "map*" and "statu*" entries of the guest proc folder.
    public static boolean acceptProcEntry(File dirEntry) {
        String szName = dirEntry.getName();
        // This is a prefix test only, so "maps" and "status" match while "stat" and "cmdline" do
        // not.
        return szName.startsWith("map") || szName.startsWith("statu");
    }

    /**
     * Returns startVm's result once the boot steps have run, returns -1 when an IOException
     * escapes the file steps, and throws when the pre-boot check reports a problem.
     */
    @Override
    public int setupVm(VMOSEngineEventCallback engineEventCallback) throws Exception {
        // The app's own target SDK, not the device SDK, decides below whether the linkers are
        // symlinked or copied and whether rpllk runs.
        int iTargetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        boolean isSupport64bit = romInfo.isSupport64bit();
        AndroidVersion androidVersion = romInfo.getAndroidVersion();

        // szRootDirPath is the per-instance guest root, while szEnvDirPath is shared and supplies
        // the osimg socket files and the vmb prelinkers.
        String szRootDirPath = EnvPaths.getRootDir(vmIndex).getAbsolutePath();

        String szEnvDirPath = EnvPaths.getEnvDirPath();

        // Config files are written before any folder is cleaned, and failures inside
        // writeConfigFiles are caught there, so they never stop the boot.
        writeConfigFiles(szRootDirPath, vmIndex, envInfo, propertyInfo);
        File vmDataFolder = EnvPaths.getDataDir(vmIndex);
        String szDataDirPath = vmDataFolder.getAbsolutePath();
        // A failure to create either folder is swallowed so setup still continues.
        try {
            FileUtils.ensureDir(EnvPaths.getCacheDir());
        } catch (IOException e) {
            // best effort
        }
        try {
            FileUtils.ensureDir(vmDataFolder);
        } catch (IOException e) {
            // best effort
        }
        // Socket and marker files left by a previous run are removed from the data folder, along
        // with the three dev/socket subfolders, so each boot starts without them.
        try {
            File startFile = new File(szDataDirPath, "/start");
            FileUtils.delete(startFile);
            File zygoteFile = new File(szDataDirPath, "/zygote");
            FileUtils.delete(zygoteFile);
            File zygote64 = new File(szDataDirPath, "/zygote64");
            FileUtils.delete(zygote64);
            File zygote32 = new File(szDataDirPath, "/zygote32");
            FileUtils.delete(zygote32);
            File zygoteMgrFile = new File(szDataDirPath, "/zygote_mgr");
            FileUtils.delete(zygoteMgrFile);
            File rfopengles22501File = new File(szDataDirPath, "/rfopengles22501");
            FileUtils.delete(rfopengles22501File);
            File rfserverFile = new File(szDataDirPath, "/rfserver");
            FileUtils.delete(rfserverFile);
            File rftouchEvent22801File = new File(szDataDirPath, "/rftouch22801");
            FileUtils.delete(rftouchEvent22801File);
            File rfaudioFile = new File(szDataDirPath, "/rfaudio");
            FileUtils.delete(rfaudioFile);
            File socketBcsFolder = new File(szRootDirPath, "dev/socket/bcs");
            FileUtils.delete(socketBcsFolder);
            File socketBisFolder = new File(szRootDirPath, "dev/socket/bis");
            FileUtils.delete(socketBisFolder);
            File socketBhsFolder = new File(szRootDirPath, "dev/socket/bhs");
            FileUtils.delete(socketBhsFolder);
            // The battery level is the real host reading when battery pass-through is on,
            // otherwise the configured custom level; for example, a level of 80 writes "80" to the
            // capacity file below.
            int hwBatteryLevel = propertyInfo.isEnableBatteryStatusPenetrate() ? SensorUtil.getBatteryLevel(context) : propertyInfo.getCustomBatteryLevel();
            // Everything in this block is best effort: any exception is logged and setup goes on
            // to the boot steps, so a partly built tree can still reach startVm.
            try {
                File socketFolder = new File(szRootDirPath, "dev/socket");
                FileUtils.ensureDir(socketFolder);
                File myprocFolder = new File(szRootDirPath, "dev/myproc");
                FileUtils.ensureDir(myprocFolder);
                File dataMyprocFolder = new File(szRootDirPath, "data/myproc");
                FileUtils.ensureDir(dataMyprocFolder);
                // The folders are created before being prepared, and the old property and kmsg
                // entries under dev are removed so they do not carry over into this boot.
                FileUtils.prepareDir(socketFolder);
                FileUtils.prepareDir(myprocFolder);
                FileUtils.delete(new File(szRootDirPath, "dev/__properties__"));
                FileUtils.delete(new File(szRootDirPath, "dev/__kmsg__"));
                FileUtils.prepareDir(dataMyprocFolder);
                // The old storage/self/primary entry is unlinked here so the symlink near the end
                // of this block can be created again at the same path.
                NativeUtil.unlink(new File(szRootDirPath, "storage/self/primary").getPath());
                // 511 is the decimal form of mode 0777, applied through the whole dev tree.
                NativeUtil.chmodTraverse(new File(szRootDirPath, "dev").getAbsolutePath(), 511);
                // The vmhal/power_supply tree holds battery, dc and usb folders. Type files get
                // fixed text and the other value files start empty. Battery status is set to Full
                // only after VMTools initialises.
                FileUtils.ensureDir(new File(szDataDirPath, "vmhal"));
                FileUtils.ensureDir(new File(szDataDirPath, "vmhal/power_supply"));
                FileUtils.ensureDir(new File(szDataDirPath, "vmhal/power_supply/battery"));
                FileUtils.ensureDir(new File(szDataDirPath, "vmhal/power_supply/dc"));
                FileUtils.ensureDir(new File(szDataDirPath, "vmhal/power_supply/usb"));
                FileUtils.ensureDir(new File(szDataDirPath, "log"));
                File batteryCapacityFile = new File(szDataDirPath, "vmhal/power_supply/battery/capacity");
                batteryCapacityFile.createNewFile();
                FileUtils.writeString(batteryCapacityFile, String.valueOf(hwBatteryLevel));
                File batteryTechnologyFile = new File(szDataDirPath, "vmhal/power_supply/battery/type");
                batteryTechnologyFile.createNewFile();
                FileUtils.writeString(batteryTechnologyFile, "Battery");
                new File(szDataDirPath, "/vmhal/power_supply/battery/temp").createNewFile();
                new File(szDataDirPath, "/vmhal/power_supply/battery/voltage_now").createNewFile();
                new File(szDataDirPath, "/vmhal/power_supply/battery/status").createNewFile();
                File usbTypeFile = new File(szDataDirPath, "vmhal/power_supply/dc/type");
                usbTypeFile.createNewFile();
                FileUtils.writeString(usbTypeFile, "Mains");
                new File(szDataDirPath, "/vmhal/power_supply/dc/online").createNewFile();
                new File(szDataDirPath, "/vmhal/power_supply/usb/type").createNewFile();
                new File(szDataDirPath, "/vmhal/power_supply/usb/online").createNewFile();
                // The instance data folder appears inside the guest root as dev/socket/socket, so
                // the ex_engine and ex_plugin links created under it are placed in the data folder
                // itself.
                String socketSrcFolder = szDataDirPath;
                String socketDstFolder = new File(szRootDirPath, "dev/socket/socket").getAbsolutePath();
                NativeUtil.symlink(socketSrcFolder, socketDstFolder);
                String exEngineSrc = new File(szEnvDirPath, "osimg/socket/ex_engine").getAbsolutePath();
                String exEngineLink = new File(szRootDirPath, "dev/socket/socket/ex_engine").getAbsolutePath();
                NativeUtil.symlink(exEngineSrc, exEngineLink);
                String exPluginSrc = new File(szEnvDirPath, "osimg/socket/ex_plugin").getAbsolutePath();
                String exPluginLink = new File(szRootDirPath, "dev/socket/socket/ex_plugin").getAbsolutePath();
                NativeUtil.symlink(exPluginSrc, exPluginLink);
                File emulatedPrimaryFolder = new File(szRootDirPath, "storage/emulated/0");
                if (!emulatedPrimaryFolder.exists()) {
                    emulatedPrimaryFolder.mkdirs();
                }
                String primaryFolder = emulatedPrimaryFolder.getAbsolutePath();
                String selfPrimaryLink = new File(szRootDirPath, "storage/self/primary").getAbsolutePath();
                NativeUtil.symlink(primaryFolder, selfPrimaryLink);
                // The previous guest log is moved to __my_logcat__.bak before boot.
                File vmLogFile = new File(szDataDirPath, "/log/__my_logcat__");
                if (vmLogFile.exists()) {
                    FileUtils.moveFile(vmLogFile, new File(szDataDirPath, "/log/__my_logcat__.bak"));
                }
                // The proc folder is cleaned with acceptProcEntry as the filter, so how each entry
                // is treated depends on its map or statu prefix.
                File procFolder = new File(szRootDirPath, "proc");
                FileUtils.cleanDir(procFolder, procFile -> {
                    boolean accept = acceptProcEntry(procFile);
                    return accept;
                });
                // The old init linkers are deleted first so each run installs a fresh link or
                // copy.
                File initlinker32File = new File(szRootDirPath, "system/bin/initlinker32");
                File initlinker64File = new File(szRootDirPath, "system/bin/initlinker64");
                FileUtils.delete(initlinker32File);
                FileUtils.delete(initlinker64File);
                String libDirPath = context.getApplicationInfo().nativeLibraryDir;
                // Linker names come from the ROM's solution tag; a base name of libfoo resolves
                // libfoo32.so and libfoo64.so in the app's native library folder.
                String linkerBaseName = romInfo.getVMOSSolutionTag().getLinkerBaseName();
                File linker32File = new File(libDirPath, linkerBaseName + "32.so");
                File linker64File = new File(libDirPath, linkerBaseName + "64.so");
                // With target SDK 29 or higher the linkers stay in the native library folder and
                // are only linked; below that they are copied into system/bin. The 64-bit linker
                // is handled only for ROMs that support 64-bit.
                if (iTargetSdkVersion >= 29) {
                    NativeUtil.symlink(linker32File.getAbsolutePath(), initlinker32File.getAbsolutePath());
                    if (isSupport64bit) {
                        NativeUtil.symlink(linker64File.getAbsolutePath(), initlinker64File.getAbsolutePath());
                    }
                } else {
                    FileUtils.copyFile(linker32File, initlinker32File);
                    if (isSupport64bit) {
                        FileUtils.copyFile(linker64File, initlinker64File);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("\u73af\u5883\u521d\u59cb\u5316\u5931\u8d25\uff1a%s", (Object) e.getMessage());
            }


            int startResult = 0;

            // For target SDK 28 and below, rpllk is called on both initlinker paths with the
            // matching vmb prelinker.
            if (iTargetSdkVersion <= 28) {
                Logger.info("rpllk initlinker");
                NativeUtil.rpllk(new File(szRootDirPath, "system/bin/initlinker32").getAbsolutePath(), new File(szEnvDirPath, "vmb/libprelinker32.so").getAbsolutePath());
                NativeUtil.rpllk(new File(szRootDirPath, "system/bin/initlinker64").getAbsolutePath(), new File(szEnvDirPath, "vmb/libprelinker64.so").getAbsolutePath());
            }
            NativeUtil.setenvnames(romInfo.isNsdk());
            // The gralloc key is built from four host system properties and goes into the boot
            // line together with the native gralloc version.
            String grallocKey = NativeUtil.getgrallockeys(GeneralUtil.getSystemProperty("ro.hardware", ""), GeneralUtil.getSystemProperty("ro.product.board", ""), GeneralUtil.getSystemProperty("ro.board.platform", ""), GeneralUtil.getSystemProperty("ro.arch", ""));
            int grallocVersion = NativeUtil.check_gralloc_version();
            boolean removeHuawei = false;
            envInfo.getImei();
            String mac = envInfo.getMac();
            String serialno = envInfo.getSerialno();
            int width = envInfo.getDisplayWidth();
            int height = envInfo.getDisplayHeight();
            int density = envInfo.getDisplayDpi();
            String _brand = Build.BRAND;
            // The brand check ignores case, so "HUAWEI" and "Honor" both set removeHuawei.
            if (_brand.toLowerCase().equals("huawei") || _brand.toLowerCase().equals("honor")) {
                removeHuawei = true;
            }
            boolean isLowApi = Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
            // The boot line is the init path followed by space-separated width, height, dpi, brand
            // flag, mac, serial, gralloc key, gralloc version, root path and guest SDK. For
            // example, a 1080x1920 display at 320 dpi on a Huawei host below P gives "<root>/init
            // 1080 1920 320 1 ..."; from P on, the flag is always 0.
            String initShellEntry = isLowApi ? new StringBuilder().append(new File(szRootDirPath, "init").getAbsolutePath()).append(" ").append(width).append(" ").append(height).append(" ").append(density).append(" ").append(removeHuawei ? 1 : 0).append(" ").append(mac).append(" ").append(serialno).append(" ").append(grallocKey).append(" ").append(grallocVersion).append(" ").append(szRootDirPath).append(" ").append(androidVersion.getSdkInt()).append("\n").toString() : new StringBuilder().append(new File(szRootDirPath, "init").getAbsolutePath()).append(" ").append(width).append(" ").append(height).append(" ").append(density).append(" ").append(0).append(" ").append(mac).append(" ").append(serialno).append(" ").append(grallocKey).append(" ").append(grallocVersion).append(" ").append(szRootDirPath).append(" ").append(androidVersion.getSdkInt()).append("\n").toString();
            File initShellFile = new File(szRootDirPath, "init_shell.sh");
            FileUtils.writeText(initShellFile, initShellEntry, "UTF-8");
            initShellFile.setExecutable(true);

            // Zygote is started here only on Huawei or Honor hosts below P. Android 7.1 ROMs pick
            // the 32-bit-only or the 32/64 starter, other versions use the generic one, and
            // zygote_mgr and ZygoteSupport.setup follow.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && removeHuawei) {
                if (androidVersion == AndroidVersion.ANDROID_7_1) {
                    if (!isSupport64bit) {
                        NativeUtil.startzygote71_32(removeHuawei);
                    } else {
                        NativeUtil.startzygote_32_64(removeHuawei);
                    }
                } else {
                    NativeUtil.startzygote(removeHuawei);
                }
                NativeUtil.zygote_mgr();
                ZygoteSupport.setup(context, szDataDirPath, szRootDirPath, isSupport64bit, androidVersion);
            }


            // The qemu_pipe and ashmem servers run on their own threads, so setupVm carries on
            // without waiting for them. The ashmem server uses a path in the instance data folder
            // and starts only when both the app's target SDK and the device are Q or later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NativeUtil.start_pipe(context.getApplicationInfo().nativeLibraryDir, "qemu_pipe");
                }
            }).start();


            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NativeUtil.start_ashmem_server(new File(EnvPaths.getDataDir(vmIndex), "ashmem").getAbsolutePath());
                    }
                }).start();
            }


            // The camera and audio managers get this controller's handler, forwarder and recorder
            // before startVm runs.
            CameraManagerUtil.getInstance().setHandler(cameraHandler);
            NativeAudioManagerUtil.getInstance().initNativeAudioManager(context, audioForwarder, audioRecorder);
            final String bootConfigLine = initShellEntry;
            final String dataDir = szDataDirPath;
            final String envDir = szEnvDirPath;
            // The audio player serves the rfaudio path in the data folder, the same path removed
            // at the start of setup; Android 9.0 ROMs pass an extra 48000 argument.
            new Thread() {
                @Override
                public void run() {
                    if (AndroidVersion.ANDROID_9_0 == androidVersion) {
                        NativeAudioManagerUtil.startAudioPlayer(new File(dataDir, "/rfaudio").getAbsolutePath(), 48000);
                    } else {
                        NativeAudioManagerUtil.startAudioPlayer(new File(dataDir, "/rfaudio").getAbsolutePath());
                    }
                }
            }.start();
            // On every ROM but Android 9.0, the native check returns a bit set that
            // buildErrorMessage turns into text. Any non-empty text is thrown as a plain
            // Exception, which is not an IOException, so it leaves setupVm to the caller instead
            // of producing -1.
            if (AndroidVersion.ANDROID_9_0 != androidVersion) {
                int checkResult = NativeUtil.checkEnvBeforeRunVM(envDir, EnvPaths.getUserEnvPath(vmIndex));
                String message = buildErrorMessage(checkResult);
                if (!TextUtils.isEmpty(message)) {
                    throw new Exception(message);
                }

                Log.e("devlog", "check return " + Integer.toBinaryString(checkResult));
            }
            // startVm receives the same line written to init_shell.sh, and its result is returned
            // from here on even if VMTools setup fails.
            startResult = startVm(bootConfigLine, engineEventCallback);


            try {
                int guestVersionCode = androidVersion.getValue();
                Logger.info("vmtools_init " + guestVersionCode);
                // vmtoolsReady is set only after vmtools_init returns, and if a window is already
                // attached (hasWindow), the stored surface and display size are bound to it again.
                VMTools.vmtools_init(envInfo.getDisplayWidth(), envInfo.getDisplayHeight(), 22501, guestVersionCode);
                vmtoolsReady = true;

                if (hasWindow) {
                    VMTools.vmtools_resetup_window(surface, 1, 0, displayWidth, displayHeight, displayDpi);
                }

                File batteryFolder = new File(szDataDirPath, "vmhal/power_supply/battery");
                File statusFile = new File(batteryFolder, "status");
                FileUtils.writeText(statusFile, "Full\n", "UTF-8");
            } catch (IOException e) {
                Logger.error(e);
                return startResult;
            }
            return startResult;
        } catch (IOException e) {
            Logger.error(e);
            return -1;
        }
    }

    @Override
    public boolean installFile(String sourcePath, String destRelativePath, VMOSEngineEventCallback callback) {
        try {
            File vmRootDir = EnvPaths.getRootDir(vmIndex);
            File destFile = new File(vmRootDir, destRelativePath);
            copyWithProgress(new File(sourcePath), destFile, callback);
            // The guest path is the destination minus the root prefix: a root of /a/r and a
            // destination of /a/r/sdcard/x.apk give /sdcard/x.apk. Canonical paths are tried first
            // so links resolve the same way on both sides, with absolute paths as the fallback.
            String vmRelativePath;
            try {
                vmRelativePath = destFile.getCanonicalPath().replace(vmRootDir.getCanonicalPath(), "");
            } catch (Exception e) {
                vmRelativePath = destFile.getAbsolutePath().replace(vmRootDir.getAbsolutePath(), "");
            }
            try {
                // The engine is told about the new file by its guest path, then the call pauses
                // 200 ms before reporting success; a failed notification returns false although
                // the copy already happened.
                SampleEngine.getInstance().notifyFileCopied(vmIndex, vmRelativePath);
                Thread.sleep(200L);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onError(int errorCode, @Nullable Throwable throwable) {
        // State goes to OFF on every call, but only the first non-zero code reaches the listener
        // and later codes are dropped. A call with code 0 leaves the record at 0, so it is
        // forwarded and does not block later codes.
        setState(VmInstance.VmState.OFF);

        if (this.errorCode == 0) {
            this.errorCode = errorCode;
            VmInstance.VmEventListener callback = this.listener;
            if (callback != null) {
                callback.onError(errorCode, throwable);
            }
        }
    }

    @Override
    public Result installApp(String patPath, int uid) {
        try {
            // The path-keyed rendezvous allows only one pending install per package path; a second
            // request while a waiter exists fails with EngineException 10008. Otherwise the
            // install goes to VmService and the outcome is read from the waiter under the same
            // key: a true value is success, and anything else is rethrown as its error or a
            // default message.
            if (Rendezvous.hasWaiter("install_app_" + patPath)) {
                throw new EngineException(10008);
            } else {
                VmService.getInstance().installPackage(vmIndex, patPath, null, uid);
                Waiter waiter = Rendezvous.obtain("install_app_" + patPath);
                if (waiter.isTrueValue()) {
                    return Result.succeed();
                } else {
                    throw waiter.errorOr("\u5b89\u88c5\u5931\u8d25");
                }
            }
        } catch (Exception e) {
            Logger.warn(e);
            return Result.failure(e);
        }
    }

    @Override
    public void writeConfigFiles(String dataTopDir, int nUserId, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo) {
        applyEnvInfo(dataTopDir, envInfo);
        applyPropertyInfo(dataTopDir, nUserId, envInfo, propertyInfo);
        // An empty Properties set is stored to netinfo/info.txt, so the file is rewritten with no
        // entries.
        Properties properties = new Properties();
        try {
            FileUtils.ensureDir(new File(dataTopDir, "data/misc/netinfo"));
            try (FileOutputStream out = new FileOutputStream(new File(dataTopDir, "data/misc/netinfo/info.txt"))) {
                properties.store(out, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A null blacklist deletes forb_ins.txt through writePropertyFile. A list becomes
            // {"appPackageNames":[...]} with null or empty names skipped, so ["a", null] gives
            // {"appPackageNames":["a"]}. The JSON is built here, which is why the file is written
            // with isJson false.
            List<String> blacklist = propertyInfo.getPackageNameBlacklist();
            String blacklistJson = null;
            if (blacklist != null) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < blacklist.size(); i++) {
                    String packageName = blacklist.get(i);
                    if (!TextUtils.isEmpty(packageName)) {
                        jsonArray.put(packageName);
                    }
                }
                jsonObject.put("appPackageNames", jsonArray);
                blacklistJson = jsonObject.toString();
            }
            writePropertyFile(new File(dataTopDir, "/data/misc/pkgs/forb_ins.txt"), blacklistJson, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whitelist is serialised by JsonOps, and a null list removes permit_ins.txt.
        writePropertyFile(new File(dataTopDir, "/data/misc/pkgs/permit_ins.txt"), propertyInfo.getPackageNameWhitelist(), true);
        // Each toggle writes a single value: adb port 5666 when enabled and 0 otherwise, and 1 or
        // 0 for clipboard, notification and root.
        writePropertyFile(new File(dataTopDir, "/data/property/persist.adb.tcp.port"), !propertyInfo.isEnableAdb() ? "0" : "5666", false);
        writePropertyFile(new File(dataTopDir, "/data/property/persist.clip.enable"), !propertyInfo.isEnableClipboardPenetrate() ? "0" : "1", false);
        writePropertyFile(new File(dataTopDir, "/data/property/persist.noti.enable"), !propertyInfo.isEnableNotificationPenetrate() ? "0" : "1", false);
        writePropertyFile(new File(dataTopDir, "/data/property/persist.root.enable"), !propertyInfo.isEnableRoot() ? "0" : "1", false);
        // Without a launcher config both filter lists stay null, so pkg_filter.txt and
        // class_filter.txt are deleted.
        LauncherConfig launcherConfig = propertyInfo.getLauncherConfig();
        List<String> launcherClassFilterList = null;
        List<String> launcherPackageFilterList = launcherConfig == null ? null : launcherConfig.getLauncherPackageFilterList();
        writePropertyFile(new File(dataTopDir, "/data/misc/pkgs/pkg_filter.txt"), launcherPackageFilterList, true);
        if (launcherConfig != null) {
            launcherClassFilterList = launcherConfig.getLauncherClassFilterList();
        }
        writePropertyFile(new File(dataTopDir, "/data/misc/pkgs/class_filter.txt"), launcherClassFilterList, true);
    }

    @Override
    public boolean sendKeyEvent(int keyEvent) {
        boolean returnValue;
        // 64-bit ROMs use the 64 variant, and any non-negative native return counts as delivered.
        if (romInfo.isSupport64bit()) {
            returnValue = VMTools.vmtools_input_keyevent64(keyEvent) >= 0;
        } else {
            returnValue = VMTools.vmtools_input_keyevent(keyEvent) >= 0;
        }
        return returnValue;
    }

    @Override
    public boolean exportFile(String srcRelativePath, String dstFullPath, VMOSEngineEventCallback callback) {
        try {
            // Works like installFile in reverse: the source lies inside the instance root and the
            // destination is a host path, and no engine notification follows.
            copyWithProgress(new File(EnvPaths.getRootDir(vmIndex), srcRelativePath), new File(dstFullPath), callback);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    public final void reportErrorCode(int errorCode) {
        // Goes through onError with no throwable, so the same first-code-wins rule applies.
        onError(errorCode, null);
    }


    // A null value removes the file; otherwise the value is written as text or as JSON.
    public final void writePropertyFile(File targetFile, Object data, boolean isJson) {


        if (data != null) {


            // Any failure is logged as a warning and never thrown, so callers such as
            // writeConfigFiles go on to the next file.
            try {


                String content;


                // With isJson true the object is serialised by JsonOps, for example a list as a
                // JSON array; with false, String.valueOf is used, so a String is written as it is.
                if (isJson) {

                    content = JsonOps.toJson(data);
                } else {


                    content = String.valueOf(data);


                }


                FileUtils.writeString(targetFile, content);


                // The file is marked readable after each write.
                targetFile.setReadable(true);


            } catch (Exception e) {


                Logger.warn(e);


            }


        } else {


            try {


                FileUtils.delete(targetFile);


            } catch (Exception e) {


                Logger.warn(e);


            }


        }


    }

    public final boolean patchLibraries(String rootPath) throws IOException {
        AndroidVersion version = romInfo.getAndroidVersion();
        boolean support32 = romInfo.isSupport32bit();
        boolean support64 = romInfo.isSupport64bit();
        // The library choice depends on the host gralloc version. A value of 2 on any ROM but 9.0
        // picks the _10 or 71 variants by host SDK, a value of 1 picks libui51 with
        // libhostlibui71, and any other value swaps no libraries.
        int graphicsEngineVersion = NativeUtil.check_gralloc_version();
        int sdkInt = Build.VERSION.SDK_INT;
        Logger.log("needExtendArm afterUnpackRom nret " + graphicsEngineVersion + ",sdk:" + sdkInt + ",isSupport32bit:" + support32 + " isSupport64bit:" + support64);
        if (graphicsEngineVersion == 2 && AndroidVersion.ANDROID_9_0 != version) {
            if (sdkInt >= Build.VERSION_CODES.Q) {
                String _brand = Build.BRAND;
                // Only Huawei or Honor hosts running a 32-bit-only ROM get the _10 init, adbd and
                // sh, and daemonsu is swapped only if its _10 copy exists.
                if ((_brand.toLowerCase().equals("huawei") || _brand.toLowerCase().equals("honor")) && !support64) {
                    FileUtils.replaceFile(new File(rootPath, "init_10"), new File(rootPath, "init"));
                    FileUtils.replaceFile(new File(rootPath, "sbin/adbd_10"), new File(rootPath, "sbin/adbd"));
                    FileUtils.replaceFile(new File(rootPath, "system/bin/sh_10"), new File(rootPath, "system/bin/sh"));
                    File daemonsu_10 = new File(rootPath, "system/xbin/daemonsu_10");
                    if (daemonsu_10.exists()) {
                        FileUtils.replaceFile(daemonsu_10, new File(rootPath, "system/xbin/daemonsu"));
                    }
                }
                // Each ABI's library folder is patched only when the ROM supports that ABI.
                if (support32) {
                    FileUtils.replaceFile(new File(rootPath, "system/lib/libui10.so"), new File(rootPath, "system/lib/libui.so"));
                    FileUtils.replaceFile(new File(rootPath, "system/lib/libhostlibui_10.so"), new File(rootPath, "system/lib/libhostlibui.so"));
                }
                if (support64) {
                    FileUtils.replaceFile(new File(rootPath, "system/lib64/libui10.so"), new File(rootPath, "system/lib64/libui.so"));
                    FileUtils.replaceFile(new File(rootPath, "system/lib64/libhostlibui_10.so"), new File(rootPath, "system/lib64/libhostlibui.so"));
                }
            } else {
                if (support32) {
                    FileUtils.replaceFile(new File(rootPath, "system/lib/libhostlibui71.so"), new File(rootPath, "system/lib/libhostlibui.so"));
                    FileUtils.replaceFile(new File(rootPath, "system/lib/libui71.so"), new File(rootPath, "system/lib/libui.so"));
                }
                if (support64) {
                    FileUtils.replaceFile(new File(rootPath, "system/lib64/libhostlibui71.so"), new File(rootPath, "system/lib64/libhostlibui.so"));
                    FileUtils.replaceFile(new File(rootPath, "system/lib64/libui71.so"), new File(rootPath, "system/lib64/libui.so"));
                }
            }
        } else if (graphicsEngineVersion == 1) {
            if (support32) {
                FileUtils.replaceFile(new File(rootPath, "system/lib/libui51.so"), new File(rootPath, "system/lib/libui.so"));
                FileUtils.replaceFile(new File(rootPath, "system/lib/libhostlibui71.so"), new File(rootPath, "system/lib/libhostlibui.so"));
            }
            if (support64) {
                FileUtils.replaceFile(new File(rootPath, "system/lib64/libui51.so"), new File(rootPath, "system/lib64/libui.so"));
                FileUtils.replaceFile(new File(rootPath, "system/lib64/libhostlibui71.so"), new File(rootPath, "system/lib64/libhostlibui.so"));
            }
        }
        // When the ROM supports 64-bit or getBdVer is not 7, any saved _b64 files are put back.
        // Otherwise the current libbinder, servicemanager and healthd are first kept under _b64
        // names, then the _b32 files take their place. Keeping the copies first is what lets a
        // later run through the first branch restore them.
        if (support64 || NativeUtil.getBdVer() != 7) {
            File backupFile = new File(rootPath, "system/lib/libbinder_b64.so");
            if (backupFile.exists()) {
                FileUtils.replaceFile(backupFile, new File(rootPath, "system/lib/libbinder.so"));
                FileUtils.replaceFile(new File(rootPath, "system/bin/servicemanager_b64"), new File(rootPath, "system/bin/servicemanager"));
                FileUtils.replaceFile(new File(rootPath, "sbin/healthd_b64"), new File(rootPath, "sbin/healthd"));
            }
        } else {
            FileUtils.replaceFile(new File(rootPath, "system/lib/libbinder.so"), new File(rootPath, "system/lib/libbinder_b64.so"));
            FileUtils.replaceFile(new File(rootPath, "system/bin/servicemanager"), new File(rootPath, "system/bin/servicemanager_b64"));
            FileUtils.replaceFile(new File(rootPath, "sbin/healthd"), new File(rootPath, "sbin/healthd_b64"));
            FileUtils.replaceFile(new File(rootPath, "system/lib/libbinder_b32.so"), new File(rootPath, "system/lib/libbinder.so"));
            FileUtils.replaceFile(new File(rootPath, "system/bin/servicemanager_b32"), new File(rootPath, "system/bin/servicemanager"));
            FileUtils.replaceFile(new File(rootPath, "sbin/healthd_b32"), new File(rootPath, "sbin/healthd"));
        }
        // After all swaps the whole root gets mode 777, links are fixed through a path pattern
        // containing %s (with an extra pass on 9.0), and vmos_patch.sh is passed to deRootfs if it
        // exists.
        NativeUtil.nativeRunConmand("chmod -R 777 " + rootPath);
        NativeUtil.fixLink(rootPath + "/%s");
        if (AndroidVersion.ANDROID_9_0 == version) {
            NativeUtil.fixLink9(rootPath + "/%s");
        }
        File vmosPatch = new File(rootPath, "vmos_patch.sh");
        if (vmosPatch.exists()) {
            NativeUtil.deRootfs(vmosPatch.getAbsolutePath());
        }


        // The method always returns true; failures surface as IOException from the file swaps.
        return true;
    }

    /**
     * Each set bit adds one line, and ABI-specific bits count only when the ROM supports that ABI.
     * For example, flags 0x6 on a 64-bit-only ROM give only "initlinker64 not exist", since 0x2 is
     * ignored. Zero flags give no text, which setupVm treats as a pass.
     */
    public String buildErrorMessage(int flags) {
        String tips = "";
        boolean supports64 = romInfo.isSupport64bit();
        boolean supports32 = romInfo.isSupport32bit();


        if ((flags & 0x1) != 0) {
            tips = tips + "guestOSInfo not exist\n";
        }
        if (supports32 && (flags & 0x2) != 0) {
            tips = tips + "initlinker32 not exist\n";
        }
        if (supports64 && (flags & 0x4) != 0) {
            tips = tips + "initlinker64 not exist\n";
        }
        if (supports64 && (flags & 0x8) != 0) {
            tips = tips + "libui.so not exist\n";
        }
        if (supports64 && (flags & 0x10) != 0) {
            tips = tips + "libhostlibui.so not exist\n";
        }
        if ((flags & 0x20) != 0) {
            tips = tips + "/system/bin/sh mode error\n";
        }
        if ((flags & 0x40) != 0) {
            tips = tips + "libprelinker64.so not exist\n";
        }
        if (supports64 && (flags & 0x80) != 0) {
            tips = tips + "initlinker64 interpreter error\n";
        }
        if (supports32 && (flags & 0x100) != 0) {
            tips = tips + "initlinker32 interpreter error\n";
        }
        return tips;
    }

    @Override
    public boolean patchLibrariesForUser(int nUserId) throws IOException {
        // Looks up the root of the given user id instead of this instance's vmIndex.
        String rootPath = EnvPaths.getRootDir(nUserId).getAbsolutePath();
        return patchLibraries(rootPath);
    }

    @Override
    public boolean unpackPackage(Context context, String pkgPath, int restoreMode, ArchiveUtils.ProgressCallback cb) throws IOException {
        boolean success = false;
        // restoreMode 0 extracts over the instance root and applies any update manifest, and mode
        // 1 extracts into the backup folder and replays it with restoreBackup. Any other mode
        // extracts nothing and returns false.
        if (restoreMode == 0) {
            File outDir = EnvPaths.getRootDir(vmIndex);
            ArchiveUtils.extract(context, pkgPath, outDir.getAbsolutePath(), cb);
            success = applyUpdateManifest();
        } else if (restoreMode == 1) {
            File restoreDir = EnvPaths.getBackupDir(vmIndex);
            ArchiveUtils.extract(context, pkgPath, restoreDir.getAbsolutePath(), cb);
            success = restoreBackup();
        }
        return success;
    }

    @Override
    public boolean copyLinkerAssets() {
        try {
            // The romex files are installed first. Any failure there or in the two asset copies
            // returns false and skips the later steps. Both prelinkers are copied whatever ABIs
            // the ROM supports and are then marked executable.
            RomexInstaller.installRomexCn(context.getApplicationContext(), vmIndex, romInfo.getAndroidVersion(), romInfo.isSupport64bit(), romInfo.isSupport32bit());
            File linkerDst = EnvPaths.getLinkerDir();
            File linker32File = new File(linkerDst, "libprelinker32.so");
            File linker64File = new File(linkerDst, "libprelinker64.so");
            Logger.info("copy assets initlinker");
            FileUtils.copyStream(context.getAssets().open("libprelinker32.so"), linker32File);
            FileUtils.copyStream(context.getAssets().open("libprelinker64.so"), linker64File);
            linker32File.setExecutable(true);
            linker64File.setExecutable(true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void flushFramebuffer() {
        NativeUtil.forceFlushFramebuffer();
    }

    @Override
    public boolean sendTouchEvent(int motionEvent, int timestamp, MotionEvent prevEvent, float deviceId) {
        boolean returnValue;
        // Uses the same ABI split as sendKeyEvent and passes the raw event fields and the previous
        // MotionEvent to the native call.
        if (romInfo.isSupport64bit()) {
            returnValue = VMTools.vmtools_input_event64(motionEvent, timestamp, prevEvent, deviceId) >= 0;
        } else {
            returnValue = VMTools.vmtools_input_event(motionEvent, timestamp, prevEvent, deviceId) >= 0;
        }
        return returnValue;
    }

    public boolean applyUpdateManifest() {
        boolean success = true;
        // Without a manifest file there is nothing to apply, and the result is true.
        File configFile = EnvPaths.getUpdateManifestFile(vmIndex);
        File vmRoot = EnvPaths.getRootDir(vmIndex);
        if (configFile.exists()) {
            success = false;
            try {
                ConfigSet config = GsonUtilCore.fromJson(configFile, ConfigSet.class);
                if (config != null) {
                    // Keys are removed with File.delete, values with FileUtils.delete, and entries
                    // are applied with applyEntry, in that order; names that resolve outside the
                    // root are skipped.
                    if (config.getKeys() != null) {
                        for (String name : config.getKeys()) {
                            File target = resolveInRoot(vmRoot, name);
                            if (target != null) {
                                target.delete();
                            }
                        }
                    }
                    if (config.getValues() != null) {
                        for (String name : config.getValues()) {
                            File target = resolveInRoot(vmRoot, name);
                            if (target != null) {
                                FileUtils.delete(target);
                            }
                        }
                    }
                    if (config.getEntries() != null) {
                        for (ConfigSet.ConfigEntry entry : config.getEntries()) {
                            File target = resolveInRoot(vmRoot, entry.getName());
                            if (target != null) {
                                FileUtils.applyEntry(target, entry.getValue(), entry.getExtra());
                            }
                        }
                    }
                }
                // Success means the manifest was parsed and walked; a null parse result still
                // counts as success.
                success = true;
            } catch (Exception e) {
                Logger.error(e);
            }
            // The manifest is deleted whether or not applying it worked, so a failed manifest is
            // not retried on the next unpack.
            FileUtils.delete(configFile);
        }
        return success;
    }

    public boolean restoreBackup() {
        File vmRoot = EnvPaths.getRootDir(vmIndex);
        File manifestDir = EnvPaths.getBackupManifestFile(vmIndex);
        // The manifest is read from the backup manifest file and parsed by JsonOps; a null result
        // skips all three lists but still clears the backup.
        String manifestJson = FileUtils.readString(manifestDir);
        BackupManifest manifest = JsonOps.fromJson(manifestJson, BackupManifest.class);
        File overlayDir = EnvPaths.getBackupDir(vmIndex);
        if (manifest != null) {
            if (manifest.getChangedFiles() != null) {
                // Changed files are copied from the overlay first, then deleted files are removed,
                // then added files are copied. The first failed copy returns false and leaves the
                // overlay and manifest in place.
                for (String name : manifest.getChangedFiles()) {
                    File source = resolveInRoot(overlayDir, name);
                    File dest = resolveInRoot(vmRoot, name);
                    if (source == null || dest == null) {
                        continue;
                    }
                    if (!FileUtils.copyTo(source, dest)) {
                        return false;
                    }
                }
            }

            if (manifest.getDeletedFiles() != null) {
                for (String name : manifest.getDeletedFiles()) {
                    File target = resolveInRoot(vmRoot, name);
                    if (target != null) {
                        target.delete();
                    }
                }
            }

            if (manifest.getAddedFiles() != null) {
                for (String name : manifest.getAddedFiles()) {
                    File source = resolveInRoot(overlayDir, name);
                    File dest = resolveInRoot(vmRoot, name);
                    if (source == null || dest == null) {
                        continue;
                    }
                    if (!FileUtils.copyTo(source, dest)) {
                        return false;
                    }
                }
            }
        }

        // The overlay and manifest are removed only after all three lists have been processed
        // without a failed copy.
        FileUtils.delete(overlayDir);
        FileUtils.delete(manifestDir);
        return true;
    }

    // Returns the file for a relative name if it lies inside the base folder, otherwise null.
    private static File resolveInRoot(File base, String name) {
        try {
            File target = new File(base, name);
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Both paths are made canonical, so ".." segments and links are resolved before the
            // check. With a base of /a/root, "etc/x" gives /a/root/etc/x and is returned, while
            // "../b" becomes /a/b and gives null. Adding the separator stops /a/rootx from passing
            // as inside /a/root.
            if (targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                return target;
            }
        } catch (IOException e) {
            Logger.warn(e);
        }
        return null;
    }

}
