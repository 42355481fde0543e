/*
 * A checked image view fixed to the checkbox_select drawable; this init runs after the parent's
 * init, so it replaces any android:src given in XML.
 */
package com.galtator.openapp.ui.view

import android.content.Context
import android.util.AttributeSet
import com.galtator.openapp.R

class CheckBoxKit @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CheckedImageView(context, attrs, defStyleAttr) {
    init {
        setImageResource(R.drawable.checkbox_select)
    }
}
