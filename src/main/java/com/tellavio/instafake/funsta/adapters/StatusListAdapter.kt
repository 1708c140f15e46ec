/*
 * Binds Status groups into rows: one row for the user's own status and one for each contact's. It
 * reuses the entry row layout, showing an avatar, a name label, a count of entries and a segmented
 * ring whose number of splits equals that count. A status with no contact id is the user's own;
 * its avatar is decoded from the stored profile image on disk, and its delete button is hidden.
 * Each row and its delete button are tagged with the Status for the shared click listener, and the
 * last row also shows a bottom spacer.
 */
package com.tellavio.instafake.funsta.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.core.PermissionHelper
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.views.SplitBorderLayout
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

/**
 * A null list gives zero rows. replaceStatuses fills this list in place.
 */
class StatusListAdapter(private val statuses: MutableList<Status>?, private val clickListener: View.OnClickListener,
                        onLongClickListener: View.OnLongClickListener) : RecyclerView.Adapter<StatusListAdapter.StatusViewHolder>() {

    override fun onBindViewHolder(holder: StatusViewHolder, position: Int) {
        try {
            statuses?.let {
                val status = it[position]
                // Resets the avatar first, because recycled holders would otherwise keep an
                // earlier row's picture.
                holder.profilePic.setImageResource(R.drawable.default_user)
                if (status != null) {
                    if (status.entity != null) {
                        // A non-null refContactId marks a contact's status. For these, the caption
                        // is passed as the image source to loadImage, the slot that takes imageUrl
                        // in the other adapters.
                        if (status.entity?.refContactId != null) {
                            if (!TextUtils.isEmpty(status.caption)) {
                                MediaFiles.loadImage(status.caption, null, MediaFiles.MediaCache.ImageType.PROFILE,
                                        R.drawable.default_user, holder.profilePic, true)
                                holder.profilePic.setBorderWidth(0)
                            } else {
                                holder.profilePic.setImageResource(R.drawable.default_user)
                            }
                        } else {
                            // This is our own status
                            val context = holder.profilePic.context
                            // Without storage permission, the user's own avatar stays the default
                            // drawable.
                            if (PermissionHelper.getInstance().hasStoragePermissions(context)) {
                                val profilePicPath = MediaFiles.getImagePath(UserProfileManager.getInstance().getUserId(),
                                        null, MediaFiles.MediaCache.ImageType.PROFILE, false)
                                profilePicPath?.let { path ->
                                    if (!TextUtils.isEmpty(path)) {
                                        val f = File(path)
                                        // Files of 50 bytes or fewer are skipped, so a zero-byte
                                        // file keeps the default picture instead of being decoded.
                                        if (f.exists() && f.length() > 50) {
                                            // Requests a 150 by 150 sample so a large profile
                                            // photo is not decoded at full size into the small
                                            // avatar.
                                            val picBitmap = MediaFiles.decodeSampledBitmap(path, 150, 150)
                                            holder.profilePic.setImageBitmap(picBitmap)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    val uid = status.entity?.refContactId
                    // A null contact id means the user's own row. It gets the my_status label and
                    // no delete button.
                    if (uid == null) {
                        holder.dateView.text = holder.dateView.context.getString(R.string.my_status)
                        holder.deleteButton.visibility = View.GONE
                    } else {
                        // For a title of "Name", this gives "Name (" plus the story string plus
                        // ")". A null title leaves the label as it was last bound.
                        status.title?.let { name ->
                            val statusName = name + " (" + holder.dateView.context.getString(R.string.story) + ")"
                            holder.dateView.text = statusName
                        }
                        holder.deleteButton.visibility = View.VISIBLE
                    }
                    // Null entries count as zero.
                    val statusCount = status.entries?.size ?: 0
                    // With zero entries, the ring has no border and no splits. With 3 entries, the
                    // label reads "3 " plus the status_added string, and the ring is drawn in 3
                    // segments.
                    if (statusCount == 0) {
                        holder.statusCountView.setText(R.string.no_status_added)
                        holder.storyRing.setShowBorder(false)
                        holder.storyRing.totalSplits = 0
                        holder.storyRing.setSeen(false)
                    } else {
                        val statusCountStr = statusCount.toString() + " " + holder.statusCountView.context.getString(R.string.status_added)
                        holder.statusCountView.text = statusCountStr
                        holder.storyRing.totalSplits = statusCount
                        holder.storyRing.setShowBorder(true)
                        holder.storyRing.setSeen(false)
                    }
                } else {
                    // Path for a null list element: the label and ring are cleared and the tags
                    // below are set to null.
                    holder.dateView.text = ""
                    holder.storyRing.totalSplits = 0
                    holder.storyRing.setShowBorder(false)
                }
                holder.deleteButton.tag = status
                holder.itemView.tag = status
                // Only the last position shows the spacer. With 4 rows, only position 3 shows it.
                if (position == it.size - 1) {
                    holder.dummyBottom.visibility = View.VISIBLE
                } else {
                    holder.dummyBottom.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusViewHolder {
        // Same item layout as the entry list, so both adapters look up the same view ids.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_status_entry_list_item, null)
        return StatusViewHolder(view, clickListener)
    }

    override fun getItemCount(): Int {
        return statuses?.size ?: 0
    }

    /**
     * Same in-place clear-then-add as the entry adapter. Passing the adapter's own list empties
     * it.
     */
    fun replaceStatuses(statuses: List<Status>?) {
        this.statuses?.clear()
        statuses?.let {
            this.statuses?.addAll(it)
        }
    }

    inner class StatusViewHolder(itemView: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {

        val profilePic: CircleImageView = itemView.findViewById(R.id.civProfilePic)
        val storyRing: SplitBorderLayout = itemView.findViewById(R.id.rlProfilePicContainer)
        val dateView: TextView = itemView.findViewById(R.id.tvDate)
        val statusCountView: TextView = itemView.findViewById(R.id.tvStatusCount)
        val deleteButton: ImageButton = itemView.findViewById(R.id.ibDelete)
        val dummyBottom: RelativeLayout = itemView.findViewById(R.id.rlDummyBottom)

        init {
            deleteButton.setOnClickListener(onClickListener)
            itemView.setOnClickListener(onClickListener)
            // The count view is made visible for every row this adapter creates.
            statusCountView.visibility = View.VISIBLE
        }
    }
}
