/*
 * Shows the entries of one status in a list under a header with the status name, picture and entry
 * count, and lets the user delete entries or edit an entry's seen count. onCreate reads an
 * optional status id from the arguments, and onViewCreated builds the list and calls loadStatus.
 * loadStatus picks a LiveData, either the current status when no id is known or the status with
 * that id, and observeStatus swaps the observer over to it. Each emitted status is stored, and
 * refreshList then updates the adapter and calls renderHeader on the UI thread. bindStatus and
 * onStatusChanged let callers switch the shown status later; they are safe to call only once the
 * view exists.
 */
package com.tellavio.instafake.funsta.status

import android.app.AlertDialog
import android.widget.EditText
import com.tellavio.instafake.funsta.adapters.StatusEntryListAdapter
import com.tellavio.instafake.funsta.core.PermissionHelper
import com.tellavio.instafake.funsta.core.TapTargetHelper
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager

class StatusEntryFragment : BaseFragment(), android.view.View.OnClickListener, android.view.View.OnLongClickListener {

    private var adapter: StatusEntryListAdapter? = null
    /**
     * Null means the current status from observeCurrentStatus is shown. refreshList fills it in
     * from the emitted status, so it later holds a concrete id even when it started as null.
     */
    var statusId: Long? = null
        private set
    private var status: Status? = null
    /**
     * Kept so the next observeStatus call can remove this fragment's observer from it before
     * binding a new source.
     */
    private var statusLive: androidx.lifecycle.LiveData<Status>? = null

