/*
 * Provides a full-size error overlay with a message and an optional action button, usable from XML
 * or added and removed at runtime through the companion helpers. Init looks up the child views
 * once and keeps them in nullable fields; setText and setButton return without doing anything if a
 * lookup found nothing. The overlay is white and clickable, so touches on it are consumed and do
 * not reach the views underneath.
 */
package com.galtator.openapp.ui.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.galtator.openapp.R

class ErrorLayoutKit @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {

        /**
         * 指定界面显示错误界面
         * @param parent ViewGroup界面
         */
        fun showText(parent: View, text: CharSequence?, buttonText: CharSequence? = null, onClickListener: OnClickListener? = null) {
            // Parents that are not a ViewGroup are ignored; each call adds a new overlay even if
            // one is already present.
            if (parent is ViewGroup) {
                val context = parent.context
                val errorLayout = ErrorLayoutKit(context)
                // Uses the same errorLayout id that removeFrom looks up.
                errorLayout.setId(R.id.errorLayout)
                errorLayout.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                errorLayout.setText(text)
                errorLayout.setButton(buttonText, onClickListener)
                parent.addView(errorLayout)
            }
        }

        /**
         * 指定界面显示错误界面
         * @param parent ViewGroup界面
         * @param textId 文字ID
         */
        fun showResource(parent: View, @StringRes textId: Int, @StringRes buttonTextId: Int? = null, onClickListener: OnClickListener? = null) {
            // getText keeps any styling in the string resources; a null buttonTextId gives null
            // button text, which hides the button.
            val text = parent.resources.getText(textId)
            val buttonText = buttonTextId?.let { parent.resources.getText(buttonTextId) }
            showText(parent, text, buttonText, onClickListener)
        }

        /**
         * 指定界面隐藏错误界面
         * @param parent ViewGroup界面
         */
        fun removeFrom(parent: View) {
            if (parent is ViewGroup) {
                // The first view with this id is taken from the whole subtree, but only a direct
                // child of the parent is actually removed.
                val errorLayout = parent.findViewById<ErrorLayoutKit>(R.id.errorLayout)
                if (errorLayout != null) {
                    parent.removeView(errorLayout)
                }
            }
        }
    }

    var titleView: TextView? = null
    var iconView: ImageView? = null
    var button: ButtonKit? = null

    init {
        View.inflate(context, R.layout.layout_error, this)
        titleView = findViewById(R.id.errorText)
        iconView = findViewById(R.id.iconView)
        button = findViewById(R.id.buttonRefresh)
        var text: CharSequence? = null
        if (attrs != null) {
            // The message attribute is read through the EmptyLayoutKit styleable, so XML uses
            // ekText here as well.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyLayoutKit)
            text = typedArray.getString(R.styleable.EmptyLayoutKit_ekText)
            typedArray.recycle()
        }
        // With no attribute, the layout's own text and visibility are left untouched.
        if (text != null) {
            setText(text)
        }

        setBackgroundColor(Color.WHITE)
        isClickable = true
    }

    /**
     * 隐藏错误界面
     */
    fun hide() {
        setVisibility(View.GONE)
    }

    /**
     * 显示错误界面
     */
    fun show() {
        setVisibility(View.VISIBLE)
    }

    /**
     * 显示界面
     * @param text 错误文本
     */
    fun showWithText(text: CharSequence?) {
        setVisibility(View.VISIBLE)
        setText(text)
    }

    /**
     * 修改文本
     * @param text 错误文本
     */
    fun setText(text: CharSequence? = null) {
        val titleView = this.titleView ?: return
        // Only null hides the title; an empty string keeps it visible with no text, unlike
        // setButton, which also hides on empty text.
        if (text == null) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            this.titleView!!.text = text
        }
    }

    fun setButton(text: CharSequence? = null, onClickListener: OnClickListener?) {
        val button = this.button ?: return
        button.visibility = if (TextUtils.isEmpty(text)) GONE else VISIBLE
        button.setText(text)
        // A null listener clears any previous one.
        button.setOnClickListener(onClickListener)
    }
}
