package com.galtator.model;

/**
 * One APK to place into the guest before boot. System and private apps go under a named
 * directory with a given file name; user apps are named after their package by PreinstallHelper.
 */
public class PreinstallConfig {

    public enum TYPE {
        SYSTEM_APP,
        PRIVATE_APP,
        USER_APP
    }

    public TYPE type;
    public String filepath;
    public String directoryName;
    public String filename;
    public boolean ignoreVersion;

    public PreinstallConfig(TYPE type, String filepath, String directoryName, String filename) {
        this.type = type;
        this.filepath = filepath;
        this.directoryName = directoryName;
        this.filename = filename;
    }

    public static PreinstallConfig createSystemApp(String filepath, String directoryName, String filename) {
        return new PreinstallConfig(TYPE.SYSTEM_APP, filepath, directoryName, filename);
    }

    public static PreinstallConfig createUserApp(String filepath) {
        return new PreinstallConfig(TYPE.USER_APP, filepath, null, null);
    }

    public TYPE getType() {
        return type;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isIgnoreVersion() {
        return ignoreVersion;
    }
}
