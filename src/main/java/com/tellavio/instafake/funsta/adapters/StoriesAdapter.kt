/*
 * Builds a strip of story avatars. Position 0 always holds the user's own status and uses the
 * header layout (view type 0); every later position is a contact and uses the item layout (view
 * type 1). Each avatar sits inside a SplitBorderLayout ring whose border, seen state and stroke
 * scale are set at bind time: a full stroke (1) for unseen and a half stroke (0.5) for seen. Click
 * and long-click listeners go on each row's root view once, and the bound Status is stored under
 * the R.id.story tag key so those listeners can read it.
 */
package com.tellavio.instafake.funsta.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.utils.MediaFiles
import de.hdodenhof.circleimageview.CircleImageView
import com.tellavio.instafake.funsta.views.SplitBorderLayout

/**
 * Either listener may be null, in which case rows get no handler of that kind.
 */
class StoriesAdapter(private val statuses: MutableList<Status>?, private val clickListener: View.OnClickListener?,
                     private val longClickListener: View.OnLongClickListener?)
    : RecyclerView.Adapter<StoriesAdapter.StoryViewHolder>() {

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        try {
            statuses?.let {
                val status = it[position]
                // The code shows element 0 of this list as the entry to display.
                var statusList = status.entries
                if (position == 0) {
                    // We show the user's own status
                    holder.cameraContainer?.visibility = View.VISIBLE
                    holder.addContainer?.visibility = View.VISIBLE
                    holder.profilePic.setImageBitmap(null)
                    if (statusList.isNullOrEmpty()) {
                        // The user has no statuses
                        holder.storyRing?.setShowBorder(false)
                        holder.profilePic.setImageBitmap(null)
                        // If there is no user id or no stored profile image, the overlays stay
                        // visible and the ring stays without a border.
                        UserProfileManager.getInstance().getUserId()?.let { currentUserId ->
                            if (!TextUtils.isEmpty(MediaFiles.getImagePath(currentUserId, null, MediaFiles.MediaCache.ImageType.PROFILE, false))) {
                                holder.cameraContainer?.visibility = View.GONE
                                holder.addContainer?.visibility = View.GONE
                                // The user id itself is passed as the image source, with the
                                // PROFILE cache type.
                                MediaFiles.loadImage(currentUserId, null, MediaFiles.MediaCache.ImageType.PROFILE,
                                        R.drawable.default_user, holder.profilePic, true)
                                holder.storyRing?.setShowBorder(true)
                                holder.storyRing?.setSeen(true)
                                // A half stroke marks the own avatar as a seen, thin ring when no
                                // status exists.
                                holder.storyRing?.setStrokeScale(0.5f)
                            }
                        }
                    } else {
                        // Having entries gives the own avatar a full, unseen ring with stroke
                        // scale 1.
                        holder.storyRing?.setShowBorder(true)
                        holder.storyRing?.setSeen(false)
                        holder.storyRing?.setStrokeScale(1f)
                        val latestStatus = statusList[0]
                        // A status with an image hides the camera buttons
                        if (!TextUtils.isEmpty(latestStatus.imageUrl)) {
                            holder.cameraContainer?.visibility = View.GONE
                            holder.addContainer?.visibility = View.GONE
                            // The status id, turned into a string, is passed as the second
                            // argument alongside the entry's image URL.
                            MediaFiles.loadImage(latestStatus.imageUrl, status.entity?.statusId.toString(), MediaFiles.MediaCache.ImageType.STATUS,
                                    R.drawable.default_user, holder.profilePic, true)
                        } else {
                            // No image for this status
                            holder.profilePic.setImageBitmap(null)
                        }
                    }
                } else {
                    // Contact rows show the title as the name and start from the default avatar,
                    // because holders are recycled.
                    holder.nameView.text = status.title
                    holder.profilePic.setImageResource(R.drawable.default_user)
                    // Without entries, the ring border still shows, and the caption is used as the
                    // profile image source, as in StatusListAdapter.
                    if (statusList.isNullOrEmpty()) {
                        holder.storyRing?.setShowBorder(true)
                        if (!TextUtils.isEmpty(status.caption)) {
                            MediaFiles.loadImage(status.caption, null, MediaFiles.MediaCache.ImageType.PROFILE,
                                    R.drawable.default_user, holder.profilePic, true)
                        } else {
                            holder.profilePic.setImageResource(R.drawable.default_user)
                        }
                    } else {
                        holder.storyRing?.setShowBorder(true)
                        val latestStatus = statusList[0]
                        if (!TextUtils.isEmpty(latestStatus.imageUrl)) {
                            MediaFiles.loadImage(latestStatus.imageUrl, status.entity?.statusId.toString(), MediaFiles.MediaCache.ImageType.STATUS,
                                    R.drawable.default_user, holder.profilePic, true)
                        } else {
                            holder.profilePic.setImageResource(R.drawable.default_user)
                        }
                    }
                    // Only a seen status gets the thin seen ring; any other draws the full unseen
                    // ring.
                    if (status.seen == true) {
                        holder.storyRing?.setSeen(true)
                        holder.storyRing?.setStrokeScale(0.5f)
                    } else {
                        holder.storyRing?.setSeen(false)
                        holder.storyRing?.setStrokeScale(1f)
                    }
                }
                // Stored under the R.id.story key rather than the plain tag, so the click
                // listeners look it up by that id.
                holder.itemView.setTag(R.id.story, status)
            }
        } catch (e: Exception) {
            // A failure while binding is printed, and the row keeps its earlier content.
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        // getItemViewType decides the layout: type 0 gives the header, anything else gives the
        // item.
        val view = if (viewType == 0) {
            LayoutInflater.from(parent.context).inflate(R.layout.layout_stories_list_header, null)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.layout_stories_list_item, null)
        }
        // Listeners are attached here, once per holder. onBindViewHolder never re-attaches them.
        view.setOnClickListener(clickListener)
        view.setOnLongClickListener(longClickListener)
        return StoryViewHolder(view, clickListener)
    }

    override fun getItemCount(): Int {
        return statuses?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 gives 0. Positions 1 to n-1 give 1. Only the first row uses the header.
        return if (position == 0) 0 else 1
    }

    inner class StoryViewHolder(itemView: View, listener: View.OnClickListener?) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tvName)
        val profilePic: CircleImageView = itemView.findViewById(R.id.civProfilePic)
        /**
         * These three are nullable and reached with safe calls, so a layout that lacks one of them
         * simply skips the steps that use it.
         */
        val storyRing: SplitBorderLayout? = itemView.findViewById(R.id.rlProfilePicContainer)
        val cameraContainer: RelativeLayout? = itemView.findViewById(R.id.rlCameraContainer)
        val addContainer: RelativeLayout? = itemView.findViewById(R.id.rlAdd)
    }
}
