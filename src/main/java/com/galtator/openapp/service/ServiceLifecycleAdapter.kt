/*
 * Implements ForegroundServiceProxy so that the host service posts the same app-named foreground
 * notification as KeepAliveService on every start command. The create, bind, rebind and
 * task-removal callbacks are left empty.
 */
package com.galtator.openapp.service

import android.app.Service
import android.content.Intent
import com.galtator.openapp.R
import com.galtator.openapp.utils.ServiceNotifications
import com.galtator.sdk.interfaces.ForegroundServiceProxy

class ServiceLifecycleAdapter : ForegroundServiceProxy {
    override fun onBind(service: Service, intent: Intent) {
        // Do nothing
    }

    override fun onRebind(service: Service, intent: Intent) {
        // Do nothing
    }

    override fun onCreate(service: Service) {
        // Do nothing
    }

    override fun onStartCommand(
        service: Service,
        intent: Intent,
        flags: Int,
        startId: Int
    ) {
        val appName = service.getString(R.string.app_name)
        // The app name fills both title arguments, and the keep-alive text is formatted with it,
        // as in KeepAliveService.
        ServiceNotifications.startForegroundNotification(
            service,
            appName,
            appName,
            R.drawable.ic_notification,
            service.getString(R.string.keep_alive_notification_text, appName)
        )
    }

    override fun onTaskRemoved(service: Service, rootIntent: Intent) {
        // Do nothing
    }
}
