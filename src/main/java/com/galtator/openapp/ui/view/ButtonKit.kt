/*
 * Builds a button from layout_button, which holds a title text and a loading indicator, and
 * restyles it whenever style or size is assigned. Init reads the XML attributes bkStyle, bkSize,
 * bkTitle and android:enabled once. It applies the enabled state before the style, so the loading
 * style's alpha sees it. The style and size setters use titleView and loadingView, so they must
 * not run before init has found those views.
 */
package com.galtator.openapp.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.galtator.openapp.R

class ButtonKit @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        /** 按钮样式：默认 */
        const val STYLE_DEFAULT = 0

        /** 按钮样式：次要 */
        const val STYLE_SECONDARY = 1

        /** 按钮样式：加载中 */
        const val STYLE_LOADING = 2

        /** 按钮大小：较大 */
        const val SIZE_LARGE = 0

        /** 按钮大小：较小 */
        const val SIZE_SMALL = 1
    }

    /**
     * These fallbacks are used only when init reads attributes; changing them later does not
     * restyle an existing button.
     */
    var defaultStyle = STYLE_DEFAULT
    var defaultSize = SIZE_LARGE
    /**
     * The initializer writes the backing field directly without running the setter, so no views
     * are touched before init. For STYLE_LOADING, alpha is computed when the style is assigned: 1
     * when enabled and 0.5 when disabled; later changes to isEnabled do not update it. Any value
     * other than STYLE_LOADING or STYLE_SECONDARY gets the primary look.
     */
    var style: Int = defaultStyle
        set(value) {
            field = value
            when (value) {
                STYLE_LOADING -> {
                    loadingView.visibility = VISIBLE
                    loadingView.setColor(Color.WHITE)
                    alpha = if (isEnabled()) 1f else 0.5f
                    background =
                        ResourcesCompat.getDrawable(resources, R.drawable.bg_button_small, null)
                    titleView.setTextColor(
                        ResourcesCompat.getColor(
                            resources, R.color.black_333333, null
                        )
                    )
                }

                else -> {
                    loadingView.visibility = GONE
                    alpha = 1.0f
                    if (value == STYLE_SECONDARY) {
                        background =
                            ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.bg_button_primary_secondary,
                                null
                            )
                        titleView.setTextColor(
                            ResourcesCompat.getColor(
                                resources, R.color.black_333333, null
                            )
                        )
                    } else {
                        background =
                            ResourcesCompat.getDrawable(
                                resources, R.drawable.bg_button_primary, null
                            )
                        titleView.setTextColor(
                            Color.WHITE
                        )
                    }
                }
            }
        }

    /**
     * Padding and text size come from dimension resources already converted to pixels, so the text
     * size is set with COMPLEX_UNIT_PX to avoid scaling it a second time as sp. An unknown value
     * is stored but leaves padding and text size as they were.
     */
    var size: Int = defaultSize
        set(value) {
            field = value
            when (value) {
                SIZE_LARGE -> {
                    val padding = resources.getDimensionPixelSize(R.dimen.padding_button_large)
                    val textSize = resources.getDimensionPixelSize(R.dimen.text_size_button_large)
                    setPadding(padding, padding, padding, padding)
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                }

                SIZE_SMALL -> {
                    val horizontalPadding =
                        resources.getDimensionPixelSize(R.dimen.padding_button_horizontal)
                    val verticalPadding =
                        resources.getDimensionPixelSize(R.dimen.padding_button_vertical)
                    val textSize = resources.getDimensionPixelSize(R.dimen.text_size_button_small)
                    setPadding(
                        horizontalPadding, verticalPadding, horizontalPadding, verticalPadding
                    )
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                }

                else -> {}
            }
        }

    lateinit var titleView: TextView

    lateinit var loadingView: LoadingViewKit

    init {
        View.inflate(context, R.layout.layout_button, this)
        titleView = findViewById(R.id.titleView)
        loadingView = findViewById(R.id.loadingView)
        var styleValue = defaultStyle
        var sizeValue = defaultSize
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonKit)
            styleValue = typedArray.getInt(R.styleable.ButtonKit_bkStyle, defaultStyle)
            sizeValue = typedArray.getInt(R.styleable.ButtonKit_bkSize, defaultSize)
            val title = typedArray.getString(R.styleable.ButtonKit_bkTitle)
            val enabled = typedArray.getBoolean(R.styleable.ButtonKit_android_enabled, true)
            typedArray.recycle()
            setText(title)
            // This is set before style is assigned below, so STYLE_LOADING picks the matching
            // alpha.
            isEnabled = enabled
        }
        // Resolves the theme's selectableItemBackground, so the button shows the standard pressed
        // feedback above its own background.
        val outValue = context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
        foreground = outValue.getDrawable(0)
        outValue.recycle()
        // These assignments run the setters, which is what actually applies the look; without
        // attrs they apply STYLE_DEFAULT and SIZE_LARGE.
        style = styleValue
        size = sizeValue
    }

    fun setText(text: CharSequence?) {
        titleView.setText(text)
    }
}
