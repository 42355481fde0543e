/*
 * An image view that implements Checkable and exposes its checked flag as
 * android.R.attr.state_checked, so a state-list drawable can switch images. With a listener set, a
 * click proposes the opposite state and the listener decides whether it is applied. setChecked and
 * toggle change the state without consulting the listener.
 */
package com.galtator.openapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import com.galtator.openapp.R

open class CheckedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), Checkable {
    companion object {
        /**
         * Example: clicking an unchecked view makes checked true, which is applied only if the
         * listener returns true; a missing listener counts as false.
         */
        private fun handleClick(checkedImageView: CheckedImageView, view: View) {
            val checked = !checkedImageView.isChecked

            val shouldChecked: Boolean =
                checkedImageView.listener?.onCheckedChanged(view, checked) ?: false
            if (shouldChecked) {
                checkedImageView.isChecked = checked
            }
        }
    }

    var listener: OnCheckedChangeListener? = null
    val checkedStateSet = intArrayOf(android.R.attr.state_checked)

    private var checked: Boolean = false

    /**
     * The initial flag is written to the field directly rather than through setChecked.
     */
    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckedImageView)
            this.checked =
                typedArray.getBoolean(R.styleable.CheckedImageView_android_checked, false)
            val drawable = typedArray.getDrawable(R.styleable.CheckedImageView_android_src)
            typedArray.recycle()
            if (drawable != null) {
                setImageDrawable(drawable)
            }
        }
    }

    fun interface OnCheckedChangeListener {
        /**
         * @param view 被点击的组件
         * @param checked 期望的选中状态
         * @return true 会改变Checkable的选中状态
         */
        fun onCheckedChanged(view: View, checked: Boolean): Boolean
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one extra slot, so mergeDrawableStates has room to append state_checked.
        val states = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(states, checkedStateSet)
        }
        return states
    }

    override fun setChecked(checked: Boolean) {
        // Redrawing happens only on an actual change, so repeated calls with the same value do
        // nothing.
        if (isChecked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
        if (listener == null) {
            setOnClickListener(null)
        } else {
            setOnClickListener { view -> handleClick(this, view) }
        }
    }

    override fun toggle() {
        isChecked = !isChecked
    }
}
