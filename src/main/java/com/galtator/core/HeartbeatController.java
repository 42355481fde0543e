/*
 * Reports a success heartbeat event through EngineEventBridge about once a second on its own
 * thread, until stopHeartbeat clears the volatile running flag. Calling startHeartbeat again while
 * that thread is alive sets the flag without starting a second thread.
 */
package com.galtator.core;

import com.galtator.event.VMOSEvent;
import com.galtator.logger.Logger;

public class HeartbeatController {
    public volatile boolean running = false;
    public Thread heartbeatThread = null;

    public static boolean isRunning(HeartbeatController controller) {
        return controller.running;
    }

    public void startHeartbeat(String engineKey) {
        running = true;
        if (heartbeatThread == null || !heartbeatThread.isAlive()) {
            heartbeatThread = new Thread() {
                @Override
                public void run() {
                    currentThread().setName(String.format("vmos-engine-heartbeat#%s", engineKey));
                    // The flag is rechecked on each pass, so a stop takes effect within about one
                    // sleep. Exceptions, including an interrupted sleep, are logged and the loop
                    // continues.
                    while (isRunning(HeartbeatController.this)) {
                        try {
                            EngineEventBridge.reportSuccess(VMOSEvent.TYPE_HEARTBEAT, null);
                            sleep(1000);
                        } catch (Exception e) {
                            Logger.info("vmos engine heartbeat error: " + e.getMessage());
                        }
                    }
                }
            };
            heartbeatThread.start();
        }
    }

    public void stopHeartbeat() {
        running = false;
    }
}
