/*
 * Routes a choice from a contact row's popup menu to ContactsFragment, with the entity captured
 * when the menu was built. Edit opens the contact editor, remove shows the confirm dialog, and any
 * other item is ignored.
 */
package com.tellavio.instafake.funsta.status

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.entities.ContactEntity

internal class ContactMenuListener(private val entity: ContactEntity?, private val fragment: ContactsFragment?, view: View?) : PopupMenu.OnMenuItemClickListener {
    public override fun onMenuItemClick(item: MenuItem?): Boolean {
        val id = item!!.getItemId()
        if (id == R.id.optEditContact) {
            fragment!!.openContactEditor(entity)
        } else {
            if (id == R.id.optRemoveContact) {
                fragment!!.showRemoveDialog(entity)
            }
        }
        // Returns false even when an item was handled.
        return false
    }
}
