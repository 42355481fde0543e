/*
 * Public entry point of the SDK: a process-wide singleton that mostly forwards to
 * VmosProviderClient (the binder connection to the VM server), to its own VmController, to
 * PluginManager, or to a VM's directory from EnvPaths. initialize must run in each process before
 * other calls. It sets up AppContext2 and logging, arranges a one-time GPU probe in the main
 * process, and connects to the provider on a background thread. Several server queries turn the
 * NullPointerException that getServerClient throws when disconnected into an empty list, null, -1
 * or false instead of passing it on.
 */
package com.galtator.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.galtator.annotation.NonNull;
import com.galtator.annotation.Nullable;
import com.galtator.core.utils.NativeUtil;
import com.galtator.logger.Logger;
import com.galtator.model.VMOSInfo;
import com.galtator.model.VMOSStateInfo;
import com.galtator.sdk.context.IdentityStore;
import com.galtator.sdk.gradleplugin.PluginManager;
import com.galtator.sdk.interfaces.ForegroundServiceProxy;
import com.galtator.sdk.listeners.InstallListener;
import com.galtator.sdk.listeners.ResultListener;
import com.galtator.sdk.listeners.VmEventListener;
import com.galtator.sdk.listeners.SurfacePreparedListener;
import com.galtator.sdk.listeners.SimpleActivityLifecycleCallbacks;
import com.galtator.env.EnvPaths;
import com.galtator.utils.ArchiveUtils;
import com.galtator.utils.FileUtils;
import com.galtator.utils.ProcessTreeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class VmosManager {
    /**
     * Created with the singleton; file copy and push, commands, reset and stop go through it.
     */
    public final VmController engine;

    private VmosManager() {
        engine = new VmController();
    }

    @NonNull
    public static VmosManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 初始化VMOS SDK
     */
    public static void initialize(@NonNull Application application, @NonNull Logger.LoggerConfig logConfig, @Nullable List<String> list) {
        try {
            long start = SystemClock.uptimeMillis();
            // Runs first because the process checks and name lookups below go through AppContext2.
            AppContext2.init(application);

            boolean isMainProcess = AppContext2.isMainProcess();
            setupLifecycle(application, isMainProcess, logConfig);
            // The provider connection runs on a background thread, so initialize returns without
            // waiting for it.
            startInitThread(application, isMainProcess, list);

            Logger.info("VMOS initialize %s cost %dms", AppContext2.getProcessName(), SystemClock.uptimeMillis() - start);
        } catch (Exception e) {
            // Setup exceptions are printed and not rethrown to the application.
            e.printStackTrace();
        }
    }

    /**
     * 简化初始化方法
     */
    public static void initializeSimple(@NonNull Application application, boolean logEnabled) {
        // A null process list means only the main process connects to the provider.
        initialize(application, new Logger.LoggerConfig(logEnabled), null);
    }

    /**
     * 设置数据目录
     *
     * @param dataDir 数据目录
     */
    public static void setDataDir(File dataDir) {
        // Static field, so the directory applies to the whole process.
        ArchiveUtils.dataDir = dataDir;
    }

    public static void setupLifecycle(Application application, boolean isMainProcess, Logger.LoggerConfig logConfig) {
        if (isMainProcess) {
            application.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
                private boolean handled = false;

                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                    // The flag plus the unregister make the GPU probe run for the first created
                    // activity only.
                    if (!handled) {
                        handled = true;
                        GpuInfo.probeGpuFromActivity(activity);
                        application.unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        }
        // Logging is configured in every process, not only the main one.
        Logger.setConfig(logConfig);
    }

    public static void startInitThread(Application application, boolean isMainProcess, List<String> processList) {
        Executors.newSingleThreadExecutor().execute(() -> {
            Thread.currentThread().setName("vmos-initialize-thread");
            // A secondary process connects only if its suffix is in processList; with a list of
            // ["remote"], a process whose suffix is "remote" connects, any other stays
            // disconnected.
            boolean found = processList != null && processList.contains(AppContext2.getProcessSuffix());
            if (isMainProcess || found) {
                VmosProviderClient.getInstance().connectProvider();
                // Registered after the connect attempt; the receiver reconnects later if the
                // server stops answering.
                VmosProviderClient.getInstance().registerReceiver();
            }
        });
    }

    public int getVmStatus(int vmId) {
        return VmosProviderClient.getInstance().getVmStatus(vmId);
    }

    /**
     * 安装插件
     */
    public boolean installPlugin(int vmId, HookType type, File source, InstallListener listener) {
        return PluginManager.getInstance().install(vmId, type, source, listener);
    }

    /**
     * 判断是否存在文件
     */
    public boolean hasFile(int vmId, String name) {
        // The name is resolved inside the VM's directory; true needs both existence and
        // FileUtils.isValidFile.
        File parent = EnvPaths.getVmDir(vmId);
        File file = new File(parent, name);
        return file.exists() && FileUtils.isValidFile(file);
    }

    /**
     * 插件是否已安装
     */
    public boolean checkPlugin(int vmId, HookType type) {
        return PluginManager.getInstance().isInstalled(vmId, type);
    }

    /**
     * 创建软链接
     */
    public void createSymlink(int vmId, String source, String target) {
        try {
            File parent = EnvPaths.getVmDir(vmId);
            // Only the target lies under the VM directory; source is passed to the native call as
            // given.
            File targetFile = new File(parent, target);
            NativeUtil.symlink(source, targetFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Deprecated
    public VMOSInfo getFirstVm() {
        // Passes 1 as the mask and takes the first result, or null when the list is empty.
        List<VMOSInfo> vms = getVms(1);
        return vms == null || vms.isEmpty() ? null : vms.get(0);
    }

    @Nullable
    public VMOSInfo getFirstVmWithFields(String[] fields) {
        List<VMOSInfo> vms = queryVms(1, fields);
        return vms == null || vms.isEmpty() ? null : vms.get(0);
    }

    public void addCallback(VmEventListener callback) {
        VmosProviderClient.getInstance().addCallback(callback);
    }

    /**
     * 拷贝文件到虚拟机
     */
    public boolean copyFileToVm(int vmId, File file, @Nullable ResultListener listener) {
        // Same as copyFileToVmWithOption with isAuto false.
        return engine.copyFile(vmId, file, false, listener);
    }

    /**
     * 拷贝文件到虚拟机
     */
    public boolean copyFileToVmWithOption(int vmId, File file, boolean isAuto, @Nullable ResultListener listener) {
        return engine.copyFile(vmId, file, isAuto, listener);
    }

    /**
     * 在虚拟机中执行命令
     */
    public void runCommand(int vmId, String cmd) throws Exception {
        // Unlike most methods here, engine failures reach the caller.
        engine.runCommand(vmId, cmd);
    }

    /**
     * 设置接口实现类
     */
    public void setInterfaceClass(Class<? extends ForegroundServiceProxy> clazz) {
        VmosProviderClient.getInstance().setInterfaceClass(clazz);
    }

    /**
     * 设置SurfaceView listener
     */
    public void setSurfaceListener(int vmId, int surfaceType, SurfacePreparedListener listener) {
        VmosProviderClient.getInstance().setSurfaceListener(vmId, surfaceType, listener);
    }

    /**
     * 停止虚拟机
     */
    @Deprecated
    public void stopVm(int vmId) {
        shutdownVm(vmId);
    }

    public boolean installGradle(int vmId, HookType type) {
        // Passes a null file, which then reaches PluginManager.install together with a null
        // listener.
        return installGradleWithFile(vmId, type, null);
    }

    public boolean installGradleWithFile(int vmId, HookType type, File file) {
        return PluginManager.getInstance().install(vmId, type, file, null);
    }

    public void deleteFile(int vmId, String path) {
        try {
            File parent = EnvPaths.getVmDir(vmId);
            File file = new File(parent, path);
            // Deletes only an existing, valid file; the result of delete is ignored and exceptions
            // are printed.
            if (file.exists() && FileUtils.isValidFile(file)) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCallbacks() {
        VmosProviderClient.getInstance().clearCallbacks();
    }

    /**
     * 删除callback
     */
    public void removeCallback(VmEventListener callback) {
        VmosProviderClient.getInstance().removeCallback(callback);
    }

    /**
     * push文件到虚拟机
     */
    public boolean pushFile(int vmId, File file, @Nullable ResultListener listener) {
        return engine.pushFile(vmId, file, listener);
    }

    public void removeSurfaceListeners(int vmId) {
        VmosProviderClient.getInstance().removeSurfaceListeners(vmId);
    }

    /**
     * 重置虚拟机
     */
    public void resetVm(int vmId) {
        engine.reset(vmId);
    }

    /**
     * 停止虚拟机
     */
    public void shutdownVm(int vmId) {
        engine.stop(vmId);
    }

    @Deprecated
    public void clearAllCallbacks() {
        clearCallbacks();
    }

    /**
     * 循环杀死查询到的进程，直到没有剩余
     */
    public void killVmProcesses() {
        try {
            int pid;
            List<Integer> processes;
            // Re-queries after each round of kills and stops only when a query returns an empty
            // list; the argument 1 is the same on every pass.
            do {
                pid = 1;
                processes = ProcessTreeUtil.getProcessIds(AppContext2.getContext(), pid);
                if (!processes.isEmpty()) {
                    for (Integer process : processes) {
                        android.os.Process.killProcess(process);
                    }
                }
            } while (!processes.isEmpty());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取虚拟机服务版本号
     */
    public int getServerVersion() {
        try {
            // getServerClient throws NullPointerException when no server is reachable; that case
            // yields -1 silently, other failures print and also yield -1.
            return VmosProviderClient.getInstance().getServerClient().getServerVersion();
        } catch (NullPointerException ignored) {

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void writeLog(int level, String msg) {
        android.util.Log.println(level, Logger.TAG, msg);
    }

    public boolean stopVmEngine(int vmId) {
        try {
            // Uses the non-connecting lookup, so only a client that is already cached or reachable
            // is released.
            VmClient client = getClient(vmId);
            if (client != null) {
                client.releaseVm();
            }
            // Reports whether the server still counts the VM as running after the release; false
            // when disconnected or on error.
            return VmosProviderClient.getInstance().getServerClient().isVMRunning(vmId);
        } catch (NullPointerException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Nullable
    public VmClient getClient(int vmId) {
        // Does not start a provider connection; only the current one is used.
        return getClient(vmId, false);
    }

    /**
     * 获取虚拟机的客户端
     */
    @Nullable
    public VmClient getClient(int vmId, boolean connectIfNeed) {
        // With connectIfNeed true this can block up to three seconds while another thread is
        // connecting.
        return VmosProviderClient.getInstance().getClient(vmId, connectIfNeed);
    }

    /**
     * 获取或创建虚拟机客户端
     */
    @Nullable
    @Deprecated
    public VmClient getOrCreateClient(int vmId) {
        return VmosProviderClient.getInstance().createVmClient(vmId);
    }

    @Nullable
    public VmClient getClientCreate(int vmId) {
        // Unlike getOrCreateClient, returns null when the server has no info for the VM.
        return VmosProviderClient.getInstance().getVmClient(vmId);
    }

    /**
     * 通过pid获取客户端
     *
     * @param pid pid
     * @return 虚拟机客户端
     */
    @Nullable
    public VmClient getClientByPid(int pid) {
        VmClient client = null;
        int vmId = getVmId(pid);
        // getVmId returns -1 when no engine matches; ids of 0 are also treated as no match.
        if (vmId > 0) {
            client = getOrCreateClient(vmId);
        }
        return client;
    }

    @Nullable
    public VMOSInfo getVmInfo(int vmId) {
        try {
            // Catches everything, including the disconnected case, and prints it;
            // getVmInfoWithFields logs instead.
            return VmosProviderClient.getInstance().getServerClient().getVMInfo(vmId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据进程号获取虚拟机id
     *
     * @param pid 进程号
     * @return 虚拟机id
     */
    public int getVmId(int pid) {
        try {
            // The VM whose engine runs as pid; -1 when none does, when not connected or when the call fails.
            for (VMOSInfo info : getAllVms()) {
                // Only VMs whose client is cached or reachable without connecting are compared
                // against pid; a disconnected server gives an empty list, so the loop simply ends.
                VmClient client = getClient(info.getVmId());
                if (client != null && client.getVmPid() == pid) {
                    return info.getVmId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Nullable
    @Deprecated
    public VMOSInfo getVmInfoLegacy(int vmId) {
        return getVmInfoWithFields(vmId, null);
    }

    @Nullable
    public VMOSInfo getVmInfoWithFields(int vmId, String[] fields) {
        VMOSInfo vm = null;
        try {
            // Disconnection gives null silently; other failures are logged through Logger.
            vm = VmosProviderClient.getInstance().getServerClient().queryVM(vmId, fields);
        } catch (NullPointerException ignored) {
        } catch (Exception e) {
            Logger.error(e);
        }
        return vm;
    }

    /**
     * 获取所有虚拟机
     *
     * @return 虚拟机列表
     */
    @Deprecated
    public @NonNull List<VMOSInfo> getAllVms() {
        // Mask -1 with no field selection.
        return getVms(-1);
    }

    @NonNull
    public List<VMOSInfo> queryAllVms(String[] fields) {
        return queryVms(-1, fields);
    }

    /**
     * 根据MASK字段获取虚拟机
     *
     * @param mask mask
     * @return 虚拟机列表
     */
    @Deprecated
    @NonNull
    public List<VMOSInfo> getVms(int mask) {
        return queryVms(mask, null);
    }

    @NonNull
    public List<VMOSInfo> queryVms(int mask, String[] fields) {
        try {
            // The server's list is returned as is; any failure yields a new empty list, so callers
            // never receive null.
            return VmosProviderClient.getInstance().getServerClient().queryVMList(mask, fields);
        } catch (NullPointerException ignored) {
        } catch (Exception e) {
            Logger.error(e);
        }
        return new ArrayList<>();
    }

    @Nullable
    public VMOSStateInfo getVmState(int vmId) {
        return VmosProviderClient.getInstance().getVmStateInfo(vmId);
    }

    /**
     * 获取虚拟机磁盘大小
     *
     * @param vmId vmId
     * @return 磁盘大小
     */
    public long getVmSize(int vmId) {
        try {
            File root = EnvPaths.getVmDir(vmId);
            if (root.exists()) {
                // A missing directory gives 0, an exception -1, otherwise the size FileUtils
                // computes for the tree.
                return FileUtils.getSize(root);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public String getSdkContext() {
        return IdentityStore.getIdentifier();
    }

    public int getSdkVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public String getSdkVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The JVM creates INSTANCE when this holder class is first initialized, which makes creation
     * lazy and thread-safe without locking.
     */
    public static class SingletonHolder {
        public static final VmosManager INSTANCE = new VmosManager();

        private SingletonHolder() {
        }

        public static VmosManager getInstance() {
            return INSTANCE;
        }
    }
}
