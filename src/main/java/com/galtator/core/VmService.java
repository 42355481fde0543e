package com.galtator.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.galtator.env.EnvPaths;
import com.galtator.exsocket.sample.engine.SampleEngine;
import com.galtator.logger.Logger;
import com.galtator.model.ProcessInfo;
import com.galtator.model.Result;
import com.galtator.model.RomInfo;
import com.galtator.model.SimulationCellInfo;
import com.galtator.model.VMOSStateInfo;
import com.galtator.model.VmConfig;
import com.galtator.provider.RomInfoProvider;
import com.galtator.sdk.AppContext2;
import com.galtator.sdk.BuildConfig;
import com.galtator.utils.ProcessTreeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The engine side of one VM, behind ServiceStub. It owns the VM's VmEngineController, keeps the
 * VM status (VMOSStateInfo codes) and reports each change to the server as event 1100. Calls the
 * engine has no backing for throw UnsupportedOperationException, which reaches the caller.
 */
public class VmService implements VmEngineController.BootListener {
    public static VmService instance;

    public final int vmId;
    public VmEngineController controller;
    public volatile int status;

    public VmService(int vmId) {
        this.vmId = vmId;
        // A VM without a ROM directory is not installed yet.
        this.status = EnvPaths.getVmDir(vmId).exists() ? 8 : 1;
        instance = this;
    }

    public static VmService getInstance() {
        return instance;
    }

    public final void reportStatus(int newStatus) {
        status = newStatus;
        Bundle bundle = new Bundle();
        bundle.putInt("status", newStatus);
        EngineEventBridge.reportSuccess(1100, bundle);
    }

    public final VmInstance requireInstance() {
        if (controller == null || controller.getEngine() == null) {
            throw new IllegalStateException("vm " + vmId + " is not started");
        }
        return controller.getEngine();
    }

    private static UnsupportedOperationException unsupported(String what) {
        return new UnsupportedOperationException(what + " is not provided by this engine");
    }

    public synchronized Result startVm(VmConfig config, VMOSEngineEventCallback callback) {
        if (VMOSStateInfo.isRunning(status)) {
            return Result.succeed();
        }
        try {
            RomInfo romInfo = RomInfoProvider.getRomInfo(vmId);
            if (romInfo == null) {
                throw new IllegalStateException("vm " + vmId + " has no rom installed");
            }
            controller = new VmEngineController(vmId);
            controller.startVm(romInfo, config, this, callback);
            reportStatus(4);
            EngineEventBridge.reportSuccess(1001, null);
            return Result.succeed();
        } catch (Exception e) {
            Logger.logException(e);
            reportStatus(8);
            return Result.failure(e);
        }
    }

    @Override
    public void onPrepared() {
        reportStatus(3);
    }

    @Override
    public void onEngineStarted(int pid) {
        Bundle bundle = new Bundle();
        bundle.putInt("vm_pid", pid);
        EngineEventBridge.reportSuccess(1007, bundle);
    }

    public synchronized void shutdown() {
        if (controller == null) {
            return;
        }
        reportStatus(5);
        try {
            controller.shutdown();
        } catch (Exception e) {
            Logger.logException(e);
        }
        controller = null;
        reportStatus(8);
    }

    public int getStatus() {
        return status;
    }

    public boolean isRunning() {
        return VMOSStateInfo.isRunning(status);
    }

    /** Boot completed. */
    public boolean isReady() {
        return VMOSStateInfo.isRunning(status);
    }

    public int getProcessId() {
        return controller == null ? -1 : controller.getEnginePid();
    }

    public int getState() {
        return controller == null || controller.getEngine() == null ? 0 : controller.getEngine().getState().ordinal();
    }

    public String getDeviceName() {
        return BuildConfig.VERSION_NAME;
    }

    public boolean isVmRunning(int window) {
        return controller != null && controller.getEngine() != null && controller.getEngine().isVmRunning(window);
    }

    /** Hands the view's surface to the engine. */
    public boolean attachSurface(Surface surface, int width, int height, int layer, int layerStack, boolean view) {
        VmInstance engine = requireInstance();
        return view ? engine.attachSurfaceView(surface, width, height, layer, layerStack, 0f)
                : engine.attachSurface(surface, width, height, layer, layerStack, 0f, 0);
    }

    public boolean injectMotionEvent(int deviceId, int source, MotionEvent event, float scale) {
        return requireInstance().dispatchTouch(deviceId, source, event, scale);
    }

    /** With no VM started, command is a ROM archive and the ROM is upgraded in upgrade mode options. */
    public Result executePackage(String command, int options, boolean asUser, VMOSEngineEventCallback callback) {
        if (controller == null) {
            return romResult(() -> new RomInstaller(vmId).upgradeRom(command, options, false, romProgress(callback)));
        }
        return requireInstance().executeCommand(command, options);
    }

