/*
 * Draws a horizontal progress bar as a rounded track filled with a rounded bar whose width is
 * proportional to progress. progress and progressColor are public properties whose setters redraw
 * the view. setProgressInAnimator animates the progress property by name through an
 * ObjectAnimator, so the animation drives that same setter. The starting progress and color come
 * from XML, and the track color comes from progress_track.
 */
package com.galtator.openapp.ui.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import com.galtator.openapp.R

class ProgressViewKit @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    /**
     * The same corner radius is used for both the track and the fill, so their ends follow the
     * same curve.
     */
    private val cornerRadius: Float = context.resources.getDimensionPixelSize(R.dimen.cell_corner).toFloat()
    private val padding: Int = 0


    /**
     * The ObjectAnimator in setProgressInAnimator finds this property through its generated
     * setProgress setter, so every animation frame passes through here and invalidates the view.
     */
    var progress: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var progressColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    private val trackColor: Int = ContextCompat.getColor(context, R.color.progress_track)

    init {
        val themeColor = ContextCompat.getColor(context, R.color.text_theme)
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressView)
            progress = ta.getInt(R.styleable.ProgressView_mProgress, 0)
            progressColor = ta.getColor(R.styleable.ProgressView_mProgressColor, themeColor)
            ta.recycle()
        } else {
            progressColor = themeColor
        }
    }

    override fun onDraw(canvas: Canvas) {
        val width = measuredWidth.toFloat()
        val height = measuredHeight.toFloat()
        val trackRect = RectF(0f, 0f, width, height)
        paint.color = trackColor
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint)
        // At zero or negative progress only the track is drawn.
        if (progress <= 0) {
            return
        }
        val availableWidth = width - padding
        // Progress is a percentage of the width: at 200 px, a value of 30 puts the right edge of
        // the fill at 60 px.
        val progressRight = availableWidth * (progress / 100f)
        val progressRect = RectF(
            padding.toFloat(),
            padding.toFloat(),
            progressRight,
            height - padding
        )
        paint.color = progressColor
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint)
    }

    fun setProgressInAnimator(p: Int, d: Long = 500) {
        // Animates from the current progress to p over d milliseconds, 500 by default, with
        // deceleration.
        val animator = ObjectAnimator.ofInt(this, "progress", progress, p)
            .setDuration(d)
        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }


}
