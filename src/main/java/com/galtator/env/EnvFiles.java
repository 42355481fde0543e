package com.galtator.env;

import java.io.File;

/**
 * Files and work folders of a VM's kernel-mode engine and its updates, under the folders of EnvPaths.
 */
public final class EnvFiles {
    private EnvFiles() {
    }

    public static File getTmpDir(int vmId) {
        return new File(EnvPaths.getKrnSysDir(vmId), "tmp");
    }

    public static File getHostShareDir(int vmId) {
        return new File(EnvPaths.getKrnSysDir(vmId), "share");
    }

    public static File getGuestShareDir(int vmId) {
        return new File(EnvPaths.getRootDir(vmId), "data/share");
    }

    public static File getKrnConfigFile(int vmId) {
        return new File(EnvPaths.getKrnSysDir(vmId), "config.ini");
    }

    public static File getImageFile(int vmId) {
        return new File(EnvPaths.getKrnSysDir(vmId), "system.img");
    }

    public static File getSystemImage(int vmId) {
        return getImageFile(vmId);
    }

    public static File getBootFile(int vmId) {
        return new File(EnvPaths.getKrnSysDir(vmId), "boot.img");
    }

    public static File getExtractDir(int vmId) {
        return new File(EnvPaths.getBaseDir(), "update/" + EnvPaths.getVmTag(vmId));
    }

    public static File getUpdateImageFile(int vmId) {
        return new File(getExtractDir(vmId), "system.img");
    }

    public static File getUpdateBootFile(int vmId) {
        return new File(getExtractDir(vmId), "boot.img");
    }

    public static File getUpdateConfigFile(int vmId) {
        return new File(getExtractDir(vmId), "config.ini");
    }

    public static File getUpdatePropFile(int vmId) {
        return new File(getExtractDir(vmId), "build.prop");
    }

    public static File getPluginExtractDir(int vmId) {
        return new File(EnvPaths.getBaseDir(), "plugin/" + EnvPaths.getVmTag(vmId));
    }

    public static File getUnpackDir(int vmId) {
        return new File(getPluginExtractDir(vmId), "unpack");
    }
}
