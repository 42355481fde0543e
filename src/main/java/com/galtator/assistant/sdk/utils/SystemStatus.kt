/*
 * Reports device state: developer options and wireless debugging from Settings.Global, and Wi-Fi
 * from the active network. Each check reports false when the value is missing.
 */
package com.galtator.assistant.sdk.utils

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import androidx.annotation.RequiresPermission

object SystemStatus {
    /**
     * 检查开发者选项是否开启
     */
    fun isDevelopmentEnabled(context: Context): Boolean {
        return Settings.Global.getInt(
            context.contentResolver,
            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0
        ) == 1
    }

    /**
     * 检查无线调试是否开启
     */
    fun isAdbWifiEnabled(context: Context): Boolean {
        // The setting is read by its raw key name. A missing setting defaults to 0, which reads as
        // disabled.
        return Settings.Global.getInt(
            context.contentResolver,
            "adb_wifi_enabled", 0
        ) == 1
    }

    /**
     * 检查wifi是否连接
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun isWifiConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // Only the active network counts, so having no active network yields false.
        val info = cm.activeNetworkInfo
        return info != null && info.type == ConnectivityManager.TYPE_WIFI
    }
}
