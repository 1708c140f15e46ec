/*
 * Serves a fixed list of fragments to a pager, pairing each page with the title at the same index,
 * so both lists line up by position.
 */
package com.tellavio.instafake.funsta.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TitledFragmentPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>,
                                 private val titles: List<String>) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The page count comes from fragments, so titles needs at least that many items. Otherwise
        // a later page's title lookup throws an IndexOutOfBoundsException.
        return titles[position]
    }
}
