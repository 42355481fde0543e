/*
 * Boots and tears down the VM engine for one engineId. startVm first sets up exchange-socket IPC
 * with a Waiter. It then creates the engine, prepares preinstalled apps and framework plugins in
 * the VM root, and wires listeners and the audio and camera bridges. Next it starts the engine
 * process and blocks until the event dispatcher signals boot completion or the timeout passes, and
 * completion also starts the heartbeat. shutdown stops monitors, detaches IPC, powers off the
 * engine, frees audio resources and kills the engine process tree, using fields that startVm set.
 */
package com.galtator.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.galtator.core.utils.CameraManagerUtil;
import com.galtator.core.utils.HostBatteryMonitor;
import com.galtator.core.utils.HostBatteryMonitorOld;
import com.galtator.core.utils.NativeAudioManagerUtil;
import com.galtator.core.utils.NativeUtil;
import com.galtator.core.utils.WifiManagerUtil;
import com.galtator.env.EnvPaths;
import com.galtator.exception.EngineException;
import com.galtator.exsocket.engine.EngineClient;
import com.galtator.exsocket.engine.ExEngineService;
import com.galtator.exsocket.sample.engine.SampleEngine;
import com.galtator.logger.Logger;
import com.galtator.model.AndroidVersion;
import com.galtator.model.PluginInfo;
import com.galtator.model.PreinstallConfig;
import com.galtator.model.RomInfo;
import com.galtator.model.VMOSPreinstallApkInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.model.VmConfig;
import com.galtator.sdk.AppContext2;
import com.galtator.sdk.GpuInfo;
import com.galtator.sdk.interfaces.AudioForwarder;
import com.galtator.sdk.interfaces.AudioRecorder;
import com.galtator.rendezvous.Waiter;
import com.galtator.utils.ProcessTreeUtil;
import com.galtator.utils.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * VM引擎控制器。
 * 负责管理VM引擎的启动、关闭和事件监听。
 */
public class VmEngineController {
    public final int engineId;
    public VmInstance engine;
    /**
     * Stays -1 until startVm receives a positive pid from the engine. shutdown kills processes
     * only when the pid is not -1.
     */
    public int enginePid = -1;
    /**
     * Created on each boot in setupExSocket. Its callback completes that boot's Waiter through
     * finishBoot.
     */
    public VmEventDispatcher eventServer;
    public EngineClient.EngineConnectListener engineListener;
    public BroadcastReceiver batteryReceiver;
    public ProcessGuard processGuard;
    public final HeartbeatController heartbeat = new HeartbeatController();
    /**
     * These two fields are set by the socket audio forwarder on first use, so that shutdown can
     * close the socket and release the track.
     */
    private LocalSocket audioForwardSocket;
    private AudioTrack audioForwardTrack;
    /**
     * The callbacks here only log or do nothing, except getPairValue, which supplies the GPU
     * argument pair from the host context.
     */
    public final VmInstance.VmEventListener engineCallback = new VmInstance.VmEventListener() {
        @Override
        public void onStateChanged(int stateCode) {
            Logger.info("onShProcStarted shPid " + stateCode);
        }

        @Override
        public void onDataReceived(byte[] data, int start, int length) {
        }

        @Override
        public void onPackageEvent(String packageName, String version, String version2, boolean z, boolean z2) {
            Logger.info("onShProcStartInMainBlocked " + packageName);
        }

        @Override
        public void onError(int level, @Nullable Throwable error) {
        }

        @Override
        public String getLabel() {
            return null;
        }

        @Override
        public Pair<String, String> getPairValue() {
            return GpuInfo.getGpuArgs(AppContext2.getContext());
        }
    };

    /**
     * onPrepared fires once the engine object exists but before its process starts.
     * onEngineStarted receives the positive pid.
     */
    public interface BootListener {
        void onPrepared();
        void onEngineStarted(int pid);
    }

    public VmEngineController(int engineId) {
        this.engineId = engineId;
    }

