/*
 * A ViewPager2 adapter over a fixed list of fragments: createFragment returns the list's own
 * instance for a position, and the count is the list size.
 */
package com.galtator.openapp.ui.view.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

open class SimpleFragmentAdapter(val fragments: List<Fragment>, fa: FragmentActivity) : FragmentStateAdapter(fa){
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
