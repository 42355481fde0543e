/*
 * Places APK files into a virtual machine's root directory tree so they sit where system,
 * privileged or user apps are stored. prepareApp picks a pair of source folders from the config
 * type and passes them to prepareAppForVersion. That method sends Android 4.4 images to
 * prepareKitkatApp, which uses a flat file under the folder, and every other version to
 * prepareAppWithDalvikCache, which uses a per-app directory plus extracted native libraries. Both
 * paths copy only when ignoreVersion is set or isNewerVersion finds a higher version code in the
 * incoming APK, and both delete the matching dalvik-cache classes.dex entry before copying and run
 * a recursive chmod afterwards. Failures are logged and swallowed, so callers receive no result.
 */
package com.galtator.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galtator.logger.Logger;
import com.galtator.model.AndroidVersion;
import com.galtator.model.PreinstallConfig;
import com.galtator.sdk.SdkContext;
import com.galtator.utils.ArchiveUtils;
import com.galtator.utils.FileUtils;

import java.io.File;

public class PreinstallHelper {

    /**
     * 解压apk，并将其原生库复制到应用目录
     *
     * @param apkFile   系统应用,apk文件路径
     * @param outputDir 应用的目标目录
     */
    public static void prepareSystemApp(File apkFile, File outputDir) {
        // The scratch directory is named after the last path component of outputDir and lives in
        // the host app's cache. It is deleted before unzipping so leftovers from an earlier run
        // are never copied, and deleted again in finally so it never outlives the call.
        File cacheDir = new File(SdkContext.getContext().getCacheDir(), outputDir.getName());
        try {
            FileUtils.delete(cacheDir);
            // The unzip result is only logged. If it is false, the library copies below still run
            // but find nothing, because each is guarded by an exists check.
            boolean unzip = ArchiveUtils.unzip(
                    SdkContext.getContext(),
                    apkFile.getAbsolutePath(),
                    cacheDir.getAbsolutePath()
            );
            Logger.debug("prepare system app - unzip archive %s > %s %s", apkFile.getAbsolutePath(),
                    cacheDir.getAbsolutePath(),
                    unzip);

            // APK ABI folder names map to the installed layout: lib/arm64-v8a becomes lib/arm64
            // and lib/armeabi-v7a becomes lib/arm. Libraries for any other ABI in the archive are
            // not copied.
            File srcLib64 = new File(cacheDir, "lib/arm64-v8a");
            File dstLib64 = new File(outputDir, "lib/arm64");
            if (srcLib64.exists()) {
                copyDirectory(srcLib64, dstLib64);
            }
            File srcLib32 = new File(cacheDir, "lib/armeabi-v7a");
            File dstLib32 = new File(outputDir, "lib/arm");
            if (srcLib32.exists()) {
                copyDirectory(srcLib32, dstLib32);
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            FileUtils.delete(cacheDir);
        }
    }

    /**
     * 预装虚拟机内 预装应用，需解压apk到指定目录
     *
     * @param outputDir 释放的虚拟机根目录
     */
    public static void prepareApp(String outputDir, AndroidVersion androidVersion, PreinstallConfig preinstallApp) {
        try {
            String apkPath = preinstallApp.getFilepath();
            // If the type matches none of the three branches, the method does nothing and logs
            // nothing.
            if (PreinstallConfig.TYPE.SYSTEM_APP == preinstallApp.getType()) {
                PreinstallHelper.prepareAppForVersion(
                        androidVersion,
                        outputDir,
                        apkPath,
                        systemApp,
                        systemAppKitkat,
                        preinstallApp.getDirectoryName(),
                        preinstallApp.getFilename(),
                        preinstallApp.isIgnoreVersion()
                );
            } else if (PreinstallConfig.TYPE.PRIVATE_APP == preinstallApp.getType()) {
                PreinstallHelper.prepareAppForVersion(
                        androidVersion,
                        outputDir,
                        apkPath,
                        privApp,
                        privAppKitkat,
                        preinstallApp.getDirectoryName(),
                        preinstallApp.getFilename(),
                        preinstallApp.isIgnoreVersion()
                );
            } else if (PreinstallConfig.TYPE.USER_APP == preinstallApp.getType()) {
                // A user app's install path is built from its package name, so the archive is
                // parsed first. A null result means the APK could not be read or parsed, and the
                // app is skipped with a warning.
                PackageInfo packageInfo = getPackageInfo(SdkContext.getContext()
                        .getPackageManager(), apkPath);
                if (packageInfo != null) {
                    String packageName = packageInfo.packageName;
                    // Example for package "com.example.foo". On Android 4.4, directory is null and
                    // the file is "com.example.foo-1.apk", copied straight into data/app. On other
                    // versions, the APK goes to data/app/com.example.foo-1/base.apk.
                    // TextUtils.isEmpty treats the null directory as empty.
                    String directory = (AndroidVersion.ANDROID_4_4 == androidVersion) ? null : packageName + "-1";
                    String filePath = TextUtils.isEmpty(directory) ? (packageName + "-1.apk") : "base.apk";
                    PreinstallHelper.prepareAppForVersion(
                            androidVersion,
                            outputDir,
                            apkPath,
                            dataApp,
                            dataAppKitkat,
                            directory,
                            filePath,
                            preinstallApp.isIgnoreVersion()
                    );
                } else {
                    Logger.warn("prepareApp is package null, exists = " + new File(apkPath).exists() + " -> " + apkPath);
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged, together with the config's string form. The
            // stack trace is dropped.
            Logger.error("prepare app config error, " + preinstallApp + ", " + e.getMessage());
        }
    }

    /**
     * Each folder has two spellings. The slash form is the path relative to the VM root. The @
     * form is the same path as it appears inside dalvik-cache file names, which the delete steps
     * below use to build cache entry names.
     */
    private static final String dataApp = "data/app";
    private static final String dataAppKitkat = "data@app";
    private static final String privApp = "system/priv-app";
    private static final String privAppKitkat = "system@priv-app";
    private static final String systemApp = "system/app";
    private static final String systemAppKitkat = "system@app";

    /**
     * 获取版本号
     */
    public static long getVersionCode(PackageInfo packageInfo) {
        if (packageInfo != null) {
            // On API 28 and higher, getLongVersionCode also includes versionCodeMajor. Older
            // releases only have the int versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            } else {
                return packageInfo.versionCode;
            }
        } else {
            Logger.warn("prepare app - get package info is null");
            // Returning 0 for a missing PackageInfo means an absent or unparseable installed copy
            // counts as version 0. Any readable incoming APK with a positive version code then
            // counts as newer.
            return 0;
        }
    }

    /**
     * 获取文件对应的 PackageInfo
     */
    public static PackageInfo getPackageInfo(PackageManager packageManager, String apkFile) {
        try {
            // getPackageArchiveInfo returns null when the archive cannot be parsed. The
            // dereference below then throws, the exception is caught, and the method returns null
            // instead of failing.
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkFile, 0);
            // 将应用信息的源路径指向该apk文件
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Code that loads labels, icons or other resources through this ApplicationInfo
            // resolves them via these two paths, so both point at the archive.
            appInfo.sourceDir = apkFile;
            appInfo.publicSourceDir = apkFile;
            return packageInfo;
        } catch (Exception e) {
            Logger.warn("prepare app - get package info -> " + apkFile + ", " + e.getMessage());
        }
        return null;
    }

    /**
     * 释放预装应用到虚拟机存储空间
     */
    public static void prepareAppWithDalvikCache(
            String vmRootDir,
            String inputFile,
            String sourceRootDir,
            String sourceKitkatDir,
            String directoryName,
            String filename,
            boolean ignoreVersion
    ) {
        File srcApk = new File(inputFile);
        try {
            long startTs = SystemClock.uptimeMillis();
            // Preconditions: the source APK must exist, and both the directory name and the file
            // name must be non-empty. Otherwise the method returns without touching the VM tree.
            if (!srcApk.exists() || TextUtils.isEmpty(directoryName) || TextUtils.isEmpty(filename)) {
                Logger.error("prepare app error: 文件不存在或文件夹名/文件名为空 -> " + srcApk.getAbsolutePath() + ", " + directoryName + ", " + filename);
                return;
            }

            File sourceRoot = new File(vmRootDir, sourceRootDir);
            File targetDir = new File(sourceRoot, directoryName);
            // This is the installed APK location, for example vmRoot/system/app/Foo/Foo.apk. It
            // also serves as the local side of the version comparison.
            File srcDexPath = new File(targetDir, filename);

            if (ignoreVersion || isNewerVersion(srcDexPath, srcApk)) {
                //预装apk更高版本时，才更新
                //清理旧 dalvik-cache
                File dalvikCacheLib64 = new File(vmRootDir, "data/dalvik-cache/arm64");
                File dalvikCacheLib32 = new File(vmRootDir, "data/dalvik-cache/arm");
                String cacheClassesDex = sourceKitkatDir + "@" + directoryName + "@" + filename + "@classes.dex";
                FileUtils.delete(new File(dalvikCacheLib64, cacheClassesDex));
                FileUtils.delete(new File(dalvikCacheLib32, cacheClassesDex));

                // The whole app directory, including old native libraries, is removed before the
                // new APK is copied. Reversing these two steps would delete the freshly copied
                // file.
                FileUtils.delete(targetDir);
                FileUtils.copyFile(srcApk, srcDexPath);
                // Extracts the APK's native libraries into targetDir/lib/arm64 and
                // targetDir/lib/arm next to the copied APK.
                prepareSystemApp(srcApk, targetDir);

                // waitFor blocks until chmod exits. Its exit code is not checked, so a failed
                // chmod still reaches the success log.
                Process process = Runtime.getRuntime().exec("chmod -R 777 " + targetDir.getAbsolutePath());
                process.waitFor();

                Logger.debug("prepare app finished cost " +
                        (SystemClock.uptimeMillis() - startTs) +
                        "ms - copy " + srcApk.getAbsolutePath() + " to " + srcDexPath.getAbsolutePath());
            } else {
                Logger.debug("prepare app 无需更新预装应用");
            }
        } catch (Exception e) {
            Logger.error("prepare app error: " + srcApk.getAbsolutePath(), e);
        }
    }

    /**
     * 释放预装应用到虚拟机存储空间
     */
    public static void prepareAppForVersion(AndroidVersion androidVersion, String vmRootDir, String inputFile,
                                            String source, String sourceKitkat, String directoryName,
                                            String filename, boolean ignoreVersion) {
        // Only ANDROID_4_4 takes the flat layout, and directoryName is not passed on that path.
        // Every other version uses the per-directory layout.
        if (AndroidVersion.ANDROID_4_4 == androidVersion) {
            prepareKitkatApp(vmRootDir, inputFile, source, sourceKitkat, filename, ignoreVersion);
        } else {
            prepareAppWithDalvikCache(vmRootDir, inputFile,
                    source, sourceKitkat, directoryName, filename, ignoreVersion);
        }
    }

    /**
     * 比较并判断是否为更新版本
     *
     * @param localDex     存储文件夹内部的apk
     * @param newerVersion 预置的更新版本apk
     */
    public static boolean isNewerVersion(File localDex, File newerVersion) {
        // An unreadable or missing incoming APK yields false, so nothing is copied unless the
        // caller passed ignoreVersion.
        if (!newerVersion.exists() || !newerVersion.canRead()) {
            Logger.error("prepare app - file not exists or cannot read, " + newerVersion.getAbsolutePath());
            return false;
        }

        PackageManager packageManager = SdkContext.getContext().getPackageManager();
        // The installed copy may not exist yet. getPackageInfo then returns null and
        // getVersionCode turns that into 0.
        PackageInfo packageInfo = getPackageInfo(packageManager, localDex.getAbsolutePath());
        PackageInfo packageInfo2 = getPackageInfo(packageManager, newerVersion.getAbsolutePath());
        long localVersion = getVersionCode(packageInfo);
        long newVersion = getVersionCode(packageInfo2);
        Logger.debug("prepare app - local version = %d , new version = %d - %s",
                localVersion,
                newVersion,
                newerVersion.getAbsolutePath());
        // The comparison is strict. Installed 5 and incoming 5 gives false, so no copy happens. No
        // installed copy (0) and incoming 3 gives true.
        return newVersion > localVersion;
    }

    /**
     * 复制文件夹
     *
     * @param source 源文件
     * @param target 目标文件
     */
    public static void copyDirectory(File source, File target) {
        // Copies the direct children that listFiles returns. How nested folders are handled
        // depends on FileUtils.copyTo.
        if (!source.exists()) {
            return;
        }
        // If target is null, no directory is created, and new File(null, name) resolves to the
        // bare name relative to the working directory.
        if (target != null) {
            if (!target.exists()) {
                target.mkdirs();
            }
        }
        String filePath;
        String target_file;
        File[] files = source.listFiles();
        if (files != null) {
            for (File file : files) {
                filePath = file.getPath();
                // Keeps the text after the last '/'. For example, ".../lib/arm64-v8a/libfoo.so"
                // becomes "libfoo.so", the same name in the target folder.
                target_file = filePath.substring(filePath.lastIndexOf('/') + 1);
                FileUtils.copyTo(file, new File(target, target_file));
            }
        }
    }

    /**
     * 释放预装应用到虚拟机存储空间(android44专用)
     */
    public static void prepareKitkatApp(String vmRootDir, String inputFile,
                                        String source, String sourceKitkat,
                                        String filename, boolean ignoreVersion) {
        File srcApk = new File(inputFile);
        try {
            long startTs = SystemClock.uptimeMillis();
            // No directory name is required here, because the 4.4 layout stores the APK directly
            // under the source folder.
            if (!srcApk.exists() || TextUtils.isEmpty(filename)) {
                Logger.error("prepare app kitkat error: 文件不存在或文件名为空 -> " + srcApk.getAbsolutePath() + ", " + filename);
                return;
            }

            File sourceRoot = new File(vmRootDir, source);
            File targetApkFile = new File(sourceRoot, filename);
            if (ignoreVersion || isNewerVersion(targetApkFile, srcApk)) {
                //预装apk更高版本时，才更新
                //android 4.4  清理旧 dalvik cache
                File clazz = new File(vmRootDir, "data/dalvik-cache");
                File classOldDex = new File(clazz, sourceKitkat + "@" + filename + "@classes.dex");
                FileUtils.delete(classOldDex);

                // Unlike the non-4.4 path, no native libraries are extracted here. Only the APK
                // file itself is replaced.
                FileUtils.delete(targetApkFile);
                FileUtils.copyFile(srcApk, targetApkFile);
                // The recursive chmod here targets the single APK file rather than a directory.
                Process process = Runtime.getRuntime().exec("chmod -R 777 " + targetApkFile.getAbsolutePath());
                process.waitFor();

                Logger.debug("prepare app kitkat finished cost " +
                        (SystemClock.uptimeMillis() - startTs) +
                        "ms - copy " + srcApk.getAbsolutePath() + " to " + targetApkFile.getAbsolutePath());
            } else {
                Logger.debug("prepare app kitkat 无需更新预装应用");
            }

        } catch (Exception e) {
            Logger.error("prepare app error: " + srcApk.getAbsolutePath(), e);
        }
    }
}
