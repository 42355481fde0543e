/*
 * Base bottom-sheet dialog fragment that builds its content from a subclass-supplied view binding,
 * hooks up an optional toolbar whose icon dismisses the sheet, and sizes the sheet once its view
 * exists. onCreateView must run before setToolbarTitle, because the toolbar binding is set there.
 */
package com.galtator.openapp.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galtator.openapp.AppResources
import com.galtator.openapp.databinding.LayoutDialogToolbarBinding

abstract class BaseCompatBottomSheetDialogFragment<Binding : ViewBinding> :
    BottomSheetDialogFragment() {
    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: Binding

    private var toolbarBinding: LayoutDialogToolbarBinding? = null

    val sheetHeightRatio = 0.68f

    /**
     * Recomputed from the screen height on every read: a 2000-pixel-tall display gives 2000 × 0.68
     * = 1360.
     */
    val sheetHeight: Int
        get() = (resources.displayMetrics.heightPixels * sheetHeightRatio).toInt()

    /**
     * When a subclass overrides this to false, the collapsed height uses peekHeightRatio instead
     * of the full sheetHeight.
     */
    open val isFullPeekHeight: Boolean
        get() = true
    val peekHeightRatio = 0.5f

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): Binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = createBinding(inflater, container)
        val rootView = binding.root
        // Only layouts that include the toolbar id get a toolbar binding; otherwise it stays null
        // and setToolbarTitle does nothing.
        rootView.findViewById<View>(AppResources.IdRes.dialog_toolbar)?.let {
            toolbarBinding = LayoutDialogToolbarBinding.bind(it).apply {
                iconView.setOnClickListener {
                    dismissAllowingStateLoss()
                }
            }
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            dialog?.let { dialog ->
                val containerView =
                    dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                // The sheet container is given sheetHeight, so when isFullPeekHeight is true the
                // collapsed sheet shows at its full height.
                containerView?.layoutParams?.height = sheetHeight
                val sheetBehavior = BottomSheetBehavior.from(containerView)
                if (isFullPeekHeight) {
                    sheetBehavior.peekHeight = sheetHeight
                } else {
                    // On a 2000-pixel display the sheet peeks at 1000 pixels while the sheet
                    // itself is 1360 tall.
                    sheetBehavior.peekHeight =
                        (resources.displayMetrics.heightPixels * peekHeightRatio).toInt()
                }
                dialog.setOnShowListener {
                    // dialog显示时设置bottomSheet的背景
                    containerView.setBackgroundResource(AppResources.DrawableIds.bg_bottom_sheet)
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 显示bottomSheet
     */
    fun showSheet(manager: FragmentManager) {
        // The concrete class name serves as the fragment tag.
        super.show(manager, javaClass.name)
    }

    fun setToolbarTitle(text: CharSequence) {
        toolbarBinding?.titleText?.text = text
    }
}
