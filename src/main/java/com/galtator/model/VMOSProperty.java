package com.galtator.model;

/**
 * Names of guest properties the host sets through VmClient.
 */
public class VMOSProperty {
    /**
     * The runtime adb TCP port. The persistent twin persist.adb.tcp.port is written at boot from
     * VMOSPropertyInfo.enableAdb.
     */
    public static final String KEY_PROP_ADB_PORT = "service.adb.tcp.port";
}
