/*
 * Static facade over the GsmManagerUtil singleton: each method either forwards its two ints to a
 * matching Ref_ getter or reads one fixed index of signalValues through getSingle. It holds no
 * state, so every result reflects what initialization and the phone-state listeners have stored,
 * and stays "null" until then.
 */
package com.galtator.core.utils;

public class GsmUtil {

    public static String getSignalLevel(int i, int i2) {
        // Index 7 of signalValues, filled only after a signal-strength callback produced at least
        // 13 tokens.
        return GsmManagerUtil.getInstance().getSingle(7);
    }

    public static String getNetworkType(int i, int i2) {
        return GsmManagerUtil.getInstance().Ref_GetNetworkType(i, i2);
    }

    public static String getSimOperator(int i, int i2) {
        return GsmManagerUtil.getInstance().getSingle(6);
    }

    public static String getSoftwareVersion(int i, int i2) {
        return GsmManagerUtil.getInstance().getSingle(10);
    }

    public static String getCid(int i, int i2) {
        return GsmManagerUtil.getInstance().Ref_GetCid(i, i2);
    }

    public static String getCarrierName(int i, int i2) {
        return GsmManagerUtil.getInstance().getSingle(1);
    }

    public static String getPhoneNumber(int i, int i2) {
        return GsmManagerUtil.getInstance().Ref_GetPhoneNumber(i, i2);
    }

    public static String getDeviceId(int i, int i2) {
        return GsmManagerUtil.getInstance().getSingle(4);
    }

    public static String callNumber(String phoneNumber) {
        // Always yields "null"; the call is forwarded only when the singleton has a context.
        return GsmManagerUtil.getInstance().Ref_MyCallPhone(phoneNumber);
    }

    public static String getNetworkOperator(int i, int i2) {
        return GsmManagerUtil.getInstance().Ref_GetNetworkOperatorNumber(i, i2);
    }

    public static String getSerialNumber(int i, int i2) {
        return GsmManagerUtil.getInstance().getSingle(3);
    }

    public static String getSimCountry(int i, int i2) {
        return GsmManagerUtil.getInstance().getSingle(5);
    }

    public static String getIccid(int i, int i2) {
        return GsmManagerUtil.getInstance().Ref_GetIccid(i, i2);
    }

    public static String getModemVersion(int i, int i2) {
        return GsmManagerUtil.getInstance().getSingle(11);
    }

    public static String getRadioVersion(int i, int i2) {
        return GsmManagerUtil.getInstance().getSingle(2);
    }

    public static String getRawSignal(int i, int i2) {
        return GsmManagerUtil.getInstance().getSingle(12);
    }

    public static String getImei(int i, int i2) {
        return GsmManagerUtil.getInstance().Ref_Getimei(i, i2);
    }

    public static String getCellInfo(int i, int i2) {
        // Returns the marker string and refreshes cid and lac, so call it before getCid and getLac
        // to get current values.
        return GsmManagerUtil.getInstance().Ref_GetCellInfo(i, i2);
    }

    public static String getSimPin(int i, int i2) {
        return GsmManagerUtil.getInstance().getSingle(9);
    }

    public static String getLac(int i, int i2) {
        return GsmManagerUtil.getInstance().Ref_GetLac(i, i2);
    }

    public static String getCarrierCode(int i, int i2) {
        return GsmManagerUtil.getInstance().getSingle(8);
    }

    public static String getImsi(int i, int i2) {
        return GsmManagerUtil.getInstance().Ref_Getimsi(i, i2);
    }

}
