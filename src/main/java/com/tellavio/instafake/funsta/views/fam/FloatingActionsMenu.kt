package com.tellavio.instafake.funsta.views.fam

import android.content.Context
import android.util.AttributeSet

/**
 * The getbase floating action menu with the two members its host calls that getbase lacks: the
 * host records the tapped button in clickedButtonId and collapses the menu, and the collapse then
 * reports that id to the MenuListener once.
 */
class FloatingActionsMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    com.getbase.floatingactionbutton.FloatingActionsMenu(context, attrs, defStyle) {

    var clickedButtonId: Int = 0
    private var floatingMenuListener: MenuListener? = null

    fun setFloatingMenuListener(listener: MenuListener?) {
        floatingMenuListener = listener
    }

    override fun collapse() {
        super.collapse()
        val id = clickedButtonId
        clickedButtonId = 0
        if (id != 0) {
            floatingMenuListener?.onItemSelected(id)
        }
    }
}
