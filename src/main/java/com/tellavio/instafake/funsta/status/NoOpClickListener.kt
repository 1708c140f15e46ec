/*
 * Empty click handler used as the "no" button of the delete-all dialog.
 */
package com.tellavio.instafake.funsta.status

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    public override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
