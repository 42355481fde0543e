/*
 * Provides a full-size placeholder with an optional message, either declared in XML or added and
 * removed at runtime through the companion helpers. showText adds a new instance tagged with
 * R.id.emptyLayout, and removeFrom finds a view by that id and removes it from the parent. setText
 * is the single place that decides whether the message line is shown.
 */
package com.galtator.openapp.ui.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.galtator.openapp.R
import com.galtator.openapp.databinding.ViewEmptyLayoutBinding

class EmptyLayoutKit @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {

        /**
         * 指定界面显示空界面
         * @param parent ViewGroup界面
         */
        fun showText(parent: View, text: CharSequence?) {
            // Parents that are not a ViewGroup are ignored; calling this twice adds two overlays,
            // and each removeFrom call removes only the first one found.
            if (parent is ViewGroup) {
                val context = parent.context
                val emptyLayoutKit = EmptyLayoutKit(context)
                emptyLayoutKit.setId(R.id.emptyLayout)
                // These are plain ViewGroup.LayoutParams; the parent converts them to its own type
                // when the view is added.
                emptyLayoutKit.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                emptyLayoutKit.setText(text)
                parent.addView(emptyLayoutKit)
            }
        }

        /**
         * 指定界面显示空界面
         * @param parent ViewGroup界面
         * @param textId 文字ID
         */
        fun showResource(parent: View, @StringRes textId: Int = R.string.empty_layout_message) {
            // The string is resolved first, so an invalid id throws here before anything is added.
            showText(parent, parent.resources.getString(textId))
        }

        /**
         * 指定界面隐藏空界面
         * @param parent ViewGroup界面
         */
        fun removeFrom(parent: View) {
            if (parent is ViewGroup) {
                // findViewById also searches deeper descendants, but removeView detaches only a
                // direct child, so a match nested further down stays in place.
                val emptyLayoutKit = parent.findViewById<EmptyLayoutKit>(R.id.emptyLayout)
                if (emptyLayoutKit != null) {
                    parent.removeView(emptyLayoutKit)
                }
            }
        }
    }

    val binding: ViewEmptyLayoutBinding

    init {
        this.binding = ViewEmptyLayoutBinding.inflate(LayoutInflater.from(context), this)
        var text: CharSequence? = null
        var background: Drawable? = null
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyLayoutKit)
            text = typedArray.getText(R.styleable.EmptyLayoutKit_ekText)
            background = typedArray.getDrawable(R.styleable.EmptyLayoutKit_android_background)
            typedArray.recycle()
        }
        setText(text)
        // Without an android:background attribute the page_background color is used, and that
        // includes every instance made by showText.
        setBackground(background ?: ColorDrawable(ResourcesCompat.getColor(resources, R.color.page_background, null)))
    }

    /**
     * 隐藏空界面
     */
    fun hide() {
        setVisibility(View.GONE)
    }

    /**
     * 显示空界面
     */
    fun show() {
        setVisibility(View.VISIBLE)
    }

    /**
     * 显示界面
     * @param text 提示文本
     */
    fun showWithText(text: CharSequence?) {
        setVisibility(View.VISIBLE)
        setText(text)
    }

    /**
     * 修改文本
     * @param text 提示文本
     */
    fun setText(text: CharSequence? = null) {
        val messageText = this.binding.message
        // Both null and empty text hide the message line instead of showing a blank one.
        if (TextUtils.isEmpty(text)) {
            messageText.visibility = View.GONE
        } else {
            messageText.visibility = View.VISIBLE
            messageText.text = text
        }
    }
}
