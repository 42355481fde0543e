/*
 * Lists the user-installed apps on the device in a four-column grid and lets the user pick several
 * of them to hand to an OnImportListener. Loading starts in onViewCreated once the installed-apps
 * permission is held. collectInstalledApps builds the sorted list off the main thread, and
 * populateAppList tags each entry with its selection or install-queue status before swapping in a
 * fresh adapter on the main thread. The adapter field is the shared state: its selection drives
 * the import button, carries over on reload and goes to the listener on confirm.
 */
package com.galtator.openapp.ui.fragments

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.galtator.openapp.databinding.FragmentImportAppBinding
import com.galtator.openapp.manager.IconCache
import com.galtator.openapp.manager.InstallManager
import com.galtator.openapp.model.ImportAppInfo
import com.galtator.openapp.model.InstallQueueInfo
import com.galtator.openapp.ui.adapters.ImportAppAdapter
import com.galtator.openapp.ui.model.InstalledInfo
import com.galtator.openapp.ui.view.EmptyLayoutKit
import com.galtator.openapp.ui.view.LoadingLayoutKit
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImportDeviceAppFragment : BaseCompatFragment<FragmentImportAppBinding>() {

    private var listener: OnImportListener? = null
    private var adapter: ImportAppAdapter? = null

    /**
     * Remove-animation time in milliseconds for the grid's item animator; only removals use it.
     */
    private val animDuration = 100L

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentImportAppBinding {
        return FragmentImportAppBinding.inflate(inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.importButton.setOnClickListener(this::onConfirmClick)
        // The list is filled only when the permission is held, either already or through the
        // request below. On denial nothing is loaded and the loading view is never shown.
        if (XXPermissions.isGranted(view.context, "com.android.permission.GET_INSTALLED_APPS")) {
            populateAppList(view.context)
        } else {
            XXPermissions.with(requireContext())
                .permission("com.android.permission.GET_INSTALLED_APPS")
                .request(object : OnPermissionCallback {
                    override fun onDenied(permissions: MutableList<String>, allGranted: Boolean) {
                    }

                    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                        populateAppList(view.context)
                    }
                })
        }
    }

    /**
     * Passes the current selection to the listener, then clears it and disables the button until a
     * later item tap selects something again. Does nothing before the first load has finished,
     * while adapter is still null.
     */
    private fun onConfirmClick(view: View) {
        val adapter = adapter ?: return
        listener?.onImport(adapter.getSelectedApps())
        adapter.clearSelection()
        binding.importButton.isEnabled = false
    }

    /**
     * Compares the label strings with plain String ordering, which is case sensitive: "Zoo" sorts
     * before "apple".
     */
    private class AppNameComparator : Comparator<InstalledInfo> {
        override fun compare(o1: InstalledInfo, o2: InstalledInfo): Int =
            compareValues(o1.appName, o2.appName)
    }

    /**
     * Builds one InstalledInfo per installed package, leaving out this app itself and packages
     * flagged as system apps, and sorts the result by label. A package that throws while being
     * read is logged and skipped, so one bad entry does not stop the scan.
     */
    private fun collectInstalledApps(context: Context): List<InstalledInfo> {
        val pm = context.packageManager
        val packages = pm.getInstalledPackages(0)
        val installedInfos = ArrayList<InstalledInfo>()
        for (current in packages) {
            val installedInfo: InstalledInfo? = try {
                if (context.packageName != current.packageName
                    && (current.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) <= 0
                ) {
                    val packageName = current.packageName
                    val sourceDir = current.applicationInfo.sourceDir
                    val file = File(sourceDir)
                    val appName = current.applicationInfo.loadLabel(pm).toString()
                    // Apps with split APKs get the directory that holds the base APK as their
                    // source path, so all parts sit under it. A single-APK app gets the APK file
                    // itself.
                    val sourcePath = if (current.splitNames == null) file.absolutePath else file.parent
                    val iconPath = IconCache.getPackageIconPath(current)
                    // Size of the base APK only; split files are not counted.
                    val appSize = file.length()
                    val isDebug = (current.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

                    InstalledInfo(packageName, appName, appSize, sourcePath, isDebug, iconPath)
                } else null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            installedInfo?.let { installedInfos.add(it) }
        }

        return installedInfos.sortedWith(AppNameComparator())
    }

    /**
     * Shows the loading view and builds the list on Dispatchers.Default. Then, on the main thread,
     * it installs a new adapter or the empty view and removes the loading view in both cases.
     */
    private fun populateAppList(context: Context) {
        LoadingLayoutKit.show(binding.root)

        lifecycleScope.launch(Dispatchers.Default) {
            // Selection from an earlier load, read so those apps stay selected after a reload.
            val prevSelectedApps = adapter?.getSelectedApps().orEmpty()
            val installedApps = collectInstalledApps(context)
            val importApps = installedApps.map {
                // The first matching branch wins: an earlier selection beats the install queue,
                // and the queue beats an installing task. Example: a package that is both
                // previously selected and queued gets 1, not STATUS_INSTALL_QUEUE.
                val appState = when {
                    prevSelectedApps.any { app -> app.appInfo.packageName == it.packageName } -> 1
                    InstallManager.isQueued(it.packageName) -> ImportAppInfo.STATUS_INSTALL_QUEUE
                    InstallManager.pendingTasks.any { t -> t.packageName == it.packageName && t.status == InstallQueueInfo.STATUS_INSTALLING } -> ImportAppInfo.STATUS_INSTALLING
                    else -> ImportAppInfo.STATUS_DEFAULT
                }
                ImportAppInfo(appInfo = it, status = appState)
            }
            withContext(Dispatchers.Main) {
                if (importApps.isNotEmpty()) {
                    val layoutManager = GridLayoutManager(context, 4)
                    binding.appList.layoutManager = layoutManager

                    val itemAnimator = DefaultItemAnimator()
                    itemAnimator.removeDuration = animDuration
                    binding.appList.itemAnimator = itemAnimator

                    val adapter = ImportAppAdapter(importApps)
                    // Each tap toggles one item and enables the import button exactly when at
                    // least one app is selected.
                    adapter.setOnItemClickHandler { _, _, adapterPosition ->
                        adapter.toggleSelection(adapterPosition)
                        binding.importButton.isEnabled = adapter.getSelectedApps().isNotEmpty()
                    }

                    // Kept so that onConfirmClick and the next reload see this adapter's
                    // selection.
                    this@ImportDeviceAppFragment.adapter = adapter
                    binding.appList.adapter = adapter
                } else {
                    EmptyLayoutKit.showResource(binding.root)
                }
                LoadingLayoutKit.remove(binding.root)
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnImportListener(l: OnImportListener) {
        listener = l
    }

    fun interface OnImportListener {
        fun onImport(apps: List<ImportAppInfo>)
    }
}
