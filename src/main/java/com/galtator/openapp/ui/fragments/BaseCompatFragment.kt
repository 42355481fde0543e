/*
 * Base fragment that lets each subclass build its own view binding through createBinding, stores
 * it in binding during onCreateView, and returns its root as the fragment view.
 */
package com.galtator.openapp.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * fragment基类
 */
abstract class BaseCompatFragment<Binding : ViewBinding> : Fragment() {
    lateinit var binding: Binding

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): Binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = createBinding(inflater, container)
        return binding.root
    }
}
