/*
 * Shows the assistant page as a RecyclerView of flow cards and keeps those cards in step with the
 * view model, the install queue and VM SDK events. Cards are first loaded from the view model, and
 * image cards are then replaced by a second fetch. Shortcut cards are edited in place through
 * adapter callbacks, and each change is redrawn and then saved through saveShortcuts. The
 * dashboard card is looked up by flow type on every update. It takes install-queue copies from
 * InstallManager and performance figures through runPerformanceUpdate, which the refreshing flag
 * limits to one run at a time. The SDK callback is registered in onViewCreated and removed in
 * onDestroyView.
 */
package com.galtator.openapp.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.galtator.event.VMOSEvent
import com.galtator.openapp.AppResources
import com.galtator.openapp.databinding.FragmentAssistantFlowBinding
import com.galtator.openapp.ktx.showToast
import com.galtator.openapp.ktx.getForegroundApp
import com.galtator.openapp.manager.InstallManager
import com.galtator.openapp.model.InstallQueueInfo
import com.galtator.openapp.ui.adapters.AssistantFlowAdapter
import com.galtator.openapp.ui.adapters.AssistantShortcutAdapter
import com.galtator.openapp.ui.dialog.AlertDialogKit
import com.galtator.openapp.ui.model.AppShortcutInfo
import com.galtator.openapp.ui.model.AssistantFlowItem
import com.galtator.openapp.ui.model.ImageFlowInfo
import com.galtator.openapp.ui.model.InstallTaskInfo
import com.galtator.openapp.ui.model.PackageMemoryInfo
import com.galtator.openapp.ui.model.ShortcutFlowInfo
import com.galtator.openapp.ui.model.VmDashboardInfo
import com.galtator.openapp.ui.view.viewpager.PageLifecycleListener
import com.galtator.openapp.viewmodel.AssistantFlowViewModel
import com.galtator.sdk.listeners.VmEventListener
import com.galtator.sdk.VmosManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AssistantFlowFragment : BaseCompatFragment<FragmentAssistantFlowBinding>(), PageLifecycleListener {

    private val viewModel: AssistantFlowViewModel by viewModels()

    /**
     * The adapter owns the mutable item list, and the methods below edit flowAdapter.items
     * directly before notifying the adapter, so each list change needs a matching notify call.
     */
    private val flowAdapter = AssistantFlowAdapter(mutableListOf())
    /**
     * Set while a runPerformanceUpdate coroutine runs; a request that arrives meanwhile is
     * dropped, not queued.
     */
    private var refreshing = false
    /**
     * Tracks pager visibility rather than fragment lifecycle; it starts false, so onResume
     * refreshes nothing until onPageShown has run.
     */
    private var visible = false
    /**
     * Kept in a field so the same instance reaches both addCallback and removeCallback.
     */
    private val sdkEventListener = VmEventListener { sender, event, status, extras ->
        onSdkEvent(sender, event, status, extras)
    }

    /**
     * Only successful events with code 1001 lead to a refresh; sender and extras are not used.
     */
    private fun onSdkEvent(sender: Int, event: Int, status: Int, extras: Bundle?) {
        if (status == VMOSEvent.STATE_SUCCESS) {
            if (event == 1001) {
                refreshPerformance()
            }
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentAssistantFlowBinding {
        return FragmentAssistantFlowBinding.inflate(inflater)
    }

    override fun onPageHidden() {
        visible = false
    }

    /**
     * Showing the page refreshes at once, so the dashboard figures are current whenever the user
     * switches to it.
     */
    override fun onPageShown() {
        visible = true
        refreshPerformance()
    }

    /**
     * Unregisters the listener added in onViewCreated, so the SDK stops calling into a fragment
     * whose view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        VmosManager.getInstance().removeCallback(sdkEventListener)
    }

    override fun onResume() {
        super.onResume()
        if (visible) {
            refreshPerformance()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            applyWindowInsets(v, insets)
        }
        // Registration comes before the list is loaded, so an early event finds no dashboard card
        // and runPerformanceUpdate then changes nothing.
        VmosManager.getInstance().addCallback(sdkEventListener)
        setupRecyclerView()
        loadFlowItems()
    }

    /**
     * Only the top system-bar inset is applied, as padding on binding.container, and the insets
     * are returned unconsumed.
     */
    private fun applyWindowInsets(
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        binding.container.updatePadding(top = systemInsets.top)
        return insets
    }

    /**
     * Change animations are turned off so payload updates to the dashboard redraw in place rather
     * than crossfading the whole card.
     */
    private fun setupRecyclerView() {
        (binding.recyclerView.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations =
            false
        binding.recyclerView.layoutManager =
            LinearLayoutManager(binding.root.context)
        flowAdapter.setOnItemClickHandler { _, _, position ->
            val item = flowAdapter.getItem(position)
            // Flow type 4 items are image cards
            if (item != null && item.flowType == AssistantFlowItem.IMAGE) {
                openImageRoute(item.data as ImageFlowInfo?)
            }
        }
        flowAdapter.setOnShortcutListener(object : AssistantFlowAdapter.ShortcutListener {
            override fun onShortcutClick(
                parentPosition: Int,
                shortcutPosition: Int,
                shortcutItem: AppShortcutInfo
            ) {
                // If getForegroundApp() returns null nothing is launched, yet the toast below
                // still shows; null package or class names are passed as empty strings.
                getForegroundApp()?.launchApp(shortcutItem.packageName.orEmpty(), shortcutItem.className.orEmpty())
                requireContext().showToast(
                    resources.getString(
                        AppResources.StringIds.shortcut_clicked_toast,
                        shortcutItem.displayName
                    )
                )
            }

            override fun onShortcutLongClick(
                parentPosition: Int,
                shortcutPosition: Int,
                shortcutItem: AppShortcutInfo
            ) {
                confirmRemoveFrom(parentPosition, shortcutItem)
            }

            override fun onAddShortcutClick(parentPosition: Int) {
                // parentPosition is captured when the add button is clicked and used once an app
                // is picked, so the shortcut card must still sit at that position.
                val dlg = VmInstalledAppFragment()
                dlg.setOnAppSelectListener { info ->
                    addShortcutFrom(
                        parentPosition,
                        AppShortcutInfo(
                            info.packageName,
                            displayName = info.appName,
                            iconUri = info.iconUri
                        )
                    )
                }
                dlg.showSheet(childFragmentManager)
            }
        })
        flowAdapter.setOnMemoryAppListener(object : AssistantFlowAdapter.MemoryAppListener {
            override fun onMemoryAppClick(
                position: Int,
                memoryItem: PackageMemoryInfo
            ) {
                // Clicks on entries that disallow killing are ignored entirely, with no dialog
                // shown.
                if (!memoryItem.allowKill) {
                    return
                }
                showKillDialog(memoryItem.packageName, memoryItem.appName)
            }
        })
        binding.recyclerView.adapter = flowAdapter
        // The listener is assigned rather than added, and every callback passes the newest queue
        // to updateInstallTask; a cleared queue arrives there as an empty list.
        InstallManager.listener = (object : InstallManager.InstallListener {
            override fun onQueueUpdated(latest: ArrayList<InstallQueueInfo>) {
                updateInstallTask(latest)
            }

            override fun onInstallStatusChanged(
                latest: ArrayList<InstallQueueInfo>,
                completed: InstallQueueInfo?,
                errorCode: Int
            ) {
                updateInstallTask(latest)
            }

            override fun onQueueCleared() {
                updateInstallTask(arrayListOf<InstallQueueInfo>())
            }

            override fun onTaskRemoved(
                latest: ArrayList<InstallQueueInfo>,
                index: Int
            ) {
                updateInstallTask(latest)
            }
        })
    }

    private fun addShortcutFrom(
        parentPosition: Int,
        newShortcutItem: AppShortcutInfo
    ) {
        val item = flowAdapter.getItem(parentPosition)
        // If the card at parentPosition has null data, shortcutList is null and nothing is added.
        val data = item?.data as ShortcutFlowInfo?
        val shortcutList = data?.shortcuts
        // A shortcut list holds at most 10 entries
        if (shortcutList == null || shortcutList.size == AssistantShortcutAdapter.MAX_COUNT) {
            return
        }
        // The list is changed in place inside the adapter's item, so the redraw and the save below
        // both use the same object.
        shortcutList.add(newShortcutItem)
        flowAdapter.notifyItemChanged(parentPosition)
        viewModel.saveShortcuts(shortcutList)
    }

    /**
     * A null or empty routeUri opens nothing; any exception from parsing or starting the
     * ACTION_VIEW activity, such as no app handling the URI, is caught and printed.
     */
    private fun openImageRoute(data: ImageFlowInfo?) {
        try {
            val routeUri = data?.routeUri
            if (routeUri == null || routeUri.length <= 0) {
                return
            }
            val browserIntent = Intent(Intent.ACTION_VIEW)
            browserIntent.setData(Uri.parse(routeUri.toString()))
            startActivity(browserIntent)
        } catch (th: Exception) {
            th.printStackTrace()
        }
    }

    /**
     * Cancel closes the dialog without changes; confirm hands the captured position and item to
     * confirmRemoveShortcut.
     */
    private fun confirmRemoveFrom(
        parentPosition: Int,
        shortcutItem: AppShortcutInfo
    ) {
        AlertDialogKit.Builder(requireContext())
            .setTitleRes(AppResources.StringIds.remove_shortcut_title)
            .setMessage(
                getString(
                    AppResources.StringIds.remove_shortcut_message,
                    shortcutItem.displayName
                )
            )
            .setNegativeButtonRes(AppResources.StringIds.cancel, null)
            .setPositiveButtonRes(
                AppResources.StringIds.confirm,
                DialogInterface.OnClickListener { dialog, which ->
                    confirmRemoveShortcut(
                        parentPosition,
                        shortcutItem,
                        dialog,
                        which
                    )
                })
            .create()
            .show()
    }

    private fun confirmRemoveShortcut(
        parentPosition: Int,
        shortcutItem: AppShortcutInfo,
        dialog: DialogInterface,
        which: Int
    ) {
        val item = flowAdapter.getItem(parentPosition)
        val data = item?.data as ShortcutFlowInfo?
        val list = data?.shortcuts
        if (list != null) {
            // remove drops only the first element equal to shortcutItem, and the dialog is
            // dismissed even when no shortcut card is found.
            list.remove(shortcutItem)
            flowAdapter.notifyItemChanged(parentPosition)
            viewModel.saveShortcuts(list)
        }
        dialog.dismiss()
    }

    private fun showKillDialog(
        packageName: String,
        appName: String?
    ) {
        AlertDialogKit.Builder(requireContext())
            .setTitleRes(AppResources.StringIds.kill_app_title)
            .setMessage(getString(AppResources.StringIds.kill_app_message, appName))
            .setNegativeButtonRes(AppResources.StringIds.cancel, null)
            .setPositiveButtonRes(
                AppResources.StringIds.confirm,
                DialogInterface.OnClickListener { dialog, which ->
                    confirmKillPackage(
                        packageName,
                        dialog
                    )
                })
            .create()
            .show()
    }

    private fun confirmKillPackage(
        packageName: String,
        dialog: DialogInterface
    ) {
        // This is only reached through onMemoryAppClick, which has already rejected items with
        // allowKill false.
        killPackage(packageName)
        // killPackage only starts its work and returns, so the dialog closes without waiting for
        // the kill.
        dialog.dismiss()
    }

    private fun loadFlowItems() {
        // Loading runs on Dispatchers.Default, while the swap into the adapter list runs on Main
        // so the RecyclerView never sees its list change off the main thread.
        lifecycleScope.launch(Dispatchers.Default) {
            val list = viewModel.loadFlowItems()
            withContext(Dispatchers.Main) {
                flowAdapter.items.clear()
                flowAdapter.items.addAll(list)
                flowAdapter.notifyDataSetChanged()
            }
            // The fetch starts only after the swap, so its image cards replace the loaded ones
            // instead of being wiped by them.
            fetchFlowItems()
        }
    }

    private fun fetchFlowItems() {
        lifecycleScope.launch(Dispatchers.IO) {
            val list = viewModel.fetchImageFlowItems()
            // An empty fetch leaves the loaded image cards untouched.
            if (!list.isEmpty()) {
                withContext(Dispatchers.Main) {
                    // Fetched cards go to the end: loaded [dashboard, image A, shortcuts] with
                    // fetched [image B] becomes [dashboard, shortcuts, image B].
                    flowAdapter.items.removeIf { item -> item.flowType == AssistantFlowItem.IMAGE }
                    flowAdapter.items.addAll(list)
                    flowAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun updateInstallTask(latest: ArrayList<InstallQueueInfo>) {
        try {
            // Flow type 3 is the VM dashboard card
            val dashboardIndex =
                flowAdapter.items.indexOfFirst { item -> item.flowType == AssistantFlowItem.VM_DASHBOARD }
            val item = flowAdapter.items.getOrNull(dashboardIndex)
            val data = item?.data as VmDashboardInfo?
            if (data != null) {
                // Each queue entry is copied so the card holds its own objects instead of the ones
                // InstallManager keeps.
                val newTaskList = latest.map { it.copy() }.toMutableList()
                val task = InstallTaskInfo(
                    newTaskList
                )
                data.installTask = task
                // Passing the task as payload lets the adapter rebind just the install part of the
                // dashboard.
                flowAdapter.notifyItemChanged(dashboardIndex, task)
            }
        } catch (th: Exception) {
            th.printStackTrace()
        }
    }

    /**
     * loadPerformanceInfo runs on the IO coroutine; only the assignment to data.performance moves
     * to Main, before runPerformanceUpdate notifies with that object as payload.
     */
    private fun refreshPerformance() {
        runPerformanceUpdate { data ->
            val performanceInfo =
                viewModel.loadPerformanceInfo()
            withContext(Dispatchers.Main) {
                data.performance = performanceInfo
            }
        }
    }

    /**
     * Shared by refreshPerformance and killPackage; block gets the dashboard data and edits it,
     * and the dashboard is found again on each run because loading and fetching rebuild the list.
     */
    private fun runPerformanceUpdate(block: suspend (VmDashboardInfo) -> Unit) {
        if (refreshing) {
            return
        }
        refreshing = true
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Flow type 3 is the VM dashboard card
                val dashboardIndex =
                    flowAdapter.items.indexOfFirst { item -> item.flowType == AssistantFlowItem.VM_DASHBOARD }
                val item = flowAdapter.items.getOrNull(dashboardIndex)
                val data = item?.data as VmDashboardInfo?
                if (data != null) {
                    block.invoke(data)
                    withContext(Dispatchers.Main) {
                        flowAdapter.notifyItemChanged(dashboardIndex, data.performance)
                    }
                }
            } catch (th: Exception) {
                th.printStackTrace()
            }
            // Reset after the try/catch, so a thrown exception in the block still lets later
            // refreshes run.
            refreshing = false
        }
    }

    private fun killPackage(packageName: String) {
        // The kill is launched and not awaited; the memory figures below are updated straight
        // away, whatever killApp ends up doing.
        lifecycleScope.launch(Dispatchers.Default) {
            getForegroundApp()?.killApp(packageName)
        }
        runPerformanceUpdate { data ->
            val memoryList = data.performance.memoryApps.toMutableList()
            val indexOfFirst = memoryList.indexOfFirst { app -> app.packageName == packageName }
            val performance = data.performance
            // Example: memorySize 900 and the killed app's sumPss 200 leave memorySize 700, and
            // that app's entry is removed.
            performance.memorySize = performance.memorySize - memoryList[indexOfFirst].sumPss
            memoryList.removeAt(indexOfFirst)
            // A new list is assigned instead of editing the old one, since memoryList was built by
            // toMutableList.
            data.performance.memoryApps = memoryList
        }
    }
}
