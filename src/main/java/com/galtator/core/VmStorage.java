package com.galtator.core;

import com.galtator.utils.FileUtils;

import java.io.File;

/**
 * Works on a VM's folder on host storage directly, without the engine.
 */
public class VmStorage {

    /** Copies the host file src to dest inside vmDir; false when src is missing or the copy fails. */
    public static boolean updateTargetPackages(String vmDir, String src, String dest) {
        File source = new File(src);
        if (!source.isFile()) {
            return false;
        }
        return FileUtils.copyTo(source, new File(vmDir, dest));
    }
}
