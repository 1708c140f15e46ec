/*
 * Lists highlights in a RecyclerView with a header row at position 0 and story-style cover bubbles
 * after it. getItemViewType picks the header type for position 0 only, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills the cover image and title for story rows. The
 * item count equals the list size, so highlights[0] is bound to the header row and never appears
 * as a bubble. Every bound row carries its Highlight as tag for the shared click listener; only
 * story rows also get the long-click listener.
 */
package com.tellavio.instafake.funsta.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.models.Highlight
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.utils.MediaFiles
import de.hdodenhof.circleimageview.CircleImageView
import com.tellavio.instafake.funsta.views.SplitBorderLayout

class HighlightListAdapter(private val highlights: List<Highlight>?, private val clickListener: View.OnClickListener?, private val longClickListener: View.OnLongClickListener?) : RecyclerView.Adapter<HighlightListAdapter.HighlightListViewHolder>() {

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    companion object {
        const val HEADER_VIEW = 0
        const val HIGHLIGHT_VIEW = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HighlightListViewHolder {
        if (viewType == HEADER_VIEW) {
            // Layouts are inflated without a parent, so their root layout params are not taken
            // from the RecyclerView.
            return HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_highlight_list_header, null).apply {
                setOnClickListener(clickListener)
            }, clickListener)
        } else {
            return StoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_stories_list_item, null).apply {
                setOnClickListener(clickListener)
                setOnLongClickListener(longClickListener)
            }, clickListener)
        }
    }

    override fun onBindViewHolder(holder: HighlightListViewHolder, position: Int) {
        try {
            if (highlights != null) {
                val highlight = highlights[position]
                // A highlight with no entity returns here, leaving the row's views and tag as they
                // were.
                val entity = highlight.entity ?: return

                if (holder is StoryViewHolder) {

                    holder.nameText.text = entity.title

                    // The placeholder is set first so a recycled row shows it until the cover
                    // loads, and it stays when coverUrl is empty.
                    holder.profileImage.setImageResource(R.drawable.conversation_placeholder)

                    if (!TextUtils.isEmpty(entity.coverUrl))
                        MediaFiles.loadImage(
                                entity.coverUrl,
                                highlight.entity?.coverStoryId.toString(),
                                MediaFiles.MediaCache.ImageType.HIGHLIGHT,
                                R.drawable.conversation_placeholder,
                                holder.profileImage,
                                true
                        )
                    else
                        holder.profileImage.setImageResource(R.drawable.conversation_placeholder)
                }

                // For the header row this is highlights[0]; for the others it is the item at that
                // position.
                holder.itemView.tag = highlight
            }
        } catch (e: Exception) {
            // Any error during binding is printed and the row is left partly bound.
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return highlights?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0)
            HEADER_VIEW
        else
            HIGHLIGHT_VIEW
    }

    abstract inner class HighlightListViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class HeaderViewHolder internal constructor(itemView: View, listener: View.OnClickListener?) : HighlightListViewHolder(itemView) {

    }

    inner class StoryViewHolder internal constructor(itemView: View, listener: View.OnClickListener?) : HighlightListViewHolder(itemView) {
        val profileImage: CircleImageView = itemView.findViewById(R.id.civProfilePic)
        private val borderLayout = itemView.findViewById<SplitBorderLayout>(R.id.rlProfilePicContainer)
        val nameText: TextView = itemView.findViewById(R.id.tvName)

        init {
            // Each border setting runs only when the container is found; when present it is drawn
            // as shown, seen and with a half-scale stroke.
            borderLayout?.let {
                borderLayout.setShowBorder(true)
            }

            borderLayout?.let {
                borderLayout.setSeen(true)
            }

            borderLayout?.let {
                borderLayout.setStrokeScale(0.5f)
            }
        }
    }
}
