/*
 * Tracks a binder, a process id and a callback stub for each virtual machine, all keyed by vm id,
 * and sends engine events to registered clients. Engine events come in through the stub from
 * getEngineCallback and go to notifyClients. That method first lets handleControlMessage store
 * heartbeats, status, boot state and pids through DatabaseManager or kill processes, then
 * broadcasts the event unless it was consumed. disconnectEngine clears a machine's entries and,
 * based on the stored status, sends events of its own down the same path. Lookups of machine
 * records and cleanup of a machine's files also go through DatabaseManager.
 */
package com.galtator.server;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseArray;

import com.galtator.annotation.NonNull;
import com.galtator.annotation.Nullable;
import com.galtator.core.BootTimeRecorder;
import com.galtator.core.IVMOSEngine;
import com.galtator.core.VmosEngineCallback;
import com.galtator.core.utils.NativeUtil;
import com.galtator.env.EnvPaths;
import com.galtator.event.VMOSEvent;
import com.galtator.logger.Logger;
import com.galtator.model.VMOSInfo;
import com.galtator.model.VMOSStateInfo;
import com.galtator.utils.FileUtils;
import com.galtator.utils.ProcessTreeUtil;
import com.galtator.utils.SerializeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VMOSEngineManager {

    /**
     * Filled by registerEngine and emptied by disconnectEngine; killOrphanProcesses scans every
     * entry to decide whether a sweep may run.
     */
    public final SparseArray<IVMOSEngine> engines = new SparseArray<>();
    /**
     * Filled from code 1007 events that carry vm_pid; disconnectEngine reads it to tell
     * killVmProcesses which process tree to end.
     */
    public final SparseArray<Integer> enginePids = new SparseArray<>();
    /**
     * Keyed by action, so a second addClient with the same action replaces the earlier callback;
     * LinkedHashMap keeps broadcast in registration order.
     */
    public final Map<String, IVMOSEventCallback> clients = new LinkedHashMap<>();
    /**
     * Cache so getEngineCallback returns one stub per vm until disconnectEngine drops it.
     */
    public final SparseArray<VmosEngineCallback.Stub> callbacks = new SparseArray<>();

    @Nullable
    public VMOSInfo findVmInfo(int vmId) {
        VMOSInfo info = DatabaseManager.getInstance().queryVmInfo(vmId, null);
        if (info == null) {
            int realVmId = queryVmId(vmId);
            if (realVmId >= 0) {
                info = DatabaseManager.getInstance().queryVmInfo(realVmId, null);
            }
        }
        return info;
    }

    @Nullable
    public VMOSInfo queryVmInfo(int vmId, String[] propertyNames) {
        return DatabaseManager.getInstance().queryVmInfo(vmId, propertyNames);
    }

    @NonNull
    public List<VMOSInfo> queryVmInfos(int vmId, String[] propertyNames) {
        // An id of 0 or less is passed to DatabaseManager as null rather than as a number.
        return DatabaseManager.getInstance().queryVmInfoList(vmId > 0 ? vmId : null, propertyNames);
    }

    public int queryAnyVmId() {
        Integer integer = DatabaseManager.getInstance().queryVmId(null);
        // -1 stands for no result so callers can test with a plain int.
        return integer == null ? -1 : integer;
    }

    public final int queryVmId(int vmId) {
        ContentValues values = new ContentValues();
        values.put("vm_id", vmId);
        // Returns -1 when DatabaseManager finds nothing; findVmInfo relies on this by testing for
        // a value of 0 or more.
        final Integer integer = DatabaseManager.getInstance().queryVmId(values);
        return integer == null ? -1 : integer;
    }

    public boolean deleteVmFiles(int vmId) {
        try {
            // Kept in its own try so a failure here still lets the directories be deleted.
            BootTimeRecorder.clearBootTime(vmId);
        } catch (Exception e) {
            Logger.logError(e);
        }
        // Stays true when hasVm is false, because nothing is touched; an exception is logged and
        // leaves the current value as it is.
        boolean success = true;
        try {
            if (DatabaseManager.getInstance().hasVm(vmId)) {
                File[] files = {
                        EnvPaths.getVmRootDir(vmId),
                        EnvPaths.getDataDir(vmId),
                        EnvPaths.getSystemDir(vmId),
                        EnvPaths.getConfigDir(vmId),
                        EnvPaths.getLogDir(vmId),
                        EnvPaths.getSnapshotDir(vmId),
                        EnvPaths.getCacheDir(vmId),
                };
                for (File file : files) {
                    FileUtils.deleteFile(file);
                    // Success is judged by whether the path still exists, not by deleteFile's
                    // result, and the loop keeps going so every directory is tried.
                    if (file.exists()) {
                        success = false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return success;
    }

    public void addClient(String action, IVMOSEventCallback callback) {
        clients.put(action, callback);
    }

    /**
     * Returns null both for an unknown vm and for one whose isConnected is false or throws; such
     * entries stay in engines.
     */
    public IVMOSEngine getEngine(int vmId) {
        final IVMOSEngine engine = engines.get(vmId);
        if (engine != null) {
            try {
                if (engine.isConnected()) {
                    return engine;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public void registerEngine(int vmId, IVMOSEngine engineStub) {
        Logger.log("connectVMOSEngine %d -> %s", vmId, engineStub);
        engines.put(vmId, engineStub);
    }

    public void disconnectEngine(int vmId) {
        Logger.log("disconnectVMOSEngine " + vmId);
        // Read before the removals below, which would drop the pid.
        final Integer pid = enginePids.get(vmId);
        engines.remove(vmId);
        enginePids.remove(vmId);
        callbacks.remove(vmId);
        final Integer state = DatabaseManager.getInstance().queryVmStatus(vmId);
        // Status 2 is reported as 1. Statuses 3, 4 and 5 are reported as 8, then a 1003 event
        // follows that handleControlMessage turns into killVmProcesses. Both events pass through
        // notifyClients, so the new status is also stored and broadcast. Any other status sends
        // nothing.
        if (state != null) {
            if (2 == state) {
                // 状态 2：通知客户端将状态改为 1
                Bundle msg = new Bundle();
                msg.putInt("status", 1);
                notifyClients(vmId, 1100, VMOSEvent.STATE_SUCCESS, msg);
            } else if (3 == state || 4 == state || 5 == state) {
                // 状态 3、4、5：通知客户端将状态改为 8，并清理虚拟机进程
                Bundle msg = new Bundle();
                msg.putInt("status", 8);
                notifyClients(vmId, 1100, VMOSEvent.STATE_SUCCESS, msg);
                Bundle killArgs = new Bundle();
                // With no recorded pid the bundle lacks vm_pid, and killVmProcesses then only runs
                // the orphan sweep.
                if (pid != null) {
                    killArgs.putInt("vm_pid", pid);
                }
                notifyClients(vmId, 1003, VMOSEvent.STATE_SUCCESS, killArgs);
            }
        }
    }

    public VmosEngineCallback.Stub getEngineCallback(final int vmId) {
        VmosEngineCallback.Stub callback = callbacks.get(vmId);
        if (callback == null) {
            // The anonymous stub captures vmId, so events from this engine are tagged with the
            // right machine without the engine sending its id.
            callback = new VmosEngineCallback.Stub() {
                @Override
                public boolean isEngineReady() throws RemoteException {
                    return true;
                }

                @Override
                public void notifyEvent(int code, int state, Bundle args) throws RemoteException {
                    forwardEvent(VMOSEngineManager.this, vmId, code, state, args);
                }
            };
            callbacks.put(vmId, callback);
        }
        return callback;
    }

    /**
     * Static bridge the stub uses to reach notifyClients on the owning manager.
     */
    public static void forwardEvent(VMOSEngineManager manager, int vmId, int code, int state, Bundle args) {
        manager.notifyClients(vmId, code, state, args);
    }

    public final boolean handleControlMessage(int vmId, int code, int state, Bundle args) {
        // Only state 2002 carries control codes. Only 1005 returns true, and that keeps the event
        // from being broadcast. Code 1100 with status 1 or more is stored and also broadcast.
        if (VMOSEvent.STATE_SUCCESS == state) {
            if (VMOSEvent.TYPE_HEARTBEAT == code) {
                DatabaseManager.getInstance().updateUptime(vmId); // 1005 is the engine's heartbeat
                return true;
            } else if (1100 == code) {
                // getInt gives 0 when the key is absent, so a status is stored only when it is
                // present and positive.
                int status = args.getInt("status");
                if (status > 0) {
                    DatabaseManager.getInstance().updateVmStatus(vmId, status);
                }
            } else if (1001 == code) {
                DatabaseManager.getInstance().updateBootState(vmId);
            } else if (1002 == code) {
                killOrphanProcesses();
            } else if (1003 == code) {
                killVmProcesses(args);
            } else if (1007 == code) {
                if (args.containsKey("vm_pid")) {
                    final int pid = args.getInt("vm_pid");
                    // Later read by disconnectEngine to kill this engine's process tree.
                    enginePids.put(vmId, pid);
                }
            }
        }
        return false;
    }

    public final void killVmProcesses(Bundle args) {
        final boolean hasPid = args.containsKey("vm_pid");
        if(hasPid) {
            int vmPid = args.getInt("vm_pid");
            if (vmPid > 0) {
                // The child list is read before the parent is killed, so the tree is captured
                // while the parent still exists.
                List<ProcessTreeUtil.ProcessInfo2> processInfoList = ProcessTreeUtil.getChildProcesses(vmPid);
                List<Integer> childPids = new ArrayList<>();
                // 先杀父进程
                NativeUtil.killPid(vmPid);
                childPids.add(vmPid);
                // 再杀子进程
                for (int i = 0; i < processInfoList.size(); i++) {
                    ProcessTreeUtil.ProcessInfo2 childInfo = processInfoList.get(i);
                    NativeUtil.killPid(childInfo.pid);
                    childPids.add(childInfo.pid);
                }
                Logger.log("清理异常关机进程 " + childPids);
                try {
                    // Short pause after the kills before the orphan sweep below, which runs even
                    // when no valid pid was given.
                    Thread.sleep(100L);
                } catch (Exception ignored) {
                }
            }
        }
        killOrphanProcesses();
    }


    /**
     * Sweeps only when no registered engine reports a status that VMOSStateInfo.isShutdown
     * rejects, and runs at once when there are no engines. Example: with two engines, one still
     * running, nothing is killed. When it runs, it kills every process ProcessTreeUtil lists as a
     * child of pid 1.
     */
    public final void killOrphanProcesses() {
        try {
            boolean anyQuiteReady = true;
            if (engines.size() > 0) {
                for (int i = 0; i < engines.size(); i++) {
                    IVMOSEngine vmEngine;
                    try {
                        vmEngine = engines.valueAt(i);
                        // An engine whose status call throws is skipped, so an unreachable engine
                        // does not block the sweep.
                        if (!VMOSStateInfo.isShutdown(vmEngine.getVmStatus())) {
                            anyQuiteReady = false;
                            break;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            if (anyQuiteReady) {
                List<Integer> childPids = new ArrayList<>();
                List<ProcessTreeUtil.ProcessInfo2> processInfoList = ProcessTreeUtil.getChildProcesses(1);
                for (int i = 0; i < processInfoList.size(); i++) {
                    ProcessTreeUtil.ProcessInfo2 childInfo = processInfoList.get(i);
                    NativeUtil.killPid(childInfo.pid);
                    childPids.add(childInfo.pid);
                }
                if (!childPids.isEmpty()) {
                    Logger.log("清理残留进程 " + childPids);
                }
            }
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    public final void notifyClients(int vmId, int code, int state, Bundle args) {
        // A true result, which only the heartbeat gives, keeps the event from every client.
        if (handleControlMessage(vmId, code, state, args)) {
            return;
        }
        for (Map.Entry<String, IVMOSEventCallback> busEntry : clients.entrySet()) {
            try {
                busEntry.getValue().onEvent(vmId, code, state, args);
            } catch (RemoteException e) {
                // A RemoteException from one client is printed and the loop goes on to the rest.
                e.printStackTrace();
            }
        }
    }

    public int getVmId(int vmId) {
        VMOSInfo info = findVmInfo(vmId);
        if (info != null && Logger.isLoggable()) {
            // Serializing happens only when logging is on, to report the record's size.
            Logger.log("VMOSInfo.length: " + SerializeUtils.serialize(info).length);
        }
        return info == null ? -1 : info.getVmId();
    }
}
