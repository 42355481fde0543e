/*
 * Clips this frame's children to a round shape. The constructors call applyClipOutline, and
 * shouldClipToOval returns false, so clipping is done by the view's outline. In that case
 * dispatchDraw and onSizeChanged take only their plain branches. The circular clipPath would be
 * built and applied only if that method returned true.
 */
package com.galtator.openapp.ui.view.stepperview.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClipOvalFrameLayout extends FrameLayout {
    /**
     * Rebuilt as a circle in onSizeChanged and applied in dispatchDraw, but only on the
     * path-clipping branch.
     */
    public Path clipPath = new Path();

    public ClipOvalFrameLayout(Context context) {
        super(context);
        applyClipOutline();
    }

    public ClipOvalFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyClipOutline();
    }

    public ClipOvalFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyClipOutline();
    }

    // Clipping by path is off; the view's outline does the clipping instead.
    public static boolean shouldClipToOval() {
        return false;
    }

    public final void applyClipOutline() {
        if (!shouldClipToOval()) {
            setClipToOutline(true);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (shouldClipToOval()) {
            // Saving before clipping and restoring to the same count afterwards limits the clip to
            // the children, so drawing that follows is not cut.
            int checkpoint = canvas.save();
            canvas.clipPath(clipPath);

            super.dispatchDraw(canvas);
            canvas.restoreToCount(checkpoint);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shouldClipToOval()) {
            float centerX = w / 2.0f;
            float centerY = h / 2.0f;
            clipPath.reset();
            // The radius is the smaller half-side, so the circle fits the shorter dimension:
            // w=100, h=60 gives centre (50,30) and radius 30.
            clipPath.addCircle(centerX, centerY, Math.min(centerX, centerY), Path.Direction.CW);
            clipPath.close();
        }
    }
}
