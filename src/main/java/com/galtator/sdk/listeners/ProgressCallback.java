package com.galtator.sdk.listeners;

import android.os.Bundle;
import android.os.Handler;

import com.galtator.core.VMOSEngineEventCallback;

/**
 * Progress of an engine call, passed over the IVMOSEngine binder as a VMOSEngineEventCallback.
 * Each event is delivered to onReceive on the given handler until release is called.
 */
public abstract class ProgressCallback extends VMOSEngineEventCallback.Stub {
    public final Handler handler;
    public volatile boolean released;

    public ProgressCallback(Handler handler) {
        this.handler = handler;
    }

    public abstract void onReceive(Bundle resultData);

    @Override
    public Bundle dispatchEvent(Bundle request) {
        if (!released) {
            handler.post(() -> onReceive(request));
        }
        return new Bundle();
    }

    public void release() {
        released = true;
    }
}
