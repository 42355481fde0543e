/*
 * Collects package names and builds a device identifier. listApkPackageNames has collectApkFiles
 * fill the shared static apkFiles list from a VM's data/app tree, parses each archive, then clears
 * the list. listUserPackageNames filters the host's installed packages, and getDeviceId hashes
 * settings and build values with sha1Bytes before hex encoding them through bytesToHex and
 * byteToHex.
 */
package com.galtator.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.galtator.env.EnvPaths;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ApkPackageUtils {

    /**
     * Shared scratch list: collectApkFiles only appends to it, so it keeps growing across direct
     * calls until listApkPackageNames clears it.
     */
    public static List<File> apkFiles = new ArrayList();

    public static List<String> listApkPackageNames(Context context, int vmId) {
        List<String> APKPackageNameList = new ArrayList<>();
        // The leading slash in the child path still resolves under the VM root, giving
        // <vmRoot>/data/app.
        File firstInstall = new File(EnvPaths.getVmRootDir(vmId), "/data/app");
        if (firstInstall.exists() && firstInstall.isDirectory()) {
            collectApkFiles(firstInstall);
            if (apkFiles != null) {
                for (File apkFile : apkFiles) {
                    // Each archive is parsed from disk without being installed; a file that can't
                    // be parsed yields null and is skipped.
                    PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                            .getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null) {
                        APKPackageNameList.add(packageInfo.packageName);
                    }
                }
            }
        }
        // The list is cleared even when the directory was absent, so the next call starts from an
        // empty list.
        apkFiles.clear();
        return APKPackageNameList;
    }

    public static void collectApkFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Recurses into every subdirectory, so APKs inside per-package folders are found;
                // only names ending in lowercase .apk match.
                if (file.isDirectory()) {
                    collectApkFiles(file);
                } else if (file.getName().endsWith(".apk")) {
                    apkFiles.add(file);
                }
            }
        }
    }

    public static List<String> listUserPackageNames(Context context) {
        List<String> userPackageNames = new ArrayList<>();
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(1);
        if (packageInfos != null) {
            for (PackageInfo packageInfo : packageInfos) {
                // Packages with the FLAG_SYSTEM bit set are dropped.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    userPackageNames.add(packageInfo.packageName);
                }
            }
        }
        return userPackageNames;
    }

    public static byte[] sha1Bytes(String password) throws NoSuchAlgorithmException {
        byte[] bytes;
        MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
        messageDigest.reset();
        messageDigest.update(password.getBytes(Charset.forName("UTF-8")));
        bytes = messageDigest.digest();
        return bytes;
    }

    public static String getDeviceId(Context context) {
        String deviceId = null;
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
        }
        try {
            // A SHA-1 digest is 20 bytes, so a successful result is always 40 hex characters; if
            // hashing throws, null is returned. A failed settings lookup leaves androidId null,
            // which string concatenation renders as the text null.
            deviceId = bytesToHex(sha1Bytes(androidId + Build.BRAND + Build.MODEL + Build.ID));
        } catch (Exception e) {
        }
        return deviceId;
    }

    public static String byteToHex(byte b) {
        int value = b & 255;
        String result = Integer.toHexString(value);
        // b & 255 maps negative bytes to 128..255, which, like 16..127, already has two hex
        // digits; only 0..15 need a leading zero. E.g. 10 gives "a" then "0a", and -1 gives "ff".
        if (b < 0 || b > 15) {
            return result;
        }
        return "0" + result;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(byteToHex(b));
        }
        return sb.toString();
    }

}
