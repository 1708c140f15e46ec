/*
 * Binds a list of status entries into rows that each show a thumbnail, a date-and-time label and a
 * view count. The delete button and the count view carry the bound entry as their tag and forward
 * taps to one shared click listener, which reads the tag to learn which entry was tapped.
 * replaceEntries rewrites the backing list in place and sends no change notification, so the
 * RecyclerView redraws only after the caller notifies it.
 */
package com.tellavio.instafake.funsta.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.MediaFiles
import de.hdodenhof.circleimageview.CircleImageView

/**
 * A null entries list gives zero rows. replaceEntries changes this list in place rather than
 * swapping it.
 */
class StatusEntryListAdapter(private val entries: MutableList<StatusEntryEntity>?, private val clickListener:
    View.OnClickListener, onLongClickListener: View.OnLongClickListener) :
        RecyclerView.Adapter<StatusEntryListAdapter.StatusEntryViewHolder>() {

    override fun onBindViewHolder(holder: StatusEntryViewHolder, position: Int) {
        try {
            entries?.let {
                val status = it[position]
                // Holders are recycled, so the image is reset first and an earlier row's picture
                // never stays on this one.
                holder.profilePic.setImageResource(R.drawable.default_user)
                if (status.time != null) {
                    // Joins the relative-day label and the clock time with a single space.
                    val statusDateText = FormatUtils.formatRelativeDay(holder.dateView.context, status.time, false) + " " + FormatUtils.formatTime(status.time)
                    holder.dateView.text = statusDateText
                } else {
                    // Clears the label so a recycled holder does not keep the previous row's date.
                    holder.dateView.text = ""
                }
                if (!TextUtils.isEmpty(status.imageUrl)) {
                    MediaFiles.loadImage(status.imageUrl, status.refStatusId.toString(), MediaFiles.MediaCache.ImageType.STATUS,
                            R.drawable.default_user, holder.profilePic, true)
                    holder.profilePic.setBorderWidth(0)
                } else {
                    holder.profilePic.setImageResource(R.drawable.default_user)
                }
                holder.seenCountView.text = status.viewCount.toString()
                // Both tags point at the same entry, so the shared listener can handle a delete
                // tap and a count tap for the right row.
                holder.deleteButton.tag = status
                holder.seenCountView.tag = status
            }
        } catch (e: Exception) {
            // Any failure while binding, such as a position past the end of a list that was just
            // cleared, is printed and the row keeps whatever it showed before.
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusEntryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_status_entry_list_item, null)
        return StatusEntryViewHolder(view, clickListener)
    }

    override fun getItemCount(): Int {
        return entries?.size ?: 0
    }

    fun replaceEntries(entries: List<StatusEntryEntity>?) {
        // Clear comes before addAll, so passing this adapter's own list leaves it empty. If the
        // backing list is null, nothing happens.
        this.entries?.clear()
        entries?.let {
            this.entries?.addAll(it)
        }
    }

    /**
     * Listeners are attached once when the holder is created. Binding only updates the tags.
     */
    inner class StatusEntryViewHolder(itemView: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {

        val profilePic: CircleImageView = itemView.findViewById(R.id.civProfilePic)
        val dateView: TextView = itemView.findViewById(R.id.tvDate)
        val seenCountView: TextView = itemView.findViewById(R.id.tvSeenCount)
        val deleteButton: ImageButton = itemView.findViewById(R.id.ibDelete)

        init {
            deleteButton.setOnClickListener(onClickListener)
            // Entry rows show the seen count (the shared layout hides it); tapping it edits it.
            seenCountView.visibility = View.VISIBLE
            seenCountView.setOnClickListener(onClickListener)
        }
    }
}
