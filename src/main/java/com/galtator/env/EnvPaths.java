package com.galtator.env;

import com.galtator.sdk.AppContext2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Folders of the VMs under the app's data dir: {@code <dataDir>/osimg} holds the shared socket
 * folder ({@code osimg/socket}), each VM's root ({@code osimg/r/ot<id>}) and each VM's data
 * folder ({@code osimg/d/ot<id>}), plus cache, backup and engine folders keyed by the same tag.
 */
public final class EnvPaths {
    private EnvPaths() {
    }

    public static String getEnvDirPath() {
        return AppContext2.getContext().getApplicationInfo().dataDir;
    }

    public static File getBaseDir() {
        return new File(getEnvDirPath(), "osimg");
    }

    public static File getSocketDir() {
        return new File(getBaseDir(), "socket");
    }

    public static String getVmTag(int vmId) {
        return "ot" + vmId;
    }

    public static String getInstanceTag(int vmId) {
        return getVmTag(vmId);
    }

    public static String getVmName(int vmId) {
        return getVmTag(vmId);
    }

    public static String getPrefsName(int vmId) {
        return "vmos_" + getVmTag(vmId);
    }

    public static File getRootDir(int vmId) {
        return new File(getBaseDir(), "r/" + getVmTag(vmId));
    }

    public static File rootDir(int vmId) {
        return getRootDir(vmId);
    }

    public static File getVmDir(int vmId) {
        return getRootDir(vmId);
    }

    public static File getVmRootDir(int vmId) {
        return getRootDir(vmId);
    }

    public static File getRootfsDir(int vmId) {
        return getRootDir(vmId);
    }

    public static String getRomDir(int vmId) {
        return getRootDir(vmId).getAbsolutePath();
    }

    public static String getRealPathInVm(int vmId, String pathInVm) {
        return new File(getRootDir(vmId), pathInVm).getAbsolutePath();
    }

    public static File getDataDir() {
        return new File(getBaseDir(), "d");
    }

    public static File getDataDir(int vmId) {
        return new File(getDataDir(), getVmTag(vmId));
    }

    public static File dataDir(int vmId) {
        return getDataDir(vmId);
    }

    public static File getEnvDir(int vmId) {
        return getDataDir(vmId);
    }

    public static String getUserEnvPath(int vmId) {
        return getDataDir(vmId).getAbsolutePath();
    }

    public static File getLogDir(int vmId) {
        return new File(getDataDir(vmId), "log");
    }

    public static File getStatsDir(int vmId) {
        return new File(getDataDir(vmId), "stats");
    }

    public static File getCacheDir() {
        return new File(getBaseDir(), "cache");
    }

    public static File getCacheDir(int vmId) {
        return new File(getCacheDir(), getVmTag(vmId));
    }

    public static File getSystemDir(int vmId) {
        return new File(getBaseDir(), "s/" + getVmTag(vmId));
    }

    public static File getSourceSystemDir(int vmId) {
        return getSystemDir(vmId);
    }

    public static File getLinkedSystemDir(int vmId) {
        return new File(getRootDir(vmId), "system");
    }

    public static File getConfigDir(int vmId) {
        return new File(getBaseDir(), "c/" + getVmTag(vmId));
    }

    public static File getSnapshotDir(int vmId) {
        return new File(getBaseDir(), "snapshot/" + getVmTag(vmId));
    }

    public static File getBackupDir(int vmId) {
        return new File(getBaseDir(), "backup/" + getVmTag(vmId));
    }

    public static File getBackupManifestFile(int vmId) {
        return new File(getBackupDir(vmId), "manifest.json");
    }

    public static File getUpdateManifestFile(int vmId) {
        return new File(getRootDir(vmId), "update_manifest.json");
    }

    public static File getPropFile(int vmId) {
        return new File(getRootDir(vmId), "system/build.prop");
    }

    /**
     * Text of the guestOSInfo file the ROM archive puts at the top of the VM's root; null when unreadable.
     */
    public static String getGuestOsInfo(int vmId) {
        try {
            return new String(Files.readAllBytes(new File(getRootfsDir(vmId), "guestOSInfo").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static File getLinkerDir() {
        return new File(getBaseDir(), "linker");
    }

    public static File getKrnSysDir(int vmId) {
        return new File(getBaseDir(), "k/" + getVmTag(vmId));
    }

    public static String getKrnLibPath() {
        return AppContext2.getContext().getApplicationInfo().nativeLibraryDir;
    }
}