    /**
     * Installs an apk; grantAnyPermission grants its runtime permissions at install. With no VM
     * started, apk is the ROM archive and the ROM is installed.
     */
    public Result uninstallPackage(String apk, boolean grantAnyPermission, VMOSEngineEventCallback callback) {
        if (controller == null) {
            return romResult(() -> new RomInstaller(vmId).installRom(apk, romProgress(callback)));
        }
        boolean ok = requireInstance().installApk(grantAnyPermission ? "-g" : "", apk, callback);
        return ok ? Result.succeed() : Result.failure(new IllegalStateException("install failed: " + apk));
    }

    /**
     * The apk paths of the VM's installed packages, read from its disk: data/app, and with
     * thirdPartyOnly false also system/app and system/priv-app.
     */
    public List<String> listPackages(boolean thirdPartyOnly, int flags) {
        List<String> result = new ArrayList<>();
        File root = EnvPaths.getRootDir(vmId);
        String[] dirs = thirdPartyOnly ? new String[]{"data/app"} : new String[]{"data/app", "system/app", "system/priv-app"};
        for (String dir : dirs) {
            File[] apps = new File(root, dir).listFiles();
            if (apps == null) {
                continue;
            }
            for (File app : apps) {
                File[] apks = app.isDirectory() ? app.listFiles((d, name) -> name.endsWith(".apk")) : null;
                if (apks != null) {
                    for (File apk : apks) {
                        result.add(apk.getAbsolutePath());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Asks the guest to install appPath, seen there as guestPath (appPath when null); the result
     * arrives as Rendezvous "install_app_" + appPath.
     */
    public void installPackage(int vmIndex, String appPath, String guestPath, int callbackId) {
        SampleEngine.getInstance().installApk(vmIndex, guestPath == null ? appPath : guestPath);
    }

    public void updateLocation(String packageName, Location location, int userId) { throw unsupported("setLocation"); }
    public void startIntent(Intent intent, int userId) { throw unsupported("sendIntent"); }
    public void sendIntent(Intent intent) { throw unsupported("launchIntent"); }
    /** copyFile: a host file into the VM's disk; dest is a path inside the VM. */
    public boolean installPackage(String src, String dest, VMOSEngineEventCallback callback) {
        return copyWithProgress(new File(src), new File(EnvPaths.getRealPathInVm(vmId, dest)), callback);
    }
    /** installFile: an apk, or an xapk/apks bundle, from a host path. */
    public Result startPackage(String path, int installType) {
        VmInstance engine = requireInstance();
        boolean ok = path.endsWith(".apk") ? engine.installApk("", path, null) : engine.installXapk("", path, null);
        return ok ? Result.succeed() : Result.failure(new IllegalStateException("install failed: " + path));
    }
    public void setVariables(Map<String, String> environment) { throw unsupported("setEnvironment"); }
    public void setConfigValue(String key, String value, int type, int flags) { throw unsupported("setOption"); }
    public void launchPackage(String path) { throw unsupported("mountSystemApp"); }
    public void setState(boolean hibernate) { throw unsupported("setPowerState"); }
    public int[] getBusinessIds(int displayId) { throw unsupported("getDisplaySize"); }
    public List<String> getInstalledPackages(int displayId) { throw unsupported("getRunningPackages"); }
    public String query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { throw unsupported("queryContentProvider"); }
    public void putKeyValues(String[] from, String[] to) { throw unsupported("setPathMappings"); }
    public int[] getDisplaySize() { throw unsupported("getScreenSize"); }
    public void restart() { throw unsupported("pause"); }
    public String getProperty(String key) { throw unsupported("queryProperty"); }
    public int getVersion() { throw unsupported("getCpuCount"); }
    /** launchApp: the named activity, or the package's launcher activity when clazz is empty. */
    public String startActivityWithExtras(String pkg, String clazz, String[] permissions, String[] roots) {
        String command = clazz == null || clazz.isEmpty()
                ? "monkey -p " + pkg + " -c android.intent.category.LAUNCHER 1" : "am start -n " + pkg + "/" + clazz;
        return requireInstance().executeCommand(command, 0).getMessage();
    }
    public void clearPackage(String pkg) { throw unsupported("uninstallApp"); }
    public void setPackageType(int type, String name, int value) { throw unsupported("setProperty"); }
    public List<ProcessInfo> getRunningProcesses() { throw unsupported("getRunningProcesses"); }
    public Bitmap getScreenshot() { throw unsupported("captureScreenLegacy"); }
    public void resetVm(int pid) { throw unsupported("setVmPriority"); }
    public String getStringForVm(String name, int flags) { throw unsupported("getProperty"); }
    public boolean isPackageInstalled(String pkg, int flags) { throw unsupported("checkPackage"); }
    public void setMute(int capName, boolean allowed) { throw unsupported("setCapability"); }
    public Bitmap captureScreen() { throw unsupported("captureScreen"); }
    public void setInputEnabled(boolean enabled) { throw unsupported("setAdbEnabled"); }
    public void setAllowed(boolean enabled) { throw unsupported("setFlagEnabled"); }
    public void setCoordinates(double x, double y, double z) { throw unsupported("setSensorData"); }
    public void setKeyValues(String[] from, String[] to) { throw unsupported("addPathMappings"); }
    public void setIcon(String path, int volume) { throw unsupported("mountPath"); }
    public void setKeyState(int width, boolean enabled, int rotated) { throw unsupported("setDisplayMode"); }
    public void setPackageList(List<String> packages) { throw unsupported("setBlockedApps"); }
    /** transferFile: a file of the VM's disk (src is a path inside the VM) out to the host. */
    public boolean installFromUri(String src, String dest, VMOSEngineEventCallback callback) {
        return copyWithProgress(new File(EnvPaths.getRealPathInVm(vmId, src)), new File(dest), callback);
    }

    private Result romResult(java.util.concurrent.Callable<RomInfo> install) {
        try {
            install.call();
            reportStatus(8);
            return Result.succeed();
        } catch (Exception e) {
            Logger.logException(e);
            return Result.failure(e);
        }
    }

    /** The archive's progress as "progress" (0 to 100) and "name". */
    private static com.galtator.utils.ArchiveUtils.ProgressCallback romProgress(VMOSEngineEventCallback callback) {
        return (name, progress) -> {
            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("progress", (int) (progress * 100));
                bundle.putString("name", name);
                try {
                    callback.dispatchEvent(bundle);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        };
    }

    /** Copies in 64 KiB steps; each step reports "progress", "current_bytes" and "total_bytes". */
    private static boolean copyWithProgress(File from, File to, VMOSEngineEventCallback callback) {
        long total = from.length();
        long sent = 0;
        File parent = to.getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                sent += n;
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("progress", total > 0 ? (int) (sent * 100 / total) : 100);
                    bundle.putLong("current_bytes", sent);
                    bundle.putLong("total_bytes", total);
                    callback.dispatchEvent(bundle);
                }
            }
            return true;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }
    public int getMode() { throw unsupported("getRamSize"); }
    public void setSimulationCellInfos(List<SimulationCellInfo> list) { throw unsupported("setSimulationCells"); }
    public String getCpuInfo(int[] pids) { throw unsupported("getProcessMemory"); }
    public boolean isFeatureEnabled() { throw unsupported("isSandboxed"); }
    /** killApp: stops the package inside the VM. */
    public void repeatKey(String pkg, int flags) {
        requireInstance().executeCommand("am force-stop " + pkg, 0);
    }
    public boolean isAvailable() { throw unsupported("isAvailable"); }
    public void stopPackage(String pkg) { throw unsupported("forceStopApp"); }
    public void applyKey(String path) { throw unsupported("deleteFile"); }
    public void injectKeyEvent(KeyEvent event) { throw unsupported("sendKeyEvent"); }
    public String getVmInfo(int displayId) { throw unsupported("getRunningTasks"); }
    public void applyKeyValues(String[] from, String[] to, int pid) { throw unsupported("applyPathMappings"); }
    public void setVolume(int oldVolume, float newVolume, boolean smooth) { throw unsupported("setVolume"); }
    public void setPackageUri(String pkg, String permission, boolean granted) { throw unsupported("setPermissionGranted"); }
    /** The VM's processes (the VM process and its children) with their PSS in bytes. */
    public List<ProcessInfo> getProcesses() {
        int[] pids = requireInstance().getProcessIds();
        ActivityManager am = (ActivityManager) AppContext2.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        android.os.Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pids);
        List<ProcessInfo> result = new ArrayList<>();
        for (int i = 0; i < pids.length; i++) {
            String name = ProcessTreeUtil.getProcessName(pids[i]);
            result.add(new ProcessInfo(name == null ? String.valueOf(pids[i]) : name, infos[i].getTotalPss() * 1024));
        }
        return result;
    }
    public long getTimestamp() { throw unsupported("getTimestamp"); }
    public int[] getVmIds() { throw unsupported("getDisplayInfo"); }
    public void sendSignal(int sig) { throw unsupported("sendSignal"); }
    public void disconnect() { throw unsupported("disconnect"); }
}
