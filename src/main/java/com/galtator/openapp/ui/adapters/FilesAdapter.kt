/*
 * Shows one row per FileInfoItem with its name, a folder or file badge, modification time and
 * size, and dims the row when the item is disabled. bind sets every view's visibility in both
 * directions so that recycled rows carry no state from the item they showed before.
 */
package com.galtator.openapp.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import com.galtator.openapp.R
import com.galtator.openapp.databinding.ItemVmFileBinding
import com.galtator.openapp.ktx.formatDateTime
import com.galtator.openapp.ktx.formatFileSize
import com.galtator.openapp.ui.model.FileInfoItem

/**
 * 文件列表适配器
 */
class FilesAdapter(data: List<FileInfoItem>?) :
    BaseBindingAdapter<FileInfoItem, ItemVmFileBinding>(data) {

    override fun createBinding(parent: ViewGroup, viewType: Int): ItemVmFileBinding {
        return ItemVmFileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    }

    override fun bind(holder: BindingHolder<ItemVmFileBinding>, position: Int, item: FileInfoItem?) {
        // bind needs a non-null item; a null one throws here.
        val file = item!!
        holder.binding.apply {
            // nameText holds the name, dateText the date and sizeText the size.
            nameText.text = file.name
            val badgeRes = when {
                file.isDirectory -> R.drawable.ic_folder
                else -> R.drawable.ic_file
            }
            badge.setImageResource(badgeRes)
            // The extra icon is shown only for directories.
            icon.isGone = !file.isDirectory
            // A timestamp of zero or less hides the date instead of formatting it.
            if (file.lastModified > 0) {
                dateText.isGone = false
                dateText.text = file.lastModified.formatDateTime()
            } else {
                dateText.isGone = true
            }
            // Directories never show a size; files always show theirs, formatted.
            if (file.isDirectory) {
                sizeText.isGone = true
            } else {
                sizeText.isGone = false
                sizeText.text = file.size.formatFileSize()
            }
            // Disabled items are drawn at half opacity.
            root.alpha = if (file.isDisabled) 0.5f else 1f
        }
    }
}
