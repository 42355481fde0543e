/*
 * Runs one VM instance. setupVm prepares directories and config files, builds the kernel loader
 * command line and starts the pipe and audio threads. It then checks the kernel environment and
 * starts the VM, initializes the native tools and, when a window exists, attaches the surface.
 * File and app transfers between host and guest pass through per-VM share directories: the engine
 * places or fetches a file there, asks SampleEngine or VmService to act on it, and reads the
 * outcome from a Rendezvous waiter keyed by the request. Key and touch input go to VMKrnTools,
 * which picks the 64-bit or 32-bit entry point from the ROM info.
 */
package com.galtator.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.galtator.core.utils.CameraManagerUtil;
import com.galtator.core.utils.NativeAudioManagerUtil;
import com.galtator.core.utils.NativeUtil;
import com.galtator.core.utils.VMKrnTools;
import com.galtator.env.EnvFiles;
import com.galtator.env.EnvPaths;
import com.galtator.exception.EngineException;
import com.galtator.exsocket.sample.engine.SampleEngine;
import com.galtator.logger.Logger;
import com.galtator.model.Result;
import com.galtator.model.RomInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.rendezvous.Rendezvous;
import com.galtator.rendezvous.Waiter;
import com.galtator.utils.ArchiveUtils;
import com.galtator.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 引擎的具体功能实现
 */

public class VMEngineImpl extends VmBaseController {

    public long lastEventTime = 0L;
    /**
     * File name of the loader binary that setupVm looks up in the app's native library directory.
     */
    public final String krnLoaderLibName = "libkrnloader.so";
    public Boolean started = false;

    public static final boolean DEBUG = false;
    // Rolling counters updated by nearly every method of this class
    public static int sRecentState;
    public static int sRecentCounter = 1;
    public long firstTimestamp;
    public long secondTimestamp;
    public long thirdTimestamp;
    public String className = getClass().getName();
    /**
     * Holds the first nonzero code passed to onError. While it is nonzero, later errors are
     * neither stored nor forwarded.
     */
    public int errorCode = 0;

    public VMEngineImpl(Context baseContext,
                         int vmIndex,
                         RomInfo romInfo,
                         VMOSEnvInfo vmosEnvInfo,
                         VMOSPropertyInfo vmosPropInfo,
                         boolean use64bit) {
        super(baseContext, vmIndex, romInfo, vmosEnvInfo, vmosPropInfo, use64bit);
        // Passes this VM's kernel system directory and root directory to the native tools. vmIndex
        // is already set by the superclass constructor at this point.
        VMKrnTools.initKrnSysDir(EnvPaths.getKrnSysDir(this.vmIndex).getAbsolutePath(), EnvPaths.getVmRootDir(this.vmIndex).getAbsolutePath());
    }

