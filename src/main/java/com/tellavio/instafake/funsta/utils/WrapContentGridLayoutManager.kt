package com.tellavio.instafake.funsta.utils

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A [GridLayoutManager] that logs and ignores exceptions thrown while laying out its children.
 *
 */
class WrapContentGridLayoutManager : GridLayoutManager {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Creates a vertical WrapContentGridLayoutManager
     *
     * @param context Current context, will be used to access resources.
     */
    constructor(context: Context?, spanCount: Int) : super(context, spanCount)


    /**
     * Any exception from the base layout pass is swallowed, so layout stops wherever the base
     * class reached; only a fixed message is logged.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (ex: Exception) {
            Logger.logError("onLayoutChildren exception.....")
        }
    }

}
