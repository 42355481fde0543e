package com.galtator.sdk.gradleplugin;

import com.galtator.sdk.HookType;

/**
 * Writes a Root plugin package over the VM's root directory.
 */
public class RootInstaller extends PluginInstaller {

    @Override
    protected HookType getHookType() {
        return HookType.ROOT;
    }
}
