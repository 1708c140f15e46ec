/*
 * Cancel-button handler for the clear-all-statuses confirmation dialog; clicking it does nothing.
 */
package com.tellavio.instafake.funsta

import android.content.DialogInterface

internal object CancelStatusClearListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
