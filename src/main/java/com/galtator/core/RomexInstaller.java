/*
 * Installs the bundled romex_cn.apk asset into a VM's system tree and places its native libraries.
 * installRomexCn picks the target folder and cache paths by Android version, asks needsRomexUpdate
 * whether the copy is missing or older, and only then deletes cache files, writes the asset and
 * calls copyNativeLibs. Versions are compared through getApkVersionCode, and libraries are copied
 * through copyDirContents.
 */
package com.galtator.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.model.AndroidVersion;
import com.galtator.utils.ArchiveUtils;
import com.galtator.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class RomexInstaller {

    /**
     * Returns 0 when the archive can't be parsed, so a missing or broken file compares as older
     * than any asset with a positive version.
     */
    public static long getApkVersionCode(PackageManager pm, String pathToApk) {
        long versionCode = 0;
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(pathToApk, 0);
        if (archiveInfo == null) {
            return versionCode;
        }
        ApplicationInfo appInfo = archiveInfo.applicationInfo;
        // These assignments point the parsed ApplicationInfo at the archive; the version code read
        // below doesn't use them.
        appInfo.sourceDir = pathToApk;
        appInfo.publicSourceDir = pathToApk;
        // From Android P the long version code is read; earlier releases only offer the int field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            versionCode = archiveInfo.getLongVersionCode();
        } else {
            versionCode = archiveInfo.versionCode;
        }
        return versionCode;
    }

    /**
     * Copies the bundled romex_cn.apk into the VM's system directory when it is missing or older,
     * removes its stale dex cache and copies its native libraries.
     *
     * @param ctx          context
     * @param vmId         the VM's id
     * @param ver          Android version of the VM
     * @param supportArm64 whether arm64 libraries are used
     * @param supportArm   whether arm libraries are used
     */
    public static void installRomexCn(Context ctx, int vmId, AndroidVersion ver, boolean supportArm64, boolean supportArm) {
        try {
            String apklpm = "";
            String libPath64 = "";
            String libPath = "";
            // 7.1 and 9.0 use /system/priv-app/romex/ with arm and arm64 dalvik-cache files; 5.1
            // uses /system/app/romex/ with both cache files; 4.4 uses /system/priv-app/ with one
            // cache file held in libPath64; any other version uses /system/priv-app/romex/ and
            // deletes nothing.
            if (!(AndroidVersion.ANDROID_7_1.equals(ver)) && !(AndroidVersion.ANDROID_9_0.equals(ver))) {
                if (AndroidVersion.ANDROID_5_1.equals(ver)) {
                    // android 5.1
                    libPath = "/data/dalvik-cache/arm/system@app@romex@romex.apk@classes.dex";
                    libPath64 = "/data/dalvik-cache/arm64/system@app@romex@romex.apk@classes.dex";
                    apklpm = "/system/app/romex/";
                } else if (AndroidVersion.ANDROID_4_4.equals(ver)) {
                    // android 4.4
                    libPath = "";
                    libPath64 = "/data/dalvik-cache/system@priv-app@romex_cn.apk@classes.dex";
                    apklpm = "/system/priv-app/";
                } else {
                    libPath = "";
                    libPath64 = "";
                    apklpm = "/system/priv-app/romex/";
                }
            } else {
                libPath = "/data/dalvik-cache/arm/system@priv-app@romex@romex.apk@classes.dex";
                libPath64 = "/data/dalvik-cache/arm64/system@priv-app@romex@romex.apk@classes.dex";
                apklpm = "/system/priv-app/romex/";
            }
            File realDirFile = EnvPaths.getVmRootDir(vmId);
            File romexApkPath = new File(realDirFile, apklpm);
            // Only 4.4 keeps the asset name romex_cn.apk; every other version stores the copy as
            // romex.apk.
            File romexApk = new File(romexApkPath, AndroidVersion.ANDROID_4_4.equals(ver) ? "romex_cn.apk" : "romex.apk");
            // When the installed copy exists and isn't older, nothing is touched.
            if (!needsRomexUpdate(ctx, romexApk)) {
                return;
            }
            // Cache entries named after the existing copy are removed before it is overwritten; an
            // empty path means that version has nothing to remove.
            if (!TextUtils.isEmpty(libPath64)) {
                FileUtils.deleteFile(new File(realDirFile, libPath64));
            }
            if (!TextUtils.isEmpty(libPath)) {
                FileUtils.deleteFile(new File(realDirFile, libPath));
            }
            // mkdir creates only the last folder, so its parent inside the VM root must already
            // exist.
            if (!romexApkPath.exists()) {
                romexApkPath.mkdir();
            }
            InputStream is = ctx.getAssets().open("romex_cn.apk");
            FileUtils.writeStreamToFile(is, romexApk);
            Logger.log("copy romex_cn.apk from asset");
            File extractDir = new File(ctx.getApplicationInfo().dataDir, ("romex"));
            copyNativeLibs(ctx, realDirFile, romexApk, extractDir, ver, supportArm64, supportArm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the direct entries of fromDir under the same names; a missing fromDir lists as
     * null and nothing is copied. toDir is created one level only.
     */
    public static void copyDirContents(File fromDir, File toDir) {
        if (toDir != null && !toDir.exists()) {
            toDir.mkdir();
        }
        File[] files = fromDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String filePath = file.getPath();
                String name = filePath.substring(filePath.lastIndexOf('/') + 1);
                File targetFile = new File(toDir, name);
                FileUtils.copyTo(file, targetFile);
            }
        }
    }

    /**
     * True when romexApk is missing or the asset's version is strictly greater; false when equal,
     * lower, or on IOException. E.g. installed 3 and asset 5 give true; both 5 give false.
     */
    public static boolean needsRomexUpdate(Context ctx, File romexApk) {
        try {
            if (!romexApk.exists()) {
                return true;
            }
            PackageManager pm = ctx.getPackageManager();
            long installedApkVersionCode = getApkVersionCode(pm, romexApk.getAbsolutePath());
            // getPackageArchiveInfo needs a file path, so the asset is written to the cache dir
            // first and deleted once its version is read.
            File assetsApk = new File(ctx.getCacheDir(), "romex_cn.apk");
            InputStream is = ctx.getAssets().open(assetsApk.getName());
            FileUtils.writeStreamToFile(is, assetsApk);
            long assetsApkVersionCode = getApkVersionCode(pm, assetsApk.getAbsolutePath());
            assetsApk.delete();
            if (assetsApkVersionCode > installedApkVersionCode) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 7.1 and 9.0 copy each enabled ABI into system/priv-app/romex/lib, and both when neither flag
     * is set; 5.1 copies arm64 to system/lib64 if support64, else armeabi-v7a to system/lib; 4.4
     * always copies armeabi-v7a to system/lib; other versions copy nothing. E.g. 5.1 with both
     * flags copies only arm64.
     */
    public static void copyNativeLibs(Context ctx, File realDirFile, File romexApk, File extractDir, AndroidVersion
            ver, boolean support64, boolean support32) {
        if (extractDir != null && extractDir.exists()) {
            final File[] files = extractDir.listFiles();
            // File.delete fails on non-empty folders, so subfolders from an earlier extraction can
            // survive this step.
            for (File file : files) {
                file.delete();
            }
        }
        if (romexApk.exists()) {
            ArchiveUtils.extract(ctx, romexApk.getAbsolutePath(), extractDir.getAbsolutePath());
        }
        if (AndroidVersion.ANDROID_7_1.equals(ver) || AndroidVersion.ANDROID_9_0.equals(ver)) {
            if (support64) {
                final File extractLibDir = new File(extractDir, "lib/arm64-v8a");
                final File dataLib = new File(realDirFile, "system/priv-app/romex/lib/arm64/");
                copyDirContents(extractLibDir, dataLib);
            }
            if (support32) {
                final File extractLibDir = new File(extractDir, "lib/armeabi-v7a");
                final File dataLib = new File(realDirFile, "system/priv-app/romex/lib/arm/");
                copyDirContents(extractLibDir, dataLib);
            }
            if (!support64 && !support32) {
                final File extractLibDir32 = new File(extractDir, "lib/armeabi-v7a");
                final File dataLib32 = new File(realDirFile, "system/priv-app/romex/lib/arm/");
                copyDirContents(extractLibDir32, dataLib32);

                final File extractLibDir64 = new File(extractDir, "lib/arm64-v8a");
                final File dataLib64 = new File(realDirFile, "system/priv-app/romex/lib/arm64/");
                copyDirContents(extractLibDir64, dataLib64);
            }
        } else if (AndroidVersion.ANDROID_5_1.equals(ver)) {
            if (support64) {
                final File extractLibDir = new File(extractDir, "lib/arm64-v8a");
                final File dataLib = new File(realDirFile, "system/lib64/");
                copyDirContents(extractLibDir, dataLib);

            } else if (support32) {
                final File extractLibDir = new File(extractDir, "lib/armeabi-v7a");
                final File dataLib = new File(realDirFile, "system/lib/");
                copyDirContents(extractLibDir, dataLib);
            }
        } else if (AndroidVersion.ANDROID_4_4.equals(ver)) {
            final File extractLibDir = new File(extractDir, "lib/armeabi-v7a");
            final File dataLib = new File(realDirFile, "system/lib/");
            copyDirContents(extractLibDir, dataLib);
        }
    }
}
