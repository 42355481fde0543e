/*
 * Assembles the cards of an assistant feed: a shortcuts card read from a key-value store, a
 * dashboard card combining pending install tasks with storage and memory figures, then image cards
 * from a bundled resource. loadFlowItems builds these synchronously in that fixed order.
 * fetchImageFlowItems is a suspend alternative that takes image cards from the repository instead.
 * Shortcuts are stored as JSON under the key "shortcuts" by saveShortcuts and read back by
 * buildShortcutFlowItem. Per-package memory is gathered only while the VM state code reports
 * running.
 */
package com.galtator.openapp.viewmodel

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.os.storage.StorageManager
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.galtator.logger.Logger
import com.galtator.model.VMOSStateInfo
import com.galtator.openapp.AppResources
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.ktx.getForegroundApp
import com.galtator.openapp.ktx.availMemory
import com.galtator.openapp.ktx.availStorage
import com.galtator.openapp.ktx.getVmSize
import com.galtator.openapp.ktx.getVmStateCode
import com.galtator.openapp.ktx.json.GsonHelper
import com.galtator.openapp.manager.InstallManager
import com.galtator.openapp.repository.AppRepository
import com.galtator.openapp.repository.InstalledAppsRepository
import com.galtator.openapp.response.AssistantData
import com.galtator.openapp.ui.model.AppShortcutInfo
import com.galtator.openapp.ui.model.AssistantFlowItem
import com.galtator.openapp.ui.model.InstallTaskInfo
import com.galtator.openapp.ui.model.InstalledInfo
import com.galtator.openapp.ui.model.PackageMemoryInfo
import com.galtator.openapp.ui.model.ShortcutFlowInfo
import com.galtator.openapp.ui.model.VmDashboardInfo
import com.galtator.openapp.ui.model.VmPerformanceInfo
import com.galtator.sdk.AppContext2

class AssistantFlowViewModel : ViewModel() {

    /**
     * Both the store and the LiveData are created on first access, not when the view model is
     * constructed.
     */
    private val mmkvLazy = lazy { MMKV.mmkvWithID("assistant") }
    private val shortcutsLiveDataLazy = lazy { MutableLiveData<List<AppShortcutInfo>>() }

    val mmkv: MMKV by mmkvLazy

    val shortcutsLiveData: MutableLiveData<List<AppShortcutInfo>> by shortcutsLiveDataLazy

    /**
     * The order is fixed: shortcuts first, dashboard second, then any image items, and the elapsed
     * uptime is logged.
     */
    fun loadFlowItems(): ArrayList<AssistantFlowItem> {
        val start = SystemClock.uptimeMillis()
        val items = ArrayList<AssistantFlowItem>()
        items.add(buildShortcutFlowItem())
        items.add(buildDashboardFlowItem())
        items.addAll(loadImageFlowItems())
        Logger.log("load assistant data ${SystemClock.uptimeMillis() - start}ms")
        return items
    }

    fun loadImageFlowItems(): List<AssistantFlowItem> {
        try {
            // The resource holds Base64 text, which is read whole, decoded with NO_WRAP and turned
            // into a UTF-8 JSON string; a read or decode failure reaches the outer catch and
            // yields an empty list.
            val rawJsonBytes = AppContext.resources.openRawResource(AppResources.RawIds.assistant).use { it.readBytes() }
            val json = String(
                Base64.decode(rawJsonBytes, Base64.NO_WRAP),
                Charsets.UTF_8
            )
            // A malformed bundled payload is treated as "no data"
            val assistantData = try {
                GsonHelper.gson.fromJson(json, AssistantData::class.java)
            } catch (e: Exception) {
                null
            }
            // Item type 4: image item
            return assistantData?.images?.map { AssistantFlowItem(AssistantFlowItem.IMAGE, it) } ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            return emptyList()
        }
    }

