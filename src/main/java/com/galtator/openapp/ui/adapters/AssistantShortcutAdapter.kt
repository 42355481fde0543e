/*
 * Fills a fixed strip of MAX_COUNT slots: positions backed by a shortcut show its icon and name,
 * and every position past the end of items shows an add cell. onCreateViewHolder is overridden to
 * inflate one of two bindings by view type, so the base class never calls createBinding. bind
 * fills only rows whose binding is the shortcut kind.
 */
package com.galtator.openapp.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.galtator.openapp.databinding.ItemAssistantFlowAddShortcutBinding
import com.galtator.openapp.databinding.ItemAssistantFlowShortcutBinding
import com.galtator.openapp.ktx.intoImageView
import com.galtator.openapp.ktx.loadWithCrossFade
import com.galtator.openapp.ui.model.AppShortcutInfo

/**
 * 快捷栏适配器
 */
class AssistantShortcutAdapter(data: List<AppShortcutInfo>) : BaseBindingAdapter<AppShortcutInfo, ViewBinding>(data) {
    
    companion object {
        const val VIEW_TYPE_ADD = 1
        const val MAX_COUNT = 10
    }
    
    override fun createBinding(parent: ViewGroup, viewType: Int): ViewBinding {
        // 这里不会被使用，因为我们重写了 onCreateViewHolder
        return ViewBinding { View(parent.context) }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder<ViewBinding> {
        return when (viewType) {
            VIEW_TYPE_ADD -> {
                val binding = ItemAssistantFlowAddShortcutBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                BindingHolder(binding)
            }
            else -> {
                val binding = ItemAssistantFlowShortcutBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                BindingHolder(binding)
            }
        }
    }
    
    /**
     * With 3 shortcuts, positions 0 to 2 take the default view type 0 and positions 3 to 9 become
     * VIEW_TYPE_ADD.
     */
    override fun getItemViewType(position: Int): Int {
        return if ((0 until items.size).contains(position)) {
            super.getItemViewType(position)
        } else {
            VIEW_TYPE_ADD
        }
    }
    
    /**
     * The count stays at MAX_COUNT whatever the size of items; shortcuts beyond the tenth are not
     * shown.
     */
    override fun getItemCount(): Int = MAX_COUNT
    
    override fun bind(holder: BindingHolder<ViewBinding>, position: Int, item: AppShortcutInfo?) {
        val binding = holder.binding
        // Add cells carry the other binding type and are skipped, so they keep the layout they
        // were inflated with.
        if (binding is ItemAssistantFlowShortcutBinding) {
            binding.apply {
                icon.loadWithCrossFade(item?.iconUri).intoImageView(icon)
                title.text = item?.displayName
            }
        }
    }
}
