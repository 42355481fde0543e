package com.galtator.core;

import android.content.Context;
import android.content.Intent;

import com.galtator.exsocket.engine.ExEngineService;
import com.galtator.logger.Logger;

/**
 * Keeps the exchange service, which carries the guest's link, bound at important priority while
 * a VM runs, so the system does not reclaim it under the running engine.
 */
public class ProcessGuard {
    public EmptyServiceConnection connection;
    public int engineId = -1;

    public void start(Context context, int engineId) {
        this.engineId = engineId;
        connection = new EmptyServiceConnection();
        boolean bound = context.bindService(new Intent(context, ExEngineService.class), connection,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        Logger.info("%d process guard bound: %s", engineId, bound);
    }

    public void release(Context context) {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
    }
}
