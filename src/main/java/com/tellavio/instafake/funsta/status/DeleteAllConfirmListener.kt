package com.tellavio.instafake.funsta.status

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.utils.MediaFiles

/**
 * Clears all data, status entries and posts, then the stored media files. It does nothing if
 * the fragment is no longer attached to an activity.
 */
class DeleteAllConfirmListener internal constructor(private val activity: FragmentActivity?, private val fragment: ContactsFragment?) : DialogInterface.OnClickListener {
    public override fun onClick(dialog: DialogInterface?, which: Int) {
        if (fragment!!.getActivity() != null) {
            DbOperations.clearAllData(activity!!.getApplicationContext())
            DbOperations.StatusOps.clearStatusEntries(activity.getApplicationContext())
            DbOperations.PostOps.clearPosts(activity.getApplicationContext())
            MediaFiles.clearAll(true)
        }
    }
}
