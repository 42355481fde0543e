package com.galtator.sdk.listeners;

import com.galtator.sdk.VmClient;

public interface SurfacePreparedListener {
    void onSurfacePrepared(int vmId, VmClient client);
}
