/*
 * Extension functions that open system Settings screens from an activity.
 */
package com.galtator.assistant.sdk.utils

import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity

/**
 * This function has no fallback: if no activity handles the intent, the exception reaches the
 * caller.
 */
fun AppCompatActivity.openAccessibilitySettings() {
    // 打开无障碍功能列表
    val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
    startActivity(intent)
}

/**
 * Tries three intents in turn, each only after the previous startActivity throws. The order is the
 * standard developer-options action, then an explicit Settings component, then a legacy action
 * string. If all three fail, nothing happens.
 */
fun AppCompatActivity.openDevelopmentSettings() {
    // 打开开发者选项
    try {
        startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
    } catch (e: Exception) {
        try {
            val component = ComponentName(
                "com.android.settings",
                "com.android.settings.DevelopmentSettings"
            )
            val intent = Intent()
            intent.setComponent(component)
            intent.action = "android.intent.action.View"
            startActivity(intent)
        } catch (ex: Exception) {
            try {
                startActivity(Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS"))
            } catch (exc: Exception) {
                // 没有可用的开发者选项入口，忽略
            }
        }
    }
}
