/*
 * A started service that posts a foreground notification through ServiceNotifications on each
 * start command, with the app name as its title. Callers launch it through the companion's
 * startKeepAlive.
 */
package com.galtator.openapp.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.galtator.openapp.R
import com.galtator.openapp.utils.ServiceNotifications

class KeepAliveService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val appName = getString(R.string.app_name)

        // 以下代码会把保活服务在通知栏中显示出来
        ServiceNotifications.startForegroundNotification(
            this,
            appName,
            appName,
            R.drawable.ic_notification,
            getString(R.string.keep_alive_notification_text, appName)
        )
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // method again with a null intent.
        return START_STICKY
    }


    override fun onBind(intent: Intent?): IBinder? {
        // Returning null means clients cannot bind to this service.
        return null
    }

    companion object {
        fun startKeepAlive(context: Context) {
            // Any exception from startService is only printed, so callers never learn whether the
            // start succeeded.
            try {
                val intent = Intent(context, KeepAliveService::class.java)
                context.startService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
