/*
 * A ViewPager adapter over a fixed fragment list with optional titles; getItem returns the list's
 * own instance, so FragmentPageLifecycleListener can match pages by equality.
 */
package com.galtator.openapp.ui.view.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

open class SimpleFragmentPageAdapter(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: List<CharSequence>? = null
) : FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * Null titles give no title; when titles are given, the list needs an entry for each position,
     * or get throws IndexOutOfBoundsException.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return titles?.get(position)
    }
}
