package com.galtator.sdk.gradleplugin;

import com.galtator.sdk.HookType;

/**
 * Writes a EdXposed plugin package over the VM's root directory.
 */
public class EdXposedInstaller extends PluginInstaller {

    @Override
    protected HookType getHookType() {
        return HookType.ED_XPOSED;
    }
}
