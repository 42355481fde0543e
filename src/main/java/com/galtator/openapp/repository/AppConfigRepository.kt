/*
 * Holds a single shared store of app settings on top of a preferences DataStore. It keeps six
 * on/off switches, each read as a Flow that falls back to false and written through one shared
 * update helper. It also resolves one app config object: the in-memory copy is tried first, then
 * the JSON cached on disk, then the network, then a Base64 file bundled in the app's raw
 * resources. A config loaded from the network is written back to disk, so later launches can read
 * it from there.
 */
package com.galtator.openapp.repository

import android.util.Base64
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.galtator.logger.Logger
import com.galtator.openapp.R
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.ktx.json.GsonHelper
import com.galtator.openapp.response.AppConfigData
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Being a singleton makes the appConfig field a process-wide cache that every injector of this
 * class shares.
 */
@Singleton
class AppConfigRepository @Inject constructor(
    @Named("SettingsDataStore")
    private val dataStore: DataStore<Preferences>
) {
    /**
     * Filled by getAppConfig. Once it is non-null, getAppConfig returns it without reading disk or
     * network again, so assigning it directly from outside skips all three sources.
     */
    var appConfig: AppConfigData? = null

    /**
     * These strings are the names stored on disk, so renaming any of them makes previously saved
     * values read as absent and fall back to the default.
     */
    private val appConfigKey = stringPreferencesKey("app_config")
    private val phantomProcessesUnblockedKey = booleanPreferencesKey("phantom_processes_unblocked")
    private val fullscreenKey = booleanPreferencesKey("is_fullscreen")
    private val cameraPenetrateKey = booleanPreferencesKey("is_camera_penetrate")
    private val clipboardShareKey = booleanPreferencesKey("is_clipboard_share")
    private val gyroEnabledKey = booleanPreferencesKey("is_gyro_enabled")
    private val pipEnabledKey = booleanPreferencesKey("is_pip_enabled")

    /**
     * Built during construction, which works because dataStore is a constructor property and is
     * already set. DataStore emits a new snapshot on every edit and map does not drop repeats, so
     * a write to any key can re-emit an unchanged value here.
     */
    private val fullscreenFlow = createPreferenceFlow(fullscreenKey, false)
    private val cameraPenetrateFlow = createPreferenceFlow(cameraPenetrateKey, false)
    private val clipboardShareFlow = createPreferenceFlow(clipboardShareKey, false)
    private val gyroEnabledFlow = createPreferenceFlow(gyroEnabledKey, false)
    private val phantomProcessesFlow = createPreferenceFlow(phantomProcessesUnblockedKey, false)
    private val pipEnabledFlow = createPreferenceFlow(pipEnabledKey, false)

    /** 应用配置Key */
    fun getAppConfigKey(): Preferences.Key<String> = appConfigKey
    /** 相机穿透Key */
    fun getCameraPenetrateKey(): Preferences.Key<Boolean> = cameraPenetrateKey
    /** 剪贴板共享Key */
    fun getClipboardShareKey(): Preferences.Key<Boolean> = clipboardShareKey
    /** 全屏模式Key */
    fun getFullscreenKey(): Preferences.Key<Boolean> = fullscreenKey
    /** 陀螺仪启用Key */
    fun getGyroEnabledKey(): Preferences.Key<Boolean> = gyroEnabledKey
    /** 幻影进程解除限制Key */
    fun getPhantomProcessesUnblockedKey(): Preferences.Key<Boolean> = phantomProcessesUnblockedKey
    /** 画中画启用Key */
    fun getPipEnabledKey(): Preferences.Key<Boolean> = pipEnabledKey

    /** 获取相机穿透流 */
    fun getCameraPenetrateFlow(): Flow<Boolean> = cameraPenetrateFlow
    /** 获取剪贴板共享流 */
    fun getClipboardShareFlow(): Flow<Boolean> = clipboardShareFlow
    /** 获取全屏模式流 */
    fun getFullscreenFlow(): Flow<Boolean> = fullscreenFlow
    /** 获取陀螺仪启用流 */
    fun getGyroEnabledFlow(): Flow<Boolean> = gyroEnabledFlow
    /** 获取幻影进程解除限制流 */
    fun getPhantomProcessesFlow(): Flow<Boolean> = phantomProcessesFlow
    /** 获取画中画启用流 */
    fun getPipEnabledFlow(): Flow<Boolean> = pipEnabledFlow

    /** 将某个Key的值映射为流，未设置时使用默认值 */
    fun <T> createPreferenceFlow(key: Preferences.Key<T>, defaultValue: T): Flow<T> =
        dataStore.data.map { preferences -> preferences[key] ?: defaultValue }

    /** 从磁盘缓存加载配置 */
    suspend fun loadDiskConfig(): AppConfigData? = dataStore.data.first()[appConfigKey]?.let {
        // Returns null both when the key was never written and when the stored JSON fails to
        // parse, so getAppConfig moves on to the network in either case.
        try {
            GsonHelper.getGson().fromJson(it, AppConfigData::class.java)
        } catch (_: Exception) {
            null
        }
    }

    /** 更新相机穿透开关 */
    suspend fun setCameraPenetrate(enabled: Boolean) {
        updatePreference(cameraPenetrateKey, enabled)
    }
    /** 更新剪贴板共享开关 */
    suspend fun setClipboardShare(enabled: Boolean) {
        updatePreference(clipboardShareKey, enabled)
    }
    /**  更新全屏模式开关 */
    suspend fun setFullscreen(enabled: Boolean) {
        updatePreference(fullscreenKey, enabled)
    }
    /**  更新画中画启用开关 */
    suspend fun setPipEnabled(enabled: Boolean) {
        updatePreference(pipEnabledKey, enabled)
    }
    /**  更新陀螺仪启用开关 */
    suspend fun setGyroEnabled(enabled: Boolean) {
        updatePreference(gyroEnabledKey, enabled)
    }
    /**  更新幻影进程解除限制开关 */
    suspend fun setPhantomProcessesUnblocked(unblocked: Boolean) {
        updatePreference(phantomProcessesUnblockedKey, unblocked)
    }
    /**  通用更新函数 */
    suspend fun <T> updatePreference(key: Preferences.Key<T>, value: T) {
        Logger.log("SettingsDataStore updatePreference key=$key value=$value thread = ${Thread.currentThread().name}")
        // edit performs an atomic read-modify-write and suspends until the change is persisted,
        // after which every flow built by createPreferenceFlow emits.
        dataStore.edit { preferences ->
            preferences[key] = value
        }
    }

    /** 依次从磁盘缓存、网络、资源文件加载配置 */
    suspend fun getAppConfig(): AppConfigData? {
        // The three checks run in order and each one runs only if everything before it produced
        // null. For example, an empty disk cache with a failed network call ends at the bundled
        // resource.
        if (appConfig == null) {
            appConfig = loadDiskConfig()
            Logger.log("AppConfig disk cache = $appConfig")
        }
        if (appConfig == null) {
            // A non-null network result is also written to the disk cache inside
            // loadNetworkConfig, so the next fresh instance stops at the disk step.
            appConfig = loadNetworkConfig()
            Logger.log("AppConfig network api = $appConfig")
        }
        if (appConfig == null) {
            // The bundled result is kept only in memory and is never written to disk.
            appConfig = loadAssetConfig()
            Logger.log("AppConfig assets = $appConfig")
        }
        return appConfig
    }

    fun loadAssetConfig(): AppConfigData? = try {
        // 从 raw 目录获取原始字节并解码
        val inputStream = AppContext.resources.openRawResource(R.raw.app_config)
        // 读取所有字节
        val encodedBytes = inputStream.use { it.readBytes() }
        // Base64 解码
        val decodedBytes = Base64.decode(encodedBytes, Base64.NO_WRAP)
        // Errors from reading or Base64 decoding reach the outer catch and are printed. JSON parse
        // errors are caught by the inner try and return null silently.
        val decodedString = String(decodedBytes, Charsets.UTF_8)
        try {
            GsonHelper.getGson().fromJson(decodedString, AppConfigData::class.java)
        } catch (_: Exception) {
            null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /** 预加载配置 */
    fun prefetchAppConfig() {
        // This runs fire-and-forget, outside any lifecycle scope. Its result only updates the disk
        // cache and does not set appConfig, so it matters only while appConfig is still null.
        GlobalScope.launch(Dispatchers.IO) {
            loadNetworkConfig()
        }
    }

    private suspend fun loadNetworkConfig(): AppConfigData? {
        // A null result leaves the existing disk cache unchanged.
        val data = AppRepository.fetchAppConfig();
        if (data != null) {
            saveDiskConfig(data)
        }
        return data;
    }

    private suspend fun saveDiskConfig(data: AppConfigData?) {
        if (data == null) {
            return
        }
        // The JSON is stored as a string under appConfigKey, and loadDiskConfig parses it back
        // from that key.
        val jsonStr = GsonHelper.toJson(data)
        Logger.log("AppConfig update disk cache = $jsonStr")
        updatePreference(appConfigKey, jsonStr)
    }
}
