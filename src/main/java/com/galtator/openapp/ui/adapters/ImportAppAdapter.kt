/*
 * Binds each ImportAppInfo to a row with its icon, name and check state, and keeps a separate list
 * of the items the user has selected. toggleSelection flips an item's checked flag, adds the item
 * to or removes it from that list, and posts a payload change. bindPayloads then refreshes only
 * the check box, loading view and alpha, and does not reload the icon. The selection list is kept
 * apart from the items, so clearSelection empties it without resetting any item's checked flag.
 */
package com.galtator.openapp.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galtator.openapp.AppResources
import com.galtator.openapp.context.AppContext
import com.galtator.openapp.databinding.ItemImportAppBinding
import com.galtator.openapp.ktx.intoImageView
import com.galtator.openapp.ktx.loadWithCrossFade
import com.galtator.openapp.model.ImportAppInfo

class ImportAppAdapter(data: List<ImportAppInfo>) : BaseBindingAdapter<ImportAppInfo, ItemImportAppBinding>(data) {

    private val selectedApps: MutableList<ImportAppInfo> = mutableListOf()
    /**
     * Resolved on first use and then reused, so every bind requests the icon at the same pixel
     * size.
     */
    private val iconSizeLazy = lazy { AppContext.resources.getDimensionPixelSize(AppResources.DimenRes.importAppIconSize) }

    fun getIconSize(): Int = iconSizeLazy.value

    /**
     * Returns the backing list itself, so later toggles and clearSelection show through to whoever
     * holds it.
     */
    fun getSelectedApps(): List<ImportAppInfo> = selectedApps

    override fun createBinding(parent: ViewGroup, viewType: Int): ItemImportAppBinding {
        return ItemImportAppBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    }

    override fun bind(holder: BindingHolder<ItemImportAppBinding>, position: Int, itemInfo: ImportAppInfo?) {
        itemInfo?.let {
            holder.binding.icon.apply {
                // The load is overridden to a square of the icon size in both dimensions.
                loadWithCrossFade(it.appInfo.iconUri).override(getIconSize(), getIconSize()).intoImageView(this)
            }
            holder.binding.label.text = it.appInfo.appName
            updateItemState(holder.binding, itemInfo)
        }
    }

    override fun bindPayloads(holder: BindingHolder<ItemImportAppBinding>, position: Int, item: ImportAppInfo?, payloads: List<Any>) {
        updateItemState(holder.binding, item)
    }

    fun updateItemState(binding: ItemImportAppBinding, item: ImportAppInfo?) {
        val context = binding.root.context
        binding.checkBox.isChecked = item?.checked ?: false
        // status 2 and 3 hide the check box and dim the item
        val alpha: Float = if (item?.status == ImportAppInfo.STATUS_INSTALL_QUEUE || item?.status == ImportAppInfo.STATUS_INSTALLING) {
            binding.loadingView.visibility = View.VISIBLE
            binding.checkBox.visibility = View.GONE
            0.1f
        } else {
            binding.loadingView.visibility = View.GONE
            binding.checkBox.visibility = View.VISIBLE
            1f
        }
        binding.label.alpha = alpha
        binding.container.alpha = alpha
    }

    fun toggleSelection(position: Int) {
        try {
            val itemValue = items.getOrNull(position) ?: return
            // Only default or install-failure items can be toggled, and taps on items in any other
            // status are ignored.
            if (itemValue.status == ImportAppInfo.STATUS_DEFAULT || ImportAppInfo.STATUS_INSTALL_FAILURE == itemValue.status) {
                val check = !itemValue.checked
                if (check.not()) {
                    // Removal matches by package name rather than by object identity, and only the
                    // first match is removed.
                    val i = selectedApps.indexOfFirst { itemValue.appInfo.packageName == it.appInfo.packageName }
                    if (i >= 0) {
                        selectedApps.removeAt(i)
                    }
                } else {
                    // There is no duplicate check here, because an item is added only when its own
                    // checked flag was false.
                    selectedApps += itemValue
                }
                itemValue.checked = check
                // The new checked value is passed as a payload, which marks this as a partial
                // change rather than a full rebind.
                notifyItemChanged(position, check)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearSelection() {
        selectedApps.clear()
    }

}
