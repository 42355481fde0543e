package com.galtator.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * The "server started" broadcast. VMOSServerProvider sends it when it is created (initialize);
 * clients reconnect to the provider and engine services register with it again when they receive
 * it (register / unregister).
 */
public class VMOSCoreInitializer extends BroadcastReceiver {
    public static final String ACTION_SUFFIX = ".action.VMOS_SERVER_STARTED";

    public interface Listener {
        void onReceive(Context context, Intent intent);
    }

    public final Listener listener;

    public VMOSCoreInitializer(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onReceive(context, intent);
    }

    public static String getAction(Context context) {
        return context.getPackageName() + ACTION_SUFFIX;
    }

    public static void initialize(Context context) {
        Intent intent = new Intent(getAction(context));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static VMOSCoreInitializer register(Context context, Listener listener) {
        VMOSCoreInitializer receiver = new VMOSCoreInitializer(listener);
        IntentFilter filter = new IntentFilter(getAction(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return receiver;
    }

    public static void unregister(Context context, VMOSCoreInitializer receiver) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
