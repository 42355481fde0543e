/*
 * Implements Android's ServiceConnection with a public no-argument constructor and two callbacks
 * that ignore both the connected binder and any disconnection.
 */
package com.galtator.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class EmptyServiceConnection implements ServiceConnection {

    public EmptyServiceConnection() {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
