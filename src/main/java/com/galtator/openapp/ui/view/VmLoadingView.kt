/*
 * A loading indicator that setStyle switches between a boot animation, a plain loading icon and
 * hidden, with an optional progress message. style remembers the last value applied, so repeated
 * calls with the same style do nothing.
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
import com.galtator.openapp.databinding.ViewVmLoadingBinding
import com.galtator.openapp.ktx.loadWebpResource

class VmLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding: ViewVmLoadingBinding

    /**
     * Init applies no style, so a first setStyle(STYLE_NORMAL) returns at once without touching
     * the icon or the message.
     */
    private var style = STYLE_NORMAL
    fun setStyle(style: Int) {
        if (this.style == style)
            return
        this.style = style
        // The boot style leaves the message's visibility as it was, while the normal style hides
        // it; any value other than STYLE_BOOT or STYLE_NORMAL hides the whole view.
        if (STYLE_BOOT == style) {
            isVisible = true
            binding.icon.loadWebpResource(
                AppResources.RawRes.boot_loading
            )
        } else if (STYLE_NORMAL == style) {
            isVisible = true
            binding.icon.setImageResource(AppResources.DrawableIds.ic_vm_loading)
            binding.message.isVisible = false
        } else {
            isGone = true
        }
    }

    companion object {
        const val STYLE_GONE = 0x0
        const val STYLE_NORMAL = 0x1
        const val STYLE_BOOT = 0x2
    }

    init {
        binding = ViewVmLoadingBinding.inflate(LayoutInflater.from(context), this, true)

    }

    fun setProgressText(text: CharSequence?) {
        binding.message.run {
            if (TextUtils.isEmpty(text)) {
                isGone = true
            } else {
                isVisible = true
                this.text = text
            }
        }
    }


}
