/*
 * Keeps at most one shared loading dialog: an AlertDialogKit whose only content is a
 * LoadingLayoutKit, with no title, divider or buttons, and which the user cannot cancel. show does
 * nothing while a dialog is held, so the message cannot change until dismissDialog clears the
 * reference.
 */
package com.galtator.openapp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.galtator.openapp.ktx.isOwnerActivityAlive
import com.galtator.openapp.ui.view.LoadingLayoutKit

object LoadingDialog {

    private var dialog: Dialog? = null

    fun dismissDialog() {
        val currentDialog = dialog
        if (currentDialog != null) {
            // If isOwnerActivityAlive returns false, no dismiss is attempted, but the reference is
            // still dropped, so the next show builds a new dialog.
            if (currentDialog.isOwnerActivityAlive()) {
                if (currentDialog.isShowing) {
                    currentDialog.dismiss()
                }
            }
        }
        dialog = null
    }

    fun showMessage(context: Context, message: Int) {
        show(context, context.getString(message), false, null)
    }

    /**
     * Despite its name, dim switches the loading view to its light style, turns the window dim on
     * and uses a transparent background.
     */
    fun show(context: Context, message: String? = null, dim: Boolean = false, windowType: Int? = null) {
        if (dialog == null) {
            val customView = LoadingLayoutKit(context)
            customView.setText(message)
            if (dim) {
                customView.setLightStyle(true)
            }
            val builder = AlertDialogKit.Builder(context)
                .setDividerVisibility(View.GONE)
                .setTitleVisibility(View.GONE)
                .setCancelable(false)
                .setCustomView(customView)
                .setPositiveVisibility(View.GONE)
                .setNegativeVisibility(View.GONE)
                .setDimEnabled(dim)
            if (dim) {
                builder.setBackgroundRes(android.R.color.transparent)
            }
            if (windowType != null) {
                builder.setWindowType(windowType)
            }
            dialog = builder.create().apply {
                show()
            }
        }
    }

}
