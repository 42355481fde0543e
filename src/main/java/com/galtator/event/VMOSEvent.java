package com.galtator.event;

import android.os.Bundle;
import android.util.SparseArray;

/**
 * Codes of the VM events the engine reports (EngineEventBridge / VmEventDispatcher) and their names
 * for log lines.
 */
public final class VMOSEvent {
    public static final int TYPE_HEARTBEAT = 1005;
    public static final int TYPE_CRASH = 1008;
    public static final int TYPE_ROTATION = 1009;
    public static final int TYPE_APP_STARTED = 1012;
    public static final int TYPE_PROCESS_STARTED = 1014;
    public static final int TYPE_PROCESS_DIED = 1015;
    public static final int TYPE_APP_INSTALL = 1018;
    public static final int TYPE_APP_UNINSTALL = 1019;
    public static final int STATE_PROCESSING = 2000;
    public static final int STATE_SUCCESS = 2002;
    public static final int STATE_ERROR = 2003;

    private static final SparseArray<String> NAMES = new SparseArray<>();

    static {
        NAMES.put(TYPE_HEARTBEAT, "TYPE_HEARTBEAT");
        NAMES.put(TYPE_CRASH, "TYPE_CRASH");
        NAMES.put(TYPE_ROTATION, "TYPE_ROTATION");
        NAMES.put(TYPE_APP_STARTED, "TYPE_APP_STARTED");
        NAMES.put(TYPE_PROCESS_STARTED, "TYPE_PROCESS_STARTED");
        NAMES.put(TYPE_PROCESS_DIED, "TYPE_PROCESS_DIED");
        NAMES.put(TYPE_APP_INSTALL, "TYPE_APP_INSTALL");
        NAMES.put(TYPE_APP_UNINSTALL, "TYPE_APP_UNINSTALL");
        NAMES.put(STATE_PROCESSING, "STATE_PROCESSING");
        NAMES.put(STATE_SUCCESS, "STATE_SUCCESS");
        NAMES.put(STATE_ERROR, "STATE_ERROR");
    }

    private VMOSEvent() {
    }

    /**
     * The code's name, or "UNKNOWN" for a code without one.
     */
    public static String valueToString(int value) {
        return NAMES.get(value, "UNKNOWN");
    }

    /**
     * "{key=value, ...}" of the bundle's entries, or "null" for no bundle.
     */
    public static String bundleToPrintString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}
