/*
 * Holds the process's single binder connection to the VM server, obtained by a ContentResolver
 * call on the provider URI, and caches one VmClient per VM id. Events from the server arrive
 * through a callback registered at connect time. A successful 1006 event goes to per-VM surface
 * listeners on the main thread, a fixed set of other event types goes to listeners on a dedicated
 * "main-event-thread", and everything else goes to listeners on the main thread. getServerClient
 * connects on demand or waits for a connection in progress, throwing NullPointerException when no
 * server is available.
 */
package com.galtator.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;

import com.galtator.annotation.NonNull;
import com.galtator.annotation.Nullable;
import com.galtator.core.IVMOSEngine;
import com.galtator.core.VMOSCoreInitializer;
import com.galtator.env.EnvPaths;
import com.galtator.event.VMOSEvent;
import com.galtator.logger.Logger;
import com.galtator.model.VMOSInfo;
import com.galtator.model.VMOSStateInfo;
import com.galtator.provider.ProviderUriMatcher;
import com.galtator.provider.RomInfoProvider;
import com.galtator.sdk.interfaces.ForegroundServiceProxy;
import com.galtator.sdk.listeners.SurfacePreparedListener;
import com.galtator.sdk.listeners.VmEventListener;
import com.galtator.server.IVMOSEventCallback;
import com.galtator.server.IVMOSServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VmosProviderClient {
    /**
     * Created on the first getInstance call, under a lock on the class.
     */
    public static VmosProviderClient client;
    /**
     * VM id to cached client; filled by getClient, createVmClient and getVmClient, and emptied per
     * VM on engine disconnect.
     */
    public final SparseArray<VmClient> clientsByVm;
    /**
     * VM id, then surface type, to listener; a VM holds one listener per surface type.
     */
    public final SparseArray<SparseArray<SurfacePreparedListener>> surfaceListeners;
    /**
     * Copy-on-write, so listeners can be added or removed from any thread while a dispatch runs.
     */
    public final List<VmEventListener> callbacks;
    public final Handler mainHandler;
    /**
     * Runs on its own HandlerThread started in the constructor, keeping the selected event types
     * off the main thread.
     */
    public final Handler eventHandler;
    public IVMOSServer serverClient;
    /**
     * True only while connectProvider runs; it blocks re-entry and makes getServerClient wait
     * instead of connecting again.
     */
    public boolean connecting = false;
    public VMOSCoreInitializer receiverRegistration;
    /**
     * One class for all VMs; getInterfaceClass ignores its vmId argument.
     */
    public Class<? extends ForegroundServiceProxy> engineInterfaceClass;

    private VmosProviderClient() {
        clientsByVm = new SparseArray<>();
        surfaceListeners = new SparseArray<>();
        callbacks = new CopyOnWriteArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread handlerThread = new HandlerThread("main-event-thread");
        handlerThread.start();
        eventHandler = new Handler(handlerThread.getLooper());
    }

    public static VmosProviderClient getInstance() {
        if (client == null) {
            synchronized (VmosProviderClient.class) {
                if (client == null) {
                    client = new VmosProviderClient();
                }
            }
        }
        return client;
    }

    public void connectProvider() {
        // A second caller returns at once without waiting for the connection in progress.
        if (connecting) {
            return;
        }
        connecting = true;
        try {
            long start = SystemClock.uptimeMillis();
            Uri authority = ProviderUriMatcher.getProviderUri(AppContext2.getContext());
            // The provider's "connectProvider" call returns the server binder under
            // "vmos_server_binder"; a null bundle fails here and is logged below.
            Bundle bundle = AppContext2.getContext().getContentResolver().call(authority, "connectProvider", null, null);
            IVMOSServer server = IVMOSServer.ServerStub.asInterface(bundle.getBinder("vmos_server_binder"));
            // A null binder gives a null interface, thrown so it reaches the same catch as other
            // failures.
            if (server == null) {
                throw new NullPointerException("connect provider failure");
            }
            // Registered under this process's name; server events arrive on binder threads and go
            // to handleServerEvent.
            server.registerCallback(AppContext2.getProcessName(), new IVMOSEventCallback.EventCallbackStub() {
                @Override
                public void onEvent(int vmId, int event, int eventState, Bundle params) throws RemoteException {
                    handleServerEvent(vmId, event, eventState, params);
                }
            });
            // Published only after registration succeeds, so a failed attempt leaves the previous
            // value in place.
            serverClient = server;
            Logger.info("connect provider cost %dms - %s", SystemClock.uptimeMillis() - start, Thread.currentThread().getName());
        } catch (Exception e) {
            Logger.error(e);
        }
        // Cleared after success and failure alike, because the catch does not return.
        connecting = false;
    }

    public void registerReceiver() {
        receiverRegistration = VMOSCoreInitializer.register(AppContext2.getContext(), (context, intent) -> reconnectOnBroadcast(context, intent));
    }

    private void reconnectOnBroadcast(Context context, Intent intent) {
        if (!isServerAlive()) {
            connectProvider();
        }
    }

    public Class<? extends ForegroundServiceProxy> getInterfaceClass(int vmId) {
        return engineInterfaceClass;
    }

    public final boolean isServerAlive() {
        boolean value = false;
        try {
            // Any exception, such as a dead binder, counts as not alive.
            value = serverClient != null && serverClient.isServerReady();
        } catch (Exception ignored) {
        }
        return value;
    }

    public void onEngineConnected(int vmId, IVMOSEngine engine, VmClient vmosClient) {
        Logger.info("VMOSProviderClient - %d onVMOSEngineConnected, engine = %s, %s", vmId, engine, Thread.currentThread().getName());
        try {
            // A missing connection surfaces as NullPointerException from getServerClient and is
            // logged; RemoteException is ignored.
            getServerClient().registerEngine(vmId, engine);
        } catch (RemoteException ignored) {
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onEngineDisconnected(int vmId) {
        // Acts only for a cached VM: drops the client, then asks the server to stop that VM.
        int index = clientsByVm.indexOfKey(vmId);
        if (index >= 0) {
            clientsByVm.remove(vmId);
            Logger.info("VMOSProviderClient - %d onVMOSEngineDisconnected, %s", vmId, Thread.currentThread().getName());
            try {
                getServerClient().stopVM(vmId);
            } catch (RemoteException ignored) {
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @NonNull
    public IVMOSServer getServerClient() {
        long start = SystemClock.uptimeMillis();
        if (!isServerAlive()) {
            if (connecting) {
                // another thread is connecting: wait up to 3s for it instead of connecting again
                while (connecting && SystemClock.uptimeMillis() - start < 3000) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                connectProvider();
            }
        }
        if (serverClient == null) {
            throw new NullPointerException("provider client not connected (" + (SystemClock.uptimeMillis() - start) + "ms)");
        }
        return serverClient;
    }

    public VmClient getClient(int vmId, boolean connectIfNeed) {
        VmClient client = clientsByVm.get(vmId);
        try {
            // With connectIfNeed false the current field is used as is, so when disconnected the
            // cached entry comes back unchanged.
            IVMOSServer serverClient = connectIfNeed ? getServerClient() : this.serverClient;
            // A ready cached client is kept; otherwise the server's engine replaces the entry, and
            // with no engine the old, possibly not ready, entry or null is returned.
            if (!isClientReady(client) && serverClient != null) {
                IVMOSEngine engine = serverClient.getEngine(vmId);
                if (engine != null) {
                    client = new VmClient(vmId, engine);
                    clientsByVm.put(vmId, client);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    public boolean hasClient(int vmId) {
        // Counts cached entries whether or not their engine is connected.
        return clientsByVm.indexOfKey(vmId) >= 0;
    }

    @Nullable
    public VmClient createVmClient(int vmId) {
        try {
            VmClient client = getClient(vmId, true);
            if (!isClientReady(client)) {
                client = new VmClient(vmId).connect();
                clientsByVm.put(vmId, client);
            }
            return client;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    @Nullable
    public VmClient getVmClient(int vmId) {
        try {
            VmClient client = getClient(vmId, true);
            if (!isClientReady(client)) {
                // Confirms the VM exists on the server, with an empty field array, before creating
                // a client; an unknown id gives null.
                VMOSInfo vmInfo = VmosManager.getInstance().getVmInfoWithFields(vmId, new String[0]);
                if (vmInfo == null) {
                    Logger.info("没有找到对应虚拟机：" + vmId);
                    return null;
                }
                client = new VmClient(vmId).connect();
                clientsByVm.put(vmId, client);
            }
            return client;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public final boolean isClientReady(VmClient client) {
        return client != null && client.isEngineConnected();
    }

    public void setInterfaceClass(Class<? extends ForegroundServiceProxy> clazz) {
        this.engineInterfaceClass = clazz;
    }

    public void setSurfaceListener(int vmId, int surfaceType, SurfacePreparedListener listener) {
        SparseArray<SurfacePreparedListener> listeners = surfaceListeners.get(vmId);
        // A null listener removes that surface type's entry; a non-null one replaces any earlier
        // listener for the same VM and type.
        if (listener == null) {
            if (listeners != null) {
                listeners.remove(surfaceType);
            }
        } else {
            if (listeners == null) {
                listeners = new SparseArray<>();
                surfaceListeners.put(vmId, listeners);
            }
            listeners.put(surfaceType, listener);
        }
    }

    public void removeSurfaceListeners(int vmId) {
        surfaceListeners.remove(vmId);
    }

    public final void notifySurfacePrepared(int vmId) {
        VmClient client = clientsByVm.get(vmId);
        SparseArray<SurfacePreparedListener> listeners = surfaceListeners.get(vmId);
        // Dispatch needs both a cached client and at least one listener; otherwise only a warning
        // is logged.
        if (client != null && listeners != null && listeners.size() > 0) {
            mainHandler.post(() -> dispatchSurfacePrepared(listeners, vmId, client));
        } else {
            Logger.warn("notify surface prepared error : vmId = " + vmId + ", client = " + client + ", listeners = " + listeners);
        }
    }

    public static void dispatchSurfacePrepared(SparseArray<SurfacePreparedListener> listeners, int vmId, VmClient client) {
        // Runs on the main thread; an exception from one listener is logged and the remaining ones
        // are still called.
        for (int i = 0; i < listeners.size(); i++) {
            SurfacePreparedListener listener = null;
            try {
                listener = listeners.valueAt(i);
                listener.onSurfacePrepared(vmId, client);
            } catch (Exception e) {
                Logger.warn("callback surface prepared listener error : listener = " + listener, e);
            }
        }
    }

    public void addCallback(VmEventListener listener) {
        callbacks.add(listener);
    }

    @Nullable
    public VMOSStateInfo getVmStateInfo(int vmId) {
        VMOSStateInfo info = RomInfoProvider.getStateInfo(vmId);
        if (info != null) {
            int status = computeStatus(vmId);
            // A nonzero computed status overrides the stored one; with the VM directory missing,
            // for example, the status becomes 1.
            if (status != 0) {
                info.setStatus(status);
            }
        }
        return info;
    }

    public int getVmStatus(int vmId) {
        int status = computeStatus(vmId);
        // Falls back to the stored status only when the computed one is 0.
        if (status == 0) {
            status = RomInfoProvider.getStatus(vmId);
        }
        return status;
    }

    /**
     * Returns 1 when the VM directory is missing, the client's status when connected, otherwise 0.
     */
    public final int computeStatus(int vmId) {
        File dataDir = EnvPaths.getVmDir(vmId);
        if (dataDir.exists()) {
            VmClient client = getClient(vmId, true);
            return client != null ? client.getVmStatus() : 0;
        }
        return 1;
    }

    public void removeCallback(VmEventListener listener) {
        callbacks.remove(listener);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    public void handleServerEvent(int vmId, int what, int eventState, Bundle params) {
        // A successful 1006 reaches surface listeners only, never the event callbacks; with any
        // other state it goes on to the checks below.
        if (VMOSEvent.STATE_SUCCESS == eventState && 1006 == what) {
            notifySurfacePrepared(vmId);
        } else if (1011 == what || VMOSEvent.TYPE_CRASH == what || VMOSEvent.TYPE_PROCESS_STARTED == what || VMOSEvent.TYPE_PROCESS_DIED == what || 1026 == what) {
            postEvent(eventHandler, vmId, what, eventState, params);
        } else {
            postEvent(mainHandler, vmId, what, eventState, params);
        }
    }

    public final void postEvent(final Handler handler, final int code, final int what, final int eventState, final Bundle bundle) {
        // No task is posted when nobody listens.
        if (callbacks.isEmpty()) {
            return;
        }
        final VmosProviderClient owner = VmosProviderClient.this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                owner.dispatchVmEvent(code, what, eventState, bundle);
            }
        });
    }

    private void dispatchVmEvent(int code, int what, int eventState, Bundle bundle) {
        // Iterates over a fixed copy by index; each listener's exception is logged with its index
        // and dispatch continues.
        List<VmEventListener> snapshot = new ArrayList<>(callbacks);
        for (int i = 0; i < snapshot.size(); i++) {
            try {
                snapshot.get(i).onVmEvent(code, what, eventState, bundle);
            } catch (Exception e) {
                Logger.warn("callback vm event error : index = " + i + ", vmId = " + code + ", type = " + what + ", state = " + eventState, e);
            }
        }
    }
}
