/*
 * Forwards engine events to an external callback over Binder. The report methods build a Bundle
 * with a "code" entry and pass it to sendEvent. sendEvent reconnects the shared engineProxy when
 * it is null or reports not ready, then calls notifyEvent either on the caller's thread or on a
 * background handler thread. The proxy is swapped under the class lock, but dispatch runs outside
 * it. Callback failures are logged and dropped.
 */
package com.galtator.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.galtator.annotation.Nullable;
import com.galtator.event.VMOSEvent;
import com.galtator.logger.Logger;
import com.galtator.sdk.AppContext2;

/**
 * 引擎事件桥接
 * 负责将引擎内部事件通过Binder回调桥接到外部控制器，并提供状态上报入口。
 */
public class EngineEventBridge {

    /**
     * Backed by the looper thread started in the static block, so posted events are delivered one
     * at a time in posting order.
     */
    public static final Handler eventHandler;

    static {
        HandlerThread thread = new HandlerThread("engine-event-thread");
        thread.start();
        eventHandler = new Handler(thread.getLooper());
    }

    private EngineEventBridge() {
    }

    /**
     * The message is formatted only when varargs are present: "fail %d" with {3} stores "fail 3".
     * A null or empty message leaves "message" out of the Bundle.
     */
    public static void reportError(int eventType, int code, @Nullable String message, @Nullable Object... args) {
        Bundle extras = new Bundle();
        extras.putInt("code", code);
        if (!TextUtils.isEmpty(message)) {
            if (args != null && args.length > 0) {
                extras.putString("message", String.format(message, args));
            } else {
                extras.putString("message", message);
            }
        }
        sendEventCode(eventType, VMOSEvent.STATE_ERROR, extras);
    }

    /**
     * A Bundle passed in is modified in place, so the caller's Bundle gains "code" = 0.
     */
    public static void reportSuccess(int eventType, @Nullable Bundle extras) {
        Bundle data = extras;
        if (data == null) {
            data = new Bundle();
        }
        data.putInt("code", 0);
        sendEventCode(eventType, VMOSEvent.STATE_SUCCESS, data);
    }

    public static void reportSyncSuccess(int eventType, @Nullable Bundle extras) {
        Bundle data = extras;
        if (data == null) {
            data = new Bundle();
        }
        data.putInt("code", 0);
        sendEvent(true, eventType, VMOSEvent.STATE_SUCCESS, data);
    }

    public static void sendEventCode(int eventType, int eventCode, @Nullable Bundle extras) {
        sendEvent(false, eventType, eventCode, extras);
    }

    /**
     * The proxy is copied to a local inside the lock, so the task uses the instance checked here
     * even if another thread reconnects later. When reconnecting yields null, the event is
     * dropped.
     */
    public static void sendEvent(boolean sync, int eventType, int eventCode, @Nullable Bundle extras) {
        VmosEngineCallback proxy;
        synchronized (EngineEventBridge.class) {
            if (!isProxyAlive()) {
                engineProxy = null;
                Logger.info("reconnect provider");
                engineProxy = VmosEngineCallback.Stub.asInterface(
                        EnvProviderHelper.getEngineCallback(AppContext2.getContext(), SdkHolder.getSdkVersion()));
                Logger.info("reconnect provider result: " + engineProxy);
            }
            proxy = engineProxy;
        }
        if (proxy != null) {
            Runnable task = () -> dispatchCallback(proxy, extras, eventType, eventCode);
            if (sync) {
                task.run();
            } else {
                eventHandler.post(task);
            }
        }
    }

    public static void dispatchCallback(Bundle extras, int eventType, int eventCode) {
        dispatchCallback(engineProxy, extras, eventType, eventCode);
    }

    private static void dispatchCallback(VmosEngineCallback proxy, Bundle extras, int eventType, int eventCode) {
        try {
            Bundle data = extras != null ? extras : new Bundle();
            proxy.notifyEvent(eventType, eventCode, data);
        } catch (Exception e) {
            Logger.error("vmos engine callback error: " + eventType + ", " + e.getMessage());
        }
    }

    /**
     * Any exception from the remote isEngineReady call counts as not alive, which makes sendEvent
     * reconnect.
     */
    public static boolean isProxyAlive() {
        try {
            return engineProxy != null && engineProxy.isEngineReady();
        } catch (Exception e) {
            return false;
        }
    }

    public static VmosEngineCallback engineProxy;
}
