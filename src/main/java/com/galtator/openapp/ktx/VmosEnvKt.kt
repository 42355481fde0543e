/*
 * Wraps VmosManager and EnvPaths calls for the one VM selected by VM_INDEX, so callers never pass
 * an index themselves. Most functions are one-line forwards, but a few keep or use shared state.
 * The RomInfo cache is filled by loadVmInfo or setRomInfo, and the root directory is resolved
 * lazily. mountSdcards, hasLocalSdcard and removeSharedSdcards work on the same two sdcard link
 * names inside the VM. sendIntentToVm checks the VM status on a background coroutine before it
 * hands the intent to the client.
 */
package com.galtator.openapp.ktx

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Size
import android.view.View
import com.galtator.env.EnvPaths
import com.galtator.model.RomInfo
import com.galtator.model.VMOSInfo
import com.galtator.model.VMOSStateInfo
import com.galtator.sdk.HookType
import com.galtator.sdk.VmClient
import com.galtator.sdk.VmosManager
import com.galtator.sdk.listeners.InstallListener
import com.galtator.sdk.view.VMOSSurfaceView
import com.galtator.sdk.view.VMOSTextureView
import com.galtator.sdk.view.VmosViewPreparer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.Locale

const val VM_INDEX: Int = 1

const val NO_FLAGS: Int = 0

const val DEFAULT_SLOT: Int = 1

const val SECOND_SLOT: Int = 2

const val LOCAL_SD_DIR: String = "sdcard/本机SD卡"

const val DEVICE_SD_DIR: String = "sdcard/device-sdcard"

/**
 * Resolved on the first getRootDir call and reused after that; hasLocalSdcard calls
 * EnvPaths.rootDir directly instead of using this.
 */
private val rootDirLazy: Lazy<File> = lazy { EnvPaths.rootDir(VM_INDEX) }

/**
 * Shared cache that stays null until loadVmInfo gets a non-null result or setRomInfo runs;
 * getRomInfo only reads it.
 */
private var romInfo: RomInfo? = null

fun getLauncherEventPath(): String {
    return File(EnvPaths.dataDir(VM_INDEX), "launcher_event").absolutePath
}

/**
 * "mark.via" goes first when that property is non-empty. After it come the names parsed from each
 * archive path. Archives that PackageManager cannot parse, or that have an empty package name, are
 * skipped. Nothing removes duplicates, so a name can appear twice.
 */
fun VmClient.collectPackageNames(pm: PackageManager): List<String> {
    val packages = ArrayList<String>()
    if (!getProperty("mark.via").isNullOrEmpty()) {
        packages.add("mark.via")
    }

    // A null package list leaves only the property entry, or an empty list.
    listAllPackages()?.forEach { path ->
        val info: PackageInfo? = pm.getPackageArchiveInfo(path, NO_FLAGS)
        val packageName = info?.packageName
        if (!packageName.isNullOrEmpty()) {
            packages.add(packageName)
        }
    }
    return packages
}

fun stopVmEngine() {
    VmosManager.getInstance().stopVmEngine(VM_INDEX)
}

fun stopVm() {
    VmosManager.getInstance().killVmProcesses()
}

fun getCurrentVmApp(): VmClient? {
    return VmosManager.getInstance().getOrCreateClient(VM_INDEX)
}

fun getRunningVmApp(): VmClient? {
    // With no VM info the id falls back to -1, so the function returns null.
    val clientId = VmosManager.getInstance().getVmInfo(VM_INDEX)?.vmId ?: -1
    // Only positive ids refer to an existing client
    if (clientId > 0) {
        return VmosManager.getInstance().getClientCreate(clientId)
    }
    return null
}

fun getForegroundApp(): VmClient? {
    return VmosManager.getInstance().getClient(VM_INDEX)
}

fun loadVmInfo(): VMOSInfo? {
    // A null lookup leaves any earlier cached RomInfo in place instead of clearing it.
    val vmInfo = VmosManager.getInstance().getVmInfoLegacy(VM_INDEX)
    if (vmInfo != null) {
        romInfo = vmInfo.romInfo
    }
    return vmInfo
}

fun getRootDir(): File {
    return rootDirLazy.value
}

fun getRomInfo(): RomInfo? {
    return romInfo
}

fun setRomInfo(vmInfoLegacy: RomInfo?) {
    romInfo = vmInfoLegacy
}

fun getVmState(): VMOSStateInfo? {
    return VmosManager.getInstance().getVmState(VM_INDEX)
}

fun getVmStateCode(): Int {
    return VmosManager.getInstance().getVmStatus(VM_INDEX)
}

fun getVmSize(): Long {
    return VmosManager.getInstance().getVmSize(VM_INDEX)
}

fun installPluginType(type: HookType): Boolean {
    return VmosManager.getInstance().installGradle(VM_INDEX, type)
}

fun isTypeInstalled(type: HookType): Boolean {
    return VmosManager.getInstance().checkPlugin(VM_INDEX, type)
}

fun installPlugin(type: HookType, pluginFile: File, listener: InstallListener? = null): Boolean {
    return VmosManager.getInstance().installPlugin(VM_INDEX, type, pluginFile, listener)
}

fun hasLocalSdcard(): Boolean {
    val storageRoot = EnvPaths.rootDir(VM_INDEX)
    // True if either link name exists, whatever the current language, because mountSdcards creates
    // only one of them.
    return File(storageRoot, LOCAL_SD_DIR).exists() || File(storageRoot, DEVICE_SD_DIR).exists()
}

fun removeSharedSdcards() {
    // Deletes both names, since either one may have been created under an earlier locale.
    VmosManager.getInstance().deleteFile(VM_INDEX, LOCAL_SD_DIR)
    VmosManager.getInstance().deleteFile(VM_INDEX, DEVICE_SD_DIR)
}

fun mountSdcards() {
    // The link name inside the VM follows the device language
    val symlink = if ("zh" == Locale.getDefault().language) LOCAL_SD_DIR else DEVICE_SD_DIR
    VmosManager.getInstance().createSymlink(
        VM_INDEX,
        Environment.getExternalStorageDirectory().absolutePath,
        symlink
    )
}

/**
 * The view is made visible even when it is not a VmosViewPreparer, and only a preparer gets
 * prepared. Note that this takes flags before the size, while the extensions below take width and
 * height first.
 */
fun prepareVmView(v: View, flags: Int, width: Int, height: Int) {
    v.visibility = View.VISIBLE
    if (v is VmosViewPreparer) {
        v.prepare(VM_INDEX, flags, Size(width, height))
    }
}

fun VMOSSurfaceView.prepare(width: Int, height: Int, flags: Int = NO_FLAGS) {
    prepareVmView(this, flags, width, height)
}

fun VMOSTextureView.prepare(width: Int, height: Int, flags: Int = NO_FLAGS) {
    prepareVmView(this, flags, width, height)
}

fun toRealPath(pathInVm: String): String {
    return EnvPaths.getRealPathInVm(VM_INDEX, pathInVm)
}

fun sendIntentToVm(intent: Intent) {
    // Runs on Dispatchers.Default in GlobalScope, so the caller is not blocked and the job is not
    // tied to any lifecycle.
    GlobalScope.launch(Dispatchers.Default) {
        // The intent is silently dropped when the status code is not running, and also when no
        // client is returned.
        if (!VMOSStateInfo.isRunning(getVmStateCode())) {
            return@launch
        }
        getForegroundApp()?.sendIntent(intent)
    }
}
