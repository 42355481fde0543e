package com.galtator.openapp.ktx

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.galtator.openapp.service.KeepAliveService

/**
 * The keep-alive switch: whether KeepAliveService is enabled as a component. A disabled service
 * cannot be started, so KeepAliveService.startKeepAlive has no effect while it is off.
 */
object ContextUtils {

    private fun keepAliveComponent(context: Context) =
        ComponentName(context.applicationContext ?: context, KeepAliveService::class.java)

    /** Enabled unless it was disabled here; the manifest's default counts as enabled. */
    @JvmStatic
    fun isKeepAliveEnabled(context: Context): Boolean =
        context.packageManager.getComponentEnabledSetting(keepAliveComponent(context)) !=
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED

    @JvmStatic
    fun enable(context: Context) {
        context.packageManager.setComponentEnabledSetting(
            keepAliveComponent(context),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        KeepAliveService.startKeepAlive(context)
    }

    @JvmStatic
    fun disable(context: Context) {
        context.stopService(android.content.Intent(context, KeepAliveService::class.java))
        context.packageManager.setComponentEnabledSetting(
            keepAliveComponent(context),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}
