package com.galtator.exsocket.engine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.galtator.exsocket.EngineArgs;
import com.galtator.exsocket.EngineData;
import com.galtator.exsocket.EngineDataCallback;
import com.galtator.exsocket.EngineService;
import com.galtator.exsocket.ExConfig;
import com.galtator.exsocket.utils.Logger;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Host client of ExEngineService. It binds the service, registers one EngineDataCallback per ROM
 * that has message listeners and hands each EngineData to the listeners of its ROM.
 */
public class EngineClient {
    private static final String TAG = "exvmoseng";

    public interface EngineMessageListener {
        void onMessage(EngineData engineData);

        /** A batch the service delivers through EngineDataCallback.onBatch. */
        void onMessageCapture(int vmId, int type, int status, List list);
    }

    public interface EngineConnectListener {
        void onEngineConnected();

        void onEngineDisconnected();
    }

    private Context context;
    private volatile EngineService service;
    private final ConcurrentHashMap<Integer, CopyOnWriteArrayList<EngineMessageListener>> messageListeners = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, EngineDataCallback.Stub> callbacks = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<EngineConnectListener> connectListeners = new CopyOnWriteArrayList<>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = EngineService.Stub.asInterface(binder);
            for (Integer romId : messageListeners.keySet()) {
                registerCallback(romId);
            }
            for (EngineConnectListener listener : connectListeners) {
                listener.onEngineConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            callbacks.clear();
            for (EngineConnectListener listener : connectListeners) {
                listener.onEngineDisconnected();
            }
        }
    };

    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void startExchangeService(Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    public void connectExchangeService(Class<?> serviceClass) {
        context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindExchangeService() {
        EngineService bound = service;
        if (bound != null) {
            for (Integer romId : callbacks.keySet()) {
                unregisterCallback(romId);
            }
        }
        service = null;
        context.unbindService(connection);
    }

    public void addOnEngineConnectListener(EngineConnectListener listener) {
        connectListeners.addIfAbsent(listener);
    }

    public void removeOnEngineConnectListener(EngineConnectListener listener) {
        connectListeners.remove(listener);
    }

    public void addOnEngineMessageListener(int romId, EngineMessageListener listener) {
        CopyOnWriteArrayList<EngineMessageListener> list = messageListeners.get(romId);
        if (list == null) {
            messageListeners.putIfAbsent(romId, new CopyOnWriteArrayList<EngineMessageListener>());
            list = messageListeners.get(romId);
        }
        list.addIfAbsent(listener);
        registerCallback(romId);
    }

    /**
     * The ROM's callback is unregistered when its last listener goes.
     */
    public void removeOnEngineMessageListener(int romId, EngineMessageListener listener) {
        CopyOnWriteArrayList<EngineMessageListener> list = messageListeners.get(romId);
        if (list == null) {
            return;
        }
        list.remove(listener);
        if (list.isEmpty()) {
            messageListeners.remove(romId);
            unregisterCallback(romId);
        }
    }

    /**
     * Asks the ROM to copy src to dst (request 39, "src;dst"); the ROM reports the transfer
     * under 40 with "src;dst" as data. Returns the request token, or null when not bound.
     */
    public String copyFile(int romId, String src, String dst) {
        EngineArgs args = new EngineArgs(0, src + ";" + dst);
        return fetch(romId, 39, args);
    }

    /** Asks the ROM to install the apk at path (request 3); the ROM reports under 7 with path as data. */
    public String installApk(int romId, String path) {
        return fetch(romId, 3, new EngineArgs(0, path));
    }

    /**
     * Tells the ROM a file arrived at path (command 10, no reply).
     */
    public void notifyFileCopied(int romId, String path) {
        EngineArgs args = new EngineArgs(0, path);
        EngineService bound = service;
        if (bound == null) {
            return;
        }
        try {
            bound.setOption(romId, 10, args);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the command key to the ROM romId (no payload, no reply).
     */
    public void updateEngineState(int romId, int key) {
        EngineService bound = service;
        if (bound == null) {
            return;
        }
        try {
            bound.start(romId, key);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // ---- the sample panel's calls (ExMain); each returns the request token, or null when not bound ----

    /** Asks the ROM to drop its link and connect again (command 62); it signs in anew (9). */
    public void releaseEngineSession(int romId) {
        updateEngineState(romId, 62);
    }

    /** Stops the delivery of this ROM's events to this client; its listeners stay registered. */
    public void cancelEngineSession(int romId) {
        unregisterCallback(romId);
    }

    /**
     * A fresh request token of the form the engine hands out; code and key are logged with it.
     */
    public String generateEngineUuid(int romId, int code, int key) {
        String uuid = ExConfig.generateSerial();
        if (ExConfig.debug) Logger.debug(TAG, romId + " uuid " + uuid + " code " + code + " key " + key);
        return uuid;
    }

    /** Asks the ROM for its installed package list (request 2); the list comes back as EngineData type 2. */
    public String startEngine(int romId) {
        EngineService bound = service;
        if (bound == null) {
            return null;
        }
        try {
            return bound.getState(romId, 2);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The engine's plugin query: processList names the plugins; an empty list answers null. */
    public String queryEngineWithArgs(int romId, String value, String[] processList, int key) {
        EngineService bound = service;
        if (bound == null) {
            return null;
        }
        try {
            return bound.query(romId, processList, key, new EngineArgs(0, value));
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Sends the engine state value to the ROM as a command (no reply). */
    public void setEngineInt(int romId, int value) {
        updateEngineState(romId, value);
    }

    /** Command 22 (notification key) with text; the engine forwards it without reply. */
    public void sendStringCommand(int romId, String text) {
        setOption(romId, 22, new EngineArgs(0, text));
    }

    /** Request 6, set property "key=value"; type selects the kind of property write. */
    public String sendTypedCommand(int romId, int type, String property, int code) {
        EngineArgs args = new EngineArgs(code, property);
        args.type = type;
        return fetch(romId, 6, args);
    }

    /** Request 118: the ROM answers with the package's file path. */
    public String sendEngineRequest(int romId, String name) {
        return fetch(romId, 118, new EngineArgs(0, name));
    }

    /** Request 23: launch packageName in the ROM; mode 100 only checks that it can be launched. */
    public String sendStringIntCommand(int romId, String packageName, int mode) {
        EngineArgs args = new EngineArgs(0, packageName);
        args.type = mode;
        return fetch(romId, 23, args);
    }

    /** A command to the ROM with its arguments (no reply). */
    public void setOption(int romId, int key, EngineArgs args) {
        EngineService bound = service;
        if (bound == null) {
            return;
        }
        try {
            bound.setOption(romId, key, args);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** A request to the ROM; returns its token, which the reply carries as requestId, or null when not bound. */
    public String fetch(int romId, int key, EngineArgs args) {
        EngineService bound = service;
        if (bound == null) {
            return null;
        }
        try {
            return bound.fetch(romId, key, args);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void registerCallback(final int romId) {
        EngineService bound = service;
        if (bound == null || callbacks.containsKey(romId)) {
            return;
        }
        EngineDataCallback.Stub callback = new EngineDataCallback.Stub() {
            @Override
            public void onData(EngineData engineData) {
                dispatch(engineData);
            }

            @Override
            public void onBatch(int vmId, int type, int status, List dataList) {
                List<EngineMessageListener> list = messageListeners.get(romId);
                if (list != null) {
                    for (EngineMessageListener listener : list) {
                        listener.onMessageCapture(vmId, type, status, dataList);
                    }
                }
            }
        };
        try {
            bound.registerCallback(romId, callback);
            callbacks.put(romId, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void unregisterCallback(int romId) {
        EngineDataCallback.Stub callback = callbacks.remove(romId);
        EngineService bound = service;
        if (callback == null || bound == null) {
            return;
        }
        try {
            bound.unregisterCallback(romId, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void dispatch(EngineData engineData) {
        if (engineData == null) {
            return;
        }
        if (ExConfig.debug) Logger.debug(TAG, "engine data " + engineData);
        List<EngineMessageListener> list = messageListeners.get(engineData.vmId);
        if (list == null) {
            return;
        }
        for (EngineMessageListener listener : list) {
            listener.onMessage(engineData);
        }
    }
}
