/*
 * Each constructor forwards unchanged to LinearLayoutManager's, so orientation, reverse layout and
 * XML attributes behave as in the superclass. Only onLayoutChildren differs.
 */
package com.tellavio.instafake.funsta.utils

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A [LinearLayoutManager] that logs and ignores exceptions thrown while laying out its children.
 *
 */
class WrapContentLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context) : super(context)

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)


    /**
     * A failed layout pass is dropped rather than rethrown, so the RecyclerView keeps running.
     * Only a fixed message is logged, not the exception or its stack trace.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (ex: Exception) {
            Logger.logError("onLayoutChildren exception.....")
        }
    }

}
