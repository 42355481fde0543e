/*
 * Runs a step-by-step wireless-debugging activation screen meant for use in split-screen mode.
 * Each step's state follows a boolean LiveData from a view model shared across the activity. Taps
 * on steps and buttons open the matching settings screens through that view model. The activate
 * button runs pairing, connection and the phantom-process setting in a background coroutine.
 * Entering multi-window mode hides the split-screen button and later scrolls to the
 * phantom-process step.
 */
package com.galtator.openapp.ui.fragments

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.galtator.openapp.AppResources
import com.galtator.openapp.databinding.FragmentVmActivationSplitScreenBinding
import com.galtator.openapp.ktx.showToast
import com.galtator.openapp.release.CrashReporter
import com.galtator.openapp.ui.view.ButtonKit
import com.galtator.openapp.ui.view.stepperview.VerticalStepperItemView.STATE_DONE
import com.galtator.openapp.ui.view.stepperview.VerticalStepperItemView.STATE_SELECTED
import com.galtator.openapp.viewmodel.VmActivationViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VmActivationSplitScreenFragment : BaseCompatFragment<FragmentVmActivationSplitScreenBinding>() {
    /**
     * Scoped to the activity, so other fragments of the same activity see the same flags and ADB
     * clients.
     */
    private val viewModel by activityViewModels<VmActivationViewModel>()


    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        // Exceptions from this handler are printed and otherwise ignored.
        try {
            if (isInMultiWindowMode) {
                binding.btnSplitScreen.visibility = View.GONE
                // The scroll is posted to the root view's queue and runs 1000 ms later rather than
                // right away.
                binding.root.postDelayed({ scrollToMaxPhantomStep() }, 1000)
            } else {
                binding.btnSplitScreen.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun scrollToMaxPhantomStep() {
        // Uses the step's top offset as the vertical scroll position, so that step ends up at the
        // top of the visible area.
        binding.root.scrollTo(0, binding.stepMaxPhantom.top)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.wifiConnectedLiveData.observe(viewLifecycleOwner) {
            binding.stepWifi.setState(if (it) STATE_DONE else STATE_SELECTED)
        }
        viewModel.developerOptionsLiveData.observe(viewLifecycleOwner) {
            binding.stepDeveloperOptions.setState(if (it) STATE_DONE else STATE_SELECTED)
        }
        viewModel.adbWifiLiveData.observe(viewLifecycleOwner) {
            binding.stepAdbWifi.setState(if (it) STATE_DONE else STATE_SELECTED)
        }
        // One flag drives both the phantom-process step and the finish step, so they are always
        // marked done together.
        viewModel.maxPhantomLiveData.observe(viewLifecycleOwner) {
            binding.stepMaxPhantom.setState(if (it) STATE_DONE else STATE_SELECTED)
            binding.stepFinish.setState(if (it) STATE_DONE else STATE_SELECTED)

        }
        binding.stepWifi.setOnClickListener {
            viewModel.openWifiSettings(it.context)
        }
        binding.stepDeveloperOptions.setOnClickListener {
            viewModel.openDeviceInfoSettings(it.context)
        }
        binding.btnDevelopmentSettings.setOnClickListener {
            viewModel.openDevelopmentSettings(it.context)
        }
        binding.btnSplitScreen.setOnClickListener {
            // Opens the same development settings as the button above, but passes true as the
            // second argument.
            viewModel.openDevelopmentSettings(it.context, true)
        }
        binding.btnActivate.setOnClickListener {
            activate()
        }
        // Called on every view creation, so it also runs again when the view is recreated.
        viewModel.startAdbClients()
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentVmActivationSplitScreenBinding {
        return FragmentVmActivationSplitScreenBinding.inflate(inflater)
    }

    // Pairs with the entered code, connects and applies the phantom-process setting off the main thread.
    private fun activate() {
        // Below Android 11 (API 30, which added wireless debugging), tapping activate does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val pairingCode = binding.etPairingCode.getText().toString()
            // An empty code returns without any message, and the button stays enabled.
            if (TextUtils.isEmpty(pairingCode)) {
                return;
            }
            // Disabling the button stops a second tap from starting another run while one is in
            // progress.
            binding.btnActivate.setEnabled(false)
            binding.btnActivate.style = ButtonKit.STYLE_LOADING
            lifecycleScope.launch(Dispatchers.Default) {
                try {
                    withContext(Dispatchers.Main) {
                        binding.btnActivate.style = ButtonKit.STYLE_LOADING
                    }
                    // Only the pairing result decides between success and failure. Connecting and
                    // applying the setting run either way, so with res false all three calls still
                    // happen and then the failure toast is shown.
                    val res = viewModel.pairAdb(pairingCode)
                    viewModel.connectShizukuAdb()
                    viewModel.applyMaxPhantomProcesses()
                    withContext(Dispatchers.Main) {
                        binding.btnActivate.setEnabled(true)
                        binding.btnActivate.style = ButtonKit.STYLE_DEFAULT
                        if (res) {
                            viewModel.setMaxPhantomProcessesFlag(true)
                        } else {
                            requireContext().showToast(AppResources.StringIds.activationFailed)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    CrashReporter.report(e)
                    withContext(Dispatchers.Main) {
                        binding.btnActivate.setEnabled(true)
                        binding.btnActivate.style = ButtonKit.STYLE_DEFAULT
                        requireContext().showToast(AppResources.StringIds.activationFailed)
                    }
                }
            }
        }
    }
}
