package com.galtator.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.system.OsConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.galtator.core.utils.GsmManagerUtil;
import com.galtator.core.utils.NativeAudioManagerUtil;
import com.galtator.core.utils.NativeUtil;
import com.galtator.core.utils.SharedPreferencesUtil;
import com.galtator.env.EnvPaths;
import com.galtator.exsocket.EngineArgs;
import com.galtator.exsocket.sample.engine.SampleEngine;
import com.galtator.logger.Logger;
import com.galtator.model.ProcessInfo;
import com.galtator.model.Result;
import com.galtator.model.RomInfo;
import com.galtator.model.SimulationCellInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.model.VMOSStateInfo;
import com.galtator.model.VmConfig;
import com.galtator.provider.RomInfoProvider;
import com.galtator.rendezvous.ChannelRegistry;
import com.galtator.rendezvous.Rendezvous;
import com.galtator.sdk.AppContext2;
import com.galtator.sdk.BuildConfig;
import com.galtator.utils.FileUtils;
import com.galtator.utils.ProcessTreeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine side of one VM, behind ServiceStub. It owns the VM's VmEngineController, keeps the
 * VM status (VMOSStateInfo codes) and reports each change to the server as event 1100. Calls reach
 * the engine instance, the VM's disk, or the guest's ROM side through the engine link (SampleEngine
 * requests and commands, answered through VmEventDispatcher); on a VM that is not started they throw
 * IllegalStateException.
 */
public class VmService implements VmEngineController.BootListener {
    /** How long a request waits for the guest's answer, in ms. */
    private static final long GUEST_TIMEOUT = 10000;
    public static VmService instance;

    public final int vmId;
    public VmEngineController controller;
    public volatile int status;
    /** setEnvironment's variables. */
    private final Map<String, String> environment = new LinkedHashMap<>();
    /** The paths inside the VM that path mappings linked. */
    private final List<String> mappings = new ArrayList<>();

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

    /** A request to the guest's ROM side: its code, its mode (the arguments' code and type) and text; returns its token. */
    private String askGuestAsync(int code, int mode, String value) {
        requireInstance();
        EngineArgs args = new EngineArgs(mode, value);
        args.type = mode;
        return SampleEngine.getInstance().fetch(vmId, code, args);
    }

    /** The guest's answer that VmEventDispatcher hands the request's waiter; null when none comes in time. */
    private <T> T askGuest(int code, int mode, String value) {
        String requestId = askGuestAsync(code, mode, value);
        return requestId == null ? null : Rendezvous.awaitValue(requestId, GUEST_TIMEOUT, null);
    }

    /** Request 6: "name=value" set in the guest as type (1 volatile, 3 persistent). */
    private void setGuestProperty(int type, String property) {
        requireInstance();
        SampleEngine.getInstance().sendTypedCommand(vmId, type, property, 0);
    }

    /** The host path target linked at pathInVm on the VM's disk, what a mount or a mapping is there. */
    private void link(String target, String pathInVm) {
        requireInstance();
        File link = new File(EnvPaths.getRealPathInVm(vmId, pathInVm));
        link.getParentFile().mkdirs();
        FileUtils.delete(link);
        NativeUtil.symlink(target, link.getAbsolutePath());
    }

    /** Changes the VM's property info and writes the guest's config files anew, as the engine does at start. */
    private void rewriteConfig(Consumer<VMOSPropertyInfo> change) {
        VmBaseController engine = (VmBaseController) requireInstance();
        change.accept(engine.propertyInfo);
        engine.writeConfigFiles(EnvPaths.getRootDir(vmId).getAbsolutePath(), vmId, engine.envInfo, engine.propertyInfo);
    }

    /** A command in the VM's shell, with setEnvironment's variables exported. */
    private Result shell(String command, int timeout) {
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> variable : environment.entrySet()) {
            line.append("export ").append(variable.getKey()).append("='").append(variable.getValue().replace("'", "'\\''")).append("'; ");
        }
        return requireInstance().executeCommand(line + command, timeout);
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
            try {
                controller.startVm(romInfo, config, this, callback);
            } catch (Exception e) {
                try {
                    controller.shutdown();
                } catch (Exception shutdownError) {
                    Logger.logException(shutdownError);
                }
                controller = null;
                throw e;
            }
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

    public int getEngineState() {
        return controller == null || controller.getEngine() == null ? 0 : controller.getEngine().getState().ordinal();
    }

