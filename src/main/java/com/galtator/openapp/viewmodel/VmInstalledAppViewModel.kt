/*
 * Supplies installed apps for display: three fixed packages are looked up one by one and placed
 * before the repository's full list, then the combined list is sorted by app name.
 */
package com.galtator.openapp.viewmodel

import androidx.lifecycle.ViewModel
import com.galtator.openapp.repository.InstalledAppsRepository
import com.galtator.openapp.ui.model.InstalledInfo

class VmInstalledAppViewModel : ViewModel() {

    fun getInstalledApps(): List<InstalledInfo> {
        // Any of the three packages that is not found is skipped.
        return buildList {
            InstalledAppsRepository.findInstalledInfo("com.android.camera2")?.let {
                add(it)
            }
            InstalledAppsRepository.findInstalledInfo("com.android.settings")?.let {
                add(it)
            }
            InstalledAppsRepository.findInstalledInfo("mark.via")?.let {
                add(it)
            }
            addAll(InstalledAppsRepository.listInstalledInfo(true))
        }.sortedWith(AppNameComparator())
    }

    private class AppNameComparator : Comparator<InstalledInfo> {
        override fun compare(o1: InstalledInfo, o2: InstalledInfo): Int {
            // Compares appName values by their natural ordering; for strings this is
            // case-sensitive.
            return compareValues(o1.appName, o2.appName)
        }
    }
}
