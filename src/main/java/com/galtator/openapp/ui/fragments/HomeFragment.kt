/*
 * Fragment for the home screen whose only own behaviour is inflating its layout binding.
 */
package com.galtator.openapp.ui.fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import com.galtator.openapp.databinding.FragmentHomeBinding

class HomeFragment : ViewBindingFragment<FragmentHomeBinding>() {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentHomeBinding {
        // No parent is given, so the root's layout parameters are not resolved against a
        // container.
        return FragmentHomeBinding.inflate(inflater)
    }
}
