/*
 * A fragment whose only code inflates FragmentVmMessageHistoryBinding. All other behaviour comes
 * from BaseCompatFragment.
 */
package com.galtator.openapp.ui.fragments

import android.view.LayoutInflater
import android.view.ViewGroup

class VmMessageHistoryFragment :
    BaseCompatFragment<com.galtator.openapp.databinding.FragmentVmMessageHistoryBinding>() {

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): com.galtator.openapp.databinding.FragmentVmMessageHistoryBinding {
        // The container is not passed to inflate.
        return com.galtator.openapp.databinding.FragmentVmMessageHistoryBinding.inflate(inflater)
    }
}
