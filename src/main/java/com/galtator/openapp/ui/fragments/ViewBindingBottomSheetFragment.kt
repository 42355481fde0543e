/*
 * A base bottom-sheet dialog fragment that builds its content view from a view binding and sets
 * the sheet's peek height. The subclass supplies the binding through createBinding, which
 * onCreateView calls. onCreateDialog registers a show listener that calls setupBottomSheet. That
 * passes getPeekHeight's dimension to applyPeekHeight, and subclasses may override any of these
 * three steps.
 */
package com.galtator.openapp.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galtator.openapp.AppResources

abstract class ViewBindingBottomSheetFragment<Binding : ViewBinding> :
    BottomSheetDialogFragment() {

    /**
     * Assigned only in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: Binding

    open fun getPeekHeight(): Int {
        return resources.getDimensionPixelSize(AppResources.DimenRes.bottomSheetPeekHeight)
    }

    open fun setupBottomSheet(dialog: Dialog) {
        applyPeekHeight(dialog, getPeekHeight())
    }

    open fun applyPeekHeight(dialog: Dialog, peekHeight: Int) {
        try {
            val behavior = BottomSheetBehavior.from(dialog.findViewById<View>(R.id.design_bottom_sheet))
            behavior.setPeekHeight(peekHeight)
        } catch (e: Exception) {
            // The dialog may not contain a bottom sheet view; leave the peek height as is.
        }
    }

    fun showSheet(manager: FragmentManager) {
        // The tag is the runtime subclass name, so each subclass is tagged by its own class.
        super.show(manager, javaClass.name)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Sheet setup waits for the show event and runs again each time this dialog is shown.
        dialog.setOnShowListener { _: DialogInterface? ->
            setupBottomSheet(dialog)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = createBinding(inflater, container)
        return binding.root
    }

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): Binding
}
