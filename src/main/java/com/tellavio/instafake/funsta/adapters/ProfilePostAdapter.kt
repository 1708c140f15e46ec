/*
 * Shows a profile's posts as thumbnail cells, each with an icon that marks videos and IGTV posts.
 * onCreateViewHolder inflates a cell and attaches the click and long-click listeners to its root.
 * onBindViewHolder loads the post image's thumbnail and sets the type icon from the entity's post
 * type. The item count follows the posts list, and a null list means no items.
 */
package com.tellavio.instafake.funsta.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.models.Post
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.entities.PostEntity
import com.tellavio.instafake.funsta.utils.MediaFiles

/**
 * longClickListener may be null, in which case no long-click handler is attached to the cells.
 */
class ProfilePostAdapter(private val posts: List<Post>?, private val clickListener: View.OnClickListener, private val longClickListener: View.OnLongClickListener?) : RecyclerView.Adapter<ProfilePostAdapter.ProfilePostViewHolder>() {

    /**
     * Any exception during the bind is printed and the cell keeps its earlier contents.
     */
    override fun onBindViewHolder(holder: ProfilePostViewHolder, index: Int) {
        try {
            if (posts != null) {
                val post = posts[index]
                val postEntity = post.entity
                MediaFiles.loadThumbnail(postEntity?.image, null, MediaFiles.MediaCache.ImageType.POST, R.drawable.conversation_placeholder, holder.image, true, true)
                // The icon is made visible first so a cell reused from an IMAGE post shows it
                // again. IMAGE hides it, VIDEO and IGTV set their own drawables, and a null type
                // leaves it visible with its current drawable.
                holder.contentTypeIcon.visibility = View.VISIBLE
                val postType = postEntity?.postType
                if (postType != null) {
                    when (postType) {
                        PostEntity.PostType.IMAGE -> {
                            holder.contentTypeIcon.visibility = View.GONE
                        }
                        PostEntity.PostType.VIDEO -> {
                            holder.contentTypeIcon.setImageResource(R.drawable.instagram_video_icon_filled)
                        }
                        PostEntity.PostType.IGTV -> {
                            holder.contentTypeIcon.setImageResource(R.drawable.igtv_navbar1_filled)
                        }
                    }
                }
            }
        } catch (th: Exception) {
            th.printStackTrace()
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProfilePostViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_profile_post_list_item, null)
        view.setOnClickListener(clickListener)
        view.setOnLongClickListener(longClickListener)
        return ProfilePostViewHolder(view, this.clickListener)
    }

    override fun getItemCount(): Int {
        return posts?.size ?: 0
    }

    /**
     * Looks up the thumbnail and type icon once per holder.
     */
    inner class ProfilePostViewHolder(itemView: View, listener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById<View>(R.id.ivImage) as ImageView
        val contentTypeIcon: ImageView = itemView.findViewById<View>(R.id.ivContentType) as ImageView
    }
}
