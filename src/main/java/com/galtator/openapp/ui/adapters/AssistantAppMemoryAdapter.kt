/*
 * Shows at most five apps' memory use as labelled progress rows, each giving the app's PSS as a
 * percentage of totalMemory. The first five entries drive both getItemCount and the diff in
 * updateItems, so the drawn rows and the dispatched changes cover the same range. updateItems
 * diffs old against new, then replaces the list and the total, then dispatches the changes. Rows
 * that change during an animated update go through bindPayloads, which moves the progress bar with
 * animation, while bind draws without it.
 */
package com.galtator.openapp.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.galtator.openapp.databinding.ItemAppMemoryBinding
import com.galtator.openapp.ktx.formatFileSize
import com.galtator.openapp.ui.model.PackageMemoryInfo
import kotlin.math.min

/**
 * 运存占用的adapter
 */
class AssistantAppMemoryAdapter(
    data: List<PackageMemoryInfo>,
    var totalMemory: Long
) : BaseBindingAdapter<PackageMemoryInfo, ItemAppMemoryBinding>(data) {

    private fun bindItem(
        binding: ItemAppMemoryBinding,
        item: PackageMemoryInfo?,
        animate: Boolean
    ) {
        binding.progressLabel.apply {
            setText(item?.appName)
            // A null item falls back to a PSS of 0, so its row shows a zero size and an empty bar.
            val pss = item?.sumPss ?: 0L
            setSubText(pss.formatFileSize())
            loadIcon(item?.iconUri)
            // The percentage is PSS over the shared total times 100, truncated. For example, 256
            // MiB of a 1024 MiB total gives 0.25 × 100 = 25.
            setProgress((pss.toFloat() / totalMemory * 100).toInt(), animate)
        }
    }

    override fun bind(
        holder: BindingHolder<ItemAppMemoryBinding>,
        position: Int,
        item: PackageMemoryInfo?
    ) {
        // A full bind draws the progress bar at once, without animation.
        bindItem(holder.binding, item, false)
    }

    override fun bindPayloads(
        holder: BindingHolder<ItemAppMemoryBinding>,
        position: Int,
        item: PackageMemoryInfo?,
        payloads: List<Any>
    ) {
        // The payload contents are ignored. Any payload only means the row changed, so the same
        // binding runs with animation.
        bindItem(holder.binding, item, true)
    }

    override fun createBinding(parent: ViewGroup, viewType: Int): ItemAppMemoryBinding {
        return ItemAppMemoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    }

    override fun getItemCount(): Int {
        // This caps the rows at five even when the list is longer, matching the size limits in the
        // diff callback below.
        return min(5, super.getItemCount())
    }

    /**
     * 更新数据
     *
     * @param newItems 新数据列表
     * @param totalAppMemory app总内存使用量
     */
    fun updateItems(
        newItems: MutableList<PackageMemoryInfo>,
        totalAppMemory: Long,
        animate: Boolean
    ) {
        // The callback reads items before it is reassigned, so the diff must be computed before
        // the swap at the end.
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = min(5, items.size)
            override fun getNewListSize(): Int = min(5, newItems.size)

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = items[oldItemPosition]
                val newItem = newItems[newItemPosition]
                // Identity is the package name, so an app that moves up or down the ranking is
                // dispatched as a move, not as a removal plus an insertion.
                return oldItem.packageName == newItem.packageName
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = items[oldItemPosition]
                val newItem = newItems[newItemPosition]
                // Only package, PSS and icon are compared, so a change in appName alone is not
                // dispatched as a change.
                return oldItem.packageName == newItem.packageName
                        && oldItem.sumPss == newItem.sumPss
                        && oldItem.iconUri == newItem.iconUri
            }

            // With animate set, true is given. Otherwise no payload is given.
            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                if (!animate) return null
                return true
            }
        })
        // The list and the total are both replaced before dispatching. The rebinds triggered by
        // dispatch then read the new values when they compute percentages.
        items = newItems
        totalMemory = totalAppMemory
        diffResult.dispatchUpdatesTo(this)
    }
}
