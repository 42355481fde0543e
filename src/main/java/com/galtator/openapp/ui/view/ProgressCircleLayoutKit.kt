/*
 * Wraps a ProgressCircleViewKit and a percentage label into one layout inflated from
 * view_progress_circle_layout. setProgress writes the value to both views together, so the label
 * always reads the same number the ring draws.
 */
package com.galtator.openapp.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.galtator.openapp.R
import com.galtator.openapp.databinding.ViewProgressCircleLayoutBinding

class ProgressCircleLayoutKit @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * inflate returns this layout, and bind then finds the ring and label children inside it.
     */
    private val binding = ViewProgressCircleLayoutBinding.bind(
        inflate(
            context,
            R.layout.view_progress_circle_layout,
            this
        )
    )

    init {
        // The mColor attribute is read only from XML; without attributes the ring keeps whatever
        // color it set up itself.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressCircleLayout)
            val color = typedArray.getColor(
                R.styleable.ProgressCircleLayout_mColor,
                ContextCompat.getColor(context, R.color.text_theme)
            )
            typedArray.recycle()
            binding.progressCircle.setColor(color)
        }
    }

    fun setProgress(v: Int) {
        // The label takes the raw value, so 42 shows as "42%" and no range is enforced here.
        binding.percentText.text = "${v}%"
        binding.progressCircle.setProgress(v)
    }

}
