/*
 * Shows a non-cancellable AlertDialogKit with a title and a progress view as its custom body, and
 * updates that view's bar and text through the shared binding. Progress calls made while no
 * binding is held return without effect, so they are safe to make before the dialog is shown or
 * after it is dismissed.
 */
package com.galtator.openapp.ui.dialog

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.galtator.openapp.databinding.DialogProgressKitBinding
import com.galtator.openapp.ktx.isOwnerActivityAlive

/**
 * Holds one shared dialog and its binding. dismissDialog clears both, and the next
 * showProgressDialog creates them again.
 */
object ProgressDialog {

    private var dialog: Dialog? = null
    private var binding: DialogProgressKitBinding? = null

    fun dismissDialog() {
        dialog?.run {
            if (isOwnerActivityAlive() && isShowing) {
                dismiss()
            }
        }
        dialog = null
        binding = null
    }

    fun showProgress(finalProgress: Int, duration: Long = 0L) {
        val binding = binding ?: return
        // With a duration, the bar animates from its current value to the target with
        // deceleration, and each frame writes the value as text, so going from 20 to 80 shows 20%
        // up to 80%.
        if (duration > 0) {
            val animator = ValueAnimator.ofInt(binding.progressView.progress, finalProgress).setDuration(duration)
            animator.addUpdateListener {
                val progress = it.animatedValue as Int
                binding.progressView.progress = progress
                binding.messageText.text = "$progress%"
            }
            animator.interpolator = DecelerateInterpolator()
            animator.start()
        } else {
            // Without a duration, the value and its text are set at once, so 45 shows 45%.
            setProgressText(finalProgress, "${finalProgress}%")
        }
    }

    /**
     * Lets callers put any text beside the bar instead of the percentage.
     */
    fun setProgressText(progress: Int, message: CharSequence) {
        binding?.run {
            this.progressView.progress = progress
            this.messageText.text = message
        }
    }

    fun showProgressRes(context: Context, message: Int) {
        showProgressDialog(context, context.getString(message))
    }

    fun showProgressDialog(context: Context, message: String? = null, progress: Int = 0) {
        if (dialog == null) {
            // The binding is created before showProgress so that the starting value reaches the
            // view before the dialog is built.
            binding = DialogProgressKitBinding.inflate(LayoutInflater.from(context))
            showProgress(progress)
            // Using the binding's root as the custom body also makes the dialog's message view
            // GONE.
            val builder = AlertDialogKit.Builder(context)
                .setTitle(message)
                .setCancelable(false)
                .setNegativeVisibility(View.GONE)
                .setPositiveVisibility(View.GONE)
                .setCustomView(binding!!.root)
            dialog = builder.create().apply {
                show()
            }
        }
    }

}
