/*
 * Draws a spinner of three evenly spaced arcs and keeps it turning by rotating the whole view with
 * an ObjectAnimator. The animator is tied to the view's lifecycle: it starts in init and on
 * attach, and it stops on detach. It also follows visibility, starting when the view becomes
 * VISIBLE and stopping for INVISIBLE or GONE. The running flag and the nullable animator change
 * together, so startAnimation creates at most one animator between stops. Arc color comes from the
 * mCircleColor attribute or text_theme and can be changed later with setColor.
 */
package com.galtator.openapp.ui.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.galtator.openapp.R

class LoadingViewKit @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint: Paint
    private val bounds = RectF()
    private var animator: ObjectAnimator? = null
    /**
     * Set only while an animator exists; it stops a second start from creating a duplicate
     * animator.
     */
    private var running = false
    private var color = 0

    init {
        // This local shadows the field so the attribute lookup can fall back to text_theme before
        // a single value is stored.
        var color = resources.getColor(R.color.text_theme)
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView)
            color = typedArray.getColor(R.styleable.LoadingView_mCircleColor, color)
            typedArray.recycle()
        }
        this.color = color
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        startAnimation()
    }

    fun startAnimation() {
        // Starting is skipped for views that are not VISIBLE; setVisibility starts the spinner
        // later when the view is shown.
        if (!running && visibility == VISIBLE) {
            running = true
            if (animator == null) {
                // Animates the View rotation property from 0 to 359 degrees, so each 500 ms cycle
                // turns the view through a full circle at constant speed.
                this.animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 359f)
                this.animator?.apply {
                    repeatCount = ValueAnimator.INFINITE
                    interpolator = LinearInterpolator()
                    duration = 500
                    start()
                }
            }
        }
    }

    fun stopAnimation() {
        this.animator?.cancel()
        // Dropping the reference makes the next startAnimation build a fresh animator instead of
        // reusing a cancelled one.
        this.animator = null
        running = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Stroke width scales with the view: at 40 px wide the stroke is 4 px, and the 2 px inset
        // gives bounds 2..38 so the stroke stays inside the view.
        val strokeWidth = width * 0.1f
        paint.strokeWidth = strokeWidth
        paint.color = color
        val padding = strokeWidth / 2
        bounds.set(padding, padding, width - padding, height - padding)
        // Three 60° arcs spaced 120° apart, starting at the top
        for (i in 0 until (360 / 120f).toInt()) {
            val startAngle = i * 120f - 90f
            val sweepAngle = 60f
            canvas.drawArc(bounds, startAngle, sweepAngle, false, paint)
        }
    }

    fun setColor(color: Int) {
        this.color = color
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        // The animator is stopped before the super call so it does not keep running against a
        // detached view.
        stopAnimation()
        super.onDetachedFromWindow()
    }

    /**
     * Every visibility change passes through here, so hiding the view also stops the animator.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }
}
