/*
 * A title bar that inflates layout_fragment_title into itself and lets XML set the title text and
 * color through ktText and ktTextColor.
 */
package com.galtator.openapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.galtator.openapp.R
import com.galtator.openapp.databinding.LayoutFragmentTitleBinding

class FragmentToolbarKit @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val binding: LayoutFragmentTitleBinding

    init {
        val inflater = LayoutInflater.from(context)
        binding = LayoutFragmentTitleBinding.inflate(inflater, this, true)
        // By this point the View constructor has already applied any id given in XML, so the
        // default id is assigned only when none was given.
        if (id == NO_ID) id = R.id.fragmentToolbar
        // Without attributes, as when the bar is created in code, the title keeps the text and
        // color the layout defines; with attributes but no color, primary is used.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FragmentToolbar)
            val text = typedArray.getString(R.styleable.FragmentToolbar_ktText)
            val textColor = typedArray.getInt(R.styleable.FragmentToolbar_ktTextColor, ResourcesCompat.getColor(context.resources, R.color.primary, null))
            typedArray.recycle()
            this.binding.titleText.setText(text)
            this.binding.titleText.setTextColor(textColor)
        }
    }


}
