/*
 * Shows a labeled progress row: a title, a value or sub-text, an optional image and a horizontal
 * progress bar, inflated through ViewProgressLabelBinding. XML attributes set the initial text,
 * progress, text sizes and colors and the image. Run-time setters then update each part on its
 * own. Progress can jump to a value or animate through the bar's setProgressInAnimator.
 */
package com.galtator.openapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.galtator.openapp.R
import com.galtator.openapp.databinding.ViewProgressLabelBinding
import com.galtator.openapp.ktx.intoImageView
import com.galtator.openapp.ktx.loadWithCrossFade

class ProgressLabelKit @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Passing true attaches the inflated layout directly to this ConstraintLayout.
     */
    private val binding = ViewProgressLabelBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressLabel)
            val text = ta.getText(R.styleable.ProgressLabel_android_text)
            val progress = ta.getInt(R.styleable.ProgressLabel_mProgress, 0)
            val textColor = ta.getColor(R.styleable.ProgressLabel_android_textColor, 0)
            val textSize = ta.getDimensionPixelSize(R.styleable.ProgressLabel_android_textSize, 0)
            val subText = ta.getText(R.styleable.ProgressLabel_mSubText)
            val subTextSize = ta.getDimensionPixelSize(R.styleable.ProgressLabel_mSubTextSize, 0)
            val subTextColor = ta.getColor(R.styleable.ProgressLabel_mSubTextColor, 0)
            val image = ta.getDrawable(R.styleable.ProgressLabel_mImage)
            ta.recycle()
            setText(text)
            setSubText(subText)
            // The initial progress from XML is applied without animation.
            setProgress(progress)
            binding.titleView.apply {
                // A size of 0 or a color of 0 is treated as not set, so the layout's own text
                // appearance stays in place.
                if (textSize > 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                }
                if (textColor != 0) {
                    setTextColor(textColor)
                }
            }
            binding.valueView.apply {
                if (subTextSize > 0) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize.toFloat())
                }
                if (subTextColor != 0) {
                    setTextColor(subTextColor)
                }
            }
            // The image is replaced only when the attribute is present; otherwise the layout's own
            // image is kept.
            if (image != null) {
                binding.image.setImageDrawable(image)
            }
        }
    }

    fun loadIcon(iconUri: String?) {
        val imageView = binding.image
        // The image is made visible before loading, so an icon appears even if the layout had it
        // hidden.
        imageView.visibility = VISIBLE
        imageView.loadWithCrossFade(iconUri).intoImageView(imageView)
    }


    /**
     * With anim false the bar's progress is assigned directly; with anim true it animates from the
     * bar's current value.
     */
    fun setProgress(progress: Int, anim: Boolean = false) {
        if (anim) {
            binding.progress.setProgressInAnimator(progress)
        } else {
            binding.progress.progress = progress
        }
    }

    fun setSubText(text: CharSequence?) {
        binding.valueView.text = text
    }

    fun setText(text: CharSequence?) {
        binding.titleView.text = text
    }
}
