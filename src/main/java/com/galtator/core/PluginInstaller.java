/*
 * Installs framework plugins into a VM root directory. installFrameworkJar copies the loader jar
 * from assets into the root's system framework folder. installPlugin resolves a plugin APK from a
 * URI, and parsePluginInfo turns its manifest metadata into a FrameworkPluginInfo. The APK, its
 * lib entries and a conf.json are then written into a per-plugin folder under the plugins
 * directory, and updateTargetPackages later rewrites that conf.json. Each path built from a plugin
 * id is checked with isInsideDir first.
 */
package com.galtator.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;

import com.galtator.logger.Logger;
import com.galtator.model.FrameworkPluginInfo;
import com.galtator.model.PluginInfo;
import com.galtator.utils.BitmapUtils;
import com.galtator.utils.FileCopyUtil;
import com.galtator.utils.FileUtils;
import com.galtator.utils.JsonOps;
import com.galtator.utils.UriFileResolver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 插件安装器。
 */
public class PluginInstaller {
    /**
     * This is relative to the VM root: new File(rootDir, PLUGINS_DIR) joins the two paths, so a
     * root of /r gives /r/data/plugins.
     */
    public static final String PLUGINS_DIR = "/data/plugins/";
    public static final String FRAMEWORK_LOADER_NAME = "framework_loader";

