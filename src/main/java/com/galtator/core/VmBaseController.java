package com.galtator.core;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;

import com.galtator.annotation.Nullable;
import com.galtator.core.utils.CameraManagerUtil;
import com.galtator.core.utils.CameraUtil;
import com.galtator.core.utils.GsmManagerUtil;
import com.galtator.core.utils.NativeUtil;
import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.model.Result;
import com.galtator.model.RomInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.sdk.interfaces.AudioForwarder;
import com.galtator.sdk.interfaces.AudioRecorder;
import com.galtator.utils.ArchiveUtils;
import com.galtator.utils.FileUtils;
import com.galtator.utils.ProcessTreeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The part of a VM instance both engines share: its identity, state, listeners and surface, and
 * the VmInstance calls, each of which runs one of the hooks below. VMEngineImpl (KERNEL ROMs) and
 * VmEnvironmentSetup (every other ROM) fill in the hooks.
 */
public abstract class VmBaseController implements VmInstance {

    public final Context context;
    public final int vmIndex;
    public final RomInfo romInfo;
    public final VMOSEnvInfo envInfo;
    public final VMOSPropertyInfo propertyInfo;
    public final boolean showLog;

    public volatile VmState state = VmState.OFF;
    public VmEventListener listener;
    public CameraManagerUtil.CameraEventHandler cameraHandler;
    // Handed to NativeAudioManagerUtil when the engine starts: playback out, microphone in.
    public AudioForwarder audioForwarder;
    public AudioRecorder audioRecorder;

    // The tools are ready once the engine's init has returned; a surface attached before that is
    // kept here and applied by the engine right after init.
    public volatile boolean vmtoolsReady = false;
    public boolean hasWindow = false;
    public Surface surface;
    public int displayWidth;
    public int displayHeight;
    public int displayDpi;

    public int vmPid = -1;
    public List<String> sharedPaths = new ArrayList<>();
    public String hostName;

    public VmBaseController(Context context, int vmIndex, RomInfo romInfo, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo, boolean showLog) {
        this.context = context;
        this.vmIndex = vmIndex;
        this.romInfo = romInfo;
        this.envInfo = envInfo;
        this.propertyInfo = propertyInfo;
        this.showLog = showLog;
    }

    // ---- hooks ----

    /** Prepares the guest and starts it; returns the VM's pid, or 0 or less on failure. */
    public abstract int setupVm(VMOSEngineEventCallback engineEventCallback) throws Exception;

    /** Copies a host file into the guest at the given guest path. */
    public abstract boolean installFile(String sourcePath, String destPath, VMOSEngineEventCallback callback);

    /** Copies a guest file out to a host path. */
    public abstract boolean exportFile(String srcPath, String dstFullPath, VMOSEngineEventCallback callback);

    /** Records the first error, turns the VM off and tells the listener. */
    public abstract void onError(int errorCode, @Nullable Throwable throwable);

    public abstract Result installApp(String apkPath, int callbackId);

    /** Writes the guest's config and property files under the given root. */
    public abstract void writeConfigFiles(String rootDir, int vmIndex, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo);

    public abstract boolean sendKeyEvent(int keyCode);

    public abstract boolean sendTouchEvent(int action, int pointerIndex, MotionEvent event, float xScale);

    /** Runs after an unpacked ROM or backup is in place. */
    public abstract boolean patchLibrariesForUser(int vmIndex) throws IOException;

    /** Unpacks an upgrade (mode 0) or a backup (mode 1) and applies it. */
    public abstract boolean unpackPackage(Context context, String pkgPath, int mode, ArchiveUtils.ProgressCallback callback) throws IOException;

    /** Puts the loader and linker assets the engine needs in place. */
    public abstract boolean copyLinkerAssets();

    public abstract void flushFramebuffer();

    // ---- shared steps used by the hooks ----

