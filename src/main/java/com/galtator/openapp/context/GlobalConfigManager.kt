/*
 * Provides screen width, height, density and refresh rate as AppSettings, read once per process.
 * appSettings prefers JSON saved under "app_settings" and otherwise measures the current screen.
 * Nothing here writes that entry.
 */
package com.galtator.openapp.context

import com.tencent.mmkv.MMKV
import com.galtator.core.utils.ScreenUtil
import com.galtator.openapp.ktx.json.GsonHelper
import com.galtator.sdk.AppContext2

object GlobalConfigManager {
    /**
     * The store is lazy so that MMKV.initialize has run before it is opened.
     */
    private val mmkv by lazy { MMKV.mmkvWithID("global_config") }

    val appSettings by lazy { getAppSettingsFromDisk() ?: createDefaultSettings() }

    fun createDefaultSettings(): AppSettings {
        val screenRealSize = ScreenUtil.getScreenRealSize(AppContext2.getContext())
        val densityDpi = ScreenUtil.getScreenDensityDpi()
        val refreshRate = ScreenUtil.getDefaultRefreshRate(AppContext2.getContext())
        return AppSettings(screenRealSize.width, screenRealSize.height, densityDpi, refreshRate)
    }

    fun getAppSettingsFromDisk(): AppSettings? {
        return mmkv.getString("app_settings", null)?.let { jsonStr ->
            try {
                GsonHelper.getGson().fromJson(jsonStr, AppSettings::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
