package com.galtator.model;

/**
 * Guest Android versions a ROM can carry. sdkInt is the guest's API level; value is the short
 * version code the native tools take (the same digits as the "71" and "10" library variants).
 */
public enum AndroidVersion {
    ANDROID_4_4(19, 44),
    ANDROID_5_1(22, 51),
    ANDROID_7_1(25, 71),
    ANDROID_9_0(28, 90);

    public final int sdkInt;
    public final int value;

    AndroidVersion(int sdkInt, int value) {
        this.sdkInt = sdkInt;
        this.value = value;
    }

    public int getSdkInt() {
        return sdkInt;
    }

    public int getValue() {
        return value;
    }
}
