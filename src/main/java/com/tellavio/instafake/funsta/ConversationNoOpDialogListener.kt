/*
 * Dialog click listener that ignores both the dialog and the chosen button.
 */
package com.tellavio.instafake.funsta

import android.content.DialogInterface

internal object ConversationNoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