    /**
     * Asks the app process that started the VM to fork it (start_callback_type 1) and returns the
     * pid it reports, or -1 when no callback is there or no pid comes back.
     */
    public int startVm(String command, VMOSEngineEventCallback callback) throws Exception {
        if (callback == null) {
            return -1;
        }
        Bundle request = new Bundle();
        request.putInt("start_callback_type", 1);
        request.putString("solution", romInfo.getVMOSSolutionTag().getName());
        request.putString("command", command);
        request.putBoolean("is_new_sdk", romInfo.isNsdk());
        Bundle reply = callback.dispatchEvent(request);
        vmPid = reply == null ? -1 : reply.getInt("vm_pid", -1);
        Logger.info("vm %d forked -> %d", vmIndex, vmPid);
        return vmPid;
    }

    /** The identity the guest's telephony answers with. */
    public void applyEnvInfo(String rootDir, VMOSEnvInfo envInfo) {
        if (envInfo != null) {
            GsmManagerUtil.getInstance().initializeGsmManager(context, envInfo);
        }
    }

    /** Camera penetration on gives the guest the default camera list; off removes it. */
    public void applyPropertyInfo(String rootDir, int vmIndex, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo) {
        if (propertyInfo == null) {
            return;
        }
        if (propertyInfo.isEnableCameraPenetrate()) {
            CameraUtil.buildDefaultCamDevice(context);
        } else {
            CameraUtil.removeDefaultCamDevice(context);
        }
    }

    public void setupEnvironment(String rootDir, int vmIndex, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo) {
        applyEnvInfo(rootDir, envInfo);
        applyPropertyInfo(rootDir, vmIndex, envInfo, propertyInfo);
    }

