package com.tellavio.instafake.funsta.views.fam

/**
 * Told which button of a FloatingActionsMenu was tapped, once the menu has collapsed.
 */
interface MenuListener {
    fun onItemSelected(clickedItemId: Int)
}
