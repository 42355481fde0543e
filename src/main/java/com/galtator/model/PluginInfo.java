package com.galtator.model;

/**
 * A framework plugin to install: where its APK is (a path or a file:///android_asset/ uri), the
 * comma-separated packages it targets (null keeps the APK's own plugin_target_package) and its
 * type.
 */
public class PluginInfo {
    public String uri;
    public String targetPackage;
    public int type;

    public PluginInfo(String uri, String targetPackage, int type) {
        this.uri = uri;
        this.targetPackage = targetPackage;
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    @Override
    public String toString() {
        return "PluginInfo{" +
                "uri='" + uri + '\'' +
                ", targetPackage='" + targetPackage + '\'' +
                ", type=" + type +
                '}';
    }
}
