package com.galtator.model;

/**
 * The older form of a preinstall entry, turned into a PreinstallConfig by VmEngineController
 * when no PreinstallConfig list is given.
 */
public class VMOSPreinstallApkInfo {
    public String apkPath;
    public String appDirName;
    public String apkName;
    public boolean systemApp;

    public String getApkPath() {
        return apkPath;
    }

    public String getAppDirName() {
        return appDirName;
    }

    public String getApkName() {
        return apkName;
    }

    public boolean isSystemApp() {
        return systemApp;
    }
}
