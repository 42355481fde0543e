/*
 * Deletes one package's APK entries, dalvik-cache entries for arm and arm64, and data directory
 * under the virtual root for an index. Entries are chosen by a "<pkg>-" name prefix, so packages
 * whose names merely begin with pkg are kept.
 */
package com.galtator.sdk;

import com.galtator.env.EnvPaths;
import com.galtator.logger.Logger;
import com.galtator.utils.FileUtils;

import java.io.File;

public class AppDataCleaner {
    public static void clearAppData(int index, String pkg) {
        File vmRoot = EnvPaths.getVmRootDir(index);
        File apkFiles = new File(vmRoot, "data/app");
        deleteFiles(apkFiles.listFiles((dir, name) -> matchesPackagePrefix(pkg, dir, name)));
        File cacheArm = new File(vmRoot, "data/dalvik-cache/arm");
        clearDalvikCache(pkg, cacheArm);
        File cacheArm64 = new File(vmRoot, "data/dalvik-cache/arm64");
        clearDalvikCache(pkg, cacheArm64);
        File dataDir = new File(vmRoot, "data/data/" + pkg);
        FileUtils.deleteFile(dataDir);
    }

    /**
     * For pkg "com.a", this accepts "com.a-1" and rejects "com.ab-1".
     */
    public static boolean matchesPackagePrefix(String pkg, File dir, String name) {
        return name.startsWith(pkg + '-');
    }

    public static void clearDalvikCache(String pkg, File cacheDir) {
        if (cacheDir.exists()) {
            deleteFiles(cacheDir.listFiles(file -> matchesDalvikCache(pkg, file)));
        }
    }

    public static boolean matchesDalvikCache(String pkg, File file) {
        String fileName = file.getName();
        return fileName.startsWith("data@app@" + pkg + '-');
    }

    public static void deleteFiles(File[] files) {
        // listFiles returns null for a missing or unreadable directory, so that case does nothing.
        if (files != null) {
            for (File file : files) {
                Logger.debug("delete " + file.getAbsolutePath());
                FileUtils.deleteFile(file);
            }
        }
    }

}
