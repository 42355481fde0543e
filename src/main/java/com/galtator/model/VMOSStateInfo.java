package com.galtator.model;

/**
 * A VM's row of the vm_state table. Status codes: 1 not installed, 2 installing, 3 starting,
 * 4 running, 5 shutting down, 8 shut down. Only 3, 4 and 5 have a VM process; VMOSEngineManager
 * cleans that process up when the engine drops in one of them, and reports 8.
 */
public class VMOSStateInfo {
    public int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * True only once the guest has booted (4); a VM that is starting or shutting down is not
     * running.
     */
    public static boolean isRunning(int status) {
        return status == 4;
    }

    /**
     * True when no VM process exists: any status outside 3..5, including 0 (unknown).
     */
    public static boolean isShutdown(int status) {
        return status < 3 || status > 5;
    }

    @Override
    public String toString() {
        return "VMOSStateInfo{" +
                "status=" + status +
                '}';
    }
}
