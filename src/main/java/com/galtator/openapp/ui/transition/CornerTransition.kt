/*
 * Animates a CardView between two layouts by tweening its corner radius, translation and scale
 * together. Start and end captures both go through captureValues, which records layout bounds and
 * radius only for CardView targets. createAnimator then reads those keys and moves the end-state
 * card from its start geometry to its end geometry, relative to where the card is currently laid
 * out.
 */
package com.galtator.openapp.ui.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Rect
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.transition.Transition
import androidx.transition.TransitionValues

class CornerTransition : Transition() {

    companion object {
        const val BOUNDS_KEY = "card:bounds"
        const val CORNER_RADIUS_KEY = "card:cornerRadius"
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    /**
     * Bounds come from the layout position, so any translation or scale already applied to the
     * view is not included in them.
     */
    fun captureValues(values: TransitionValues) {
        val view = values.view
        if (view is CardView) {
            values.values[BOUNDS_KEY] = Rect(view.left, view.top, view.right, view.bottom)
            values.values[CORNER_RADIUS_KEY] = view.radius
        }
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // A view that appears or vanishes has only one capture, so no animator is made for it.
        if (startValues == null || endValues == null)
            return null

        val startBounds = startValues.values[BOUNDS_KEY] as Rect
        val endBounds = endValues.values[BOUNDS_KEY] as Rect
        val startCornerRadius = startValues.values[CORNER_RADIUS_KEY] as Float
        val endCornerRadius = endValues.values[CORNER_RADIUS_KEY] as Float

        val card = endValues.view as CardView

        // Translation and scale are measured against the card's current layout. For example, a
        // start left of 0 with card.left 100 starts translationX at -100, and a start width of 200
        // over a card width of 400 starts scaleX at 0.5.
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            card,
            PropertyValuesHolder.ofFloat("radius", startCornerRadius, endCornerRadius),
            PropertyValuesHolder.ofFloat("translationX", (startBounds.left - card.left).toFloat(), (endBounds.left - card.left).toFloat()),
            PropertyValuesHolder.ofFloat("translationY", (startBounds.top - card.top).toFloat(), (endBounds.top - card.top).toFloat()),
            PropertyValuesHolder.ofFloat("scaleX", startBounds.width().toFloat() / card.width, endBounds.width().toFloat() / card.width),
            PropertyValuesHolder.ofFloat("scaleY", startBounds.height().toFloat() / card.height, endBounds.height().toFloat() / card.height),
        )
        // The duration is in milliseconds.
        animator.duration = 3000
        return animator
    }
}
