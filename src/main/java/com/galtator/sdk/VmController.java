package com.galtator.sdk;

import com.galtator.env.EnvPaths;
import com.galtator.sdk.listeners.ResultListener;
import com.galtator.utils.FileUtils;

import java.io.File;

/**
 * VmosManager's per-VM operations, each through the VM's VmClient.
 */
public class VmController {

    private VmClient client(int vmId) {
        VmClient client = VmosManager.getInstance().getClientCreate(vmId);
        if (client == null) {
            throw new IllegalStateException("vm " + vmId + " has no client");
        }
        return client;
    }

    /**
     * Copies file into the VM's storage under its name; with isAuto an apk is then installed.
     * The listener gets the outcome.
     */
    public boolean copyFile(int vmId, File file, boolean isAuto, ResultListener listener) {
        boolean ok;
        try {
            VmClient client = client(vmId);
            ok = client.copyFileToVm(file.getAbsolutePath(), file.getName());
            if (ok && isAuto && file.getName().endsWith(".apk")) {
                ok = client.installFile(file.getAbsolutePath());
            }
        } catch (Exception e) {
            ok = false;
        }
        if (listener != null) {
            listener.onResult(ok);
        }
        return ok;
    }

    /** Transfers file into the VM through the engine under its name. */
    public boolean pushFile(int vmId, File file, ResultListener listener) {
        boolean ok;
        try {
            ok = client(vmId).transferFile(file.getAbsolutePath(), file.getName());
        } catch (Exception e) {
            ok = false;
        }
        if (listener != null) {
            listener.onResult(ok);
        }
        return ok;
    }

    public void runCommand(int vmId, String cmd) throws Exception {
        if (!client(vmId).runCommand(cmd, -1)) {
            throw new Exception("command failed: " + cmd);
        }
    }

    public void stop(int vmId) {
        VmClient client = VmosManager.getInstance().getClient(vmId);
        if (client != null) {
            client.releaseVm();
        }
    }

    /** Stops the VM and deletes its disk, so the next start installs it afresh. */
    public void reset(int vmId) {
        stop(vmId);
        FileUtils.deleteFile(EnvPaths.getVmDir(vmId));
    }
}
