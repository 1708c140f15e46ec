package com.tellavio.instafake.funsta.adapters

import androidx.fragment.app.Fragment

/**
 * count is fixed at construction from fragments.size. titles needs at least one entry per fragment
 * position that is asked for.
 */
class FragmentTabAdapter(fm: androidx.fragment.app.l, private val fragments: List<Fragment>, private val titles: List<String>) : androidx.fragment.app.o(fm) {
    private val count: Int = fragments.size

    override fun a(): Int {
        return when {
            count <= fragments.size -> count
            else -> this.fragments.size
        }
    }

    override fun c(position: Int): Fragment {
        return fragments[position]
    }

    override fun a(position: Int): CharSequence {
        return titles[position]
    }
}
