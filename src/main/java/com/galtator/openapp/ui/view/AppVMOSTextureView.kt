/*
 * Wraps the SDK texture view so that, while isTouchable(false) returns true, a gesture that starts
 * on it is not intercepted by a scrolling parent or any other intercepting parent.
 */
package com.galtator.openapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.galtator.sdk.view.VMOSTextureView

class AppVMOSTextureView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : VMOSTextureView(context, attrs, defStyleAttr) {

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Touches always reach the superclass; only the request about parent interception depends
        // on this check.
        if (isTouchable(false)) {
            when (event.action) {
                MotionEvent.ACTION_DOWN ->  /* 告诉父布局不要拦截事件 */
                    parent.requestDisallowInterceptTouchEvent(true)

                MotionEvent.ACTION_UP ->  /* 允许父布局拦截事件 */
                    parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(event)
    }
}
