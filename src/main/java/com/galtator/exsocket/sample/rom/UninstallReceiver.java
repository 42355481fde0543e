package com.galtator.exsocket.sample.rom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registered for the removal of one package: PACKAGE_REMOVED for package:&lt;name&gt; goes to the
 * callback. The manifest instance only receives the installer's status intent and has no callback.
 */
public class UninstallReceiver extends BroadcastReceiver {
    public IntentFilter filter;
    public String packageName;
    private IntentCallback callback;

    public UninstallReceiver() {
    }

    public UninstallReceiver(String packageName) {
        this.packageName = packageName;
        filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        filter.addDataSchemeSpecificPart(packageName, 0);
    }

    public void setIntentCallback(IntentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.onIntent(intent);
        }
    }
}
