package com.galtator.exsocket.sample.rom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Intent receiving broadcast events inside rom, forwarded to the registered handler
 */

public class RomBroadcastReceiver extends BroadcastReceiver {

    /**
     * This field is static, so all receiver instances share one handler and the last setHandler
     * call wins.
     */
    public static StatusCallback handler;

    public static void setHandler(StatusCallback callback) {
        handler = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents are dropped; all others go to the handler unchanged.
        if (intent != null) {
            handler.handleIntent(intent);
        }

    }
}
