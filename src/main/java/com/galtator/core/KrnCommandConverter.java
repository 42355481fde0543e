package com.galtator.core;

import android.content.Context;

import com.galtator.env.EnvFiles;
import com.galtator.env.EnvPaths;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Turns the kernel loader's command line into the start script the engine forks: the loader runs
 * with the native library folder on its library path and the VM's root under the environment name
 * the ROM expects (the same pair NativeUtil.setenvnames picks), followed by the display size.
 */
public class KrnCommandConverter {

    public final VMOSEnvInfo envInfo;
    public final Context context;
    public final String command;
    public final int vmIndex;
    public final boolean isNsdk;

    public KrnCommandConverter(VMOSEnvInfo envInfo, Context context, String command, int vmIndex, boolean isNsdk) {
        this.envInfo = envInfo;
        this.context = context;
        this.command = command;
        this.vmIndex = vmIndex;
        this.isNsdk = isNsdk;
    }

    /** Writes the script into the VM's tmp folder and returns its path. */
    public String convert() throws IOException {
        String rootName = isNsdk ? "LOOP_MOUNTPOINT" : "VMOS_ROOT_DIR";
        StringBuilder script = new StringBuilder();
        script.append("export LD_LIBRARY_PATH=").append(context.getApplicationInfo().nativeLibraryDir).append('\n');
        script.append("export ").append(rootName).append('=').append(EnvPaths.getVmRootDir(vmIndex).getAbsolutePath()).append('\n');
        script.append(command);
        if (envInfo != null) {
            script.append(' ').append(envInfo.getDisplayWidth())
                    .append(' ').append(envInfo.getDisplayHeight())
                    .append(' ').append(envInfo.getDisplayDpi());
        }
        script.append('\n');
        File dir = EnvFiles.getTmpDir(vmIndex);
        FileUtils.ensureDir(dir);
        File scriptFile = new File(dir, "krn_start.sh");
        FileUtils.writeString(scriptFile, script.toString());
        scriptFile.setExecutable(true);
        return scriptFile.getAbsolutePath();
    }
}
