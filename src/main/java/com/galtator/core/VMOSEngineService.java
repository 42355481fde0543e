/*
 * Bound service that serves one VM engine per bind. onBind reads vm_id, builds a VmService with
 * its ServiceStub binder, and registers a receiver that, when it fires, passes the binder to the
 * app's content provider through a connectEngine call. An optional helper class named in the
 * foreground_service_proxy_class extra is created on first use and then receives the service's
 * lifecycle callbacks. onStartCommand returns START_NOT_STICKY, so the system does not recreate
 * the service after killing it.
 */
package com.galtator.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.galtator.annotation.Nullable;
import com.galtator.logger.Logger;
import com.galtator.provider.ProviderUriMatcher;
import com.galtator.sdk.AppContext2;
import com.galtator.sdk.interfaces.ForegroundServiceProxy;
import com.galtator.utils.ProcessUtils;

public class VMOSEngineService extends Service {

    public ForegroundServiceProxy foregroundServiceProxy;

    public VMOSCoreInitializer engineRegistration;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("VMOSEngineService %s onBind", getClass().getSimpleName());
        // A null extras Bundle throws here, and a missing vm_id reads as 0.
        int engineIndex = intent.getExtras().getInt("vm_id");
        SdkHolder.setSdkVersion(engineIndex);
        VmService engineSdk = new VmService(engineIndex);
        ServiceStub serviceStub = new ServiceStub(engineSdk);
        // The registration is kept so onDestroy can unregister it; each onBind replaces the stored
        // value.
        engineRegistration = VMOSCoreInitializer.register(this,
                (Context receiverContext, Intent receivedIntent) -> {
                    notifyEngineConnected(engineIndex, serviceStub, receiverContext, receivedIntent);
                });

        ForegroundServiceProxy serviceProxy = this.loadForegroundServiceProxy(intent);
        if (serviceProxy != null) {
            serviceProxy.onBind(this, intent);
        }

        return serviceStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ProcessUtils.init();
        Logger.debug("VMOSEngineService %s onCreate", getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("VMOSEngineService %s onDestroy", getClass().getSimpleName());
        VMOSCoreInitializer.unregister(this, engineRegistration);
        if (foregroundServiceProxy != null) {
            foregroundServiceProxy.onDestroy(this);
        }
    }

    /**
     * Puts the vm_id and the engine binder into a Bundle and calls the provider's connectEngine
     * method through the receiving context's ContentResolver.
     */
    public static void notifyEngineConnected(int engineIndex, ServiceStub serviceStub, Context receiverContext, Intent receivedIntent) {
        Uri uri = ProviderUriMatcher.getUri(AppContext2.getContext());
        Bundle bundle = new Bundle();
        bundle.putInt("vm_id", engineIndex);
        bundle.putBinder("vmos_engine_binder", serviceStub);
        receiverContext.getContentResolver().call(uri, "connectEngine", null, bundle);
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.debug("VMOSEngineService %s onRebind", getClass().getSimpleName());
        super.onRebind(intent);
        ForegroundServiceProxy serviceProxy = this.loadForegroundServiceProxy(intent);
        if (serviceProxy != null) {
            serviceProxy.onRebind(this, intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("VMOSEngineService %s onStartCommand", getClass().getSimpleName());
        ForegroundServiceProxy serviceProxy = this.loadForegroundServiceProxy(intent);
        if (serviceProxy != null) {
            serviceProxy.onStartCommand(this, intent, flags, startId);
        }

        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug("VMOSEngineService %s onUnbind", getClass().getSimpleName());
        boolean result = super.onUnbind(intent);
        ForegroundServiceProxy serviceProxy = this.loadForegroundServiceProxy(intent);
        if (serviceProxy != null) {
            serviceProxy.onUnbind(this, intent);
        }
        return result;
    }

    /**
     * Creates the helper at most once, by reflection through its no-argument constructor; later
     * intents reuse it even if they name another class. Failures are logged, and the current
     * value, which may be null, is returned.
     */
    public final ForegroundServiceProxy loadForegroundServiceProxy(Intent intent) {
        try {
            if (foregroundServiceProxy == null && intent != null) {
                String serviceProxyClassName = intent.getStringExtra("foreground_service_proxy_class");
                if (!TextUtils.isEmpty(serviceProxyClassName)) {
                    foregroundServiceProxy = (ForegroundServiceProxy) Class.forName(serviceProxyClassName).newInstance();
                }
            }
            return foregroundServiceProxy;
        } catch (Exception e) {
            Logger.logException(e);
            return foregroundServiceProxy;
        }
    }
}
