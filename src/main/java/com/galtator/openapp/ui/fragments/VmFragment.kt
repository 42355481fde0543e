/*
 * Hosts the virtual machine panel: a live surface card, a power toggle, app-manager and
 * file-transfer sheets, a maximize button that opens VmRenderActivity, and picture-in-picture
 * support. onViewCreated wires the controls, subscribes to VmViewModel LiveData, registers the
 * engine listener and requests a start, while onDestroyView unregisters it. The LiveData streams
 * drive the loading view, power toggle and surface sizing. The configured width and height from
 * GlobalConfigManager.appSettings set the card ratio, the surface size and the picture-in-picture
 * ratio.
 */
package com.galtator.openapp.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Rational
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.galtator.model.VMOSStateInfo
import com.galtator.openapp.AppResources
import com.galtator.openapp.context.GlobalConfigManager
import com.galtator.openapp.databinding.FragmentVmBinding
import com.galtator.openapp.ktx.getVmStateCode
import com.galtator.openapp.ktx.prepare
import com.galtator.openapp.ktx.showToast
import com.galtator.openapp.ui.activities.PipBuilderFactory
import com.galtator.openapp.ui.activities.PipPreparer
import com.galtator.openapp.ui.activities.VmRenderActivity
import com.galtator.openapp.ui.dialog.AlertDialogKit
import com.galtator.openapp.ui.dialog.LoadingDialog
import com.galtator.openapp.ui.view.VmLoadingView
import com.galtator.openapp.ui.view.viewpager.PageLifecycleListener
import com.galtator.openapp.viewmodel.AppSettingsViewModel
import com.galtator.openapp.vmos.VmViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 虚拟机 Fragment
 *
 * 虚拟机操作面板。
 */
@AndroidEntryPoint
class VmFragment : Hilt_VmFragment<FragmentVmBinding>(), PageLifecycleListener {
    private val settingsViewModel: AppSettingsViewModel by viewModels()
    private val vmViewModel: VmViewModel by viewModels()
    /**
     * Changed only by the page callbacks and false until onPageShown runs, so a ready VM does not
     * open the render activity from a page that has not been shown.
     */
    private var pageVisible = false

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentVmBinding =
        FragmentVmBinding.inflate(inflater)

    override fun onPageHidden() { pageVisible = false }

