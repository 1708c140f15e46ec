/*
 * Shows video library entries in a RecyclerView, highlights the row whose videoLibraryId equals
 * the selected id, and loads a thumbnail when one is set. The delete, play and background views of
 * every row share one click listener. Binding stores the entity in their tags so the listener can
 * read which entry was tapped. The list passed in is kept by reference and refilled by
 * replaceItems, and visible rows change only when they are bound again.
 */
package com.tellavio.instafake.funsta.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.entities.VideoCallLibraryEntity
import com.tellavio.instafake.funsta.utils.MediaFiles

class VideoCallLibraryAdapter(
    items: MutableList<VideoCallLibraryEntity>?,
    private val clickListener: View.OnClickListener,
    listener: View.OnLongClickListener?
) : RecyclerView.Adapter<VideoCallLibraryAdapter.VideoCallViewHolder>() {
    private val items: MutableList<VideoCallLibraryEntity>?
    private var selectedId: Long? = -1L

    init {
        this.items = items
    }

    override fun onBindViewHolder(holder: VideoCallViewHolder, position: Int) {
        try {
            if (items != null) {
                val entity = items[position]
                // Hidden by default and shown only once a thumbnail load starts, so rows without a
                // thumbUrl keep the icon off.
                holder.ivVideoIcon.visibility = View.GONE
                // Resets the background before the selection check, because a recycled row may
                // still carry the highlight from an earlier position.
                holder.rlVideoLibraryItem.setBackgroundColor(-1)
                // Highlight the currently selected video
                if (entity.videoLibraryId == selectedId) {
                    holder.rlVideoLibraryItem.setBackgroundColor(
                        ContextCompat.getColor(
                            holder.rlVideoLibraryItem.context,
                            R.color.video_library_selected_bg
                        )
                    )
                }
                // The placeholder goes in first, so a recycled view does not show the previous
                // row's thumbnail while the new one loads.
                holder.ivThumb.setImageResource(R.drawable.ic_videocam_black_24dp)
                if (!TextUtils.isEmpty(entity.thumbUrl)) {
                    MediaFiles.loadImage(
                        entity.thumbUrl, null, MediaFiles.MediaCache.ImageType.VIDEO_THUMB,
                        R.drawable.ic_videocam_black_24dp, holder.ivThumb, true
                    )
                    holder.ivVideoIcon.visibility = View.VISIBLE
                } else {
                    holder.ivThumb.setImageResource(R.drawable.ic_videocam_black_24dp)
                }
                holder.tvVideoName.text = entity.videoName
                // These tags let the shared click listener read the bound entity from whichever
                // view was tapped; the row also carries its adapter position under R.id.position.
                holder.ibDelete.tag = entity
                holder.rlVideoLibraryItem.tag = entity
                holder.rlVideoLibraryItem.setTag(R.id.position, position)
                holder.ibPlay.tag = entity
            }
        } catch (e: Exception) {
            // Exceptions are printed and swallowed, so a failing row keeps whatever was set before
            // the failure.
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoCallViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_video_call_library_list_item, null)
        return VideoCallViewHolder(view, clickListener)
    }

    override fun getItemCount(): Int {
        // A null list shows zero rows.
        return items?.size ?: 0
    }

    fun replaceItems(items: List<VideoCallLibraryEntity>?) {
        // Clears and refills the same list object given to the constructor, so the caller's list
        // changes too; with a null list nothing is stored.
        if (this.items != null) {
            this.items.clear()
        }

        if (items != null && this.items != null) {
            this.items.addAll(items)
        }
    }

    fun setSelectedId(selectedId: Long?) {
        // Only stores the id; existing rows pick up the new highlight when they are next bound.
        this.selectedId = selectedId
    }

    inner class VideoCallViewHolder(itemView: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        val ivThumb: ImageView = itemView.findViewById(R.id.ivThumb)
        val tvVideoName: TextView = itemView.findViewById(R.id.tvVideoName)
        val ibDelete: ImageButton = itemView.findViewById(R.id.ibDelete)
        val ibPlay: ImageButton = itemView.findViewById(R.id.ibPlay)
        val ivVideoIcon: ImageView = itemView.findViewById(R.id.ivVideoIcon)
        val rlVideoLibraryItem: RelativeLayout = itemView.findViewById(R.id.rlVideoLibraryItem)

        init {
            // One listener receives delete, play and row taps for every row.
            ibDelete.setOnClickListener(onClickListener)
            ibPlay.setOnClickListener(onClickListener)
            rlVideoLibraryItem.setOnClickListener(onClickListener)
        }
    }
}
