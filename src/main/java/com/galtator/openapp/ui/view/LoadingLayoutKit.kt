/*
 * Shows a full-size loading overlay made of a spinning LoadingViewKit and an optional message,
 * inflated from view_loading_layout. It can be declared in XML, where android:text becomes the
 * message, or attached at run time through the companion helpers. Those helpers add a new overlay
 * to a ViewGroup host and later find and remove it again by the shared R.id.loading_layout id.
 * Each instance keeps its own visibility and style; the companion keeps no state, so every show
 * call adds another overlay and each remove call takes away one.
 */
package com.galtator.openapp.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.galtator.openapp.R

class LoadingLayoutKit @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val textView: TextView
    private val loadingView: LoadingViewKit

    init {
        // Inflation must come first because both findViewById lookups below search the children it
        // attaches to this layout.
        inflate(context, R.layout.view_loading_layout, this)
        textView = findViewById(R.id.state_message)
        loadingView = findViewById(R.id.state_icon)
        // Only XML declarations carry attributes; overlays built in code skip this, so their
        // message stays as the layout defines it until setText is called.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingLayout)
            val text = typedArray.getString(R.styleable.LoadingLayout_android_text)
            typedArray.recycle()
            setText(text)
        }
        // Every instance starts in the dark style: an opaque black background with white_80 text.
        setLightStyle(false)
    }

    fun hide() {
        visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
    }

    /**
     * Shows the overlay and then applies the message, so passing null shows only the spinner.
     */
    fun showWithText(text: CharSequence?) {
        visibility = VISIBLE
        setText(text)
    }

    /**
     * Light style makes the background transparent with pure white text, so the host content shows
     * through behind the spinner.
     */
    fun setLightStyle(isLight: Boolean) {
        if (isLight) {
            setBackgroundColor(Color.TRANSPARENT)
            textView.setTextColor(
                Color.WHITE
            )
        } else {
            setBackgroundColor(Color.BLACK)
            textView.setTextColor(
                ResourcesCompat.getColor(resources, R.color.white_80, null)
            )
        }
    }

    /**
     * A null text hides the TextView with GONE rather than clearing it, so no space is reserved
     * for a missing message.
     */
    fun setText(text: CharSequence? = null) {
        if (text == null) {
            textView.visibility = GONE
        } else {
            textView.visibility = VISIBLE
            textView.text = text
        }
    }

    companion object {

        /**
         * Hosts that are not a ViewGroup are silently ignored, since they cannot hold a child.
         */
        fun showWithText(host: View, text: CharSequence?) {
            if (host !is ViewGroup) {
                return
            }
            val overlay = LoadingLayoutKit(context = host.context)
            overlay.id = R.id.loading_layout
            // MATCH_PARENT on both axes makes the overlay cover the whole host.
            overlay.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            overlay.setText(text)
            host.addView(overlay)
        }

        fun show(host: View) {
            showWithText(host, null)
        }

        fun remove(host: View) {
            if (host !is ViewGroup) {
                return
            }
            // findViewById returns the first match, so if several overlays were added, one call
            // removes only one of them.
            val v = host.findViewById<LoadingLayoutKit>(R.id.loading_layout) ?: return
            host.removeView(v)
        }

        fun showWithResId(host: View, resId: Int) {
            showWithText(host, host.resources.getString(resId))
        }
    }
}
