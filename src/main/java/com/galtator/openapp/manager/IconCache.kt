/*
 * Renders app icons to PNG files in a cache subdirectory and returns their absolute paths. Each
 * file is keyed by package name, version code and an extra key, so a new version code produces a
 * new file. On API 26 and up, adaptive icons are converted to a bitmap and wrapped before saving.
 * An existing file is returned as is, without looking at the drawable.
 */
package com.galtator.openapp.manager

import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import android.os.Build
import com.galtator.openapp.ui.graphics.AdaptiveDrawableWrapper
import com.galtator.sdk.AppContext2
import com.galtator.utils.BitmapUtils
import java.io.File

object IconCache {

    fun toAdaptiveIcon(drawable: Drawable?): Drawable? {
        // On API levels below 26, or for a drawable the checker rejects, the input is returned
        // unchanged.
        return if (Build.VERSION.SDK_INT >= 26 && AdaptiveIconChecker.isAdaptive(drawable)) {
            AdaptiveDrawableWrapper(DrawableToBitmap.convert(drawable))
        } else {
            drawable
        }
    }

    fun getPackageIconPath(packageInfo: PackageInfo): String? {
        return getIconPath(packageInfo.packageName, packageInfo.versionCode, packageInfo.applicationInfo.loadIcon(
            AppContext2.getContext().packageManager))
    }

    fun getIconPath(packageName: String, versionCode: Int, drawable: Drawable?): String? {
        // With the empty key, names end in "_.png", for example "a.b_7_.png".
        return getCachedIconPath(packageName, versionCode, drawable, "")
    }

    /**
     * 获取应用图标的本地路径（带缓存机制）
     * @param packageName 应用包名
     * @param versionCode 应用版本号
     * @param drawable 应用的 Drawable 对象
     * @param imageKey 附加到缓存文件名中的标识符
     * @return 图标文件的绝对路径
     */
    fun getCachedIconPath(packageName: String, versionCode: Int, drawable: Drawable?, imageKey: String): String? {
        // 图标缓存目录版本号
        val iconCacheDirVersion = "_v1" // icon_cache_v1
        val cacheDir = File(AppContext2.getContext().cacheDir, "icon_cache$iconCacheDirVersion")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        // For example, package "a.b", version 7 and key "x" give "a.b_7_x.png".
        val iconFile = File(cacheDir, "${packageName}_${versionCode}_${imageKey}.png")

        // The drawable is converted only when no file exists yet. Otherwise it is ignored, even
        // though callers such as getPackageIconPath have already loaded it.
        if (!iconFile.exists()) {
            val adaptiveDrawable = toAdaptiveIcon(drawable)
            val bitmap = BitmapUtils.drawableToBitmap(adaptiveDrawable)
            BitmapUtils.saveBitmap(bitmap, iconFile.absolutePath)
        }
        return iconFile.absolutePath
    }
}