    public String getEngineVersion() {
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
    public Result runCommand(String command, int options, boolean asUser, VMOSEngineEventCallback callback) {
        if (controller == null) {
            return romResult(() -> new RomInstaller(vmId).upgradeRom(command, options, false, romProgress(callback)));
        }
        return shell(command, options);
    }

    /**
     * Installs an apk; grantAnyPermission grants its runtime permissions at install. With no VM
     * started, apk is the ROM archive and the ROM is installed.
     */
    public Result installApk(String apk, boolean grantAnyPermission, VMOSEngineEventCallback callback) {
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

    /** The engine's GPS feed (the whole VM's location; packageName and userId name the asker). */
    public void setLocation(String packageName, Location location, int userId) {
        requireInstance();
        NativeUtil.GpsChanged((int) location.getLatitude(), (int) location.getLongitude(), location.getLatitude(), location.getLongitude(),
                location.getAltitude(), location.getSpeed(), location.getBearing(), location.getAccuracy(), location.getTime());
    }
    /** The guest starts the intent (request 36) as userId. */
    public void sendIntent(Intent intent, int userId) {
        askGuestAsync(36, userId, intent.toUri(0));
    }
    public void launchIntent(Intent intent) {
        sendIntent(intent, -1);
    }
    /** copyFile: a host file into the VM's disk; dest is a path inside the VM. */
    public boolean copyFile(String src, String dest, VMOSEngineEventCallback callback) {
        return copyWithProgress(new File(src), new File(EnvPaths.getRealPathInVm(vmId, dest)), callback);
    }
    /** installFile: an apk, or an xapk/apks bundle, from a host path. */
    public Result installFile(String path, int installType) {
        VmInstance engine = requireInstance();
        boolean ok = path.endsWith(".apk") ? engine.installApk("", path, null) : engine.installXapk("", path, null);
        return ok ? Result.succeed() : Result.failure(new IllegalStateException("install failed: " + path));
    }
    /** Variables that the VM's shell commands run with. */
    public void setEnvironment(Map<String, String> environment) {
        this.environment.putAll(environment);
    }
    /** An option of the guest: its property key, set as type (1 volatile, 3 persistent). */
    public void setOption(String key, String value, int type, int flags) {
        setGuestProperty(type, key + "=" + value);
    }
    /** mountSystemApp: a host apk mounted (linked) into the VM as a system app. */
    public void mountSystemApp(String path) {
        String name = new File(path).getName().replaceFirst("\\.apk$", "");
        link(path, "/system/app/" + name + "/" + name + ".apk");
    }
    /** Hibernation stops the VM's processes; waking continues them. */
    public void setPowerState(boolean hibernate) {
        sendSignal(hibernate ? OsConstants.SIGSTOP : OsConstants.SIGCONT);
    }
    /** The guest's display size, width and height, as the guest measures it. */
    public int[] getDisplaySize(int displayId) {
        int[] info = getDisplayInfo();
        return new int[]{info[0], info[1]};
    }
    /** The guest's running packages (request 45). */
    public List<String> getRunningPackages(int displayId) {
        List<String> packages = new ArrayList<>();
        try {
            String json = askGuest(45, displayId, null);
            JSONArray array = new JSONArray(String.valueOf(json));
            for (int i = 0; i < array.length(); i++) {
                packages.add(array.getString(i));
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return packages;
    }
    /** The guest's content provider rows as a JSON array of objects (request 47). */
    public String queryContentProvider(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            JSONObject query = new JSONObject().put("uri", uri.toString()).put("selection", selection).put("sortOrder", sortOrder)
                    .put("projection", projection == null ? null : new JSONArray(projection))
                    .put("selectionArgs", selectionArgs == null ? null : new JSONArray(selectionArgs));
            return askGuest(47, 0, query.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
    /** setPathMappings: the given mappings replace the earlier ones. */
    public void setPathMappings(String[] from, String[] to) {
        for (String path : mappings) {
            FileUtils.delete(new File(EnvPaths.getRealPathInVm(vmId, path)));
        }
        mappings.clear();
        addPathMappings(from, to);
    }
    /** getScreenSize: the engine's screen, width, height and density. */
    public int[] getScreenSize() {
        VmBaseController engine = (VmBaseController) requireInstance();
        return engine.displayWidth > 0 ? new int[]{engine.displayWidth, engine.displayHeight, engine.displayDpi}
                : new int[]{engine.envInfo.getDisplayWidth(), engine.envInfo.getDisplayHeight(), engine.envInfo.getDisplayDpi()};
    }
    /** pause: the VM hibernates. */
    public void pause() {
        setPowerState(true);
    }
    /** queryProperty: the guest's system property (request 44), null when it has none. */
    public String queryProperty(String key) {
        return askGuest(44, 0, key);
    }
    /** getCpuCount: the guest's processors (request 61, 0). */
    public int getCpuCount() {
        Integer count = askGuest(61, 0, null);
        return count == null ? 0 : count;
    }
    /** launchApp: the named activity, or the package's launcher activity when clazz is empty. */
    public String launchApp(String pkg, String clazz, String[] permissions, String[] roots) {
        String command = clazz == null || clazz.isEmpty()
                ? "monkey -p " + pkg + " -c android.intent.category.LAUNCHER 1" : "am start -n " + pkg + "/" + clazz;
        return shell(command, 0).getMessage();
    }
    /** uninstallApp: the guest uninstalls pkg (request 13); waits for its status. */
    public void uninstallApp(String pkg) {
        askGuestAsync(13, -1, pkg);
        Rendezvous.awaitValue("uninstall_app_" + pkg, 30000, Boolean.FALSE);
    }
    /** setProperty: the guest's property name set to value as type (request 6). */
    public void setProperty(int type, String name, int value) {
        setGuestProperty(type, name + "=" + value);
    }
    /** The guest's app processes with their PSS in bytes (request 53). */
    public List<ProcessInfo> getRunningProcesses() {
        List<ProcessInfo> result = new ArrayList<>();
        try {
            String json = askGuest(53, 0, null);
            JSONObject processes = new JSONObject(String.valueOf(json));
            for (java.util.Iterator<String> names = processes.keys(); names.hasNext(); ) {
                String name = names.next();
                result.add(new ProcessInfo(name, processes.getInt(name)));
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return result;
    }
    public Bitmap getScreenshot() {
        return captureScreen();
    }
    /** setVmPriority: the scheduling priority of the VM's processes. */
    public void setVmPriority(int priority) {
        for (int pid : requireInstance().getProcessIds()) {
            android.os.Process.setThreadPriority(pid, priority);
        }
    }
    /** getProperty: the host path of the guest package name's apk (request 118), null when the guest lacks it. */
    public String getProperty(String name, int flags) {
        return askGuest(118, flags, name);
    }
    public boolean isPackageInstalled(String pkg, int flags) {
        return getProperty(pkg, flags) != null;
    }
    /** setCapability: the VM's audio output, muted when not allowed. */
    public void setCapability(int capName, boolean allowed) {
        requireInstance();
        NativeAudioManagerUtil.getInstance().vmAudioTrackMuteCtr(!allowed);
    }
    /**
     * The guest's screenshot: the screenshot key goes to the engine, the guest saves its screen and
     * reports the file (device control 2, channel "take_screenshot").
     */
    public Bitmap captureScreen() {
        VmBaseController engine = (VmBaseController) requireInstance();
        new Thread(() -> engine.sendKeyEvent(KeyEvent.KEYCODE_SYSRQ)).start();
        String path = ChannelRegistry.waitFor("take_screenshot", GUEST_TIMEOUT, null);
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
    /** setAdbEnabled: the guest's adb port, written to its config as at start. */
    public void setAdbEnabled(boolean enabled) {
        rewriteConfig(info -> info.enableAdb = enabled);
    }
    /** setFlagEnabled: the guest's root switch, written to its config as at start. */
    public void setFlagEnabled(boolean enabled) {
        rewriteConfig(info -> info.enableRoot = enabled);
    }
    /** setSensorData: the orientation in degrees, a guest property for its sensor service. */
    public void setSensorData(double x, double y, double z) {
        setGuestProperty(1, "vm.sensor.orientation=" + x + "," + y + "," + z);
    }
    /** addPathMappings: each path inside the VM leads to the host path of the same index. */
    public void addPathMappings(String[] from, String[] to) {
        for (int i = 0; i < from.length; i++) {
            link(to[i], from[i]);
            mappings.add(from[i]);
        }
    }
    /** mountPath: the host path appears at the same path inside the VM. */
    public void mountPath(String path, int volume) {
        link(path, path);
    }
    /** setDisplayMode: the engine's display takes width (height kept in proportion), turned by rotated quarters. */
    public void setDisplayMode(int width, boolean enabled, int rotated) {
        int[] size = getScreenSize();
        int height = width * size[1] / size[0];
        requireInstance().setDisplaySize(rotated % 2 == 0 ? width : height, rotated % 2 == 0 ? height : width, size[2]);
    }
    /** setBlockedApps: the guest's install blacklist, written to its config as at start. */
    public void setBlockedApps(List<String> packages) {
        rewriteConfig(info -> info.setPackageNameBlacklist(packages));
    }
    /** transferFile: a file of the VM's disk (src is a path inside the VM) out to the host. */
    public boolean transferFile(String src, String dest, VMOSEngineEventCallback callback) {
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
    /** getRamSize: the guest's memory in MB (request 61, 1). */
    public int getRamSize() {
        Integer size = askGuest(61, 1, null);
        return size == null ? 0 : size;
    }
    /** The cell that the engine's telephony reads (GsmManagerUtil's cid and lac): the first of the list. */
    public void setSimulationCellInfos(List<SimulationCellInfo> list) {
        requireInstance();
        GsmManagerUtil.getInstance().cid = list.get(0).cid;
        GsmManagerUtil.getInstance().lac = list.get(0).lac;
    }
    /** getProcessMemory: {"pid": PSS in bytes} of the guest's processes pids (request 52). */
    public String getProcessMemory(int[] pids) {
        try {
            return askGuest(52, 0, new JSONArray(pids).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
    /** isSandboxed: a kernel ROM runs in a kernel of its own. */
    public boolean isSandboxed() {
        return requireInstance().getRomInfo().getVMOSSolutionTag() == RomInfo.VMOSSolutionTag.KERNEL;
    }
    /** killApp: stops the package inside the VM. */
    public void killApp(String pkg, int flags) {
        shell("am force-stop " + pkg, 0);
    }
    public boolean isAvailable() {
        return controller != null && controller.getEngine() != null && controller.getEngine().isEngineReady();
    }
    public void forceStopApp(String pkg) {
        killApp(pkg, 0);
    }
    /** deleteFile: path inside the VM; a link goes itself, not what it leads to. */
    public void deleteFile(String path) {
        FileUtils.delete(new File(EnvPaths.getRealPathInVm(vmId, path)));
    }
    /** sendKeyEvent: the key's code goes to the engine's input. */
    public void sendKeyEvent(KeyEvent event) {
        ((VmBaseController) requireInstance()).sendKeyEvent(event.getKeyCode());
    }
    /** getRunningTasks: the guest's tasks as JSON (request 46). */
    public String getRunningTasks(int displayId) {
        return askGuest(46, displayId, null);
    }
    /** applyPathMappings: a mapping on the VM's disk serves every process of the VM, pid's too. */
    public void applyPathMappings(String[] from, String[] to, int pid) {
        addPathMappings(from, to);
    }
    /** The guest's music volume: newVolume of its maximum (command 48), oldVolume the level it had. */
    public void setVolume(int oldVolume, float newVolume, boolean smooth) {
        requireInstance();
        SampleEngine.getInstance().setOption(vmId, 48, new EngineArgs(oldVolume, String.valueOf(newVolume)));
    }
    /** setPermissionGranted: the guest grants or revokes pkg's permission (command 49, "pkg;permission"). */
    public void setPermissionGranted(String pkg, String permission, boolean granted) {
        requireInstance();
        SampleEngine.getInstance().setOption(vmId, 49, new EngineArgs(granted ? 1 : 0, pkg + ";" + permission));
    }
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
    /** The VM's start (elapsed realtime) that the boot time record holds. */
    public long getTimestamp() {
        requireInstance();
        return new SharedPreferencesUtil(AppContext2.getContext(), EnvPaths.getPrefsName(vmId)).getLong(BootTimeRecorder.VM_START_KEY);
    }
    /** getDisplayInfo: the guest's width, height, rotation and window rotation (request 38). */
    public int[] getDisplayInfo() {
        int[] info = askGuest(38, 0, null);
        return info == null ? new int[4] : info;
    }
    /** The signal goes to each of the VM's processes. */
    public void sendSignal(int sig) {
        for (int pid : requireInstance().getProcessIds()) {
            NativeUtil.kill(sig, pid);
        }
    }
    /** The guest drops its link to the engine and connects anew (command 62). */
    public void disconnect() {
        requireInstance();
        SampleEngine.getInstance().releaseEngineSession(vmId);
    }
}
