package com.galtator.model;

import android.os.Build;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * The device identity and display a VM shows to its guest. Stored with gson in the vm table's
 * env_info and default_env_info columns, so the field names are the stored keys.
 */
public class VMOSEnvInfo {
    public static final SecureRandom RANDOM = new SecureRandom();

    private AndroidVersion androidVersion;
    private String imei;
    private String mac;
    private String serialno;
    private int displayWidth;
    private int displayHeight;
    private int displayDpi;
    private int fps;
    private String brand;
    private String model;
    private String device;
    private String product;
    private String manufacturer;
    /**
     * A TelephonyManager network type as a decimal string, "13" for LTE.
     */
    private String networktype;
    private String networkoperator;
    private String networkoperatorname;
    private String iccid;
    private String imsi;
    private String phone_number;
    private String mcc;
    private String mnc;
    private Integer cellLac;
    private Integer cellCid;

    /**
     * A 1080x1920, 320 dpi, 60 fps device named after the host, on China Mobile LTE (460/00).
     * With randomIdentity the IMEI, MAC, serial, ICCID, IMSI and phone number are generated;
     * otherwise they stay null.
     */
    public static VMOSEnvInfo generateEnvInfoByDefaultStatic(AndroidVersion androidVersion, boolean randomIdentity) {
        VMOSEnvInfo info = new VMOSEnvInfo();
        info.androidVersion = androidVersion;
        info.displayWidth = 1080;
        info.displayHeight = 1920;
        info.displayDpi = 320;
        info.fps = 60;
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.device = Build.DEVICE;
        info.product = Build.PRODUCT;
        info.manufacturer = Build.MANUFACTURER;
        info.networktype = "13";
        info.mcc = "460";
        info.mnc = "00";
        info.networkoperator = info.mcc + info.mnc;
        info.networkoperatorname = "CHINA MOBILE";
        if (randomIdentity) {
            info.imei = luhnComplete("86" + randomDigits(12));
            info.mac = randomMac();
            info.serialno = randomHex(16);
            info.iccid = luhnComplete("898600" + randomDigits(13));
            info.imsi = info.networkoperator + randomDigits(10);
            info.phone_number = "13" + randomDigits(9);
        }
        return info;
    }

    public static String randomDigits(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    public static String randomHex(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return sb.toString();
    }

    /**
     * A locally administered unicast address, for example "02:1a:...".
     */
    public static String randomMac() {
        byte[] bytes = new byte[6];
        RANDOM.nextBytes(bytes);
        bytes[0] = (byte) ((bytes[0] & 0xFC) | 0x02);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.US, "%02x", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Appends the Luhn check digit, as IMEIs and ICCIDs carry.
     */
    public static String luhnComplete(String digits) {
        int sum = 0;
        boolean twice = true;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return digits + ((10 - sum % 10) % 10);
    }

    public AndroidVersion getAndroidVersion() {
        return androidVersion;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public String getSerialno() {
        return serialno;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public int getDisplayDpi() {
        return displayDpi;
    }

    public void setDisplayDpi(int displayDpi) {
        this.displayDpi = displayDpi;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getNetworktype() {
        return networktype;
    }

    public String getNetworkoperator() {
        return networkoperator;
    }

    public String getNetworkoperatorname() {
        return networkoperatorname;
    }

    public String getIccid() {
        return iccid;
    }

    public String getImsi() {
        return imsi;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public Integer getCellLac() {
        return cellLac;
    }

    public Integer getCellCid() {
        return cellCid;
    }
}
