/*
 * Builds the assistant screen as a list of typed cards: a shortcut grid, a VM dashboard with an
 * install queue and a performance panel, and an image. getItemViewType takes the type from each
 * item's flowType, onCreateViewHolder inflates the matching layout, and bind dispatches on the
 * binding class to cast item.data. Partial updates reach only the dashboard, where the payload
 * type selects which half is redrawn. The nested install-queue and memory adapters are created on
 * the first bind of a holder and updated in place after that. The listener fields are read only
 * when a click happens, so they can be set before or after binding.
 */
package com.galtator.openapp.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewbinding.ViewBinding
import com.galtator.openapp.databinding.ItemAssistantFlowImageBinding
import com.galtator.openapp.databinding.LayoutAssistantFlowDashboardBinding
import com.galtator.openapp.databinding.LayoutAssistantFlowInstallQueueBinding
import com.galtator.openapp.databinding.LayoutAssistantFlowPerformanceBinding
import com.galtator.openapp.databinding.LayoutAssistantFlowShortcutsBinding
import com.galtator.openapp.ktx.intoImageView
import com.galtator.openapp.ktx.formatFileSize
import com.galtator.openapp.ktx.loadWithCrossFade
import com.galtator.openapp.ui.model.AppShortcutInfo
import com.galtator.openapp.ui.model.AssistantFlowItem
import com.galtator.openapp.ui.model.ImageFlowInfo
import com.galtator.openapp.ui.model.InstallTaskInfo
import com.galtator.openapp.ui.model.PackageMemoryInfo
import com.galtator.openapp.ui.model.ShortcutFlowInfo
import com.galtator.openapp.ui.model.VmDashboardInfo
import com.galtator.openapp.ui.model.VmPerformanceInfo

/**
 * helper工具中的multi type adapter
 */
