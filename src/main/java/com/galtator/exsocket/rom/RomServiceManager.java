package com.galtator.exsocket.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.galtator.exsocket.EngineArgs;
import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.RomService;
import com.galtator.exsocket.utils.Logger;

/**
 * Process-wide holder of the RomService binding. setContext must be called before startService.
 * Every request passes 1 as its first argument.
 */
public class RomServiceManager {
    private static RomServiceManager instance;
    private boolean bound = false;
    private Context context;
    private RomService service;
    private int requestId = 1000;

    public static RomServiceManager getInstance() {
        if (instance == null) {
            instance = new RomServiceManager();
        }
        return instance;
    }

    private class RomServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (ExConfig.debug) {
                Logger.info("exvmosR", "ExRomService onServiceConnected.");
            }
            // bound turns true only in this callback. Requests made right after startService are
            // ignored until the connection arrives.
            bound = true;
            RomServiceManager.this.service = RomService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (ExConfig.debug) {
                Logger.info("exvmosR", "ExRomService onServiceDisconnected.");
            }
            RomServiceManager.this.service = null;
            bound = false;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Starts the service and then binds to it. A null ComponentName means the service could not be
     * started, and then no bind is attempted. Each call creates a new connection object.
     */
    public void startService(Class cls) {
        Intent intent = new Intent(context, cls);
        RomServiceConnection connection = new RomServiceConnection();
        ComponentName componentName = context.startService(intent);
        if (componentName == null) {
            if (ExConfig.debug) {
                Logger.info("exvmosR", "Failed to start ExRomService");
            }
            return;
        } else {
            boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!result) {
                if (ExConfig.debug) {
                    Logger.info("exvmosR", "Failed to connect to ExRomService.");
                }
            }
        }
    }

    public void nextRequest() {
        if (bound) {
            if (service != null) {
                try {
                    // Post-increment sends the current value, so ids go 1000, 1001, 1002 and so
                    // on.
                    service.connect(1, requestId++);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void resetRom() {
        if (bound) {
            if (service != null) {
                try {
                    EngineArgs args = new EngineArgs(0, "file");
                    // Uses the same args as requestFile; only the command code differs.
                    service.detach(1, 12, args);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void requestFile() {
        if (bound) {
            if (service != null) {
                try {
                    EngineArgs args = new EngineArgs(0, "file");
                    service.detach(1, 11, args);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void sendPath(String dir) {
        if (bound) {
            if (service != null) {
                try {
                    EngineArgs args = new EngineArgs(0, dir);
                    service.attach(1, 7, args);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void sendText(String text) {
        // sendText and sendRequest log when unbound, while the other requests return silently.
        if (bound && service != null) {
            try {
                EngineArgs args = new EngineArgs(1, text);
                service.detach(1, 20, args);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (ExConfig.debug) {
                Logger.info("exvmosR", "ExRomService has not been binded or started");
            }
        }
    }

    public void sendRequest(int cmd, EngineArgs args) {
        if (bound) {
            // Reads service once into a local, so a disconnect on another thread cannot null it
            // between the check and the call.
            RomService service = this.service;
            if (service != null) {
                try {
                    service.detach(1, cmd, args);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        if (ExConfig.debug) {
            Logger.info("exvmosR", "ExRomService has not been binded or started");
        }
    }

    public void stopRom() {
        if (bound) {
            if (service != null) {
                try {
                    service.release(1, 8);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
