package com.galtator.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * What a ROM declares about itself in its guestOSInfo file (JSON, read with gson). The same JSON
 * is stored in the vm table's rom_info column.
 */
public class RomInfo {
    public static final Gson GSON = new Gson();

    /**
     * How the ROM runs: KERNEL ROMs run under VMEngineImpl, all others under VmEnvironmentSetup.
     * The name is the tag in guestOSInfo and in the engine's "solution" start event.
     */
    public enum VMOSSolutionTag {
        @SerializedName("container")
        CONTAINER("container", "libinitlinker"),
        @SerializedName("kernel")
        KERNEL("kernel", "libkrnlinker");

        public final String tagName;
        public final String linkerBaseName;

        VMOSSolutionTag(String name, String linkerBaseName) {
            this.tagName = name;
            this.linkerBaseName = linkerBaseName;
        }

        public String getName() {
            return tagName;
        }

        /**
         * The native library name without its "32.so" / "64.so" ending.
         */
        public String getLinkerBaseName() {
            return linkerBaseName;
        }
    }

    private int romVersion;
    private int minEngineVersion;
    /**
     * Comma-separated ABIs, for example "arm,arm64".
     */
    private String supportAbis;
    private boolean nsdk;
    private AndroidVersion androidVersion;
    private VMOSSolutionTag solution = VMOSSolutionTag.CONTAINER;
    private boolean supportRoot;
    private boolean supportXposed;
    private boolean supportEdXposed;
    private boolean supportGooglePlay;
    private boolean supportPreloadedApp;
    private boolean supportBatteryPenetrate;

    /**
     * Null for null or empty text.
     */
    public static RomInfo getRomInfoFromGuestOsInfo(String guestOsInfo) {
        if (TextUtils.isEmpty(guestOsInfo)) {
            return null;
        }
        return GSON.fromJson(guestOsInfo, RomInfo.class);
    }

    public int getRomVersion() {
        return romVersion;
    }

    public int getMinEngineVersion() {
        return minEngineVersion;
    }

    public String getSupportAbis() {
        return supportAbis;
    }

    public void setSupportAbis(String supportAbis) {
        this.supportAbis = supportAbis;
    }

    public boolean isNsdk() {
        return nsdk;
    }

    public void setNsdk(boolean nsdk) {
        this.nsdk = nsdk;
    }

    public AndroidVersion getAndroidVersion() {
        return androidVersion;
    }

    public VMOSSolutionTag getVMOSSolutionTag() {
        return solution;
    }

    /**
     * True when an ABI entry is a 64-bit ARM one ("arm64", "arm64-v8a").
     */
    public boolean isSupport64bit() {
        for (String abi : abis()) {
            if (abi.startsWith("arm64")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when an ABI entry is a 32-bit ARM one ("arm", "armeabi", "armeabi-v7a").
     */
    public boolean isSupport32bit() {
        for (String abi : abis()) {
            if (abi.equals("arm") || abi.startsWith("armeabi")) {
                return true;
            }
        }
        return false;
    }

    public final String[] abis() {
        if (TextUtils.isEmpty(supportAbis)) {
            return new String[0];
        }
        String[] parts = supportAbis.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    public boolean isSupportRoot() {
        return supportRoot;
    }

    public boolean isSupportXposed() {
        return supportXposed;
    }

    public boolean isSupportEdXposed() {
        return supportEdXposed;
    }

    public boolean isSupportGooglePlay() {
        return supportGooglePlay;
    }

    public boolean isSupportPreloadedApp() {
        return supportPreloadedApp;
    }

    public boolean isSupportBatteryPenetrate() {
        return supportBatteryPenetrate;
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }
}