    /**
     * Static accessors used by the anonymous connect listener in setupExSocket.
     */
    public static int getEngineId(VmEngineController controller) {
        return controller.engineId;
    }

    public static VmEventDispatcher getEventServer(VmEngineController controller) {
        return controller.eventServer;
    }

    public VmInstance getEngine() {
        return engine;
    }

    public int getEnginePid() {
        return enginePid;
    }

    /**
     * 启动VM引擎。
     * 启动顺序：
     * 1. 建立IPC通道
     * 2. 启动引擎
     * 3. 预安装应用
     * 4. 安装插件
     * 5. 注册广播接收器
     * 6. 设置各种监听器
     * 7. 启动引擎主循环
     * 8. 等待引擎就绪
     */
    public void startVm(RomInfo romInfo, VmConfig config,
                        BootListener bootListener, VMOSEngineEventCallback engineEventCallback) throws Exception {
        BootTimeRecorder.recordBootTime(BootTimeRecorder.ENGINE_START_KEY, engineId);
        // 1. 建立IPC通道
        Waiter<Boolean> bootWaiter = new Waiter<>();
        // The dispatcher and its Waiter callback are set up before the engine is created or
        // started, so a boot-complete signal from the engine has somewhere to arrive.
        setupExSocket(bootWaiter);

        Context ctx = AppContext2.getContext();
        VMOSPropertyInfo propertyInfo = config.getPropertyInfo();
        // The SDK created here is later queried through SdkHolder for the audio forwarder and
        // recorder. EngineEventBridge also uses its version when reconnecting.
        SdkHolder.createSdk(propertyInfo.getVmosProxyFactory());

        if (propertyInfo.isEnableCatchAppCrash()) {
            CrashSocketServer.getInstance().start(ThreadUtil.getExecutor(), engineId);
        }

        // 2. 启动引擎
        this.engine = VmInstanceFactory.create(ctx, engineId, romInfo, config.getEnvInfo(), propertyInfo, true);
        if (bootListener != null) {
            bootListener.onPrepared();
        }

        startProcessGuard();
        // The return value is ignored.
        engine.isEngineReady();

        // 3. 预安装应用
        String rootDir = EnvPaths.getRootDir(engineId).getAbsolutePath();
        if (romInfo.isSupportPreloadedApp()) {
            preinstallApps(rootDir, romInfo.getAndroidVersion(),
                    propertyInfo.getPreinstallApkInfo(), propertyInfo.getPreinstallConfig());
        }

        // 清理异常启动标记
        if (propertyInfo.isDisableAbnormalStartupOptimization()) {
            // When this option is set, the .booting markers for both the arm and arm64 dalvik
            // caches are deleted before the engine starts.
            new File(rootDir, "data/dalvik-cache/arm/.booting").delete();
            new File(rootDir, "data/dalvik-cache/arm64/.booting").delete();
        }

        // 4. 安装插件
        if (propertyInfo.isFrameworkPluginEnabled()) {
            // Plugin sources are chosen in this order: explicit PluginInfos first, otherwise
            // legacy paths wrapped as PluginInfo with type 1. A list returned by
            // getFrameworkPluginInfos is modified in place by the add below.
            List<PluginInfo> plugins = propertyInfo.getFrameworkPluginInfos();
            if (plugins == null) {
                List<String> pluginPaths = propertyInfo.getFrameworkPluginPaths();
                if (pluginPaths != null && !pluginPaths.isEmpty()) {
                    plugins = new ArrayList<>();
                    for (String path : pluginPaths) {
                        plugins.add(new PluginInfo(path, null, 1));
                    }
                }
            }
            if (plugins == null) {
                plugins = new ArrayList<>();
            }
            // Appending the bundled asset plugin means installFrameworkPlugins always gets a
            // non-empty list when plugins are enabled.
            plugins.add(new PluginInfo("file:///android_asset/romex-framework-plugin.apk", null, 1));
            installFrameworkPlugins(ctx, rootDir, plugins);
        }

        // 5. 注册广播接收器
        if (propertyInfo.isEnableBatteryStatusPenetrate()) {
            registerBatteryMonitor(romInfo.isSupportBatteryPenetrate());
        }

        // 6. 设置各种监听器
        engine.setEventListener(engineCallback);

        // An SDK-provided forwarder wins. Otherwise a socket forwarder is used, which is null when
        // no socket name is configured. The recorder below follows the same rule.
        AudioForwarder sdkForwarder = SdkHolder.getAudioForwarder();
        if (sdkForwarder != null) {
            engine.setAudioForwarder(sdkForwarder);
        } else {
            engine.setAudioForwarder(createAudioForwarder(propertyInfo.getAudioForwardSocketName()));
        }

        engine.setCameraHandler(createCameraHandler(propertyInfo.getCameraForwardSocketName(),
                romInfo.getAndroidVersion()));

        AudioRecorder sdkRecorder = SdkHolder.getAudioRecorder();
        if (sdkRecorder != null) {
            engine.setAudioRecorder(sdkRecorder);
        } else {
            engine.setAudioRecorder(createAudioRecorder(propertyInfo.getAudioRecordForwardSocketName()));
        }

        // 7. 启动引擎主循环
        enginePid = engine.startVm(engineEventCallback);
        if (enginePid <= 0) {
            throw new EngineException("vmos engine start failure");
        }
        Logger.info("%d engine start ok -> %s", engineId, enginePid);
        if (bootListener != null) {
            bootListener.onEngineStarted(enginePid);
        }

        // 8. 等待引擎就绪
        if (bootWaiter.awaitWithTimeout(config.getStartTimeout(), Boolean.FALSE)) {
            Logger.info("%d 开机完成", engineId);
            BootTimeRecorder.recordBootTime("boot_time_boot_complete", engineId);
            BootTimeRecorder.saveBootStatistics(engineId);
            SdkHolder.markInitialized();
            return;
        }
        Exception exception = bootWaiter.getError();
        if (exception == null) {
            throw new EngineException("vmos engine because of unknown exception start failure");
        }
        throw exception;
    }

