package com.galtator.sdk.gradleplugin;

import com.galtator.sdk.HookType;

/**
 * Writes a Xposed plugin package over the VM's root directory.
 */
public class XposedInstaller extends PluginInstaller {

    @Override
    protected HookType getHookType() {
        return HookType.XPOSED;
    }
}
