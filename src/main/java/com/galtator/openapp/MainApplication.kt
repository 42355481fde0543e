/*
 * Application startup. The VMOS SDK and the Extension component are initialized in every process;
 * the other services start only in the main process.
 */
package com.galtator.openapp

import androidx.startup.AppInitializer
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import com.galtator.assistant.sdk.AssistantSdk
import com.galtator.logger.Logger
import com.galtator.openapp.manager.InstallManager
import com.galtator.openapp.release.CrashReporter
import com.galtator.openapp.release.ExtensionInitializer
import com.galtator.openapp.repository.AppConfigRepository
import com.galtator.openapp.service.KeepAliveService
import com.galtator.sdk.AppContext2
import com.galtator.sdk.VmosManager
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
class MainApplication : Hilt_MainApplication() {

    @Inject
    lateinit var appSettingsRepository: AppConfigRepository

    override fun onCreate() {
        // Hilt injects appSettingsRepository during super.onCreate(), so this call must come
        // before the repository is used below.
        super.onCreate()
        // 初始化 sdk
        VmosManager.initialize(this, Logger.Builder(false).setReporter(CrashReporter.Builder()), null)
        if (AppContext2.isMainProcess()) {
            // MMKV must be initialized before any MMKV access, such as GlobalConfigManager's lazy
            // store, so it comes first in this block.
            MMKV.initialize(this, MMKVLogLevel.LevelNone)
            // 启动保活服务
            KeepAliveService.startKeepAlive(this)
            // 启动安装管理器
            InstallManager.startWorker()
            // 预请求手机的配置
            appSettingsRepository.prefetchAppConfig()
            // 初始化 AssistantSdk
            AssistantSdk.initialize(this, "Example Client", false)
        }
        // 使用 App Startup 初始化 Extension
        AppInitializer.getInstance(this).initializeComponent(ExtensionInitializer::class.java)
    }
}