    @Override
    public int setupVm(VMOSEngineEventCallback callback) {
        // Stays -1 unless startVm runs and returns normally. Any exception before that, including
        // a failed environment check, ends setupVm with -1.
        int errorCode = -1;
        String krnLibPath;
        String[] cmdArr;
        StringBuilder str;
        try {
            krnLibPath = EnvPaths.getKrnLibPath();
            String krnWorkDir = EnvPaths.getVmRootDir(vmIndex).getAbsolutePath();

            // A tmp or host share directory that cannot be created is only logged, and setup
            // continues.
            try {
                FileUtils.ensureDir(EnvFiles.getTmpDir(vmIndex));
            } catch (IOException e) {
                Logger.error("ERROR:" + e.toString());
            }
            try {
                FileUtils.ensureDir(EnvFiles.getHostShareDir(vmIndex));
            } catch (IOException e) {
                Logger.error("ERROR:" + e.toString());
            }
            // The environment is written before the loader command is assembled. An exception here
            // returns -1 before any thread is started.
            writeConfigFiles(krnWorkDir, vmIndex, envInfo, propertyInfo);
            String krnlLoaderFilePath = new File(context.getApplicationContext().getApplicationInfo().nativeLibraryDir, this.krnLoaderLibName).getAbsolutePath();
            String configFile = EnvFiles.getKrnConfigFile(vmIndex).getAbsolutePath();
            // The loader command takes the form <nativeLibraryDir>/libkrnloader.so --file <kernel
            // config path>.
            cmdArr = new String[]{krnlLoaderFilePath, "--file", configFile};
            str = new StringBuilder();
        } catch (Exception e) {
            e.printStackTrace();
            return errorCode;
        }
        try {
            // Join the loader command line, separating the parts with spaces
            for (int i = 0; i < cmdArr.length; i++) {
                int appendState = sRecentCounter + 83;
                sRecentState = appendState % 128;
                str.append(cmdArr[i]);
                if (appendState % 2 != 0 ? i == 1 : i == 2) {
                    continue;
                }
                int separatorState = sRecentState + 97;
                sRecentCounter = separatorState % 128;
                str.append(" ");
                if (separatorState % 2 == 0) {
                    int trap = 62 / 0;
                }
            }
            String cmdStr = str.toString();
            // The joined command string goes to KrnCommandConverter, and the path it returns is
            // what startVm receives.
            String convertPath = new KrnCommandConverter(envInfo, context, cmdStr, vmIndex, romInfo.isNsdk()).convert();
            // The pipe and audio player run on their own threads so setupVm does not wait for
            // them. They are launched before the environment check, so they start even when that
            // check fails.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            NativeUtil.start_pipe(context.getApplicationInfo().nativeLibraryDir, "vknel_pipe");
                        }
                    }).start();
            // Camera and audio managers are connected to this controller's handler, forwarder and
            // recorder before the VM starts.
            CameraManagerUtil.getInstance().setHandler(this.cameraHandler);
            NativeAudioManagerUtil.getInstance().initNativeAudioManager(this.context, this.audioForwarder, this.audioRecorder);
            new Thread() {
                @Override
                public void run() {
                    NativeAudioManagerUtil.startAudioPlayer(new File(EnvPaths.getKrnSysDir(VMEngineImpl.this.vmIndex), "/rfaudio").getAbsolutePath());
                }
            }.start();
            // The native check returns a bit mask. A non-empty message from buildEnvCheckMessage
            // aborts setup with -1 before startVm is called.
            int checkEnvCode = NativeUtil.checkEnvBeforeRunVMKrn(krnLibPath, EnvPaths.getRomDir(vmIndex));
            String checkEnvResult = buildEnvCheckMessage(checkEnvCode);
            if (!TextUtils.isEmpty(checkEnvResult)) {
                throw new Exception(checkEnvResult);
            }
            // Throwables from startVm are logged and swallowed, so the tool initialization below
            // still runs and -1 is returned.
            try {
                errorCode = startVm(convertPath, callback);
            } catch (Throwable e) {
                Logger.error("throw:" + e.toString());
                e.printStackTrace();
            }
            // Native tools are initialized with the guest display size, and vmtoolsReady is set
            // afterwards whether or not startVm succeeded.
            VMKrnTools.vmkrntools_init(this.envInfo.getDisplayWidth(),
                    this.envInfo.getDisplayHeight(),
                    22501,
                    103);
            vmtoolsReady = true;
            // Without a window there is no surface to attach. Otherwise the surface is re-attached
            // at the current display width, height and dpi.
            if (!hasWindow) return errorCode;

            int windowState = sRecentCounter + 79;
            sRecentState = windowState % 128;
            if (windowState % 2 != 0) {
                VMKrnTools.vmkrntools_resetup_window(this.surface, 0, 0, this.displayWidth, this.displayHeight, this.displayDpi);
                return errorCode;
            }
            VMKrnTools.vmkrntools_resetup_window(this.surface, 0, 0, this.displayWidth, this.displayHeight, this.displayDpi);
            return errorCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorCode;
    }

    /**
     * Copies a host file into the guest. It symlinks srcFile into the host share dir under
     * dstFile's base name, asks SampleEngine to copy the share-relative path to dstFile, and reads
     * the result from the waiter keyed "request;dstFile". It returns false if srcFile is missing,
     * the waiter reports failure, or an exception occurs.
     */
    @Override
    public boolean installFile(String srcFile, String dstFile, VMOSEngineEventCallback callback) {
        try {
            File varFile = EnvPaths.getVmRootDir(vmIndex);
            if (!new File(srcFile).exists()) {
                int missingState = sRecentState + 23;
                sRecentCounter = missingState % 128;
                return false;
            }
            File srcFile1 = new File(EnvFiles.getHostShareDir(vmIndex), new File(dstFile).getName());
            NativeUtil.symlink(srcFile, srcFile1.getAbsolutePath());
            // Removes the VM root path from the link path. For example, with root /r and link
            // /r/share/a.txt, the request path is /share/a.txt.
            String targetReq = srcFile1.getAbsolutePath().replace(varFile.getAbsolutePath(), "");
            SampleEngine.getInstance().copyFile(
                    vmIndex, targetReq, dstFile);
            // The waiter key must be exactly the pair of paths sent to copyFile, joined with ";".
            Waiter waiter = Rendezvous.obtain(
                    targetReq + ";" + dstFile);
            // The link is deleted after the waiter is obtained and before its result is read.
            if (srcFile1.exists()) {
                FileUtils.delete(srcFile1);
            }
            boolean isSuccess = waiter.isTrueValue();
            if (!isSuccess) {
                return false;
            }
            int copiedState = sRecentState + 43;
            sRecentCounter = copiedState % 128;
            // The guest is told about the new file only after a successful copy, followed by a 200
            // ms pause.
            SampleEngine.getInstance().notifyFileCopied(vmIndex, dstFile);
            Thread.sleep(200L);
            if (copiedState % 2 != 0) {
                return true;
            }
            int trap = 99 / 0;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onError(int errorCode, @Nullable Throwable throwable) {
        int entryState = sRecentCounter + 81;
        sRecentState = entryState % 128;
        // The VM is marked OFF on every call, even when the error itself is ignored.
        setState(VmInstance.VmState.OFF);
        // Only the first nonzero code is stored and forwarded. A call with code 0 leaves the field
        // at 0, so the next error is still reported.
        if (this.errorCode != 0) {
            return;
        }
        this.errorCode = errorCode;
        VmInstance.VmEventListener eventListener = this.listener;
        if (eventListener != null) {
            int listenerState = sRecentCounter + 65;
            sRecentState = listenerState % 128;
            eventListener.onError(errorCode, throwable);
        }
    }

    /**
     * Installs an APK. It links the file into the host share dir under a key made from its
     * absolute path, asks VmService to install from the guest share path with the same key, and
     * reads the result from the "install_app_" + appPath waiter. Every failure is returned as
     * Result.failure rather than thrown.
     */
    @Override
    public Result installApp(String appPath, int callbackId) {
        int entryState = sRecentState + 85;
        sRecentCounter = entryState % 128;
        try {
            if (entryState % 2 == 0) {
                Rendezvous.hasWaiter(appPath);
                throw null;
            }
            // A pending install of the same path makes a second request fail with EngineException
            // 10008.
            if (Rendezvous.hasWaiter("install_app_" + appPath)) throw new EngineException(10008);
            String futureApkDstPath = new File(appPath).getAbsolutePath();
            // Every '/' becomes '_', so /sdcard/a.apk gives the key _sdcard_a.apk.
            String futureKey = futureApkDstPath.replace('/', '_');
            File completedFile = new File(EnvFiles.getHostShareDir(vmIndex), futureKey);
            File inStorageFile = new File(EnvFiles.getGuestShareDir(vmIndex), futureKey);
            NativeUtil.symlink(appPath, completedFile.getAbsolutePath());
            VmService.getInstance().installPackage(vmIndex, appPath, inStorageFile.getAbsolutePath(), callbackId);
            Waiter tempBuffer = Rendezvous.obtain("install_app_" + appPath);
            // The link is removed before the install result is reported
            if (completedFile.exists()) {
                int cleanupState = sRecentState + 9;
                sRecentCounter = cleanupState % 128;
                FileUtils.delete(completedFile);
            }
            if (!tempBuffer.isTrueValue()) {
                // On failure, throws whatever errorOr returns for the message; the catch turns it
                // into a failure Result.
                throw tempBuffer.errorOr("安装失败");
            }
            Result result = Result.succeed();
            int exitState = sRecentState + 25;
            sRecentCounter = exitState % 128;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(e);
        }
    }

    /**
     * Delegates to setupEnvironment with the VM root path and this VM's environment and property
     * settings.
     */
    @Override
    public void writeConfigFiles(String path, int vmIndex, VMOSEnvInfo envInfo, VMOSPropertyInfo propertyInfo) {
        int entryState = sRecentCounter + 19;
        sRecentState = entryState % 128;
        boolean shouldDelay = entryState % 2 != 0;
        this.setupEnvironment(path, vmIndex, envInfo, propertyInfo);
        if (shouldDelay) {
            throw null;
        }
        int exitState = sRecentState + 29;
        sRecentCounter = exitState % 128;
        if (exitState % 2 == 0) {
            int trap = 53 / 0;
        }
    }

    /**
     * Uses the 64-bit key call when the ROM supports 64-bit and the 32-bit call otherwise. A
     * native result below 0 means failure.
     */
    @Override
    public boolean sendKeyEvent(int keyCode) {
        int entryState = sRecentState + 87;
        sRecentCounter = entryState % 128;
        boolean support64bit = romInfo.isSupport64bit();
        if (support64bit) {
            if (VMKrnTools.vmkrntools_input_keyevent64(keyCode) >= 0) {
                int successState = sRecentState + 63;
                sRecentCounter = successState % 128;
                if (successState % 2 != 0) {
                    return true;
                }
            }
            return false;
        }
        return VMKrnTools.vmkrntools_input_keyevent(keyCode) >= 0;
    }

    /**
     * Copies a guest file out to the host. It asks SampleEngine to copy srcFile into the guest
     * share dir under dstFile's base name, reads the waiter keyed "srcFile;guestPath", then copies
     * the same-named file from the host share dir to dstFile, reporting progress to the callback.
     */
    @Override
    public boolean exportFile(String srcFile, String dstFile, VMOSEngineEventCallback callback) {
        boolean finished;
        try {
            File futureDstFile = new File(EnvFiles.getGuestShareDir(vmIndex), new File(dstFile).getName());
            File destFile = new File(EnvFiles.getHostShareDir(vmIndex), new File(dstFile).getName());
            SampleEngine.getInstance().copyFile(vmIndex,
                    srcFile, futureDstFile.getAbsolutePath());
            String reqValue = srcFile + ";" + futureDstFile.getAbsolutePath();
            Waiter waiter = Rendezvous.obtain(reqValue);
            // If the waiter reports failure, nothing is copied and false is returned. Any
            // exception also gives false.
            finished = waiter.isTrueValue();
            if (finished) {
                VmBaseController.copyWithProgress(destFile, new File(dstFile), callback);
                if (destFile.exists()) {
                    FileUtils.delete(destFile);
                    int cleanupState = sRecentState + 5;
                    sRecentCounter = cleanupState % 128;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        int exitState = sRecentState + 37;
        sRecentCounter = exitState % 128;
        return finished;
    }

    /**
     * Always returns true.
     */
    public boolean isReady() {
        int entryState = sRecentCounter + 43;
        sRecentState = entryState % 128;
        int exitState = sRecentState + 125;
        sRecentCounter = exitState % 128;
        return true;
    }

    /**
     * Copies the update image, boot, kernel config and prop files over the live ones, in that
     * order. The first IOException stops the sequence and returns false, and files copied before
     * it stay replaced.
     */
    public boolean backupVmData() {
        sRecentCounter = (sRecentState + 41) % 128;
        try {
            FileUtils.copyFile(EnvFiles.getUpdateImageFile(vmIndex), EnvFiles.getImageFile(vmIndex));
            FileUtils.copyFile(EnvFiles.getUpdateBootFile(vmIndex), EnvFiles.getBootFile(vmIndex));
            FileUtils.copyFile(EnvFiles.getUpdateConfigFile(vmIndex), EnvFiles.getKrnConfigFile(vmIndex));
            FileUtils.copyFile(EnvFiles.getUpdatePropFile(vmIndex), EnvPaths.getPropFile(vmIndex));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        sRecentCounter = (sRecentState + 43) % 128;
        return true;
    }

    /**
     * Sends a VM exit state through onError with no throwable, so it is recorded only if no error
     * was recorded before.
     */
    public final void reportExit(int vmState) {
        int entryState = sRecentState + 81;
        sRecentCounter = entryState % 128;
        onError(vmState, null);
        int exitState = sRecentState + 29;
        sRecentCounter = exitState % 128;
        if (exitState % 2 == 0) {
            throw null;
        }
    }

    /**
     * Collects one line per failed check into the returned text, and setupVm treats any non-empty
     * result as failure. A code of 0 adds no line, so the method returns an empty string.
     */
    public String buildEnvCheckMessage(int envCheckCode) {
        int entryState = sRecentState + 17;
        sRecentCounter = entryState % 128;
        boolean evenState = entryState % 2 == 0;
        String envInfo = "";
        if (evenState ? envCheckCode != 0 : (envCheckCode & 1) != 0) {
            envInfo = new StringBuilder()
                    .append("")
                    .append("guestOSInfo not exist\n")
                    .toString();
            int messageState = sRecentCounter + 113;
            sRecentState = messageState % 128;
        }

        boolean isSupport32 = romInfo.isSupport32bit();
        if (isSupport32) {
            // A mask containing value 2 adds the kernel library line, but only for ROMs that
            // support 32-bit.
            if ((envCheckCode & 2) != 0) {
                envInfo = new StringBuilder()
                        .append(envInfo)
                        .append("libvmoskernel.so not exist\n")
                        .toString();
            }
        }
        int exitState = sRecentState + 7;
        sRecentCounter = exitState % 128;
        return envInfo;
    }

    @Override
    public boolean patchLibrariesForUser(int targetState) throws IOException {
        int baseState = sRecentState;
        sRecentCounter = (baseState + 73) % 128;
        sRecentCounter = (baseState + 79) % 128;
        return true;
    }

    /**
     * Extracts the archive into this VM's extract dir, with progress reported to the callback. For
     * flag 0 it copies the update files over the live ones; for flag 1 it only asks isReady. The
     * extract dir is deleted after either case. Any other flag returns without deleting the
     * extracted files.
     */
    @Override
    public boolean unpackPackage(Context context, String file, int flag, ArchiveUtils.ProgressCallback callback) throws IOException {
        int entryState = sRecentCounter + 33;
        sRecentState = entryState % 128;
        if (entryState % 2 != 0) {
            File extractDir = EnvFiles.getExtractDir(vmIndex);
            FileUtils.ensureDir(extractDir);
            ArchiveUtils.extract(
                    context, file, extractDir.getAbsolutePath(), callback);
            if (flag == 0) {
                boolean result = backupVmData();
                FileUtils.delete(extractDir);
                return result;
            } else if (flag == 1) {
                boolean result = isReady();
                FileUtils.delete(extractDir);
                return result;
            }
        } else {
            File extractDir = EnvFiles.getExtractDir(vmIndex);
            FileUtils.ensureDir(extractDir);
            ArchiveUtils.extract(context, file, extractDir.getAbsolutePath(), callback);
            if (flag == 0) {
                boolean b = backupVmData();
                FileUtils.delete(extractDir);
                return b;
            } else if (flag == 1) {
                boolean deviceReady = isReady();
                FileUtils.delete(extractDir);
                return deviceReady;
            }
        }
        int exitState = sRecentState + 19;
        sRecentCounter = exitState % 128;
        if (exitState % 2 != 0) {
            return false;
        }
        int trap = 8 / 0;
        return false;
    }

    @Override
    public boolean copyLinkerAssets() {
        int baseState = sRecentState;
        sRecentCounter = (baseState + 25) % 128;
        boolean booted = true;
        int checkState = baseState + 39;
        sRecentCounter = checkState % 128;
        if (checkState % 2 == 0) {
            int trap = 75 / 0;
        }
        return booted;
    }

    @Override
    public void flushFramebuffer() {
        int entryState = sRecentState + 35;
        sRecentCounter = entryState % 128;
        boolean oddState = entryState % 2 != 0;
        VMKrnTools.vmkrntools_reflushFramebuffer();
        if (!oddState) {
            throw null;
        }
    }

    /**
     * Forwards the MotionEvent pointer to the 32-bit or 64-bit native input call according to the
     * ROM's bitness. A native result below 0 returns false.
     */
    @Override
    public boolean sendTouchEvent(int action, int pointerIndex, MotionEvent event, float xScale) {
        int entryState = sRecentCounter + 97;
        sRecentState = entryState % 128;
        if (entryState % 2 != 0) {
            romInfo.isSupport64bit();
            throw null;
        }
        boolean b1 = romInfo.isSupport64bit();
        boolean isSuccess = true;
        if (!b1) {
            if (VMKrnTools.vmkrntools_input_event(action, pointerIndex, event, xScale) >= 0) {
                int baseCounter = sRecentCounter;
                sRecentState = (baseCounter + 85) % 128;
                sRecentState = (baseCounter + 125) % 128;
            } else {
                isSuccess = false;
            }
            return isSuccess;
        }
        return VMKrnTools.vmkrntools_input_event64(action, pointerIndex, event, xScale) >= 0;
    }
}
