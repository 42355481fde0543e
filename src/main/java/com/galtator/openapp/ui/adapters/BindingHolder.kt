/*
 * Keeps a row's ViewBinding and registers its root as the holder's view.
 */
package com.galtator.openapp.ui.adapters

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

open class BindingHolder<Binding : ViewBinding>(val binding: Binding) : RecyclerView.ViewHolder(binding.root)