    /**
     * The connect listener attaches the dispatcher on every connect and removes it on disconnect,
     * so each reconnection registers it again. The listener is added before
     * connectExchangeService, so the first connect callback is not missed.
     */
    public final void setupExSocket(Waiter<Boolean> bootWaiter) {
        eventServer = new VmEventDispatcher(engineId, () -> finishBoot(bootWaiter));

        SampleEngine.getInstance().setContext(AppContext2.getContext());
        SampleEngine.getInstance().startExchangeService(ExEngineService.class);
        engineListener = new EngineClient.EngineConnectListener() {
            @Override
            public void onEngineDisconnected() {
                Logger.info("romex onEngineDisconnected");
                SampleEngine.getInstance().removeOnEngineMessageListener(getEngineId(VmEngineController.this),
                        getEventServer(VmEngineController.this));
            }

            @Override
            public void onEngineConnected() {
                Logger.info("romex onEngineConnected");
                SampleEngine.getInstance().addOnEngineMessageListener(getEngineId(VmEngineController.this),
                        getEventServer(VmEngineController.this));
            }
        };
        SampleEngine.getInstance().addOnEngineConnectListener(engineListener);
        SampleEngine.getInstance().connectExchangeService(ExEngineService.class);
    }

    /**
     * Completing the Waiter unblocks startVm. The heartbeat thread is named after the VM name for
     * this engineId.
     */
    private void finishBoot(Waiter<Boolean> bootWaiter) {
        bootWaiter.succeed(Boolean.TRUE);
        heartbeat.startHeartbeat(EnvPaths.getVmName(engineId));
    }

