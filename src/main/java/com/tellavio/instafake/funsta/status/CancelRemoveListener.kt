/*
 * Empty click handler used as the "no" button of the remove-contact dialog.
 */
package com.tellavio.instafake.funsta.status

import android.content.DialogInterface

internal object CancelRemoveListener : DialogInterface.OnClickListener {
    public override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
