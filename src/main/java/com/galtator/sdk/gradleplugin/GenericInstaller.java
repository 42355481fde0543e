package com.galtator.sdk.gradleplugin;

import com.galtator.sdk.HookType;

/**
 * Writes a generic plugin package over the VM's root directory.
 */
public class GenericInstaller extends PluginInstaller {

    @Override
    protected HookType getHookType() {
        return HookType.UNDEFINED;
    }
}