class AssistantFlowAdapter(
    data: MutableList<AssistantFlowItem>
) : BaseBindingAdapter<AssistantFlowItem, ViewBinding>(data) {

    private var spanCount: Int = 0

    /**
     * The listener may be null, in which case shortcut clicks are ignored.
     */
    private var shortcutListener: ShortcutListener? = null
    private var memoryListener: MemoryAppListener? = null

    private var spanSize: Int = 1

    /**
     * item.data is cast to the model that matches the binding's layout, so an item's flowType must
     * agree with the class of its data.
     */
    override fun bind(holder: BindingHolder<ViewBinding>, position: Int, item: AssistantFlowItem?) {
        when (val binding = holder.binding) {
            is LayoutAssistantFlowShortcutsBinding -> {
                bindShortcuts(holder, binding, item?.data as ShortcutFlowInfo?)
            }

            is LayoutAssistantFlowDashboardBinding -> {
                bindDashboard(binding, item?.data as VmDashboardInfo?)
            }

            is ItemAssistantFlowImageBinding -> {
                bindImage(
                    binding, item?.data as ImageFlowInfo?
                )
            }
        }
    }

    /**
     * Only the dashboard reacts to payloads, and only the first payload is examined. Payload
     * updates on the other card types leave them unchanged.
     */
    override fun bindPayloads(
        holder: BindingHolder<ViewBinding>, position: Int, item: AssistantFlowItem?,
        payloads: List<Any>
    ) {
        when (val binding = holder.binding) {
            is LayoutAssistantFlowDashboardBinding -> {
                bindDashboard(binding, item?.data as VmDashboardInfo?, payloads.firstOrNull())
            }
        }
    }

    private fun bindDashboard(
        binding: LayoutAssistantFlowDashboardBinding,
        item: VmDashboardInfo?,
        payload: Any? = null
    ) {
        // A null payload means a full bind, which redraws both halves. A payload of any type other
        // than these two redraws neither half.
        if (payload == null || payload is InstallTaskInfo) {
            bindInstallQueue(binding.installQueue, item?.installTask)
        }
        // Animation is used only for a targeted performance update, so a full bind sets the bars
        // directly.
        val isPerformancePayload = payload is VmPerformanceInfo
        if (payload == null || isPerformancePayload) {
            bindPerformance(binding.performance, item?.performance, isPerformancePayload)
        }
    }

    private fun bindImage(
        binding: ItemAssistantFlowImageBinding,
        item: ImageFlowInfo?
    ) {
        // With no data the image view keeps whatever it showed before, which may be a recycled
        // holder's earlier content.
        item ?: return
        binding.apply {
            image.loadWithCrossFade(item.imageUri).intoImageView(
                image
            )
        }
    }

    private fun bindInstallQueue(
        binding: LayoutAssistantFlowInstallQueueBinding,
        item: InstallTaskInfo?
    ) {
        item ?: return
        binding.apply {
            // The count comes from the task list directly, not from the nested adapter's
            // itemCount.
            countText.text = item.tasks.size.toString()
            // The existing adapter is reused so the list is updated in place. The layout manager
            // and adapter are set only on the first bind of this view.
            val itemAdapter: AssistantInstallQueueAdapter =
                if (recyclerView.adapter is AssistantInstallQueueAdapter) {
                    val adapter = recyclerView.adapter as AssistantInstallQueueAdapter
                    adapter.updateItems(item.tasks.toMutableList())
                    adapter
                } else {
                    recyclerView.layoutManager =
                        LinearLayoutManager(root.context).apply { isAutoMeasureEnabled = true }
                    AssistantInstallQueueAdapter(item.tasks).also { newAdapter ->
                        recyclerView.adapter = newAdapter
                    }
                }
            // Visibility is decided after the update, so an empty task list swaps the list for the
            // empty view.
            if (itemAdapter.itemCount > 0) {
                recyclerView.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
            } else {
                recyclerView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
            }
        }
    }

    private fun bindPerformance(
        binding: LayoutAssistantFlowPerformanceBinding,
        item: VmPerformanceInfo?,
        animate: Boolean
    ) {
        item ?: return
        binding.apply {
            // For example, 32 GB used of 128 GB of device storage gives 0.25 × 100 = 25.
            progressLabelSecond.setProgress(
                (item.storageSize.toFloat() / item.deviceStorageSize * 100).toInt(),
                animate
            )
            progressLabelSecond.setSubText(
                "${item.storageSize.formatFileSize()} / ${item.deviceStorageSize.formatFileSize()}")
            progressLabelFirst.setProgress(
                (item.memorySize.toFloat() / item.deviceMemorySize * 100).toInt(),
                animate
            )
            progressLabelFirst.setSubText(
                "${item.memorySize.formatFileSize()} / ${item.deviceMemorySize.formatFileSize()}")
            val recyclerView = recyclerList
            val itemAdapter: AssistantAppMemoryAdapter =
                if (recyclerView.adapter is AssistantAppMemoryAdapter) {
                    val adapter = recyclerView.adapter as AssistantAppMemoryAdapter
                    // The VM's memorySize becomes the total, so each app's bar shows its share of
                    // the VM's memory rather than of the device's. This update is passed animate =
                    // false.
                    adapter.updateItems(item.memoryApps.toMutableList(), item.memorySize, false)
                    adapter
                } else {
                    recyclerView.layoutManager = LinearLayoutManager(root.context)
                        .apply { isAutoMeasureEnabled = true }
                    // The click handler is registered only once, when the adapter is created. It
                    // looks up the item at the clicked position when the click happens, so it
                    // keeps working after updateItems replaces the list.
                    AssistantAppMemoryAdapter(item.memoryApps, item.memorySize).also { newAdapter ->
                        newAdapter.setOnItemClickHandler { _, _, position ->
                            val app = newAdapter.getItem(position)
                            if (app != null) {
                                memoryListener?.onMemoryAppClick(position, app)
                            }
                        }
                        recyclerView.adapter = newAdapter
                    }
                }
            // Unlike the install queue, this panel has no empty view, so with no apps the list is
            // simply hidden.
            recyclerView.visibility = if (itemAdapter.itemCount > 0) View.VISIBLE else View.GONE
        }
    }

    private fun bindShortcuts(
        holder: RecyclerView.ViewHolder,
        binding: LayoutAssistantFlowShortcutsBinding,
        item: ShortcutFlowInfo?
    ) {
        item ?: return
        val context = binding.root.context
        binding.shortcutList.apply {
            // Each bind builds a new five-column layout manager and a new adapter, so the shortcut
            // grid is never diffed.
            layoutManager = GridLayoutManager(context, 5)
            val itemAdapter =
                AssistantShortcutAdapter(item.shortcuts ?: emptyList()).apply {
                    setOnItemClickHandler { _, _, position ->
                        if (AssistantShortcutAdapter.VIEW_TYPE_ADD == getItemViewType(position)) {
                            // holder.layoutPosition is read when the click happens, giving the
                            // card's current place in the outer list.
                            shortcutListener?.onAddShortcutClick(holder.layoutPosition)
                        } else {
                            val shortcutInfo = getItem(position)
                            if (shortcutInfo != null) {
                                shortcutListener?.onShortcutClick(
                                    holder.layoutPosition, position, shortcutInfo
                                )
                            }
                        }
                    }
                    setOnItemLongClickHandler { _, _, position ->
                        if (AssistantShortcutAdapter.VIEW_TYPE_ADD == getItemViewType(position)) {
                            // Returning false leaves a long press on the add cell unconsumed.
                            // Every other cell returns true, even when its item is null.
                            false
                        } else {
                            val shortcutInfo = getItem(position)
                            if (shortcutInfo != null) {
                                shortcutListener?.onShortcutLongClick(
                                    holder.layoutPosition, position, shortcutInfo
                                )
                            }
                            true
                        }
                    }
                }
            adapter = itemAdapter
        }
    }

    /**
     * Passing null removes the listener, and later clicks on memory apps are then ignored.
     */
    fun setOnMemoryAppListener(listener: MemoryAppListener?) {
        memoryListener = listener
    }

    fun setOnShortcutListener(listener: ShortcutListener?) {
        shortcutListener = listener
    }

    override fun getItemViewType(position: Int): Int {
        // A null item is treated as an image card, which matches the fallback branch in
        // onCreateViewHolder.
        return getItem(position)?.flowType ?: AssistantFlowItem.IMAGE
    }

    /**
     * onCreateViewHolder below inflates the real bindings itself without calling this. This
     * version only returns an empty placeholder view.
     */
    override fun createBinding(parent: ViewGroup, viewType: Int): ViewBinding {
        return object : ViewBinding {
            override fun getRoot(): View {
                return View(parent.context)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): BindingHolder<ViewBinding> {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            AssistantFlowItem.SHORTCUTS -> {
                val binding = LayoutAssistantFlowShortcutsBinding.inflate(layoutInflater, parent, false)
                BindingHolder(binding)
            }

            AssistantFlowItem.VM_DASHBOARD -> {
                val binding = LayoutAssistantFlowDashboardBinding.inflate(layoutInflater, parent, false)
                (binding.performance.recyclerList.itemAnimator as SimpleItemAnimator?)?.apply {
                    supportsChangeAnimations = false
                }
                BindingHolder(binding)
            }

            else -> {
                // Any view type other than SHORTCUTS or VM_DASHBOARD, including IMAGE, inflates
                // the image layout.
                val binding = ItemAssistantFlowImageBinding.inflate(layoutInflater, parent, false)
                BindingHolder(binding)
            }
        }
    }

    /**
     * 运存管理监听
     */
    interface MemoryAppListener {
        /**
         * 点击应用
         */
        fun onMemoryAppClick(position: Int, memoryInfo: PackageMemoryInfo)
    }

    /**
     * 快捷方式管理监听
     */
    interface ShortcutListener {
        /**
         * 快捷方式点击事件
         */
        fun onShortcutClick(holderPosition: Int, itemPosition: Int, shortcutInfo: AppShortcutInfo)

        /**
         * 快捷方式长按点击事件
         */
        fun onShortcutLongClick(holderPosition: Int, itemPosition: Int, shortcutInfo: AppShortcutInfo)

        /**
         * 添加按钮点击事件
         */
        fun onAddShortcutClick(holderPosition: Int)
    }
}
