package com.galtator.core;

import android.app.Service;

/**
 * One engine service class per VM slot, each declared in the manifest in its own container
 * process (":vms1", ":vms2").
 */
public final class VMOSEngineServiceFactory {
    public static class VMOSEngineService1 extends VMOSEngineService {
    }

    public static class VMOSEngineService2 extends VMOSEngineService {
    }

    private VMOSEngineServiceFactory() {
    }

    /** Null for a VM id without a declared service. */
    public static Class<? extends Service> getServiceClass(int vmId) {
        switch (vmId) {
            case 1:
                return VMOSEngineService1.class;
            case 2:
                return VMOSEngineService2.class;
            default:
                return null;
        }
    }
}
