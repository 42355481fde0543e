/*
 * Draws a circular progress ring as a full background circle with a colored arc over it that
 * starts at 12 o'clock and sweeps clockwise. Stroke width, progress color and the starting
 * progress come from XML attributes. onMeasure forces the view to be square, and onDraw depends on
 * that when it works out the radius from the width alone. Progress can be set at once or animated;
 * the animated path repeatedly calls the plain setter, and each call invalidates the view.
 */
package com.galtator.openapp.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import com.galtator.openapp.R
import kotlin.math.min

class ProgressCircleViewKit @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Stroke width in pixels, defaulting to the cell_inset dimension when the attribute is absent.
     */
    private var strokeWidth = 0
    private var backgroundColor = 0
    private var progressColor: Int = 0
    private var progress = 0

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressCircleView)
            strokeWidth = typedArray.getDimensionPixelSize(
                R.styleable.ProgressCircleView_android_strokeWidth,
                resources.getDimensionPixelSize(R.dimen.cell_inset)
            )
            backgroundColor = ContextCompat.getColor(context, R.color.text_bg)
            progressColor =
                typedArray.getColor(
                    R.styleable.ProgressCircleView_android_progressTint,
                    ContextCompat.getColor(context, R.color.text_theme)
                )
            progress = typedArray.getInt(R.styleable.ProgressCircleView_mProgress, 0)
            typedArray.recycle()
        }
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        // The stroke width is copied into the paint once here; onDraw reads it back from the
        // paint.
        paint.strokeWidth = strokeWidth.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        val viewWidth = measuredWidth.toFloat()
        val viewHeight = measuredHeight.toFloat()
        val strokeWidth = paint.strokeWidth
        val halfStroke = strokeWidth / 2
        val centerX = viewWidth / 2
        // The radius is taken from the width only, which relies on onMeasure making the view
        // square. At 100 px with a 10 px stroke, the center is 50 and the radius is 45, so the
        // outer edge of the stroke lands exactly on the view edge.
        val radius = centerX - halfStroke
        // The shader is cleared so that a plain color fill is used.
        paint.shader = null
        paint.color = backgroundColor
        canvas.drawCircle(centerX, viewHeight / 2f, radius, paint)
        paint.color = progressColor
        val rect = RectF(
            halfStroke,
            halfStroke,
            viewWidth - halfStroke,
            viewHeight - halfStroke
        )
        // The sweep starts at -90 degrees, which is the top, and is proportional to progress: 25
        // gives a 90-degree sweep and 100 a full circle.
        canvas.drawArc(
            rect,
            -90f,
            (progress / 100f) * 360f,
            false,
            paint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The smaller of the two offered sizes becomes both sides, so a 300x200 spec measures as
        // 200x200.
        val size = min(
            MeasureSpec.getSize(widthMeasureSpec),
            MeasureSpec.getSize(heightMeasureSpec)
        )
        setMeasuredDimension(size, size)
    }

    fun setColor(color: Int) {
        this.progressColor = color
        invalidate()
    }

    fun setProgress(v: Int) {
        this.progress = v
        invalidate()
    }

    /**
     * The animation runs from the current progress to v over 500 ms with deceleration, and each
     * frame goes through setProgress(Int) to redraw.
     */
    fun setProgress(v: Int, anim: Boolean) {
        if (anim) {
            val animator = ValueAnimator.ofInt(this.progress, v)
            animator.addUpdateListener { animation: ValueAnimator ->
                setProgress(animation.animatedValue as Int)
            }
            animator.setDuration(500)
            animator.setInterpolator(DecelerateInterpolator())
            animator.start()
        } else {
            setProgress(v)
        }
    }
}