    suspend fun fetchImageFlowItems(): List<AssistantFlowItem> {
        // A repository failure becomes null, which maps to an empty list instead of propagating.
        val assistantData = try {
            AppRepository.fetchAssistantInfo()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return try {
            // Item type 4: image item
            assistantData?.images?.map { AssistantFlowItem(AssistantFlowItem.IMAGE, it) } ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun buildShortcutFlowItem(): AssistantFlowItem {
        val shortcutList = ArrayList<AppShortcutInfo>()
        // A missing key and unparseable JSON both lead to an empty shortcut list, so the card is
        // still built.
        shortcutList.addAll(mmkv.getString("shortcuts", null)?.let {
            try {
                GsonHelper.gson.fromJson<List<AppShortcutInfo>>(
                    it,
                    object : TypeToken<List<AppShortcutInfo>>() {}.type
                )
            } catch (e: Exception) {
                null
            }
        } ?: ArrayList())
        // Item type 2: shortcut item
        return AssistantFlowItem(AssistantFlowItem.SHORTCUTS, ShortcutFlowInfo(shortcutList))
    }

    /**
     * Pairs InstallManager.pendingTasks, read at call time, with a freshly computed performance
     * snapshot.
     */
    fun buildDashboardFlowItem(): AssistantFlowItem {
        val performanceInfo = loadPerformanceInfo()
        // Item type 3: dashboard item
        return AssistantFlowItem(
            AssistantFlowItem.VM_DASHBOARD,
            VmDashboardInfo(InstallTaskInfo(InstallManager.pendingTasks), performanceInfo)
        )
    }

    fun loadPerformanceInfo(): VmPerformanceInfo {
        val installedAppList = InstalledAppsRepository.listInstalledInfo()
        val storageSize = storageBytes
        val storageInfo = AppContext.context.availStorage
        val memoryInfo = AppContext.context.availMemory
        // Decides whether per-process memory is collected at all; when not running, usedMemory
        // stays 0 and the package list is empty.
        val running = VMOSStateInfo.isRunning(getVmStateCode())
        var usedMemory = 0L
        val packages: MutableList<PackageMemoryInfo>
        if (running) {
            // A null foreground-app result is treated as having no processes.
            val processList = getForegroundApp()?.processes ?: emptyList()
            // Memory usage summed per package; processes without a known app go to "android"
            val packageMemoryMap = HashMap<String, PackageMemoryInfo>()
            for (process in processList) {
                // Every process adds to usedMemory, including processes attributed to the
                // "android" fallback entry.
                usedMemory += process.pss.toLong()
                // Matches the process name up to the first colon, so "com.x:svc" counts toward
                // "com.x"; the first installed entry with that package is used.
                val appInfo = installedAppList.firstOrNull { info ->
                    process.processName.substringBefore(":") == info.packageName
                } ?: InstalledInfo(
                    "android",
                    "Android",
                    iconUri = "android.resource://${AppContext.context.packageName}/${AppResources.DrawableIds.androidIcon}"
                )
                val packageName = appInfo.packageName
                val packageMemory = packageMemoryMap[packageName]
                if (packageMemory == null) {
                    // The last flag is false only for the "android" fallback. For example, "com.x"
                    // at 100 and "com.x:svc" at 50 merge into one entry with sumPss 150.
                    packageMemoryMap[packageName] = PackageMemoryInfo(
                        packageName,
                        process.pss.toLong(),
                        appInfo.appName,
                        appInfo.iconUri,
                        packageName != "android"
                    )
                } else {
                    packageMemory.sumPss = packageMemory.sumPss + process.pss.toLong()
                }
            }
            packages = packageMemoryMap.values.toMutableList()
            // Sorts in descending order of sumPss, so sums of 150, 400 and 20 become 400, 150 and
            // 20.
            if (packages.size > 1) {
                packages.sortWith(PackageMemorySumComparator())
            }
        } else {
            packages = ArrayList()
        }
        val performanceInfo = VmPerformanceInfo(
            storageSize,
            storageInfo.total,
            usedMemory,
            memoryInfo.total,
            packages
        )
        Logger.log("load vm performance -> $performanceInfo")
        return performanceInfo
    }

    fun saveShortcuts(shortcuts: List<AppShortcutInfo>?) {
        // A null list is saved as an empty JSON array, so buildShortcutFlowItem reads it back as
        // no shortcuts.
        mmkv.putString("shortcuts", GsonHelper.toJson(shortcuts ?: emptyList<AppShortcutInfo>()))
    }

    /**
     * Recomputed on every read. On API 26 and above it sums the data, cache and app bytes reported
     * for the volume holding filesDir and the uid from AppContext2.getUid(); older versions use
     * getVmSize().
     */
    val storageBytes: Long
        get() {
            return (if (Build.VERSION.SDK_INT >= 26) {
                val statsMgr = AppContext.context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                val storageStats = statsMgr.queryStatsForUid(
                    (AppContext.context.getSystemService(Context.STORAGE_SERVICE) as StorageManager).getUuidForPath(
                        AppContext.context.filesDir
                    ), AppContext2.getUid()
                )
                storageStats.dataBytes + storageStats.cacheBytes + storageStats.appBytes
            } else {
                getVmSize()
            })
        }

    /**
     * The arguments are compared in reverse so a larger sumPss comes first; sortWith is stable, so
     * equal sums keep their order.
     */
    class PackageMemorySumComparator : Comparator<PackageMemoryInfo> {
        override fun compare(a: PackageMemoryInfo, b: PackageMemoryInfo): Int {
            return b.sumPss.compareTo(a.sumPss)
        }
    }
}
