package com.galtator.sdk.listeners;

import android.os.Bundle;

/**
 * An event the engine reported for a VM: type is the event code (e.g. 1100 status), state the
 * result code (2002 success, 2003 failure).
 */
public interface VmEventListener {
    void onVmEvent(int vmId, int type, int state, Bundle extras);
}
