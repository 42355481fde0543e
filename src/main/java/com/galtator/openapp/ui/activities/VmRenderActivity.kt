/*
 * Shows a virtual machine's screen in a SurfaceView and plays a circular reveal animation over a
 * screenshot when the machine starts or the user leaves. onVmStart registers the VM event listener
 * and starts the opening reveal; only when that animation ends does the activity go full screen
 * and show the surface. onDestroy removes the same listener. While the listener is registered,
 * rotation events from the VM set the activity's orientation. Back presses either leave through a
 * closing animation or pass the back action to a sandboxed foreground client. Leaving the app can
 * switch to picture-in-picture.
 */
package com.galtator.openapp.ui.activities

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.os.Bundle
import android.util.Rational
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.DecelerateInterpolator
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.galtator.event.VMOSEvent
import com.galtator.openapp.context.GlobalConfigManager
import com.galtator.openapp.databinding.ActivityVmRenderBinding
import com.galtator.openapp.ktx.foregroundApp
import com.galtator.openapp.ktx.prepare
import com.galtator.openapp.viewmodel.AppSettingsViewModel
import com.galtator.sdk.VmosManager
import com.galtator.sdk.listeners.VmEventListener
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.hypot

/**
 * Vm 渲染 Activity
 */
@AndroidEntryPoint
class VmRenderActivity : BaseVmActivity<ActivityVmRenderBinding>() {

    /**
     * This lazy holder is resolved through getAppSettingsViewModel and is read only in
     * onUserLeaveHint.
     */
    private val viewModelLazy = viewModels<AppSettingsViewModel>()

    /**
     * The listener is kept in a field so the instance added in onVmStart is the same one removed
     * in onDestroy.
     */
    private val vmEventListener: VmEventListener = VmEventListener { _, type, state, data ->
        handleVmEvent(type, state, data!!)
    }

    private fun handleVmEvent(type: Int, state: Int, data: Bundle) {
        // Only this one type and state pair is acted on; every other VM event is ignored.
        if (state == VMOSEvent.STATE_SUCCESS && type == VMOSEvent.TYPE_ROTATION) {
            // 更新屏幕方向
            val orientation = data.getInt("vm_orientation")
            // The orientation from the VM's bundle is applied as it is, so the activity rotates to
            // match the VM.
            requestedOrientation = orientation
        }
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityVmRenderBinding {
        return ActivityVmRenderBinding.inflate(inflater)
    }

    /**
     * The surface is only shown from the animation's end callback, so the screenshot covers the
     * view while the reveal runs.
     */
    override fun onVmStart() {
        VmosManager.getInstance().addCallback(vmEventListener)
        // 执行进入动画
        runRevealAnimation(reveal = true) {
            // 设置应用全屏
            hideSystemBars()

            // 准备显示SurfaceView
            showSurface()
        }
    }

    /**
     * The surface's size comes from the global app settings, not from the view's current size.
     */
    private fun showSurface() {
        binding.surfaceView.isVisible = true
        // 设置SurfaceView
        binding.surfaceView.prepare(
            GlobalConfigManager.appSettings.width,
            GlobalConfigManager.appSettings.height,
            1
        )
        // 隐藏截图
        binding.snapshot.isVisible = false
    }

    override fun onVmStop() {
    }

    /**
     * A sandboxed foreground client gets setVmPriority(4) and the activity stays open. With no
     * client, or a client that is not sandboxed, the closing animation runs and the normal back
     * handling happens only after it ends.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // 获取当前模拟器客户端
        val vmClient = foregroundApp
        if (vmClient == null) {
            exitWithReveal()
        } else {
            if (vmClient.isSandboxed) {
                vmClient.setVmPriority(4)
            } else {
                exitWithReveal()
            }
        }
    }

    private fun exitWithReveal() {
        runRevealAnimation(reveal = false) {
            super.onBackPressed()
        }
    }

    /**
     * @param reveal true=展开，false=聚拢
     */
    private fun runRevealAnimation(reveal: Boolean, onEnd: (Animator) -> Unit) {
        // The screen capture runs on the IO dispatcher and view changes run on Main. With no
        // foreground app the bitmap is null and the snapshot is cleared.
        lifecycleScope.launch(Dispatchers.IO) {
            val bitmap = foregroundApp?.captureScreen()
            withContext(Dispatchers.Main) {
                // 隐藏surfaceView
                binding.surfaceView.isVisible = false
                // 显示截图
                binding.snapshot.let {
                    it.isVisible = true
                    it.setImageBitmap(bitmap)
                }
                // ----- 动画逻辑 -----
                val startX = binding.root.width / 2
                val startY = binding.root.height / 2
                // 最大半径（斜角到屏幕最远点）
                val maxRadius = hypot(startX.toDouble(), startY.toDouble()).toFloat()

                // Opening grows the circle from 0 to the maximum radius, and closing shrinks it
                // from the maximum to 0.
                val (startRadius, endRadius) = if (reveal) 0f to maxRadius else maxRadius to 0f

                val anim = ViewAnimationUtils.createCircularReveal(
                    binding.root, startX, startY,
                    startRadius, endRadius
                )

                anim.apply {
                    duration = 300
                    interpolator = DecelerateInterpolator()
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        // Only the end of the animation calls onEnd. A cancelled animation runs
                        // neither the system-bar and surface steps nor the back action.
                        override fun onAnimationEnd(animation: Animator) {
                            binding.snapshot.isVisible = false
                            onEnd(animation)
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                }
                anim.start()
            }
        }
    }

    /**
     * Any finish call here closes every activity in this task with the same affinity, not just
     * this one.
     */
    override fun finish() {
        super.finishAffinity()
    }

    override fun onDestroy() {
        super.onDestroy()
        VmosManager.getInstance().removeCallback(vmEventListener)
    }

    /**
     * 当App被切换到后台时调用该方法
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        try {
            // The PiP ratio uses the surface's current pixel size, for example 1080/2340. An
            // exception from building the parameters or entering PiP is printed, and the activity
            // keeps its state.
            if (getAppSettingsViewModel().isFloatingEnabled()) {
                // 开始画中画
                val rawWidth = binding.surfaceView.width
                val rawHeight = binding.surfaceView.height
                val params = PictureInPictureParams.Builder()
                    .setAspectRatio(
                        Rational(
                            /* numerator = */ rawWidth,
                            /* denominator = */ rawHeight
                        )
                    )
                    .build()
                enterPictureInPictureMode(params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置全屏
     */
    private fun hideSystemBars() {
        // Sticky immersive mode hides both bars and lays content out behind them. Swiping shows
        // the bars only for a short time.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )
    }

    /**
     * 重置UI
     */
    private fun showSystemBars() {
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                )
    }

    /**
     * Hiding the bars again on every focus gain restores full screen after the system or a dialog
     * has shown them.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemBars()
        }
    }

    private fun getAppSettingsViewModel(): AppSettingsViewModel = viewModelLazy.value
}
