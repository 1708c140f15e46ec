/*
 * Feeds a view pager a fixed list of fragments with tab titles paired by index, so position n
 * shows fragments[n] labelled titles[n].
 */
package com.tellavio.instafake.funsta.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentTabAdapter(fm: FragmentManager, private val fragments: List<Fragment>, private val titles: List<String>) : FragmentPagerAdapter(fm) {
    private val count: Int = fragments.size

    override fun getCount(): Int {
        return when {
            count <= fragments.size -> count
            else -> this.fragments.size
        }
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * titles needs at least as many entries as fragments, or a high position throws here.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