    override fun onLongClick(view: android.view.View): Boolean = false

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null && arguments!!.containsKey("STATUS_ID")) {
            statusId = arguments!!.getLong("STATUS_ID")
        }
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View {
        return inflater.inflate(R.layout.fragment_status_entry, null)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        adapter = StatusEntryListAdapter(ArrayList(), this, this)
        val rvStatusEntry = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvStatusEntry)
        rvStatusEntry.setAdapter(adapter)
        loadStatus()
    }

    /**
     * Both buttons carry their StatusEntryEntity in the view tag. A click on a view whose tag is
     * missing or of another type does nothing.
     */
    override fun onClick(v: android.view.View?) {
        val id = v?.id
        if (id == R.id.ibDelete) {
            val entity = v?.getTag() as? StatusEntryEntity
            if (entity != null) {
                confirmDelete(entity)
            }
        } else if (id == R.id.tvSeenCount) {
            val entity = v?.getTag() as? StatusEntryEntity
            if (entity != null) {
                showSeenCountDialog(entity)
            }
        }
    }

    private fun setupViews(view: android.view.View) {
        val context = context
        if (context != null) {
            val rvStatusEntry = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvStatusEntry)
            rvStatusEntry.setLayoutManager(WrapContentLinearLayoutManager(context))
        }
        val ivAddButton = requireView().findViewById<android.widget.ImageView>(R.id.ivAddButton)
        ivAddButton.setVisibility(android.view.View.GONE)
    }

    /**
     * Without a context a null LiveData is passed on, which still removes the old observer and
     * leaves nothing observed.
     */
    private fun loadStatus() {
        val context = context
        var liveData: androidx.lifecycle.LiveData<Status>? = null
        if (context != null) {
            val id = statusId
            liveData = if (id == null) {
                DbOperations.StatusOps.observeCurrentStatus(context)
            } else {
                DbOperations.StatusOps.observeStatus(context, id)
            }
        }
        observeStatus(liveData)
    }

    private fun observeStatus(liveData: androidx.lifecycle.LiveData<Status>?) {
        // Only the status bound last is observed, so an earlier one cannot replace it on the page.
        // A null liveData, when there was no context, observes nothing.
        statusLive?.removeObservers(this)
        statusLive = liveData
        liveData?.observe(this, androidx.lifecycle.Observer { status ->
            this@StatusEntryFragment.status = status
            refreshList()
            // The tint target is set to true when the status is null, its entries are null, or the
            // list is empty.
            TapTargetHelper.getInstance().setTintTarget(this@StatusEntryFragment.status?.entries?.isEmpty() ?: true)
        })
    }

    /**
     * A null status returns to the current status. Only a status whose entity has a refContactId
     * yields an id; any other status also ends with statusId null and reloads the current status.
     */
    fun bindStatus(status: Status?) {
        if (status == null) {
            statusId = null
            loadStatus()
            return
        }
        var sId: Long? = null
        if (status.entity != null && status.entity!!.refContactId != null) {
            sId = status.entity!!.statusId
        }
        // Rebinding the id already shown is skipped. For example, after status 7 has loaded,
        // statusId is 7, so bindStatus with status 7 returns here without reloading.
        if (sId != null && sId == statusId) {
            return
        }
        statusId = sId
        // The old entries are cleared at once so the previous status does not stay visible until
        // the new LiveData emits.
        adapter?.let {
            it.replaceEntries(null)
            it.notifyDataSetChanged()
        }
        loadStatus()
    }

    /**
     * Without an adapter, or when activity is null, neither the list nor the header is updated for
     * this emission.
     */
    private fun refreshList() {
        if (adapter != null) {
            activity?.runOnUiThread {
                if (status != null) {
                    if (status!!.entity != null) {
                        // This copies the real id from the loaded status, which is what lets
                        // bindStatus and onStatusChanged match it later.
                        statusId = status!!.entity?.statusId
                    }
                    adapter?.replaceEntries(status?.entries)
                    adapter?.notifyDataSetChanged()
                }
                renderHeader()
            }
        }
    }

    /**
     * With no status the header shows the default name and the empty text. When entries exist, the
     * border is split into one segment per entry with seen reset to 0; for example, 3 entries give
     * "3 " plus the status_added string and totalSplits 3.
     */
    private fun renderHeader() {
        if (status != null) {
            val statusEntries = status!!.entries
            val tvLastMessage = requireView().findViewById<android.widget.TextView>(R.id.tvLastMessage)
            val circleContainer = requireView().findViewById<com.tellavio.instafake.funsta.views.SplitBorderLayout>(R.id.rlProfilePicContainer)
            if (statusEntries != null && !statusEntries.isEmpty()) {
                tvLastMessage.setText(statusEntries.size.toString() + " " + tvLastMessage.getContext()!!.getString(R.string.status_added))
                circleContainer.totalSplits = statusEntries.size
                circleContainer.setShowBorder(true)
                circleContainer.seen = 0
            } else {
                tvLastMessage.setText(R.string.no_status_added)
                circleContainer.totalSplits = 0
                circleContainer.seen = 0
                circleContainer.setShowBorder(false)
            }
            val civProfilePic: de.hdodenhof.circleimageview.CircleImageView? = requireView().findViewById(R.id.civProfilePic)
            val context = context
            // The name defaults to the my_status string. It is replaced only for a status with a
            // refContactId, whose title and the status string build the name.
            var name = civProfilePic?.getContext()?.getString(R.string.my_status)
            val statusEntity = status!!.entity
            if (statusEntity != null) {
                if (statusEntity.refContactId != null) {
                    name = status!!.title + " (" + civProfilePic?.getContext()?.getString(R.string.status) + ")"
                    // For a contact's status the caption field is used as the profile picture
                    // source.
                    val profilePic = status!!.caption
                    if (profilePic != null && !android.text.TextUtils.isEmpty(profilePic)) {
                        MediaFiles.loadImage(profilePic, null, MediaFiles.MediaCache.ImageType.PROFILE, R.drawable.default_user, civProfilePic, true)
                        civProfilePic?.setBorderWidth(0)
                    } else {
                        civProfilePic?.setImageResource(R.drawable.default_user)
                    }
                } else if (context != null) {
                    // Own status: show the locally stored profile picture
                    if (PermissionHelper.getInstance().hasStoragePermissions(context)) {
                        val path = MediaFiles.getImagePath(UserProfileManager.getInstance().getUserId(), null, MediaFiles.MediaCache.ImageType.PROFILE, false)
                        if (path != null && !android.text.TextUtils.isEmpty(path)) {
                            val myPicFile = java.io.File(path)
                            if (myPicFile.exists() && myPicFile.length() > 50) {
                                // The file is decoded by MediaFiles.decodeSampledBitmap with 150
                                // by 150 as its arguments.
                                civProfilePic?.setImageBitmap(MediaFiles.decodeSampledBitmap(path, 150, 150))
                            } else {
                                civProfilePic?.setImageResource(R.drawable.default_user)
                            }
                        } else {
                            civProfilePic?.setImageResource(R.drawable.default_user)
                        }
                    } else {
                        civProfilePic?.setImageResource(R.drawable.default_user)
                    }
                }
            }
            val tvName = requireView().findViewById<android.widget.TextView>(R.id.tvName)
            tvName.setText(name)
        } else {
            val tvName = requireView().findViewById<android.widget.TextView>(R.id.tvName)
            tvName.setText(tvName.getContext()!!.getString(R.string.my_status))
            val tvLastMessage = requireView().findViewById<android.widget.TextView>(R.id.tvLastMessage)
            tvLastMessage.setText(tvName.getContext()!!.getString(R.string.no_status_added))
            val circleContainer = requireView().findViewById<com.tellavio.instafake.funsta.views.SplitBorderLayout>(R.id.rlProfilePicContainer)
            circleContainer.totalSplits = 0
            circleContainer.setShowBorder(false)
        }
    }

    /**
     * This removes the shown status's stored images, but only with storage permission and a
     * non-zero statusId. It then deletes its entries from the database. Nothing happens when
     * activity is null.
     */
    fun saveStatusEntries() {
        val activity = activity
        if (activity != null) {
            if (PermissionHelper.getInstance().hasStoragePermissions(activity)) {
                val statEntity = status?.entity
                if (statEntity != null && statEntity.statusId != 0L) {
                    MediaFiles.deleteImageDirectoryAsync(statEntity.statusId.toString(), MediaFiles.MediaCache.ImageType.STATUS)
                }
            }
            val statEntries = status?.entries
            // A missing or empty entry list deletes nothing.
            if (statEntries != null && !statEntries.isEmpty()) {
                DbOperations.StatusOps.deleteStatusEntries(activity, statEntries)
            }
        }
    }

    /**
     * Deletion happens only after the positive button is pressed; cancel just closes the dialog.
     */
    private fun confirmDelete(provider: StatusEntryEntity) {
        AlertDialog.Builder(context)
            .setCancelable(true)
            .setTitle(R.string.remove_status)
            .setMessage(R.string.are_you_sure)
            .setPositiveButton(R.string.delete) { _, _ -> deleteEntryFromDb(provider) }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .show()
    }

    /**
     * Any exception thrown here is printed and swallowed, so a failed delete leaves the dialog
     * flow intact.
     */
    private fun deleteEntryFromDb(provider: StatusEntryEntity) {
        try {
            val activity = activity
            if (activity != null) {
                DbOperations.StatusOps.deleteStatusEntry(activity, provider)
                val path = provider.imageUrl
                // An entry without a file path is only removed from the database. Its file lies in
                // the folder of its status.
                if (path != null) {
                    MediaFiles.deleteFile(path, provider.refStatusId.toString(), MediaFiles.MediaCache.ImageType.STATUS)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showSeenCountDialog(entity: StatusEntryEntity) {
        try {
            val fa = activity
            if (fa != null) {
                // The field accepts only the number input type and at most 5 characters.
                val edittext = EditText(fa)
                edittext.inputType = android.text.InputType.TYPE_CLASS_NUMBER
                edittext.filters = arrayOf<android.text.InputFilter>(android.text.InputFilter.LengthFilter(5))
                edittext.setPadding(20, 20, 20, 20)
                // Clearing the text and then appending leaves the cursor after the current count.
                // For example, a viewCount of 42 shows "42" with the cursor at the end.
                edittext.setText("")
                edittext.append(entity.viewCount.toString())
                val alert = AlertDialog.Builder(fa)
                alert.setTitle(activity?.getString(R.string.enter_seen_count))
                alert.setPositiveButton(activity?.getString(R.string.ok)) { _, _ ->
                    val text = edittext.text.toString()
                    // An empty field keeps the old count; no update is made.
                    if (!android.text.TextUtils.isEmpty(text)) {
                        saveSeenCount(entity, text)
                    }
                }
                alert.setView(edittext).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveSeenCount(entity: StatusEntryEntity, seenCount: String) {
        val fa = activity
        if (fa != null) {
            try {
                // Text that toInt rejects is caught below, so the entity and database stay
                // unchanged.
                val count = seenCount.toInt()
                entity.viewCount = count
                DbOperations.StatusOps.updateStatusEntry(fa, entity)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
    }

    // Falls back to the default status when the changed status is the one shown
    fun onStatusChanged(status: Status?) {
        // Only a status with a refContactId can match. A change to the user's own status never
        // triggers the fallback.
        var sId: Long? = null
        if (status?.entity?.refContactId != null) {
            sId = status.entity!!.statusId
        }
        if (sId != null && sId == statusId) {
            bindStatus(null)
        }
    }

    companion object {
        /**
         * When statusId is null no STATUS_ID key is stored, so onCreate leaves statusId null and
         * the current status is observed. The title is stored under BaseFragment.titleKey.
         */
        fun newInstance(title: String, statusId: Long?): androidx.fragment.app.Fragment {
            val fragment = StatusEntryFragment()
            val args = android.os.Bundle()
            args.putString(BaseFragment.titleKey, title)
            if (statusId != null) {
                args.putLong("STATUS_ID", statusId)
            }
            fragment.setArguments(args)
            return fragment
        }
    }
}
