/*
 * Wraps a remote VM engine interface for one VM id: connect() starts and binds the engine service,
 * onServiceConnected stores the binder proxy in engine, and most other methods call
 * requireEngine() and forward to the matching engine call. The engine wrappers catch exceptions
 * and return a fixed fallback (null, false, 0, -1, an empty list or a failure Result) instead of
 * throwing, so callers must check return values. Calls that report progress build a
 * ProgressCallback around the main-thread handler, pass it to the engine and release it once the
 * call returns. The *Async methods and stopVm only post the blocking version to the shared
 * executor. releaseVm and the disconnect callback undo connect by stopping and unbinding the
 * service.
 */
package com.galtator.sdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.galtator.annotation.NonNull;
import com.galtator.annotation.Nullable;
import com.galtator.core.IVMOSEngine;
import com.galtator.core.VMOSEngineEventCallback;
import com.galtator.core.VMOSEngineServiceFactory;
import com.galtator.core.VmStorage;
import com.galtator.core.utils.NativeUtil;
import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.model.ProcessInfo;
import com.galtator.model.Result;
import com.galtator.model.RomInfo;
import com.galtator.model.RunningTaskInfo;
import com.galtator.model.SimulationCellInfo;
import com.galtator.model.VmConfig;
import com.galtator.sdk.listeners.ByteProgressListener;
import com.galtator.sdk.listeners.NamedProgressListener;
import com.galtator.sdk.listeners.ProgressCallback;
import com.galtator.sdk.listeners.ResultListener;
import com.galtator.rendezvous.ChannelRegistry;
import com.galtator.rendezvous.Waiter;
import com.galtator.utils.BitmapUtils;
import com.galtator.utils.ProcessTreeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class VmClient {

    /**
     * Identifies this VM everywhere: it picks the service class, goes into the service intent and
     * forms the rendezvous key "connect_engine_" + vmId.
     */
    public final int vmId;
    /**
     * Binder proxy to the engine. It is set by the two-argument constructor or by
     * onServiceConnected, and cleared by onServiceDisconnected; requireEngine reads it on every
     * call.
     */
    public IVMOSEngine engine;
    /**
     * Set by connect(). stopEngineService only calls stopService while this is non-null.
     */
    public Class<? extends Service> serviceClass;
    /**
     * Uptime in ms recorded by connect(). onServiceConnected logs the elapsed time only while it
     * is above 0, then resets it to 0.
     */
    public long startTime;
    /**
     * Given to every ProgressCallback built here, so progress from the engine is handed to that
     * callback together with a handler for the main looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Progress callbacks and all *Async methods share this pool. It always has at
     * least four threads, e.g. 2 cores gives 4 threads and 8 cores gives 8.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(Math.max(4, Runtime.getRuntime().availableProcessors()));

    /**
     * Leaves engine null, so every engine call fails with ConnectException until connect() binds
     * the service.
     */
    public VmClient(int vmId) {
        this.vmId = vmId;
    }

    /**
     * Lets a caller supply an engine that is already connected and skip connect().
     */
    public VmClient(int vmId, IVMOSEngine engine) {
        this(vmId);
        this.engine = engine;
    }

    /**
     * 获取虚拟机id
     */
    public int getVmId() {
        return vmId;
    }

    /**
     * 虚拟机引擎是否已连接
     */
    public boolean isEngineConnected() {
        // Copies the field into a local first, so the null check and isConnected() both use the
        // same reference.
        try {
            IVMOSEngine current = engine;
            return current != null && current.isConnected();
        } catch (DeadObjectException ignored) {

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取虚拟机引擎版本
     */
    public String getEngineVersion() {
        try {
            return requireEngine().getEngineVersion();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取虚拟机引擎运行状态
     */
    public boolean isEngineRunning() {
        try {
            IVMOSEngine current = engine;
            return current != null && current.isRunning();
        } catch (DeadObjectException ignored) {

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get process memory info
     *
     * @param pid pid
     * @return memory info
     */
    public Map<Integer, Long> getProcessMemory(int[] pid) {
        // A LinkedHashMap keeps the entries in the order the JSON keys are iterated.
        Map<Integer, Long> outMap = new LinkedHashMap<>();
        try {
            // The engine returns a JSON object keyed by pid as text, e.g. {"123":4096} becomes
            // {123=4096}.
            JSONObject json = new JSONObject(requireEngine().getProcessMemory(pid));
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String nextKey = iterator.next();
                // A key that is not a number throws here, ending the loop; entries added before it
                // are still returned.
                outMap.put(Integer.parseInt(nextKey), json.optLong(nextKey));
            }
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
        // Empty when the engine is not connected or its reply cannot be parsed.
        return outMap;
    }

    /**
     * get vm pid
     */
    public int getVmPid() {
        try {
            return requireEngine().getVmPid();
        } catch (Exception e) {
            Logger.logException(e);
            // -1 is returned when the engine is unreachable or the call throws.
            return -1;
        }
    }

    /**
     * get vm status
     */
    public int getVmStatus() {
        try {
            return requireEngine().getVmStatus();
        } catch (Exception ignored) {

        }
        // Failures are swallowed silently and reported as status 0.
        return 0;
    }

    /**
     * 设置虚拟机是否能够使用adb控制
     */
    public void setAdbEnabled(boolean enabled) {
        try {
            requireEngine().setAdbEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFlagEnabled(boolean b) {
        try {
            requireEngine().setFlagEnabled(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动默认虚拟机
     */
    public boolean startDefault() {
        // Uses a VmConfig built with the builder's defaults; returns only the success flag of
        // startVmResult.
        return startVm(new VmConfig.Builder().build());
    }

    /**
     * 启动默认虚拟机
     */
    @NonNull
    public Result startVmDefault() {
        return startVmResult(new VmConfig.Builder().build());
    }


    /**
     * Blocks until startVm returns; used only as the body of the executor task.
     */
    private void startDefaultInternal() {
        startDefault();
    }

    private void startVmSync(VmConfig config) {
        startVm(config);
    }

    /**
     * Returns at once; the success flag of startDefault is dropped, so the caller gets no result.
     */
    public void startDefaultAsync() {
        executor.execute(this::startDefaultInternal);
    }

    public void startVmAsync(VmConfig vmConfig) {
        // The config is captured by the lambda and used when the pool thread runs the task; the
        // boolean result is dropped.
        executor.execute(() -> this.startVmSync(vmConfig));
    }

    private void stopVmInternal() {
        releaseVm();
    }

    /**
     * 停止虚拟机引擎
     */
    public void stopVm() {
        // Despite its name this runs releaseVm on the executor and returns before the service is
        // stopped.
        executor.execute(this::stopVmInternal);
    }

    private void runCommandAsync(String command, int options) {
        runCommand(command, options);
    }

    /**
     * 提交异步任务
     */
    public void runCommandAsyncTask(String command, int options) {
        // Runs runCommand on the executor; its success flag is dropped, so callers learn nothing
        // about the outcome.
        executor.execute(() -> runCommandAsync(command, options));
    }

    public void setDisplayMode(int width, int rotated) {
        try {
            // The middle argument is always passed as true.
            requireEngine().setDisplayMode(width, true, rotated);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置内存属性
     */
    public void setPersistProperty(String name, int value) {
        // Forwards with type 3; setVolatileProperty uses type 1 instead, and both end in the
        // engine's setProperty.
        setVMPropertyInner(3, name, value);
    }

    /**
     * 设置缓存属性
     */
    public void setVolatileProperty(String name, int value) {
        setVMPropertyInner(1, name, value);
    }

    public void setVMPropertyInner(int type, String name, int value) {
        try {
            requireEngine().setProperty(type, name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询虚拟机属性
     */
    public String queryProperty(String key) {
        try {
            // A null key throws here and is caught below, so null is returned; a key of only
            // spaces trims to empty and also returns null without reaching the engine.
            key = key.trim();
            if (TextUtils.isEmpty(key)) {
                return null;
            }

            return requireEngine().queryProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs on a pool thread, so the listener is called off the main thread; a null listener makes
     * the query run with its result discarded.
     */
    private void queryAndDeliver(String key, ResultListener<String> listener) {
        String result = queryProperty(key);
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * 异步获取虚拟机属性
     */
    public void queryPropertyAsync(String key, boolean forceAsync, ResultListener<String> listener) {
        // Both branches run the same task on the executor; submit wraps it in a Future that is
        // discarded, so an exception thrown by the listener stays inside that Future, while
        // execute lets it reach the pool thread.
        Runnable runnable = () -> queryAndDeliver(key, listener);
        if (forceAsync) {
            executor.submit(runnable);
        } else {
            executor.execute(runnable);
        }
    }

    public void queryPropertyAsyncSimple(String key) {
        // Passes a null listener, so the query is made and its result thrown away.
        queryPropertyAsync(key, false, null);
    }


    /**
     * 查询当前虚拟机是否有指定属性
     */
    public boolean hasProperty(String key) {
        // False both when the property is missing or empty and when the engine call fails, since
        // getProperty returns null then.
        return !TextUtils.isEmpty(getProperty(key));
    }

    /**
     * 获取虚拟机属性值
     */
    public String getProperty(String name) {
        // Uses -1 as the flags value.
        return getPropertyWithFlags(name, -1);
    }

    /**
     * 获取虚拟机属性值
     */
    public String getPropertyWithFlags(String name, int flags) {
        try {
            return requireEngine().getProperty(name, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setPermissionGranted(@NonNull String packageName, @NonNull String permissionName, boolean granted) {
        try {
            requireEngine().setPermissionGranted(packageName, permissionName, granted);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setCapability(int capName, boolean allowed) {
        try {
            requireEngine().setCapability(capName, allowed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean setVmPriority(int pid) {
        try {
            requireEngine().setVmPriority(pid);
            // True only means the engine call returned without throwing.
            return true;
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
        // Returns false when the engine call failed.
        return false;
    }

    /**
     * 虚拟机截屏
     *
     * @return Bitmap
     */
    public Bitmap captureScreen() {
        try {
            // Null on any failure, including when the engine is not connected.
            return requireEngine().captureScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 虚拟机截屏
     *
     * @return Bitmap
     * @deprecated 虚拟机截屏
     */
    @Deprecated
    public Bitmap captureScreenLegacy() {
        try {
            return requireEngine().captureScreenLegacy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean matchesScreen(String path) {
        // Uses quality 100.
        return matchesScreenWithThreshold(path, 100);
    }

    /**
     * 虚拟机截屏并保存到指定路径
     *
     * @param quality 0-100
     */
    public boolean matchesScreenWithThreshold(String path, int quality) {
        // The capture may be null when the engine call failed; it is handed to BitmapUtils as is,
        // and the save result is returned.
        Bitmap bitmap = captureScreen();
        return BitmapUtils.saveBitmapWithQuality(bitmap, path, quality);
    }

    /**
     * 获取cpu核心数
     *
     * @return cpu核心数
     */
    public int getCpuCount() {
        try {
            return requireEngine().getCpuCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取内存大小
     *
     * @return 内存大小
     */
    public int getRamSize() {
        try {
            // A negative size from the engine is reported as 0, the same value returned on
            // failure.
            return Math.max(0, requireEngine().getRamSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取引擎屏幕大小
     *
     * @return 屏幕大小
     */
    public int[] getScreenSize() {
        try {
            // Unlike getDisplaySize and getDisplayInfo, this returns null on failure rather than a
            // zero-filled array.
            return requireEngine().getScreenSize();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public int[] getDisplaySize(int displayId) {
        try {
            return requireEngine().getDisplaySize(displayId);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure gives {0, 0}, so callers can index the width and height without a null
            // check.
            return new int[]{0, 0};
        }
    }

    public int[] getDisplayInfo() {
        try {
            return requireEngine().getDisplayInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Failure gives four zeros, the length the caller is expected to read.
        return new int[4];
    }

    private void installApkAsync(String apk) {
        installApk(apk);
    }

    /**
     * 异步安装ＡＰＫ文件
     *
     * @param apk apk文件路径
     */
    public void installApkAsyncTask(String apk) {
        // Returns at once; the install result is dropped.
        executor.execute(() -> installApkAsync(apk));
    }

    /**
     * 安装指定ＡＰＫ文件
     *
     * @param apk ＡＰＫ文件
     * @return 是否成功安装
     */
    public boolean installApk(String apk) {
        return installApk(apk, null);
    }

    /**
     * 安装指定ＡＰＫ文件
     *
     * @param apk ＡＰＫ文件路径
     * @return 是否安装成功
     */
    public boolean installApk(String apk, @Nullable NamedProgressListener listener) {
        // Reduces the Result to its success flag; the failure detail is lost.
        return installApkResult(apk, listener).isSucceed();
    }

    /**
     * 安装指定ＡＰＫ文件
     *
     * @param apk ＡＰＫ文件路径
     * @return Result
     */
    @NonNull
    public Result installApkResult(String apk, @Nullable NamedProgressListener listener) {
        // Does not grant permissions beyond the default; grantAnyPermission is false.
        return installApkResult(apk, false, listener);
    }

    /**
     * 安装指定ＡＰＫ文件
     *
     * @param apk ＡＰＫ文件路径
     * @return Result
     */
    @NonNull
    public Result installApkResult(String apk, boolean grantAnyPermission, @Nullable NamedProgressListener listener) {
        try {
            ProgressCallback cb = null;
            if (listener != null) {
                // Progress bundles carry an int "progress" and a String "name", which are passed
                // to the listener in that order.
                cb = new ProgressCallback(mainHandler) {
                    @Override
                    public void onReceive(Bundle resultData) {
                        listener.onProgress(resultData.getInt("progress"), resultData.getString("name"));
                    }
                };
            }
            Result result = requireEngine().installApk(apk, grantAnyPermission, cb);
            if (cb != null) {
                // Released after the engine call returns, once no more progress is expected for
                // this install.
                cb.release();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // The exception, including ConnectException when not connected, is wrapped in a failed
            // Result instead of being thrown.
            return Result.failure(e);
        }
    }

    /**
     * 安装指定文件
     *
     * @param apk 文件路径
     * @return 安装是否成功
     */
    public boolean installFile(String apk) {
        return installFileResult(apk).isSucceed();
    }

    /**
     * 安装指定文件
     *
     * @param apk 文件路径
     * @return Result
     */
    @NonNull
    public Result installFileResult(String apk) {
        // -1 is passed as the install type.
        return installFileResult(apk, -1);
    }

    /**
     * 安装指定文件
     *
     * @param path 文件
     * @return Result
     */
    @NonNull
    public Result installFileResult(String path, int installType) {
        try {
            File file = new File(path);
            // A missing path is turned into FileNotFoundException, which the catch below converts
            // to a failed Result without calling the engine.
            if (!file.exists()) {
                throw new FileNotFoundException(path + " (file does not exist)");
            }
            // The engine gets the absolute path, so a relative path is resolved against this
            // process's working directory first.
            return requireEngine().installPackage(file.getAbsolutePath(), installType);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(e);
        }
    }

    /**
     * 启动虚拟机
     *
     * @param vmConfig 虚拟机配置
     * @return Result
     */
    @NonNull
    public Result startVmResult(VmConfig vmConfig) {
        try {
            // The engine calls back into this stub during start and waits for each reply bundle
            // before it goes on.
            return requireEngine().startVm(vmConfig, new VMOSEngineEventCallback.Stub() {
                // Runs on its own thread, never on the binder thread. It must always end with
                // waiter.set, because dispatchEvent is blocked until then.
                private void handleEvent(Bundle event, Waiter<Bundle> waiter) {
                    Thread.currentThread().setName("vm-start-sh-proc-thread");
                    // Any type other than 1 or 2 falls through the switch and replies with an
                    // empty bundle.
                    int type = event.getInt("start_callback_type");
                    Bundle outBundle = new Bundle();
                    // type 1 forks the VM process, type 2 reports the CPUs this process may use
                    switch (type) {
                        case 1:
                            String solution = event.getString("solution");
                            String command = event.getString("command");
                            boolean newSdk = event.getBoolean("is_new_sdk");
                            // Without a solution nothing is forked and the reply bundle has no
                            // vm_pid.
                            if (solution != null) {
                                // The first argument is true only when the solution string equals
                                // the KERNEL tag's name; the engine receives the returned pid as
                                // "vm_pid".
                                int pid = NativeUtil.forkAndExecvePolicy(
                                        solution.equals(RomInfo.VMOSSolutionTag.KERNEL.getName()),
                                        vmId, command, newSdk);
                                outBundle.putInt("vm_pid", pid);
                            }
                            break;
                        case 2:
                            // Reads the Cpus_allowed_list field for this process's own pid, as
                            // connect() also does for the service intent.
                            outBundle.putString("main_proc_cpu_count", ProcessTreeUtil.readStatusField(android.os.Process.myPid(), "Cpus_allowed_list"));
                            break;
                    }
                    waiter.succeed(outBundle);
                }

                @Override
                public Bundle dispatchEvent(Bundle event) throws RemoteException {
                    // The binder call must return the reply bundle. This thread hands the work to
                    // a new thread and blocks in await until handleEvent fills it.
                    Waiter<Bundle> waiter = new Waiter<>();
                    new Thread(() -> {
                        try {
                            handleEvent(event, waiter);
                        } catch (Throwable t) {
                            // Completes the waiter with an empty bundle before rethrowing, so
                            // dispatchEvent still returns instead of blocking.
                            waiter.succeed(new Bundle());
                            throw t;
                        }
                    }).start();
                    // Blocks the binder thread until the worker thread completes the waiter with
                    // the reply.
                    return waiter.await();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(e);
        }
    }

    /**
     * 启动虚拟机
     *
     * @param vmConfig 虚拟机配置
     * @return 是否启动成功
     */
    public boolean startVm(VmConfig vmConfig) {
        // Blocks until the engine's startVm returns, including any events handled through the
        // callback.
        return startVmResult(vmConfig).isSucceed();
    }

    /**
     * 复制文件
     *
     * @param src  源文件路径
     * @param dest 目标文件路径
     */
    public boolean copyFile(String src, String dest) {
        // Copies without progress reporting.
        return copyFileWithProgress(src, dest, null);
    }

    /**
     * 复制文件
     *
     * @param src      源文件路径
     * @param dest     目标文件路径
     * @param progress 进度
     */
    public boolean copyFileWithProgress(String src, String dest, @Nullable ByteProgressListener progress) {
        try {
            ProgressCallback cb = null;
            if (progress != null) {
                // Progress bundles carry "progress" as an int and "current_bytes" and
                // "total_bytes" as longs, passed to the listener in that order.
                cb = new ProgressCallback(mainHandler) {
                    @Override
                    public void onReceive(Bundle resultData) {
                        progress.onProgress(resultData.getInt("progress"),
                                resultData.getLong("current_bytes"), resultData.getLong("total_bytes"));
                    }
                };
            }
            boolean result = requireEngine().copyFile(src, dest, cb);
            if (cb != null) {
                cb.release();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // False both when the engine reports failure and when the call throws.
        return false;
    }

    public boolean copyFileToVm(String src, String dest) {
        // Does not go through the engine: it works on the VM's directory from EnvPaths, so it does
        // not need a connection.
        File file = EnvPaths.getVmDir(vmId);
        return VmStorage.updateTargetPackages(file.getAbsolutePath(), src, dest);
    }


    /**
     * 传输文件
     *
     * @param src  源文件路径
     * @param dest 目标文件路径
     */
    public boolean transferFile(String src, String dest) {
        // Transfers without progress reporting.
        return transferFileWithProgress(src, dest, null);
    }

    /**
     * 传输文件
     *
     * @param src      源文件路径
     * @param dest     目标文件路径
     * @param progress 进度
     */
    public boolean transferFileWithProgress(String src, String dest, @Nullable ByteProgressListener progress) {
        try {
            ProgressCallback cb = null;
            if (progress != null) {
                cb = new ProgressCallback(mainHandler) {
                    @Override
                    public void onReceive(Bundle resultData) {
                        progress.onProgress(resultData.getInt("progress"),
                                resultData.getLong("current_bytes"), resultData.getLong("total_bytes"));
                    }
                };
            }
            // Same callback and release handling as copyFileWithProgress, but routed to the
            // engine's transferFile.
            boolean result = requireEngine().transferFile(src, dest, cb);
            if (cb != null) {
                cb.release();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除文件
     *
     * @param path 文件路径
     */
    public void deleteFile(String path) {
        try {
            requireEngine().deleteFile(path);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    public void mountPath(String path) {
        // -1 is passed as the volume.
        mountPath(path, -1);
    }

    public void mountPath(String path, int volume) {
        try {
            requireEngine().mountPath(path, volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行命令
     *
     * @return 是否命令执行成功
     */
    public boolean runCommand(String command, int options) {
        // Runs without a listener and as non-user; only the success flag is kept.
        return runCommandResult(command, options, null).isSucceed();
    }

    /**
     * 执行命令
     *
     * @param listener 事件监听器
     * @return Result
     */
    @NonNull
    public Result runCommandResult(String command, int options, NamedProgressListener listener) {
        // asUser is false here.
        return runCommandFull(command, options, false, listener);
    }

    /**
     * 执行命令
     *
     * @param listener 事件监听器
     * @return Result
     */
    @NonNull
    public Result runCommandFull(String command, int options, boolean asUser, NamedProgressListener listener) {
        try {
            ProgressCallback callback = null;
            if (listener != null) {
                // Same bundle keys as the install progress: an int "progress" and a String "name".
                callback = new ProgressCallback(mainHandler) {
                    @Override
                    public void onReceive(Bundle resultData) {
                        listener.onProgress(resultData.getInt("progress"), resultData.getString("name"));
                    }
                };
            }
            Result result = requireEngine().runCommand(command, options, asUser, callback);
            if (callback != null) {
                callback.release();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(e);
        }
    }


    /**
     * 获取正在运行进程任务
     *
     * @param displayId displayId
     * @return tasks
     */
    public List<RunningTaskInfo> getRunningTasks(int displayId) {
        List<RunningTaskInfo> list = new ArrayList<>();
        try {
            // The engine returns a JSON array; a null or empty string yields an empty list.
            String json = requireEngine().getRunningTasks(displayId);
            if (!TextUtils.isEmpty(json)) {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An element that is not an object gives null here and the call below throws,
                    // ending parsing with the tasks built so far.
                    JSONObject object = jsonArray.optJSONObject(i);
                    ComponentName componentName = new ComponentName(
                            object.optString("topActivityPackageName"),
                            object.optString("topActivityClassName"));
                    RunningTaskInfo taskInfo = new RunningTaskInfo();
                    // Only the top activity is filled in; other RunningTaskInfo fields keep their
                    // defaults.
                    taskInfo.topActivity = componentName;
                    list.add(taskInfo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取正在运行进程列表
     *
     * @return packages
     */
    public List<String> getRunningPackages() {
        // -1 is passed as the display id.
        return getRunningPackagesFor(-1);
    }

    /**
     * 获取正在运行进程列表
     *
     * @return packages
     */
    public List<String> getRunningPackagesFor(int displayId) {
        try {
            return requireEngine().getRunningPackages(displayId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 结束进程
     *
     * @param pkg 包名
     */
    public void killApp(String pkg) {
        // -1 is passed as flags.
        killAppProcess(pkg, -1);
    }

    /**
     * 结束进程
     *
     * @param pkg 包名
     */
    public void killAppProcess(String pkg, int flags) {
        try {
            requireEngine().killApp(pkg, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 卸载一个应用包
     */
    public void uninstallApp(String pkg) {
        // A null package is ignored without reaching the engine.
        if (pkg == null) {
            return;
        }
        try {
            requireEngine().uninstallApp(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 强制停止一个应用
     */
    public void forceStopApp(String pkg) {
        // A null package is ignored without reaching the engine.
        if (pkg == null) {
            return;
        }
        try {
            requireEngine().forceStopApp(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 运行一个 Intent
     */
    public void sendIntent(@Nullable Intent intent) {
        // Uses -2 as the user id.
        sendIntentWithId(intent, -2);
    }

    /**
     * 运行一个 Intent
     */
    public void sendIntentWithId(@Nullable Intent intent, int userId) {
        try {
            requireEngine().sendIntent(intent, userId);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void launchIntent(Intent intent) {
        // A null intent is ignored here, whereas sendIntent passes null on to the engine.
        if (intent == null) {
            return;
        }
        try {
            requireEngine().launchIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<String> listPackages(boolean includeUninstalled) {
        // The boolean is passed on as the first argument with flags -1.
        return listPackagesFiltered(includeUninstalled, -1);
    }

    public List<String> listPackagesFiltered(boolean thirdPartyOnly, int flags) {
        try {
            return requireEngine().listPackages(thirdPartyOnly, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public List<String> listAllPackages() {
        // Passes false as the first argument.
        return listPackages(false);
    }

    /**
     * 运行一个应用
     */
    @Nullable
    public String launchApp(@NonNull final String pkg, @NonNull final String clazz) {
        // No permissions or roots are passed; both arrays are null.
        return launchApp(pkg, clazz, null, null);
    }

    /**
     * 运行一个应用
     */
    @Nullable
    public String launchApp(@NonNull final String pkg, @NonNull final String clazz, String[] permissions, String[] roots) {
        try {
            // Returns whatever string the engine gives back, or null on failure.
            return requireEngine().launchApp(pkg, clazz, permissions, roots);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean checkPackage(String pkg) {
        // -1 is passed as flags.
        return checkPackage(pkg, -1);
    }

    public boolean checkPackage(String pkg, int flags) {
        try {
            return requireEngine().checkPackage(pkg, flags);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getEngineState() {
        try {
            return requireEngine().getEngineState();
        } catch (Exception e) {
            e.printStackTrace();
            // 0 is returned when the engine is not connected or the call fails.
            return 0;
        }
    }

    /**
     * @param path 挂载源
     */
    public void mountSystemApp(String path) {
        try {
            requireEngine().mountSystemApp(path);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 给进程发信号
     *
     * @param sig 信号
     */
    public void sendSignal(final int sig) {
        try {
            requireEngine().sendSignal(sig);
        } catch (ConnectException ignored) {
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
    }

    /**
     * 设置模拟地址位置
     *
     * @param location location
     */
    public void setLocation(Location location) {
        // Passes "*" as the package name.
        setLocationForPackage("*", location);
    }

    /**
     * 设置指定进程模拟地址位置
     */
    public void setLocationForPackage(String packageName, Location location) {
        // -1 is passed as the user id.
        setLocationInternal(packageName, location, -1);
    }

    public void setLocationInternal(String packageName, Location location, int userId) {
        try {
            requireEngine().setLocation(packageName, location, userId);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 设置传感器数据
     *
     * @param xDg x
     * @param yDg y
     * @param zDg z
     */
    public void setSensorData(double xDg, double yDg, double zDg) {
        try {
            requireEngine().setSensorData(xDg, yDg, zDg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置虚拟机休眠
     */
    public void setPowerState(boolean hibernate) {
        try {
            requireEngine().setPowerState(hibernate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOption(String key, String value, int type, int flags) {
        try {
            requireEngine().setOption(key, value, type, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送键盘事件
     *
     * @param event KeyEvent
     */
    public void sendKeyEvent(KeyEvent event) {
        try {
            requireEngine().sendKeyEvent(event);
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
    }

    /**
     * 发送触摸事件
     *
     * @param event MotionEvent
     * @param scale 缩放比例
     */
    public boolean sendMotionEvent(int deviceId, int source, MotionEvent event, float scale) {
        try {
            // Returns the engine's answer; false also covers a missing connection or a failed
            // call.
            return requireEngine().sendMotionEvent(deviceId, source, event, scale);
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
        return false;
    }

    /**
     * 发送视频配置
     *
     * @param surface 目标输出画面
     */
    public void setSurface(Surface surface, int width, int height, int layer, int layerStack) {
        try {
            // All five values go to the engine unchanged in the same order.
            requireEngine().setSurface(surface, width, height, layer, layerStack);
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
    }

    /**
     * @param packages 黑名单包名列表
     */
    public void setBlockedApps(List<String> packages) {
        try {
            requireEngine().setBlockedApps(packages);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * 获取虚拟机进程信息
     *
     * @return 进程信息
     */
    public List<ProcessInfo> getProcesses() {
        try {
            return requireEngine().getProcesses();
        } catch (Exception e) {
            e.printStackTrace();
            // Empty list on failure, so callers cannot tell a failure from no processes.
            return new ArrayList<>();
        }
    }

    /**
     * 获取虚拟机进程信息
     *
     * @return 进程信息
     */
    public List<ProcessInfo> getRunningProcesses() {
        try {
            return requireEngine().getRunningProcesses();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 查询内容提供者
     *
     * @param uri           Uri
     * @param projection    projection
     * @param selection     selection
     * @param selectionArgs selectionArgs
     * @param sortOrder     sortOrder
     * @return the content
     */
    public String queryContentProvider(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        try {
            // Null on failure, the same as a query with no content.
            return requireEngine().queryContentProvider(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public void setEnvironment(Map<String, String> environment) {
        try {
            requireEngine().setEnvironment(environment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * is vm boot completed
     */
    public boolean isBootCompleted() {
        try {
            return requireEngine().isBootCompleted();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * is vm sandbox mode
     */
    public boolean isSandboxed() {
        try {
            return requireEngine().isSandboxed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置音量
     */
    public void setVolume(int oldVolume, float newVolume) {
        // smooth is true.
        setVolumeFull(oldVolume, newVolume, true);
    }

    public void setVolumeFull(int oldVolume, float newVolume, boolean smooth) {
        try {
            requireEngine().setVolume(oldVolume, newVolume, smooth);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 向指定的路径应用规则列表
     *
     * @param pid 应用规则列表的进程id
     */
    public void applyPathMappings(String[] fromPathList, String[] toPathList, int pid) {
        try {
            requireEngine().applyPathMappings(fromPathList, toPathList, pid);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 向指定的路径应用规则列表
     */
    public void setPathMappings(String[] fromPathList, String[] toPathList) {
        try {
            requireEngine().setPathMappings(fromPathList, toPathList);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 向当前路径添加规则
     */
    public void addPathMappings(String[] fromPathList, String[] toPathList) {
        try {
            requireEngine().addPathMappings(fromPathList, toPathList);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 设置虚拟机模拟小区列表
     *
     * @param list 小区列表，为空时不做处理
     */
    public void setSimulationCells(List<SimulationCellInfo> list) {
        // A null or empty list returns without calling the engine.
        if (list != null && list.size() != 0) {
            try {
                requireEngine().setSimulationCells(list);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * 连接一个虚拟机引擎客户端
     */
    public VmClient connect() {
        // Recorded before binding so onServiceConnected can log how long the connection took.
        startTime = SystemClock.uptimeMillis();
        serviceClass = VMOSEngineServiceFactory.getServiceClass(vmId);
        // Without a service class nothing is started or bound and the client stays disconnected;
        // this is still returned.
        if (serviceClass == null) {
            Logger.error("容器未定义");
        } else {
            Intent intent = new Intent(AppContext2.getContext(), serviceClass);
            // The caller's Cpus_allowed_list field goes to the service alongside the VM id.
            intent.putExtra("cpus_allowed_list", ProcessTreeUtil.readStatusField(android.os.Process.myPid(), "Cpus_allowed_list"));
            intent.putExtra("vm_id", vmId);
            // Tries a foreground start first; bindService below still creates the service when
            // that start is skipped.
            startForegroundEngine(intent);
            // BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
            // onServiceConnected on the main thread.
            AppContext2.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

            Logger.info("%d 启动虚拟机容器", vmId);
            // A worker thread blocks here until onServiceConnected posts to the same key, e.g.
            // "connect_engine_3" for vmId 3. On the main thread connect returns at once and engine
            // stays null until the callback runs.
            if (Looper.myLooper() != Looper.getMainLooper()) ChannelRegistry.await("connect_engine_" + vmId); // the main thread cannot wait for its own onServiceConnected
        }
        return this;
    }

    public final void startForegroundEngine(Intent intent) {
        // The interface class comes from VmosProviderClient for this VM id; its name goes to the
        // service as "foreground_service_proxy_class".
        Class inst = VmosProviderClient.getInstance().getInterfaceClass(vmId);
        // startForegroundService exists only from API 26 (O), so older devices and VMs without an
        // interface class skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && inst != null) {
            try {
                intent.putExtra("foreground_service_proxy_class", inst.getName());
                AppContext2.getContext().startForegroundService(intent);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * Disconnecting from an existing Client
     */
    public void disconnect() {
        try {
            // Only forwards disconnect to the engine; the service stays bound and engine is not
            // cleared here.
            requireEngine().disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            requireEngine().pause();
        } catch (Exception e) {
            Logger.warn(e.getMessage());
        }
    }

    /**
     * 断开当前的虚拟机客户端连接，停止虚拟机引擎
     */
    public void releaseVm() {
        // The service is stopped and unbound before shutdown is sent; the binder proxy in engine
        // is still used for that call.
        stopEngineService();
        try {
            if (isEngineConnected()) {
                // Only sent while isEngineConnected is true; a RemoteException from it is ignored.
                engine.shutdown();
            }
        } catch (RemoteException ignored) {

        } catch (Exception e) {
            Logger.logException(e);
        }
        // VmosProviderClient is told about the disconnect even when shutdown was skipped or
        // failed.
        VmosProviderClient.getInstance().onEngineDisconnected(vmId);
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
        }
    }

    public final void stopEngineService() {
        try {
            // Without a service class, as when connect found none, there is no service to stop.
            if (serviceClass != null) {
                Intent intent = new Intent(AppContext2.getContext(), serviceClass);
                AppContext2.getContext().stopService(intent);
            }
        } catch (Exception e) {
            Logger.warn("stopService warn " + e.getMessage());
        }
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException; it is
            // caught and logged, so calling this twice is harmless.
            AppContext2.getContext().unbindService(serviceConnection);
        } catch (Exception e) {
            Logger.warn("unbindService warn " + e.getMessage());
        }
    }

    // engine connection
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The elapsed time is logged only for the first callback after connect(), e.g. start
            // 1000 and now 1250 logs "- 250ms".
            Logger.info(vmId + " 虚拟机容器已连接" + (startTime > 0 ? " - " + (SystemClock.uptimeMillis() - startTime) + "ms" : ""));
            startTime = 0;
            // asInterface wraps the raw binder in the IVMOSEngine proxy that every wrapper uses.
            engine = IVMOSEngine.Stub.asInterface(service);
            VmosProviderClient.getInstance().onEngineConnected(vmId, engine, VmClient.this);
            // Must come after engine is set, because threads released from ChannelRegistry.await
            // in connect() use the engine right away.
            ChannelRegistry.notifyAll("connect_engine_" + vmId, Boolean.TRUE);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info("%d 虚拟机容器连接已断开", vmId);
            // Clearing engine makes every later call fail in requireEngine with ConnectException.
            engine = null;
            // Stops and unbinds so the service is not recreated automatically; connect() must be
            // called again to reconnect.
            stopEngineService();
            VmosProviderClient.getInstance().onEngineDisconnected(vmId);
        }
    };

    @NonNull
    public final IVMOSEngine requireEngine() throws ConnectException {
        // Throws when engine is null, reports not connected, or its isConnected call fails; the
        // wrappers catch this and return their fallback.
        if (!isEngineConnected()) {
            throw new ConnectException("虚拟机客户端未连接");
        }
        return engine;
    }
}
