/*
 * Turns APK paths reported by the object from getForegroundApp into InstalledInfo records by
 * parsing each archive with PackageManager. Both lookups return nothing when that object is null.
 * An archive that cannot be parsed is dropped from the list, or makes a single lookup return null.
 * buildInstalledInfo fills in the label, size, path, debuggable flag and icon path.
 */
package com.galtator.openapp.repository

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.ktx.getForegroundApp
import com.galtator.openapp.manager.IconCache
import com.galtator.openapp.ui.model.InstalledInfo
import java.io.File

object InstalledAppsRepository {

    fun findInstalledInfo(packageName: String): InstalledInfo? {
        val pm = AppContext.context.packageManager
        return getForegroundApp()?.getProperty(packageName)?.let { apkPath ->
            pm.getPackageArchiveInfo(apkPath, 0)?.let { packageInfo ->
                buildInstalledInfo(packageInfo, pm, apkPath)
            }
        }
    }

    fun listInstalledInfo(systemApps: Boolean = true): List<InstalledInfo> {
        val pm = AppContext.context.packageManager
        return getForegroundApp()?.listPackages(systemApps)?.mapNotNull { apkPath ->
            pm.getPackageArchiveInfo(apkPath, 0)?.let { packageInfo ->
                buildInstalledInfo(packageInfo, pm, apkPath)
            }
        } ?: emptyList()
    }

    fun buildInstalledInfo(
        packageInfo: PackageInfo,
        pm: PackageManager,
        apkPath: String
    ): InstalledInfo {
        val applicationInfo = packageInfo.applicationInfo
        // Point the archive's ApplicationInfo at the APK so label and resources can be resolved
        applicationInfo.sourceDir = apkPath
        applicationInfo.publicSourceDir = apkPath
        // The size is the file length in bytes, or 0 if the file is missing. Debuggable is true
        // when FLAG_DEBUGGABLE is set, e.g. flags 0x2 gives true.
        return InstalledInfo(
            packageInfo.packageName,
            pm.getApplicationLabel(applicationInfo).toString(),
            File(apkPath).length(),
            apkPath,
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0,
            IconCache.getPackageIconPath(packageInfo)
        )
    }

}
