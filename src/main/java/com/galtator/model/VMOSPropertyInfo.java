package com.galtator.model;

import com.galtator.sdk.SessionInfo;

import java.util.List;

/**
 * Host-side switches for one VM run: what the guest may reach on the host ("penetrate"), what is
 * preinstalled, plugins, launcher and logging. Stored with gson in the vm table's property_info
 * column. vmosProxyFactory is a class and is not stored; VmConfig carries its name across a
 * Binder.
 */
public class VMOSPropertyInfo {
    public boolean enableCameraPenetrate;
    public boolean enableClipboardPenetrate;
    public boolean enableGyroScopeSensorPenetrate;
    public boolean enableWifiPenetrate;
    public boolean enableBatteryStatusPenetrate;
    public boolean enableNotificationPenetrate;
    public boolean enableGSMPenetrate;
    public boolean enableAdb;
    public boolean enableRoot;
    public boolean enableCatchAppCrash;
    public boolean enableLogcat;
    public boolean debugRomex;
    public boolean disableAbnormalStartupOptimization;
    public boolean frameworkPluginEnabled;
    /**
     * The guest's battery level when the host battery is not passed through.
     */
    private int customBatteryLevel = 100;
    private String logcatTagPrefix;
    /**
     * A path inside the guest.
     */
    private String defaultWallpaperInVm;
    private LauncherConfig launcherConfig;
    private List<PreinstallConfig> preinstallConfig;
    private List<VMOSPreinstallApkInfo> preinstallApkInfo;
    private List<PluginInfo> frameworkPluginInfos;
    private List<String> frameworkPluginPaths;
    private List<String> packageNameBlacklist;
    private List<String> packageNameWhitelist;
    private String audioForwardSocketName;
    private String audioRecordForwardSocketName;
    private String cameraForwardSocketName;
    private transient Class<? extends SessionInfo> vmosProxyFactory;

    public boolean isEnableCameraPenetrate() {
        return enableCameraPenetrate;
    }

    public boolean isEnableClipboardPenetrate() {
        return enableClipboardPenetrate;
    }

    public boolean isEnableGyroScopeSensorPenetrate() {
        return enableGyroScopeSensorPenetrate;
    }

    public boolean isEnableWifiPenetrate() {
        return enableWifiPenetrate;
    }

    public boolean isEnableBatteryStatusPenetrate() {
        return enableBatteryStatusPenetrate;
    }

    public boolean isEnableNotificationPenetrate() {
        return enableNotificationPenetrate;
    }

    public boolean isEnableGSMPenetrate() {
        return enableGSMPenetrate;
    }

    public boolean isEnableAdb() {
        return enableAdb;
    }

    public boolean isEnableRoot() {
        return enableRoot;
    }

    public boolean isEnableCatchAppCrash() {
        return enableCatchAppCrash;
    }

    public boolean isDisableAbnormalStartupOptimization() {
        return disableAbnormalStartupOptimization;
    }

    public boolean isFrameworkPluginEnabled() {
        return frameworkPluginEnabled;
    }

    public int getCustomBatteryLevel() {
        return customBatteryLevel;
    }

    public void setCustomBatteryLevel(int customBatteryLevel) {
        this.customBatteryLevel = customBatteryLevel;
    }

    public String getLogcatTagPrefix() {
        return logcatTagPrefix;
    }

    public void setLogcatTagPrefix(String logcatTagPrefix) {
        this.logcatTagPrefix = logcatTagPrefix;
    }

    public String getDefaultWallpaperInVm() {
        return defaultWallpaperInVm;
    }

    public void setDefaultWallpaperInVm(String defaultWallpaperInVm) {
        this.defaultWallpaperInVm = defaultWallpaperInVm;
    }

    public LauncherConfig getLauncherConfig() {
        return launcherConfig;
    }

    public void setLauncherConfig(LauncherConfig launcherConfig) {
        this.launcherConfig = launcherConfig;
    }

    public List<PreinstallConfig> getPreinstallConfig() {
        return preinstallConfig;
    }

    public void setPreinstallConfig(List<PreinstallConfig> preinstallConfig) {
        this.preinstallConfig = preinstallConfig;
    }

    public List<VMOSPreinstallApkInfo> getPreinstallApkInfo() {
        return preinstallApkInfo;
    }

    public List<PluginInfo> getFrameworkPluginInfos() {
        return frameworkPluginInfos;
    }

    public List<String> getFrameworkPluginPaths() {
        return frameworkPluginPaths;
    }

    public List<String> getPackageNameBlacklist() {
        return packageNameBlacklist;
    }

    public void setPackageNameBlacklist(List<String> packageNameBlacklist) {
        this.packageNameBlacklist = packageNameBlacklist;
    }

    public List<String> getPackageNameWhitelist() {
        return packageNameWhitelist;
    }

    public String getAudioForwardSocketName() {
        return audioForwardSocketName;
    }

    public String getAudioRecordForwardSocketName() {
        return audioRecordForwardSocketName;
    }

    public String getCameraForwardSocketName() {
        return cameraForwardSocketName;
    }

    public Class<? extends SessionInfo> getVmosProxyFactory() {
        return vmosProxyFactory;
    }

    public void setVmosProxyFactory(Class<? extends SessionInfo> vmosProxyFactory) {
        this.vmosProxyFactory = vmosProxyFactory;
    }
}
