/*
 * Declares the operations a single VM instance offers to the host: lifecycle state, start and
 * power off, and app installation. It also covers display and surface attachment, touch dispatch,
 * command execution, ROM upgrade and backup, plus listener, audio and camera hooks.
 * VmInstanceFactory picks the implementation per ROM, and RomInstaller drives upgradeRom and
 * backup through this interface.
 */
package com.galtator.core;

import android.content.Context;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.Surface;

import com.galtator.annotation.Nullable;
import com.galtator.core.utils.CameraManagerUtil;
import com.galtator.model.Result;
import com.galtator.model.RomInfo;
import com.galtator.sdk.interfaces.AudioForwarder;
import com.galtator.sdk.interfaces.AudioRecorder;
import com.galtator.utils.ArchiveUtils;

import java.io.IOException;
import java.util.List;

public interface VmInstance {

    int STATE_CODE_BASE = 0x00000018;
    int STATE_CODE_ALT = 0x00000019;

    /**
     * Five states. setState lets callers set any of them directly, and this interface enforces no
     * transition order.
     */
    enum VmState {
        UNINITIALIZED,
        OFF,
        ON,
        BOOTING,
        SHUTTING_DOWN
    }


    interface VmEventListener {
        int EVENT_CODE_1001 = 1001;
        int EVENT_CODE_1002 = 1002;
        int EVENT_CODE_1003 = 1003;
        int EVENT_CODE_1004 = 1004;
        /**
         * 0x000003ed equals 1005, the same value as EVENT_CODE_1005, so the two cannot both be
         * case labels in one switch.
         */
        int EVENT_CODE_1005_ALIAS = 0x000003ed;
        int EVENT_CODE_1005 = 1005;
        int EVENT_CODE_8001 = 8001;
        int EVENT_CODE_8002 = 8002;
        int EVENT_CODE_8003 = 8003;
        int EVENT_CODE_8004 = 8004;

        void onStateChanged(int stateCode);
        void onError(int level, @Nullable Throwable error);
        void onPackageEvent(String packageName, String version, String version2, boolean z, boolean z2);
        void onDataReceived(byte[] data, int start, int length);

        String getLabel();
        Pair<String, String> getPairValue();
    }


    VmState getState();
    void setState(VmState state);
    int[] getProcessIds();
    boolean isVmRunning(int window);
    boolean canDisplay(int window, int flags);
    void setSharedPaths(List<String> paths);
    int startVm(VMOSEngineEventCallback eventCallback);
    int installApp(String apkPath, VMOSEngineEventCallback eventCallback);
    boolean installApk(String options, String apkPath, VMOSEngineEventCallback eventCallback);
    boolean installXapk(String options, String zipPath, VMOSEngineEventCallback eventCallback);
    boolean setDisplaySize(int width, int height, int density);
    Result executeCommand(String command, int timeout);
    /**
     * RomInstaller treats a false return as a failed upgrade and saves no new RomInfo.
     */
    boolean upgradeRom(Context context, String archivePath, int upgradeMode, ArchiveUtils.ProgressCallback progressCallback) throws IOException;
    /**
     * RomInstaller calls this right after installRom saves the ROM info, passing the same index
     * the instance was created with.
     */
    boolean backup(int vmIndex) throws IOException;
    boolean attachSurface(Surface videoSurface, int width, int height, int bitRate, int frameRate, float xdpi, int iFrameInterval);
    boolean attachSurfaceView(Surface videoSurface, int width, int height, int bitRate, int frameRate, float xdpi);
    boolean dispatchTouch(int type, int action, MotionEvent event, float scale);
    void setHostName(String hostName);
    void setEventListener(VmEventListener eventListener);
    void setAudioRecorder(AudioRecorder audioRecorder);
    void setAudioForwarder(AudioForwarder audioForwarder);
    void powerOff();
    boolean isEngineReady();
    RomInfo getRomInfo();
    void release();

    void setCameraHandler(CameraManagerUtil.CameraEventHandler cameraHandler);
}