    /**
     * Copies src to dst, creating dst's folder, and reports the percentage through the callback
     * as it goes (type 3 with "progress").
     */
    public static void copyWithProgress(File src, File dst, @Nullable VMOSEngineEventCallback callback) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null) {
            FileUtils.ensureDir(parent);
        }
        long total = src.length();
        long done = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                int percent = total <= 0 ? 100 : (int) (done * 100 / total);
                if (callback != null && percent != lastPercent) {
                    lastPercent = percent;
                    Bundle progress = new Bundle();
                    progress.putInt("start_callback_type", 3);
                    progress.putInt("progress", percent);
                    try {
                        callback.dispatchEvent(progress);
                    } catch (Exception e) {
                        Logger.warn(e);
                    }
                }
            }
        }
    }

    // ---- VmInstance ----

    @Override
    public VmState getState() {
        return state;
    }

    @Override
    public void setState(VmState state) {
        this.state = state;
    }

    /** The VM process and its children that run under this app's uid. */
    @Override
    public int[] getProcessIds() {
        if (vmPid <= 0) {
            return new int[0];
        }
        List<Integer> children = ProcessTreeUtil.getProcessIds(context, vmPid);
        int[] pids = new int[children.size() + 1];
        pids[0] = vmPid;
        for (int i = 0; i < children.size(); i++) {
            pids[i + 1] = children.get(i);
        }
        return pids;
    }

    @Override
    public boolean isVmRunning(int window) {
        return state == VmState.ON && vmPid > 0 && NativeUtil.isProcessAlive(vmPid) > 0;
    }

    @Override
    public boolean canDisplay(int window, int flags) {
        return vmtoolsReady && hasWindow;
    }

    @Override
    public void setSharedPaths(List<String> paths) {
        sharedPaths = paths != null ? paths : new ArrayList<>();
    }

    @Override
    public int startVm(VMOSEngineEventCallback eventCallback) {
        setState(VmState.BOOTING);
        try {
            int pid = setupVm(eventCallback);
            if (pid > 0) {
                setState(VmState.ON);
            } else {
                onError(pid == 0 ? -1 : pid, null);
            }
            return pid;
        } catch (Exception e) {
            Logger.error(e);
            onError(-1, e);
            return -1;
        }
    }

    /** Returns 0 when the guest reports the install done, -1 otherwise. */
    @Override
    public int installApp(String apkPath, VMOSEngineEventCallback eventCallback) {
        int callbackId = eventCallback == null ? 0 : System.identityHashCode(eventCallback);
        return installApp(apkPath, callbackId).isSucceed() ? 0 : -1;
    }

    @Override
    public boolean installApk(String options, String apkPath, VMOSEngineEventCallback eventCallback) {
        return installApp(apkPath, eventCallback) == 0;
    }

    /** Installs each .apk entry of the archive in turn; false at the first that fails. */
    @Override
    public boolean installXapk(String options, String zipPath, VMOSEngineEventCallback eventCallback) {
        File extractDir = new File(EnvPaths.getCacheDir(vmIndex), "xapk_" + new File(zipPath).getName());
        try {
            if (!ArchiveUtils.extract(context, zipPath, extractDir.getAbsolutePath())) {
                return false;
            }
            File[] files = extractDir.listFiles();
            if (files == null) {
                return false;
            }
            for (File file : files) {
                if (file.getName().endsWith(".apk") && !installApk(options, file.getAbsolutePath(), eventCallback)) {
                    return false;
                }
            }
            return true;
        } finally {
            FileUtils.deleteRecursive(extractDir);
        }
    }

    @Override
    public boolean setDisplaySize(int width, int height, int density) {
        this.displayWidth = width;
        this.displayHeight = height;
        this.displayDpi = density;
        if (vmtoolsReady && hasWindow) {
            flushFramebuffer();
        }
        return true;
    }

    /** Runs a shell command through the native side; data carries its exit code. */
    @Override
    public Result executeCommand(String command, int timeout) {
        try {
            int code = NativeUtil.nativeRunConmand(command);
            return code == 0 ? Result.succeed() : Result.failure(new IOException("exit " + code));
        } catch (Throwable e) {
            return Result.failure(new Exception(e));
        }
    }

    @Override
    public boolean upgradeRom(Context context, String archivePath, int upgradeMode, ArchiveUtils.ProgressCallback progressCallback) throws IOException {
        if (!unpackPackage(context, archivePath, upgradeMode, progressCallback)) {
            return false;
        }
        return patchLibrariesForUser(vmIndex);
    }

    /** After a fresh ROM install: the engine's assets and the ROM's library patches. */
    @Override
    public boolean backup(int vmIndex) throws IOException {
        return copyLinkerAssets() && patchLibrariesForUser(vmIndex);
    }

    @Override
    public boolean attachSurface(Surface videoSurface, int width, int height, int bitRate, int frameRate, float xdpi, int iFrameInterval) {
        return attachSurfaceView(videoSurface, width, height, bitRate, frameRate, xdpi);
    }

    @Override
    public boolean attachSurfaceView(Surface videoSurface, int width, int height, int bitRate, int frameRate, float xdpi) {
        this.surface = videoSurface;
        this.displayWidth = width;
        this.displayHeight = height;
        this.displayDpi = (int) xdpi;
        this.hasWindow = videoSurface != null;
        if (vmtoolsReady && hasWindow) {
            flushFramebuffer();
        }
        return hasWindow;
    }

    /** type 0 is a touch, anything else a key with the action as its key code. */
    @Override
    public boolean dispatchTouch(int type, int action, MotionEvent event, float scale) {
        if (!vmtoolsReady) {
            return false;
        }
        if (type == 0) {
            return sendTouchEvent(action, event == null ? 0 : event.getActionIndex(), event, scale);
        }
        return sendKeyEvent(action);
    }

    @Override
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    @Override
    public void setEventListener(VmEventListener eventListener) {
        this.listener = eventListener;
    }

    @Override
    public void setAudioRecorder(AudioRecorder audioRecorder) {
        this.audioRecorder = audioRecorder;
    }

    @Override
    public void setAudioForwarder(AudioForwarder audioForwarder) {
        this.audioForwarder = audioForwarder;
    }

    @Override
    public void powerOff() {
        setState(VmState.SHUTTING_DOWN);
        if (vmPid > 0) {
            NativeUtil.killPid(vmPid);
        }
        vmPid = -1;
        vmtoolsReady = false;
        setState(VmState.OFF);
    }

    @Override
    public boolean isEngineReady() {
        return copyLinkerAssets();
    }

    @Override
    public RomInfo getRomInfo() {
        return romInfo;
    }

    @Override
    public void release() {
        powerOff();
        listener = null;
        audioForwarder = null;
        audioRecorder = null;
        cameraHandler = null;
        surface = null;
        hasWindow = false;
    }

    @Override
    public void setCameraHandler(CameraManagerUtil.CameraEventHandler cameraHandler) {
        this.cameraHandler = cameraHandler;
    }
}
