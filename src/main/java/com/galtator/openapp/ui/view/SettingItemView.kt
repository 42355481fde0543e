/*
 * A settings row that inflates its layout into itself and forwards title, subtitle and value text
 * to child text views, next to a checkable icon. XML attributes are read once in init, which fixes
 * the visibility of the check icon, the right icon and the subtitle, then sets the initial checked
 * state and texts. Later code changes content through the properties and setters, and listens for
 * check changes through setOnSwitchClickListener.
 */
package com.galtator.openapp.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.galtator.openapp.AppResources
import com.galtator.openapp.databinding.ViewSettingItemBinding

class SettingItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding: ViewSettingItemBinding
    /**
     * Only init writes this from XML and uses it there to show or hide the check icon; assigning
     * it later does not change the icon's visibility.
     */
    var showChecked: Boolean = false

    /**
     * Backed by titleView, while subTitle uses subtitleView and text uses valueView.
     */
    var title: CharSequence?
        get() = binding.titleView.text
        set(value) = binding.titleView.setText(value)

    /**
     * Setting this never changes subtitleView's visibility, which is decided only once in init.
     */
    var subTitle: CharSequence?
        get() = binding.subtitleView.text
        set(value) = binding.subtitleView.setText(value)

    var text: CharSequence?
        get() = binding.valueView.text
        set(value) {
            // Only null hides valueView (GONE, so it takes no space); an empty string keeps it
            // shown.
            binding.valueView.isGone = value == null
            binding.valueView.text = value
        }

    /**
     * Null hides valueView; any other id shows it and loads that string.
     */
    fun setText(@StringRes res: Int?) {
        if (res == null) {
            binding.valueView.isGone = true
        } else {
            binding.valueView.isGone = false
            binding.valueView.setText(res)
        }
    }

    val isChecked: Boolean
        get() = binding.checkedIcon.isChecked

    /**
     * Simulates a tap on the check icon, so the icon's own click handling runs as it does for a
     * user tap.
     */
    fun click() {
        binding.checkedIcon.performClick()
    }
    init {
        // View.inflate with this as root attaches the layout, and bind then looks up its children.
        binding = ViewSettingItemBinding.bind(View.inflate(context, AppResources.LayoutRes.view_setting_item, this))
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, AppResources.StyleableRes.SettingItemView)
            val title = typedArray.getString(AppResources.StyleableRes.SettingItemView_title)
            val subTitle = typedArray.getString(AppResources.StyleableRes.SettingItemView_subTitle)
            val text = typedArray.getString(AppResources.StyleableRes.SettingItemView_text)
            val checked = typedArray.getBoolean(AppResources.StyleableRes.SettingItemView_checked, false)
            val showRight = typedArray.getBoolean(AppResources.StyleableRes.SettingItemView_showRight, false)
            showChecked = typedArray.getBoolean(AppResources.StyleableRes.SettingItemView_showChecked, false)
            typedArray.recycle()

            binding.checkedIcon.isVisible = showChecked
            binding.icon.isVisible = showRight
            // An empty or missing subTitle hides subtitleView for the life of the view.
            binding.subtitleView.isVisible = !TextUtils.isEmpty(subTitle)
            setChecked(checked)
            this.title = title
            this.subTitle = subTitle
            this.text = text
        }

        // Runs even without attrs, so every row gets the theme's selectable background as touch
        // feedback.
        val array =
            context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
        foreground = array.getDrawable(0)
        array.recycle()
    }

    fun setChecked(checked: Boolean) {
        binding.checkedIcon.isChecked = checked
    }

    fun setOnSwitchClickListener(listener: CheckedImageView.OnCheckedChangeListener?) {
        binding.checkedIcon.setOnCheckedChangeListener(listener)
    }
}
