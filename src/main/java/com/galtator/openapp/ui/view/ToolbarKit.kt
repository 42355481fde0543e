/*
 * A toolbar made of a left icon, a title text and a right icon, inflated into this layout. When
 * created from XML, init picks the left icon (a custom drawable, a default back icon, or none),
 * sets the title and right icon, and makes a left tap finish the hosting Activity. Code can
 * replace the icons, the title and the click handlers afterwards, and a null drawable hides an
 * icon.
 */
package com.galtator.openapp.ui.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.galtator.openapp.AppResources
import com.galtator.openapp.databinding.LayoutToolbarKitBinding

class ToolbarKit @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding: LayoutToolbarKitBinding
    val titleWidget: TextView
        get() = binding.titleText

    init {
        binding = LayoutToolbarKitBinding.bind(View.inflate(context, AppResources.LayoutRes.layout_toolbar_kit, this))
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, AppResources.StyleableRes.ToolbarKit)
            val leftIcon = typedArray.getDrawable(AppResources.StyleableRes.ToolbarKit_leftIcon)
            val hideBackIcon = typedArray.getBoolean(AppResources.StyleableRes.ToolbarKit_hideBackIcon, false)
            val title = typedArray.getString(AppResources.StyleableRes.ToolbarKit_title)
            val rightIcon = typedArray.getDrawable(AppResources.StyleableRes.ToolbarKit_rightIcon)
            typedArray.recycle()

            if (hideBackIcon) {
                setLeftIconDrawable(null)
            } else {
                setLeftIconDrawable(
                    leftIcon ?: ResourcesCompat.getDrawable(
                        resources,
                        AppResources.DrawableIds.ic_back,
                        null
                    )
                )
            }
            binding.titleText.text = title
            setRightIconDrawable(rightIcon)
            // This default back action is installed only when attrs exist. It does nothing if the
            // context is not itself an Activity, for example a ContextWrapper, and a later
            // setOnLeftClickListener call replaces it.
            setOnLeftClickListener {
                if (context is Activity)
                    context.finish()
            }
        }
    }

    /**
     * Null makes the icon INVISIBLE rather than GONE, so it still takes its layout space; the
     * previous drawable stays set but unseen.
     */
    fun setLeftIconDrawable(drawable: Drawable?) {
        if (drawable == null) {
            binding.leftIcon.isInvisible = true
        } else {
            binding.leftIcon.isVisible = true
            binding.leftIcon.setImageDrawable(drawable)
        }
    }

    fun setOnLeftClickListener(listener: OnClickListener?) {
        binding.leftIcon.setOnClickListener(listener)
    }

    fun setOnRightClickListener(listener: OnClickListener?) {
        binding.rightIcon.setOnClickListener(listener)
    }

    /**
     * Same rule as the left icon: null hides the icon but keeps its space.
     */
    fun setRightIconDrawable(drawable: Drawable?) {
        if (drawable == null) {
            binding.rightIcon.isInvisible = true
        } else {
            binding.rightIcon.isVisible = true
            binding.rightIcon.setImageDrawable(drawable)
        }
    }

    fun setTitle(title: CharSequence?) {
        binding.titleText.text = title
    }
}
