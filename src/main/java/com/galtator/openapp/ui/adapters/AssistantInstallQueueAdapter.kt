/*
 * Shows up to six install-queue entries, each with an icon, an app name and a background, subtitle
 * and progress indicator that depend on the entry's status. Holder creation and click handling
 * come from BaseBindingAdapter, and bind styles each row from its status. updateItems swaps in a
 * new list and lets DiffUtil work out change notifications over the same six-row window that
 * getItemCount reports.
 */
package com.galtator.openapp.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import com.galtator.openapp.R
import com.galtator.openapp.databinding.ItemInstallQueueBinding
import com.galtator.openapp.ktx.intoImageView
import com.galtator.openapp.ktx.loadWithCrossFade
import com.galtator.openapp.model.InstallQueueInfo

/**
 * 安装队列适配器
 */
class AssistantInstallQueueAdapter(data: List<InstallQueueInfo>) : BaseBindingAdapter<InstallQueueInfo, ItemInstallQueueBinding>(data) {
    
    override fun createBinding(parent: ViewGroup, viewType: Int): ItemInstallQueueBinding {
        return ItemInstallQueueBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    }
    
    /**
     * RecyclerView sees at most six rows; with nine queued entries, items still holds all nine but
     * positions 6 to 8 are never bound.
     */
    override fun getItemCount(): Int = super.getItemCount().coerceAtMost(6) // 最多显示6个
    
    override fun bind(holder: BindingHolder<ItemInstallQueueBinding>, position: Int, item: InstallQueueInfo?) {
        val resources = holder.itemView.resources
        holder.binding.apply {
            icon.loadWithCrossFade(item?.iconUri).intoImageView(icon)
            title.text = item?.appName
            // Each branch sets both subtitle and progress visibility because rows are recycled: a
            // row that last showed installing progress must hide it when reused for a waiting
            // entry. A status matching none of the three branches changes none of these views.
            if (item?.status == InstallQueueInfo.STATUS_INSTALL_QUEUE) {
                root.setBackgroundResource(R.drawable.bg_install_queue_item)
                subtitle.isVisible = true
                subtitle.text = resources.getText(R.string.install_queue_waiting)
                subtitle.setTextColor(ResourcesCompat.getColor(resources, R.color.install_queue_waiting_text, null))
                progress.isGone = true
            } else if (item?.status == InstallQueueInfo.STATUS_INSTALLING) {
                root.setBackgroundResource(R.drawable.bg_install_queue_item_installing)
                subtitle.isGone = true
                progress.isVisible = true
            } else if (item?.status == InstallQueueInfo.STATUS_INSTALL_FAILURE) {
                root.setBackgroundResource(R.drawable.bg_install_queue_item)
                subtitle.isVisible = true
                subtitle.text = resources.getText(R.string.install_queue_failed)
                subtitle.setTextColor(ResourcesCompat.getColor(resources, R.color.install_queue_failed_text, null))
                progress.isGone = true
            }

        }
    }
    
    /**
     * calculateDiff reads items as the old list, so it must run before items is replaced. Both
     * sizes are capped at 6 to match getItemCount; with 8 old and 3 new entries, the diff runs
     * over 6 against 3.
     */
    fun updateItems(newItems: MutableList<InstallQueueInfo>) {
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = items.size.coerceAtMost(6)
            override fun getNewListSize(): Int = newItems.size.coerceAtMost(6)
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Sameness uses InstallQueueInfo's equals; rows judged the same are rebound only
                // when filepath or status differ.
                return items[oldItemPosition] == newItems[newItemPosition]
            }
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return items[oldItemPosition].filepath == newItems[newItemPosition].filepath
                        && items[oldItemPosition].status == newItems[newItemPosition].status
            }
        })
        
        // The adapter now holds the caller's list itself, so later edits the caller makes to that
        // list reach items without any notification.
        items = newItems
        diffResult.dispatchUpdatesTo(this)
    }
}