    public static boolean installFrameworkJar(Context context, String rootDir) {
        try {
            // The asset named vmfwplugin is written out as vmfwplugin.jar. Any failure is printed
            // and returns false, and the controller uses that to skip installing plugins.
            InputStream input = context.getAssets().open("vmfwplugin");
            File file = new File(rootDir, "/system/framework/vmfwplugin.jar");
            FileUtils.copyStream(input, file);
            Runtime.getRuntime().exec("chmod 777 " + file.getAbsolutePath()).waitFor();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void deleteFrameworkJar(String rootDir) {
        FileUtils.deleteFile(new File(rootDir, "/system/framework/vmfwplugin.jar"));
    }

    /**
     * Returns false for an empty URI, for a parse failure, or when the info has no root dir. The
     * steps run in this order: conf.json, APK copy, libs, then chmod. An exception partway through
     * leaves the files already written in place.
     */
    public static boolean installPlugin(Context context, String rootDir, PluginInfo pluginInfo) {
        try {
            if (TextUtils.isEmpty(pluginInfo.getUri())) {
                return false;
            }
            File file = UriFileResolver.resolve(context, pluginInfo.getUri());
            // The plugin folder is named after the APK's plugin_id metadata, so id "demo" with
            // root /r lands in /r/data/plugins/demo.
            FrameworkPluginInfo info = parsePluginInfo(context, new File(rootDir, "/data/plugins/").getAbsolutePath(), file, pluginInfo);
            if (info != null && !TextUtils.isEmpty(info.getRootDir())) {
                File pluginDir = new File(info.getRootDir());
                if (!pluginDir.exists()) {
                    pluginDir.mkdirs();
                }
                FileUtils.writeString(new File(pluginDir, "conf.json"), JsonOps.toJson(info));
                copyDexsToPlugin(file, pluginDir);
                copyPluginLibs(file, pluginDir);
                Runtime.getRuntime().exec("chmod -R 777 " + pluginDir.getAbsolutePath()).waitFor();
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * pluginTargetPackages is a comma-separated list: "a.b,c.d" becomes ["a.b", "c.d"]. Returns
     * false when either argument is empty, when the id leaves the plugins dir, when conf.json is
     * missing or empty, or when parsing yields null.
     */
    public static boolean updateTargetPackages(String rootDir, String pluginId, String pluginTargetPackages) {
        if (!TextUtils.isEmpty(pluginTargetPackages) && !TextUtils.isEmpty(pluginId)) {
            try {
                // modify conf.json targetPackages
                File pluginDirFile = new File(rootDir, PLUGINS_DIR + pluginId);
                if (!isInsideDir(new File(rootDir, PLUGINS_DIR), pluginDirFile)) {
                    return false;
                }
                String pluginDir = pluginDirFile.getAbsolutePath();
                File configFile = new File(pluginDir, "conf.json");
                if (configFile.exists()) {
                    String jsonStr = FileUtils.readString(configFile);
                    if (TextUtils.isEmpty(jsonStr)) {
                        return false;
                    }
                    FrameworkPluginInfo frameworkPluginInfo = JsonOps.fromJson(jsonStr, FrameworkPluginInfo.class);
                    if (frameworkPluginInfo != null) {
                        frameworkPluginInfo.setTargetPackages(Arrays.asList(pluginTargetPackages.split(",")));
                        FileUtils.writeString(configFile, JsonOps.toJson(frameworkPluginInfo));
                        Logger.info("修改插件配置成功： pluginId：" + pluginId + " pluginTargetPackage: " + pluginTargetPackages);
                        return true;
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return false;
    }


    /**
     * Every failure returns null: a missing file, an unparsable archive, no metadata, an empty
     * plugin_id, an id outside pluginsDir, or any exception.
     */
    public static FrameworkPluginInfo parsePluginInfo(Context context, String pluginsDir, File file, PluginInfo pluginInfo) {
        try {
            if (!file.exists()) {
                return null;
            }
            String absolutePath = file.getAbsolutePath();
            PackageManager packageManager = context.getPackageManager();
            // 解析apk包
            PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(absolutePath, PackageManager.GET_META_DATA);
            if (packageArchiveInfo == null) {
                return null;
            }
            ApplicationInfo appInfo = packageArchiveInfo.applicationInfo;
            // 设置插件包路径
            appInfo.sourceDir = absolutePath;
            appInfo.publicSourceDir = absolutePath;

            // 获取AndroidManifest配置的插件元信息
            BaseBundle bundle = appInfo.metaData;
            if (bundle == null) {
                return null;
            }
            // 从元信息中获取插件id
            String pluginId = bundle.getString("plugin_id");

            if (TextUtils.isEmpty(pluginId)) {
                return null;
            }

            File pluginRootDir = new File(pluginsDir, pluginId);
            if (!isInsideDir(new File(pluginsDir), pluginRootDir)) {
                return null;
            }

            FrameworkPluginInfo info = new FrameworkPluginInfo(pluginId);
            info.setRootDir(pluginRootDir.getAbsolutePath());
            info.setFileSize(file.length());
            info.setPackageName(packageArchiveInfo.packageName);
            info.setAppName(appInfo.loadLabel(packageManager).toString());
            // getLongVersionCode exists from API 28 (P). Older devices use the int versionCode
            // field.
            info.setVersionCode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageArchiveInfo.getLongVersionCode() : packageArchiveInfo.versionCode);
            info.setVersionName(packageArchiveInfo.versionName);
            info.setMainClassName(bundle.getString("plugin_main_class"));
            info.setDescription(bundle.getString("plugin_description"));

            // A target package from the caller takes priority over the plugin_target_package
            // metadata. When both are empty, targetPackages stays unset.
            String pluginTargetPackage = pluginInfo.getTargetPackage();
            if (TextUtils.isEmpty(pluginTargetPackage)) {
                // apk 的元信息
                pluginTargetPackage = bundle.getString("plugin_target_package");
            }
            if (!TextUtils.isEmpty(pluginTargetPackage)) {
                info.setTargetPackages(Arrays.asList(pluginTargetPackage.split(",")));
            }

            File cacheDirs = new File(pluginsDir, ".icon_cache");
            if (!cacheDirs.exists()) {
                cacheDirs.mkdirs();
            }
            // Icons are cached per id under .icon_cache and rendered only when the file is absent.
            // A later install with the same id keeps the icon already cached.
            File iconFile = new File(cacheDirs, pluginId + ".png");
            if (!isInsideDir(cacheDirs, iconFile)) {
                return null;
            }
            if (!iconFile.exists()) {
                BitmapUtils.saveBitmap(BitmapUtils.drawableToBitmap(appInfo.loadIcon(packageManager)),
                        iconFile.getAbsolutePath());
            }
            info.setIcon(iconFile.getAbsolutePath());
            return info;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. With base /r/data/plugins
     * the prefix is "/r/data/plugins/": id "../x" resolves to /r/data/x and is rejected. The
     * trailing separator also rejects a sibling such as /r/data/plugins2, and the base directory
     * itself fails the test.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Returns null on any read or parse error.
     */
    public static FrameworkPluginInfo readPluginInfo(File file) {
        try {
            return JsonOps.fromJson(FileUtils.readText(file), FrameworkPluginInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 拷贝dex到插件目录
     * @param pluginFile 插件文件
     * @param targetFile 拷贝到目标文件
     * @throws IOException
     */
    public static void copyDexsToPlugin(File pluginFile, File targetFile) throws IOException {
        // The whole APK is copied as dexs/dexs.apk inside the plugin folder.
        FileUtils.copyFile(pluginFile, new File(targetFile, "dexs/dexs.apk"));
    }

    /**
     * 拷贝插件库。
     * @param pluginFile 插件的apk文件
     * @param targetFile 拷贝到目标目录
     * @throws IOException
     */
    public static void copyPluginLibs(File pluginFile, File targetFile) throws IOException {
        File pluginLibsDir = new File(targetFile, "lib");

        // The filter accepts only archive entries whose names begin with "lib/", and these are
        // copied into the plugin folder.
        FileCopyUtil.copyEntries(pluginFile, targetFile, null, new FileCopyUtil.CopyFilter() {
            @Override
            public boolean accept(String entryName, File target) {
                return entryName.startsWith("lib/");
            }
        }, null);
    }
}
