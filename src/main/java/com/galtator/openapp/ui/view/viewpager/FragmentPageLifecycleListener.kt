/*
 * A ViewPager page listener that, on each selection, tells the selected fragment it is shown and
 * every other fragment that implements PageLifecycleListener it is hidden.
 */
package com.galtator.openapp.ui.view.viewpager

import androidx.viewpager.widget.ViewPager
import androidx.fragment.app.FragmentStatePagerAdapter

open class FragmentPageLifecycleListener(private val adapter: FragmentStatePagerAdapter) :
    ViewPager.OnPageChangeListener {
    override fun onPageSelected(position: Int) {
        try {
            // Matching uses equals on what getItem returns, so the selected page is found only
            // when the adapter returns the same instance on each call.
            val frag = adapter.getItem(position)
            val count = adapter.count
            for (i in 0 until count) {
                val item = adapter.getItem(i)
                if (item is PageLifecycleListener) {
                    if (item == frag) {
                        item.onPageShown()
                    } else {
                        item.onPageHidden()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