    override fun onPageShown() { pageVisible = true }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with registerEngineListener in onViewCreated, so each created view holds one
        // registration.
        vmViewModel.unregisterEngineListener()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        try {
            // In picture-in-picture the surrounding layout is hidden and the card loses its radius
            // and side and bottom margins so it fills the small window; leaving the mode restores
            // the dimension resources.
            binding.surfaceViewLayout.visibility = if (isInPictureInPictureMode) View.GONE else View.VISIBLE
            binding.ivSurfaceCard.radius = if (isInPictureInPictureMode) 0f else resources.getDimensionPixelSize(
                AppResources.DimenRes.surfaceCardRadius
            ).toFloat()
            (binding.ivSurfaceCard.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                val margin = if (isInPictureInPictureMode) 0
                else resources.getDimensionPixelSize(AppResources.DimenRes.surfaceCardMargin)
                marginStart = margin
                marginEnd = margin
                bottomMargin = margin
            }
        } catch (e: Exception) {
            // Any failure while updating the views is printed and the mode change otherwise
            // ignored.
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 内容区域顶部留出系统栏高度
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.layoutFragmentContent.updatePadding(top = systemBars.top)
            insets
        }
        binding.ivSurfaceCard.let {
            // The ratio string is built as width:height, e.g. 1080 by 1920 gives "1080:1920", so
            // the card keeps the VM screen's shape; a null layoutParams skips this.
            val lp = it.layoutParams as ConstraintLayout.LayoutParams?
            lp?.dimensionRatio = "${GlobalConfigManager.appSettings.width}:${GlobalConfigManager.appSettings.height}"
        }
        observeViewModel()
        binding.btnAppManager.setOnClickListener {
            if (VMOSStateInfo.isRunning(getVmStateCode())) {
                InstallAppFragment().showSheet(childFragmentManager)
            } else requireContext().showToast(AppResources.StringIds.vmNotRunning)
        }
        binding.btnFileTransfer.setOnClickListener { FileTransferFragment().showSheet(childFragmentManager) }
        binding.cmTouch.setOnCheckedChangeListener { _, isChecked ->
            binding.surfaceView.setTouchable(isChecked)
            true
        }
        // Simulates a tap on cmTouch right after its listener is attached.
        binding.cmTouch.performClick()
        // Turning on requests a start; turning off goes through a confirmation dialog, and the
        // toggle is later set from runningLiveData.
        binding.ivTogglePower.setOnCheckedChangeListener { _, isChecked ->
            setVmPowered(isChecked)
            false
        }
        binding.btnMaximizeVm.setOnClickListener {
            if (VMOSStateInfo.isRunning(getVmStateCode())) launchRenderActivity()
            else requireContext().showToast(AppResources.StringIds.vmNotRunning)
        }
        // The engine listener is registered before the start is requested.
        vmViewModel.registerEngineListener()
        vmViewModel.startVmAsync()
    }

    private fun observeViewModel() {
        // Keeps the power toggle matching the reported running state, whatever started or stopped
        // the VM.
        vmViewModel.runningLiveData.observe(viewLifecycleOwner, ::updatePowerIndicator)
        vmViewModel.installStepLiveData.observe(viewLifecycleOwner, binding.loadingView::setStyle)
        vmViewModel.progressTextLiveData.observe(viewLifecycleOwner, binding.loadingView::setProgressText)
        // Once the engine is ready the loading view is hidden and the surface is sized to the
        // configured resolution.
        vmViewModel.engineReadyLiveData.observe(
            viewLifecycleOwner
        ) {
            updateSurfaceSize()
        }
        // After a stop the loading view returns to its normal style and the surface is hidden.
        vmViewModel.stoppedLiveData.observe(viewLifecycleOwner) {
            binding.loadingView.setStyle(VmLoadingView.STYLE_NORMAL)
            binding.surfaceView.visibility = View.GONE
        }
        vmViewModel.vmReadyLiveData.observe(viewLifecycleOwner) {
            // Opens the render activity automatically only while this page is shown and the
            // fragment is resumed.
            if (pageVisible && isResumed) launchRenderActivity()
        }
    }

    private fun updateSurfaceSize() {
        binding.loadingView.setStyle(VmLoadingView.STYLE_GONE)
        binding.surfaceView.prepare(
            GlobalConfigManager.appSettings.width,
            GlobalConfigManager.appSettings.height,
            0
        )
    }

    private fun setVmPowered(on: Boolean) {
        // Powering on needs no confirmation; powering off never stops the VM here directly.
        if (on) {
            vmViewModel.startVmAsync()
            return
        }
        showPowerOffConfirmDialog()
    }

    private fun showPowerOffConfirmDialog() {
        AlertDialogKit.Builder(requireContext())
            .setTitleRes(AppResources.StringIds.powerOffTitle)
            .setMessageRes(AppResources.StringIds.powerOffMessage)
            .setNegativeButtonRes(AppResources.StringIds.cancel, null)
            .setPositiveButtonRes(AppResources.StringIds.confirm) { dialog, _ ->
                dialog.dismiss()
                LoadingDialog.showMessage(requireContext(), AppResources.StringIds.stoppingVm)
                // stopVm runs on the IO dispatcher inside the fragment's lifecycleScope, and the
                // loading dialog is dismissed back on the main thread once it returns.
                lifecycleScope.launch(Dispatchers.IO) {
                    vmViewModel.stopVm()
                    withContext(Dispatchers.Main) { LoadingDialog.dismissDialog() }
                }
            }.create().show()
    }

    private fun launchRenderActivity() {
        startActivity(
            Intent(requireContext(), VmRenderActivity::class.java).apply {
                // REORDER_TO_FRONT brings an existing VmRenderActivity in the task to the front
                // instead of stacking another copy.
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_USER_ACTION or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                )
            }
        )
    }

    private fun updatePowerIndicator(running: Boolean) {
        binding.ivTogglePower.setChecked(running)
    }

    /**
     * Returns without doing anything when floating is disabled in settings. The ratio comes from
     * the same configured size, e.g. 1080 by 1920 gives Rational(1080, 1920). Any exception,
     * including Android rejecting a ratio outside its allowed range, is printed.
     */
    fun enterPictureInPicture() {
        try {
            if (!settingsViewModel.isFloatingEnabled()) return
            val aspectRatio = Rational(GlobalConfigManager.appSettings.width, GlobalConfigManager.appSettings.height)
            // PipPreparer.prepare is called before the activity enters picture-in-picture.
            PipPreparer.prepare()
            requireActivity().enterPictureInPictureMode(PipBuilderFactory.builder().setAspectRatio(aspectRatio).build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
