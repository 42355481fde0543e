package com.galtator.sdk.interfaces;

import android.app.Service;
import android.content.Intent;

/**
 * Lifecycle hooks of the engine service. The app registers its implementation with
 * VmosManager.setInterfaceClass; VMOSEngineService loads it by name and calls it. Hooks the app
 * does not need keep the empty defaults.
 */
public interface ForegroundServiceProxy {
    void onBind(Service service, Intent intent);

    void onRebind(Service service, Intent intent);

    void onCreate(Service service);

    void onStartCommand(Service service, Intent intent, int flags, int startId);

    void onTaskRemoved(Service service, Intent rootIntent);

    default void onUnbind(Service service, Intent intent) {
    }

    default void onDestroy(Service service) {
    }
}
