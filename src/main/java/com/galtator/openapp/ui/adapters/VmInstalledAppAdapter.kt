/*
 * Shows each InstalledInfo as a row with its icon, loaded with a cross-fade, and its app name, and
 * keeps no state beyond the list handed to the base adapter.
 */
package com.galtator.openapp.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import com.galtator.openapp.databinding.ItemVmInstalledAppBinding
import com.galtator.openapp.ktx.intoImageView
import com.galtator.openapp.ktx.loadWithCrossFade
import com.galtator.openapp.ui.model.InstalledInfo

class VmInstalledAppAdapter(data: List<InstalledInfo>) : BaseBindingAdapter<InstalledInfo, ItemVmInstalledAppBinding>(data) {

    override fun createBinding(parent: ViewGroup, viewType: Int): ItemVmInstalledAppBinding {
        return ItemVmInstalledAppBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    }

    /**
     * A null item still binds, passing a null icon URI to the loader and setting null text on the
     * name view.
     */
    override fun bind(holder: BindingHolder<ItemVmInstalledAppBinding>, position: Int, item: InstalledInfo?) {
        holder.binding.icon.apply {
            loadWithCrossFade(item?.iconUri).intoImageView(this)
        }
        holder.binding.nameText.text = item?.appName
    }

}
