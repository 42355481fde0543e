package com.galtator.sdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.galtator.sdk";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.2.0-beta01";
    public static final int VERSION_CODE = 22001;
}
