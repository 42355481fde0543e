/*
 * A step card showing detail text, an optional subtitle and a button, inflated and attached
 * through view binding. All content comes from XML attributes read once in init; afterwards only
 * the button's click listener can be changed.
 */
package com.galtator.openapp.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.galtator.openapp.AppResources
import com.galtator.openapp.databinding.ViewDeviceActivationStepBinding

class VmActivationStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding: ViewDeviceActivationStepBinding

    init {
        // With attachToParent true, the inflated layout is added under this ConstraintLayout.
        binding = ViewDeviceActivationStepBinding.inflate(LayoutInflater.from(context), this, true)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, AppResources.StyleableRes.VmActivationStepView)
            val detailText = typedArray.getString(AppResources.StyleableRes.VmActivationStepView_detailText)
            val subTitle = typedArray.getString(AppResources.StyleableRes.VmActivationStepView_subTitle)
            val buttonText = typedArray.getString(AppResources.StyleableRes.VmActivationStepView_buttonText)
            typedArray.recycle()

            binding.detailView.text = detailText
            // An empty or missing subTitle removes subtitleView from layout (GONE); otherwise it
            // is shown with that text.
            binding.subtitleView.run {
                if (TextUtils.isEmpty(subTitle)) {
                    isGone = true
                } else {
                    isVisible = true
                    text = subTitle
                }
            }
            binding.subtitleView.text = subTitle
            binding.button.setText(buttonText)
        }
    }

    /**
     * Passing null clears any listener set earlier.
     */
    fun setOnButtonClickListener(listener: OnClickListener?) {
        binding.button.setOnClickListener(listener)
    }
}
