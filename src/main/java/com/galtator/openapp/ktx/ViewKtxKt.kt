/*
 * View helpers: one adjusts a top margin, and the other replaces ViewPager2's internal
 * PagerSnapHelper through reflection so page snaps use a custom scroll speed. The replacement
 * helper builds a LinearSmoothScroller whose per-pixel speed comes from the given milliseconds per
 * inch. It caps the scrolling time and suppresses snapping while the pager is fake-dragging.
 */
package com.galtator.openapp.ktx

import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

fun View.setTopMargin(topMargin: Int) {
    // Only margin-capable layout params are changed; others are left alone, and the new margin
    // takes effect on the next layout pass.
    when (val param = layoutParams) {
        is ConstraintLayout.LayoutParams -> param.topMargin = topMargin
        is ViewGroup.MarginLayoutParams -> param.topMargin = topMargin
        else -> {}
    }
}

/**
 * 设置轮播图速度,重新给轮播图设置PagerSnapHelper控制器来进行滑动速度的控制
 * @param millisecond 每英寸滑动所需的毫秒数
 */
fun ViewPager2.setMillisecondsPerInch(millisecond: Float) {
    try {
        // 1. 获取mPagerSnapHelper 字段并取消重新赋值
        val mPagerSnapHelperField = ViewPager2::class.java.getDeclaredField("mPagerSnapHelper")
        // Private fields need isAccessible. The old helper is detached first because
        // attachToRecyclerView throws IllegalStateException when the RecyclerView already has an
        // OnFlingListener.
        mPagerSnapHelperField.isAccessible = true
        // 1.1 清除原有属性和值
        if (mPagerSnapHelperField.get(this) is androidx.recyclerview.widget.PagerSnapHelper) {
            (mPagerSnapHelperField.get(this) as androidx.recyclerview.widget.PagerSnapHelper)
                .attachToRecyclerView(null)
        }

        // 2. 获取mRecyclerView 字段
        val mRecyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
        mRecyclerViewField.isAccessible = true
        // 2.1 获取mRecyclerView 属性值
        val mRecyclerView = mRecyclerViewField.get(this) as RecyclerView? ?: return

        // 新建一个newPagerSnapHelper
        val newPagerSnapHelper: androidx.recyclerview.widget.PagerSnapHelper  =
            object : androidx.recyclerview.widget.PagerSnapHelper() {
                // 设置滑动速度的类,可以重写里面的方法
                override fun createSnapScroller(layoutManager: RecyclerView.LayoutManager): LinearSmoothScroller? {
                    if (layoutManager !is RecyclerView.SmoothScroller.ScrollVectorProvider) {
                        return null
                    }
                    return object : LinearSmoothScroller(mRecyclerView.context) {
                        private val maxScrollDuration = 100

                        override fun onTargetFound(
                            targetView: View,
                            state: RecyclerView.State,
                            action: Action
                        ) {
                            // calculateDistanceToFinalSnap gives the [dx, dy] pixels still needed
                            // to align the target view with the snap position.
                            val snapDistances = calculateDistanceToFinalSnap(
                                layoutManager, targetView
                            )!!
                            val dx = snapDistances[0]
                            val dy = snapDistances[1]
                            // The longer axis decides the duration; a time of zero means the view
                            // is already in place, and the action is left unchanged.
                            val time = calculateTimeForDeceleration(max(abs(dx), abs(dy)))
                            if (time > 0) {
                                action.update(dx, dy, time, mDecelerateInterpolator)
                            }
                        }

                        // 返回滑动一个pixel需要多少毫秒
                        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                            // Milliseconds per pixel: 100 ms per inch on a 440 dpi screen gives
                            // about 0.227 ms per pixel.
                            return millisecond / displayMetrics.densityDpi
                        }

                        override fun calculateTimeForScrolling(dx: Int): Int {
                            val originalTime = super.calculateTimeForScrolling(dx)
                            // Caps scrolling at maxScrollDuration: 600 px at 0.227 ms/px is about
                            // 136 ms, so 100 is returned.
                            return min(maxScrollDuration.toDouble(), originalTime.toDouble()).toInt()
                        }
                    }
                }

                override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
                    // Returns no snap view during a fake drag, so snapping does not pull the page
                    // while code drives the drag.
                    return if (this@setMillisecondsPerInch.isFakeDragging) {
                        null
                    } else {
                        super.findSnapView(layoutManager)
                    }
                }
            }

        // 4. 重新给mRecyclerView绑定newPagerSnapHelper 帮助器
        newPagerSnapHelper.attachToRecyclerView(mRecyclerView)
        // 5. 给mPagerSnapHelperField重新赋值给当前对象
        mPagerSnapHelperField[this] = newPagerSnapHelper
    } catch (e: java.lang.Exception) {
        // Any reflection or attach failure is printed and not rethrown.
        e.printStackTrace()
    }
}
