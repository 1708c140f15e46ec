/*
 * Dialog button handler whose click runs no code of its own.
 */
package com.tellavio.instafake.funsta.status

import android.content.DialogInterface

object CancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
