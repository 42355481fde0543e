package com.galtator.core;

import android.content.Context;

import com.galtator.core.utils.NativeUtil;
import com.galtator.model.AndroidVersion;

import java.io.File;

/**
 * Points the guest's zygote sockets at the host-started zygote's sockets in the VM's data folder
 * (the files setupVm clears before the start): zygote and zygote_mgr always, zygote64 and
 * zygote32 on a 64-bit ROM.
 */
public class ZygoteSupport {

    public static void setup(Context context, String dataDir, String rootDir, boolean is64bit, AndroidVersion androidVersion) {
        link(dataDir, rootDir, "zygote");
        link(dataDir, rootDir, "zygote_mgr");
        if (is64bit) {
            link(dataDir, rootDir, "zygote64");
            link(dataDir, rootDir, "zygote32");
        }
    }

    public static void link(String dataDir, String rootDir, String name) {
        String target = new File(rootDir, "dev/socket/" + name).getAbsolutePath();
        NativeUtil.unlink(target);
        NativeUtil.symlink(new File(dataDir, name).getAbsolutePath(), target);
    }
}
