package com.galtator.sdk.gradleplugin;

import com.galtator.sdk.HookType;
import com.galtator.utils.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Writes the Google service package over the VM's root directory and, as PluginManager.installKernel
 * does inside system.img, appends the property that turns the setup wizard off to the VM's own
 * /system/build.prop.
 */
public class GoogleServiceInstaller extends PluginInstaller {
    @Override
    protected HookType getHookType() {
        return HookType.GOOGLE_SERVICE;
    }

    @Override
    protected void onInstalled(int vmId, File rootDir) throws Exception {
        File buildPropFile = new File(rootDir, "/system/build.prop");
        if (buildPropFile.isFile()) {
            FileUtils.write(buildPropFile, "\nro.setupwizard.mode=DISABLED\n".getBytes(StandardCharsets.UTF_8), true);
        }
    }
}
