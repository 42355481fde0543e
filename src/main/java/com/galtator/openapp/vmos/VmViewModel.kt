/*
 * Drives a single virtual machine through the engine SDK and turns its progress into LiveData for
 * the UI. Engine callbacks and the model's own reports go through one handler, which maps each
 * status and code pair to running, stopped, ready and install-step values and a progress string.
 * Starting runs on an IO coroutine in a fixed order: release the foreground VM, install the ROM if
 * needed, upgrade it if the bundled version is newer, then start with a preinstalled launcher. The
 * install and upgrade steps copy the bundled rootfs into app storage each time and stop the chain
 * by returning false.
 */
package com.galtator.openapp.vmos

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.galtator.event.VMOSEvent
import com.galtator.logger.Logger
import com.galtator.model.AndroidVersion
import com.galtator.model.LauncherConfig
import com.galtator.model.PreinstallConfig
import com.galtator.model.VMOSEnvInfo
import com.galtator.model.VMOSProperty
import com.galtator.model.VMOSPropertyInfo
import com.galtator.model.VMOSStateInfo
import com.galtator.model.VmConfig
import com.galtator.openapp.AppResources
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.context.GlobalConfigManager
import com.galtator.openapp.ktx.VM_INDEX
import com.galtator.openapp.ktx.getForegroundApp
import com.galtator.openapp.ktx.getRootDir
import com.galtator.openapp.ktx.getRunningVmApp
import com.galtator.openapp.ktx.getVmStateCode
import com.galtator.openapp.ktx.loadVmInfo
import com.galtator.openapp.ktx.json.GsonHelper
import com.galtator.openapp.ktx.json.toJsonObjectOrNull
import com.galtator.openapp.ktx.stopVmEngine
import com.galtator.openapp.manager.AssetCache
import com.galtator.openapp.manager.InstallManager
import com.galtator.openapp.release.CrashReporter
import com.galtator.openapp.ui.view.VmLoadingView
import com.galtator.openapp.viewmodel.AppSettingsViewModel
import com.galtator.sdk.AppContext2
import com.galtator.sdk.VmosManager
import com.galtator.sdk.listeners.VmEventListener
import com.galtator.utils.FileUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@HiltViewModel
class VmViewModel @Inject constructor(
    application: Application,
    val settingsViewModel: AppSettingsViewModel,
) : AndroidViewModel(application) {

    /**
     * Each holder is created on first access, and the public getter returns that same instance on
     * every call, so observers and posters share one LiveData. Every write in this class uses
     * postValue, because engine callbacks and the start chain run off the main thread.
     */
    private val running = lazy { MutableLiveData<Boolean>() }
    val runningLiveData: MutableLiveData<Boolean> get() = running.value

    private val installStep = lazy { MutableLiveData<Int>() }
    val installStepLiveData: MutableLiveData<Int> get() = installStep.value
    private val progressText = lazy { MutableLiveData<String>() }
    val progressTextLiveData: MutableLiveData<String> get() = progressText.value

    private val engineReady = lazy { MutableLiveData<Any>() }
    val engineReadyLiveData: MutableLiveData<Any> get() = engineReady.value

    private val stopped = lazy { MutableLiveData<Any>() }
    val stoppedLiveData: MutableLiveData<Any> get() = stopped.value

    private val vmReady = lazy { MutableLiveData<Any>() }
    val vmReadyLiveData: MutableLiveData<Any> get() = vmReady.value

    /**
     * Feeds a locally made event into the engine callback path with index 1, so install and
     * upgrade steps update the UI through the same mapping as real engine events.
     */
    fun dispatchEvent(code: Int, status: Int, bundle: Bundle) {
        engineListener.onVmEvent(1, code, status, bundle)
    }

    /**
     * One listener instance is kept so that the same object can be removed later and matched
     * against the one that was added.
     */
    private val engineListener = VmEventListener { vmIndex, code, status, bundle ->
        onEngineEvent(vmIndex, code, status, bundle)
    }

    /**
     * The outer branch picks on status and the inner one on code. The handler reads only "status"
     * and "progress" from the bundle, and it ignores any pair it has no branch for.
     */
    private fun onEngineEvent(vmIndex: Int, code: Int, status: Int, bundle: Bundle) {
        if (VMOSEvent.STATE_SUCCESS == status) {
            //同步消息
            if (1001 == code) {
                engineReadyLiveData.postValue(true)
                // vmReady is posted only if fullscreen is on at the moment of the event. A null
                // fullscreen value counts as off.
                if (settingsViewModel.getFullscreenLiveData().value == true) {
                    vmReadyLiveData.postValue(true)
                }
            } else if (1100 == code) {
                val vmStatus = bundle.getInt("status")
                // On shutdown the install manager is cleared before the stopped and not-running
                // values go out.
                if (VMOSStateInfo.isShutdown(vmStatus)) {
                    InstallManager.clear()
                    stoppedLiveData.postValue(true)
                    runningLiveData.postValue(false)
                } else {
                    runningLiveData.postValue(true)
                }
            }
        } else if (2001 == status) {
            //进度消息
            val progress = bundle.getInt("progress")
            // For example, a progress of 40 with code 1000 fills the install progress string with
            // 40, while code 1017 uses the upgrade string.
            if (1000 == code) {
                progressTextLiveData.postValue(
                    AppContext.resources.getString(
                        AppResources.StringIds.rom_install_progress, progress
                    )
                )
            } else if (1017 == code) {
                progressTextLiveData.postValue(
                    AppContext.resources.getString(
                        AppResources.StringIds.rom_upgrade_progress, progress
                    )
                )
            }
        } else if (VMOSEvent.STATE_PROCESSING == status) {
            //开始
            if (1001 == code) {
                // Running is set to true as soon as the start is under way, before the engine
                // reports success.
                runningLiveData.postValue(true)
                //VM 开始启动 UI表现为 开始安装
                installStepLiveData.postValue(VmLoadingView.STYLE_BOOT)
                progressTextLiveData.postValue(
                    AppContext.resources.getString(AppResources.StringIds.vm_starting),
                )
            } else if (1000 == code) {
                //开始安装
                installStepLiveData.postValue(VmLoadingView.STYLE_BOOT)
                progressTextLiveData.postValue(
                    AppContext.resources.getString(
                        AppResources.StringIds.rom_install_progress,
                        0
                    )
                )
            }
        } else if (VMOSEvent.STATE_ERROR == status) {
            //失败
            if (1001 == code) {
                installStepLiveData.postValue(VmLoadingView.STYLE_NORMAL)
                progressTextLiveData.postValue(
                    AppContext.resources.getString(
                        AppResources.StringIds.vm_start_failed
                    ),
                )
            } else if (1000 == code) {
                // Every error branch resets the loading view to its normal style, so the failure
                // text is shown outside the boot style.
                installStepLiveData.postValue(VmLoadingView.STYLE_NORMAL)
                progressTextLiveData.postValue(
                    AppContext.resources.getString(
                        AppResources.StringIds.rom_install_failed
                    ),
                )
            } else if (1017 == code) {
                installStepLiveData.postValue(VmLoadingView.STYLE_NORMAL)
                progressTextLiveData.postValue(
                    AppContext.resources.getString(
                        AppResources.StringIds.rom_upgrade_failed
                    ),
                )
            }
        }
    }

    /**
     * The UI is told the VM has stopped before the foreground app releases it, so observers update
     * even when there is no foreground app.
     */
    fun stopVm() {
        stoppedLiveData.postValue(true)
        runningLiveData.postValue(false)
        getForegroundApp()?.releaseVm()
    }

    fun startVmAsync() {
        val startTime = SystemClock.uptimeMillis()
        // GlobalScope is not cancelled when the ViewModel is cleared, so a start that is in
        // progress keeps going.
        GlobalScope.launch(Dispatchers.IO) {
            // If the VM is already running, only the engine-ready signal is posted and nothing is
            // installed or started.
            if (VMOSStateInfo.isRunning(getVmStateCode())) {
                engineReadyLiveData.postValue(true)
            } else {
                // This posts the starting state (running, boot style, starting text) before any
                // slow work begins.
                dispatchEvent(1001, VMOSEvent.STATE_PROCESSING, Bundle())
                getForegroundApp()?.releaseVm()

                // Each step returns false after a failure, and `|| return@launch` then ends the
                // coroutine, so an upgrade is tried only after the install step succeeds, and a
                // start only after the upgrade step succeeds.
                installRom(false) || return@launch
                upgradeRom() || return@launch
                startVmWithApps()

                Logger.d("singleton start vm cost ${SystemClock.uptimeMillis() - startTime}ms")
            }
        }
    }

    /**
     * Blocks the calling thread until the start finishes, so it is meant to be called from a
     * background thread such as the IO coroutine above.
     */
    fun startVmWithApps() {
        val startTime = SystemClock.uptimeMillis()
        val preinstallList = arrayListOf<PreinstallConfig>()
        // The launcher APK is taken from the assets and preinstalled as a system app under a fixed
        // package directory and file name.
        val launcherPath =
            AssetCache.extractAsset(AppContext2.getContext(), "launcher.apk").absolutePath
        preinstallList.add(
            PreinstallConfig.createSystemApp(
                launcherPath,
                "Launcher3QuickStep",
                "Launcher3QuickStep.apk"
            )
        )
        val brand = Build.BRAND
        val model = Build.MODEL
        // The environment starts from the Android 9 defaults. Display values come from the global
        // settings, and the device identity copies the host's brand and model.
        val envInfo =
            VMOSEnvInfo.generateEnvInfoByDefaultStatic(AndroidVersion.ANDROID_9_0, true).also {
                it.fps = GlobalConfigManager.appSettings.fps
                it.displayDpi = GlobalConfigManager.appSettings.dpi
                it.displayWidth = GlobalConfigManager.appSettings.width
                it.displayHeight = GlobalConfigManager.appSettings.height
                it.brand = brand
                it.model = model
                it.device = model
                it.product = model
                it.manufacturer = brand
            }
        val vmPropertyInfo = VMOSPropertyInfo().also {
            // Each sharing flag is on only when its setting value is exactly true, so a null value
            // turns the feature off.
            it.enableCameraPenetrate = settingsViewModel.getCameraPenetrateState().value == true
            it.enableClipboardPenetrate = settingsViewModel.getClipboardShareLiveData().value == true
            it.enableGyroScopeSensorPenetrate = settingsViewModel.getGyroEnabledLiveData().value == true
            it.enableWifiPenetrate = false
            it.enableBatteryStatusPenetrate = false
            it.customBatteryLevel = 100
            it.disableAbnormalStartupOptimization = true
            it.preinstallConfig = preinstallList
            it.logcatTagPrefix = "vmosapp_"
            it.defaultWallpaperInVm = prepareDefaultWallpaper()
            it.launcherConfig = buildLauncherConfig()
            it.debugRomex = AppContext2.isDebuggable()
            it.enableLogcat = AppContext2.isDebuggable()
        }
        // The start timeout is 120000 ms, which is two minutes.
        val vmConfig = VmConfig.Builder()
            .setEnvInfo(envInfo)
            .setPropertyInfo(vmPropertyInfo)
            .setStartTimeout(120000L)
            .setMinRequiredStorage(0)
            .build()
        val vmClient = getRunningVmApp()
        Logger.i("vm engine client is connected ${vmClient?.isEngineConnected()}")
        // If there is no running VM client, startResult is null. That case falls to the else
        // branch and is reported with the text "null".
        val startResult = vmClient?.startVmResult(vmConfig)
        Logger.d("start vm finish cost ${SystemClock.uptimeMillis() - startTime}ms ${startResult} ")
        if (startResult?.isSucceed == true) {
            //调试模式下固定虚拟机的 ADB 端口
            if (AppContext2.isDebuggable()) {
                // In a debuggable build, the guest ADB port is set to 5666 after each successful
                // start.
                vmClient?.setVolatileProperty(VMOSProperty.KEY_PROP_ADB_PORT, 5666)
            }
            Logger.d("start vm to apps finish cost ${SystemClock.uptimeMillis() - startTime}ms ")
        } else {
            CrashReporter.reportError(
                "start vm failed",
                startResult?.message ?: "null",
                startResult?.let { GsonHelper.toJson(it) } ?: "null",
                null
            )
        }
    }

    /**
     * Returns true when no install is needed or the install succeeds, and false after a failure. A
     * state code of 2 always skips the install, even with override. Any other code installs only
     * when it is 1 or override is true. For example, code 3 with override false returns true at
     * once, while code 3 with override true installs.
     */
    suspend fun installRom(override: Boolean = false): Boolean {
        try {
            val stateCode = getVmStateCode()
            if (2 == stateCode) {
                return true
            }
            //非待安装状态且不强制覆盖时无需安装
            if (1 != stateCode && !override) {
                return true
            }

            //开始安装系统
            val bundle = Bundle()
            bundle.putInt("progress", 0)
            // A progress event with value 0 shows the install progress text before the engine is
            // stopped and the rootfs is copied.
            dispatchEvent(1000, 2001, bundle)
            //安装 rom
            val romStartTime = SystemClock.uptimeMillis()
            stopVmEngine()
            val rootfsPath = copyRootfsToFiles().absolutePath

            // The result is used only as a check: missing VM info aborts through the catch block
            // with an exception.
            VmosManager.getInstance().getVmInfo(VM_INDEX) ?: throw RuntimeException("vm info unavailable")
            val romApp = VmosManager.getInstance().getClientCreate(VM_INDEX)
            val installRomResult = romApp?.installApkResult(
                rootfsPath, override, ::ignoreInstallProgress
            ) ?: throw RuntimeException("engineClient is null")
            Logger.i("install rom cost ${SystemClock.uptimeMillis() - romStartTime}ms ${installRomResult}")
            // A result that did not succeed reaches the final return false without going through
            // the error dispatch in the catch block.
            if (installRomResult.isSucceed) {
                return true
            }
        } catch (e: Exception) {
            //安装失败
            val bundle = Bundle()
            // These extra keys are not read by the event handler, which uses only the code and
            // status to pick the failure text.
            bundle.putInt("code", -1)
            bundle.putString("message", e.message)
            dispatchEvent(1000, VMOSEvent.STATE_ERROR, bundle)
            Logger.e(e)
            CrashReporter.reportException(e)
        }
        return false
    }

    /**
     * These no-op functions are passed as progress callbacks, so the engine's own install and
     * upgrade progress does not reach the UI.
     */
    fun ignoreInstallProgress(progress: Int, message: String) {
    }

    fun ignoreUpgradeProgress(progress: Int, message: String) {
    }

    /**
     * The Boolean result is discarded, so any failure shows only through the error event
     * dispatched by installRom.
     */
    fun installRomAsync(force: Boolean = false) {
        GlobalScope.launch(Dispatchers.IO) {
            getForegroundApp()?.releaseVm()
            installRom(force)
        }
    }

    suspend fun upgradeRom(): Boolean {
        try {
            // The bundled rootfs_info asset is read as UTF-8 JSON, and its romVersion is compared
            // with the installed one.
            val rootfsVersion =
                AppContext.context.assets.open("rootfs_info").use { it.readBytes() }.toString(Charsets.UTF_8)
            val localVersion = loadVmInfo()?.romInfo?.romVersion
            val assetsVersion = rootfsVersion.toJsonObjectOrNull()?.optInt("romVersion")
            // If either version is missing, or the bundled one is not newer, the method returns
            // true with nothing to do. For example, installed 5 and bundled 7 upgrade, while
            // bundled 5 skips.
            if (localVersion == null || assetsVersion == null || assetsVersion <= localVersion) {
                return true
            }
            Logger.i("rom upgrade ${assetsVersion} > ${localVersion}")
            //开始升级系统
            val bundle = Bundle()
            bundle.putInt("progress", 0)
            dispatchEvent(1017, 2001, bundle)
            //升级 rom
            val rootfsPath = copyRootfsToFiles().absolutePath
            // The upgrade is run on the running VM client, unlike install, which uses the create
            // client for VM_INDEX after stopping the engine.
            val romApp = getRunningVmApp()
            val upgradeRomResult = romApp?.runCommandResult(
                rootfsPath, 0, ::ignoreUpgradeProgress
            ) ?: throw RuntimeException("engineClient is null")
            Logger.i("虚拟机升级结束 ${upgradeRomResult.message}")
            if (upgradeRomResult.isSucceed) {
                return true
            }
        } catch (e: Exception) {
            //升级失败
            val bundle = Bundle()
            bundle.putInt("code", -1)
            bundle.putString("message", e.message)
            dispatchEvent(1017, VMOSEvent.STATE_ERROR, bundle)
            Logger.e(e)
            CrashReporter.reportException(e)
        }
        return false
    }

    /**
     * Every call overwrites rootfs.7z in filesDir with the asset copy, and both streams are closed
     * by `use` even when the copy fails.
     */
    fun copyRootfsToFiles(): File {
        val assetsCopyStart = SystemClock.uptimeMillis()
        val rootfsFile = File(AppContext.context.filesDir, "rootfs.7z")
        AppContext.context.assets.open(rootfsFile.name)
            .use { input -> FileOutputStream(rootfsFile).use { output -> input.copyTo(output) } }
        Logger.i("copy assets ${rootfsFile.absolutePath} ${SystemClock.uptimeMillis() - assetsCopyStart}ms")
        return rootfsFile
    }

    fun prepareDefaultWallpaper(): String? {
        try {
            // The child path is joined under getRootDir(), so the leading slash does not make it
            // an absolute host path.
            val defaultWallpaper = File(getRootDir(), "/data/local/tmp/default_wallpaper_20002.jpg")
            if (!defaultWallpaper.exists()) {
                // The asset is written to a .tmp file and then renamed, so a partial copy never
                // appears under the final name. If the rename fails, the temp file is deleted.
                val tmpFile = File(defaultWallpaper.path + ".tmp")
                FileUtils.copyStreamToFile(
                    AppContext.context.assets.open("default_wallpaper.jpg"), tmpFile
                )
                if (!tmpFile.renameTo(defaultWallpaper)) {
                    tmpFile.delete()
                }
            }
            // The returned path is the one the VM sees under its root. The method returns null
            // only when an exception is thrown.
            return "/data/local/tmp/default_wallpaper_20002.jpg"
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun buildLauncherConfig(): LauncherConfig {
        val config = LauncherConfig()
        val filterList =
            ArrayList<String>(LauncherConfig.DEFAULT_LAUNCHER_PACKAGE_FILTER_LIST).also {
                it.add("com.iflytek.inputmethod.oem")
                it.add("com.google.android.inputmethod.latin")
                // The camera package is added to the filter list whenever camera sharing is not
                // exactly true.
                if (settingsViewModel.getCameraPenetrateState().value != true) {
                    it.add("com.android.camera2")
                }
            }
        config.launcherPackageFilterList = filterList
        config.launcherIconShape = "rounded_corners"
        return config
    }

    /**
     * Register and unregister use the same listener instance, so a caller should pair the two
     * calls to stop callbacks from reaching this model after it is done.
     */
    fun registerEngineListener() {
        VmosManager.getInstance().addCallback(engineListener)
    }

    fun unregisterEngineListener() {
        VmosManager.getInstance().removeCallback(engineListener)
    }
}
