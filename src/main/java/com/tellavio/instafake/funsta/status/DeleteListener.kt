/*
 * Dialog button handler that deletes one fixed post through the database post operations, using
 * the context it was built with.
 */
package com.tellavio.instafake.funsta.status

import android.content.Context
import android.content.DialogInterface
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.PostEntity

class DeleteListener internal constructor(
    private val context: Context,
    private val postEntity: PostEntity
) : DialogInterface.OnClickListener {
    /**
     * The dialog and the button index are ignored; the post to delete is fixed when the listener
     * is constructed.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        DbOperations.PostOps.deletePost(context, postEntity)
    }
}