    /**
     * 关闭引擎。
     * 1. 停止心跳
     * 2. 停止崩溃监控
     * 3. 释放进程守护
     * 4. 注销广播接收器
     * 5. 解绑IPC组件
     * 6. 关闭引擎进程
     */
    public void shutdown() throws Exception {
        // The heartbeat stops first, so success events stop while the engine is being torn down.
        heartbeat.stopHeartbeat();
        CrashSocketServer.getInstance().stop();
        releaseProcessGuard();
        unregisterBatteryReceiver();
        WifiManagerUtil.getInstance().unRegisterReceiver();

        // Errors while detaching IPC are printed only and do not stop the power-off and kill steps
        // below.
        try {
            if (eventServer != null) {
                SampleEngine.getInstance().removeOnEngineMessageListener(engineId, eventServer);
            }
            if (engineListener != null) {
                SampleEngine.getInstance().removeOnEngineConnectListener(engineListener);
            }
            SampleEngine.getInstance().unbindExchangeService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (engine != null) {
            engine.powerOff();
        }

        if (audioForwardSocket != null) {
            try {
                audioForwardSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioForwardSocket = null;
        }
        if (audioForwardTrack != null) {
            audioForwardTrack.release();
            audioForwardTrack = null;
        }

        // Child processes are listed before the parent is killed, because afterwards they may no
        // longer be found under this pid. The 100 ms sleep gives the kills time to take effect
        // before the method returns.
        int pid = getEnginePid();
        if (pid != -1) {
            List<ProcessTreeUtil.ProcessInfo2> all = ProcessTreeUtil.getChildProcesses(pid);
            Logger.info("kill " + pid);
            NativeUtil.killPid(pid);
            for (int i = 0; i < all.size(); i++) {
                ProcessTreeUtil.ProcessInfo2 p = all.get(i);
                Logger.info((i + 1) + " kill " + p.pid + " " + p.name);
                NativeUtil.killPid(p.pid);
            }
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The receiver is set to null after unregistering, so a second call does nothing. An
     * exception, for example when the receiver is not registered, is printed.
     */
    public final void unregisterBatteryReceiver() {
        try {
            if (batteryReceiver != null) {
                AppContext2.getContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startProcessGuard() {
        processGuard = new ProcessGuard();
        processGuard.start(AppContext2.getContext(), engineId);
    }

    public final void releaseProcessGuard() {
        try {
            if (processGuard != null) {
                processGuard.release(AppContext2.getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * New-style configs take precedence, and the legacy list is converted only when configs is
     * null. An empty configs list therefore installs nothing even if a legacy list exists.
     */
    public final void preinstallApps(String rootDir, AndroidVersion androidVersion,
                                List<VMOSPreinstallApkInfo> legacyList, List<PreinstallConfig> configs) {
        List<PreinstallConfig> finalConfigs = new ArrayList<>();
        if (configs == null) {
            if (legacyList != null) {
                for (VMOSPreinstallApkInfo legacyInfo : legacyList) {
                    if (legacyInfo.isSystemApp()) {
                        finalConfigs.add(PreinstallConfig.createSystemApp(
                                legacyInfo.getApkPath(), legacyInfo.getAppDirName(), legacyInfo.getApkName()));
                    } else {
                        finalConfigs.add(PreinstallConfig.createUserApp(legacyInfo.getApkPath()));
                    }
                }
            }
        } else {
            finalConfigs.addAll(configs);
        }
        for (PreinstallConfig config : finalConfigs) {
            PreinstallHelper.prepareApp(rootDir, androidVersion, config);
        }
    }

    /**
     * The framework jar is deleted on every boot before checking the list, so a boot without
     * plugins leaves no loader in place. If copying the jar fails, no plugin is installed. The
     * result of each plugin install is ignored.
     */
    public final void installFrameworkPlugins(Context ctx, String rootDir, List<PluginInfo> plugins) {
        try {
            long start = SystemClock.uptimeMillis();
            PluginInstaller.deleteFrameworkJar(rootDir);
            if (plugins == null || plugins.isEmpty()) {
                return;
            }
            if (!PluginInstaller.installFrameworkJar(ctx, rootDir)) {
                return;
            }
            for (PluginInfo plugin : plugins) {
                PluginInstaller.installPlugin(ctx, rootDir, plugin);
            }
            Logger.info(PluginInstaller.FRAMEWORK_LOADER_NAME + ": " + "install framework plugin finished cost "
                    + (SystemClock.uptimeMillis() - start) + "ms");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public final CameraManagerUtil.CameraEventHandler createCameraHandler(String socketName, AndroidVersion version) {
        // API level 28 is used when the ROM's Android version is unknown.
        int sdkInt = version != null ? version.getSdkInt() : 28;
        if (TextUtils.isEmpty(socketName)) {
            return new CameraManagerUtil.DefaultCameraEventHandler(sdkInt);
        }
        // A named socket selects the redirecting handler, which reports its camera events through
        // EngineEventBridge.reportSuccess.
        return new CameraManagerUtil.RedirectCameraEventHandler(
                (eventType, data) -> EngineEventBridge.reportSuccess(eventType, data),
                socketName, sdkInt);
    }

    public final AudioRecorder createAudioRecorder(String socketName) {
        if (TextUtils.isEmpty(socketName)) {
            return null;
        }
        return new NativeAudioManagerUtil.SocketAudioRecorder(socketName,
                (eventType, data) -> EngineEventBridge.reportSuccess(eventType, data));
    }

    /**
     * The forwarder creates its AudioTrack and socket lazily on the first createTrack and
     * announces the stream parameters as event 1026. write sends the real data to the socket, then
     * writes an equal-sized zero buffer to the local track and returns that track's result.
     */
    public final AudioForwarder createAudioForwarder(String socketName) {
        try {
            if (TextUtils.isEmpty(socketName)) {
                return null;
            }
            return new AudioForwarder() {
                public AudioTrack audioTrack;
                public OutputStream outputStream;

                @Override
                public void createTrack(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) throws Exception {
                    if (audioTrack == null) {
                        audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
                        // The track is also stored in the controller so that shutdown can release
                        // it.
                        audioForwardTrack = audioTrack;
                        audioTrack.play();
                    }
                    if (outputStream == null) {
                        LocalSocket socket = new LocalSocket(LocalSocket.SOCKET_STREAM);
                        audioForwardSocket = socket;
                        socket.connect(new LocalSocketAddress(socketName));
                        outputStream = socket.getOutputStream();
                        Bundle extras = new Bundle();
                        extras.putInt("stream_type", streamType);
                        extras.putInt("sample_rate_in_hz", sampleRateInHz);
                        extras.putInt("channel_config", channelConfig);
                        extras.putInt("audio_format", audioFormat);
                        extras.putInt("buffer_size", bufferSizeInBytes);
                        extras.putInt("mode", mode);
                        EngineEventBridge.reportSuccess(1026, extras);
                    }
                }

                @Override
                public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) throws Exception {
                    try {
                        if (outputStream != null) {
                            outputStream.write(audioData, offsetInBytes, sizeInBytes);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    byte[] silence = new byte[audioData.length];
                    return audioTrack != null ? audioTrack.write(silence, offsetInBytes, sizeInBytes) : 0;
                }
            };
        } catch (Exception e) {
            Logger.printException(e);
            return null;
        }
    }

    /**
     * The ROM's support flag picks between the two monitor classes. Only battery-changed and
     * power-disconnected broadcasts are delivered.
     */
    public final void registerBatteryMonitor(boolean supportPenetrate) {
        if (supportPenetrate) {
            batteryReceiver = new HostBatteryMonitor(engineId);
        } else {
            batteryReceiver = new HostBatteryMonitorOld(engineId);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        AppContext2.getContext().registerReceiver(batteryReceiver, filter);
    }

    static {
        // native-lib is loaded when the class is initialized, before any controller is
        // constructed.
        System.loadLibrary("native-lib");
    }
}
