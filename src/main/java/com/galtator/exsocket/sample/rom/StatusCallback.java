package com.galtator.exsocket.sample.rom;

import android.content.Intent;

/**
 * Receives the status intent of an install session; RomBroadcastReceiver hands its intents here.
 */
public abstract class StatusCallback {
    public abstract void onStatus(Intent result);

    public void handleIntent(Intent intent) {
        onStatus(intent);
    }
}
