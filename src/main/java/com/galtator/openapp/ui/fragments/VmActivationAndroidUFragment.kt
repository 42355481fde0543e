/*
 * Shows an activation checklist for Android U, with each step marked done or selected from the
 * view model's LiveData. The view model is scoped to the host activity, so this fragment shares
 * state with that activity. Two buttons open system settings screens through the same view model.
 */
package com.galtator.openapp.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.galtator.openapp.databinding.FragmentVmActivationAndroidUBinding
import com.galtator.openapp.ui.view.stepperview.VerticalStepperItemView.STATE_DONE
import com.galtator.openapp.ui.view.stepperview.VerticalStepperItemView.STATE_SELECTED
import com.galtator.openapp.viewmodel.VmActivationViewModel

class VmActivationAndroidUFragment :
    BaseCompatFragment<FragmentVmActivationAndroidUBinding>() {

    val viewModel by activityViewModels<VmActivationViewModel>()

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentVmActivationAndroidUBinding {
        // The container is not passed, so the layout inflates without a parent.
        return FragmentVmActivationAndroidUBinding.inflate(inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to the view lifecycle and are removed when the view is destroyed.
        viewModel.developerOptionsLiveData.observe(
            viewLifecycleOwner
        ) { enabled: Boolean? ->

            binding.stepDeveloperOptions.setState(if (enabled!!) STATE_DONE else STATE_SELECTED)
        }
        viewModel.phantomMonitorLiveData.observe(
            viewLifecycleOwner
        ) { enabled: Boolean? ->

            binding.stepPhantomMonitor.setState(if (enabled!!) STATE_DONE else STATE_SELECTED)
            // The final step follows the phantom monitor value alone. For example, with developer
            // options false and phantom monitor true, stepDone is still STATE_DONE.
            binding.stepDone.setState(if (enabled) STATE_DONE else STATE_SELECTED)
        }
        // The clicked view's context is what the view model uses to open settings.
        binding.btnOpenDeviceInfo.setOnClickListener { v: View ->
            viewModel.openDeviceInfoSettings(v.context)
        }
        binding.btnOpenDevelopmentSettings.setOnClickListener { v: View ->
            viewModel.openDevelopmentSettings(v.context)
        }
    }
}
