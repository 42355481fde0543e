package com.galtator.model;

import java.util.List;

/**
 * What PluginInstaller reads from an installed plugin APK. Stored with gson as the plugin's
 * conf.json, so the field names are the file's keys.
 */
public class FrameworkPluginInfo {
    public String pluginId;
    public String rootDir;
    public long fileSize;
    public String packageName;
    public String appName;
    public long versionCode;
    public String versionName;
    public String mainClassName;
    public String description;
    public List<String> targetPackages;
    public String icon;

    public FrameworkPluginInfo(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setMainClassName(String mainClassName) {
        this.mainClassName = mainClassName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTargetPackages(List<String> targetPackages) {
        this.targetPackages = targetPackages;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
