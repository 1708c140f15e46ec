/*
 * Binds post comments into RecyclerView rows showing an avatar, author plus text, relative time,
 * like count and a heart for the viewer's own like. Each PostComment wraps an optional entity
 * holding the text, likes, date and liked flag, while author and footer on the comment choose
 * whose name and avatar appear, falling back to the current profile from UserProfileManager.
 * Flagged comments drop the heart and reply link, show a divider, and carry no tag, so clicks on
 * them find no entity; other rows pass their entity to the shared click and long-click listeners.
 */
package com.tellavio.instafake.funsta.adapters

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.models.PostComment
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.MediaFiles
import de.hdodenhof.circleimageview.CircleImageView

class PostCommentAdapter(private val comments: List<PostComment>?, private val clickListener: View.OnClickListener, private val longClickListener: View.OnLongClickListener?) : RecyclerView.Adapter<PostCommentAdapter.PostCommentViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostCommentViewHolder {
        return PostCommentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_post_comment_list_item, null).apply {
            setOnClickListener(clickListener)
            setOnLongClickListener(longClickListener)
        }, clickListener)
    }

    override fun onBindViewHolder(holder: PostCommentViewHolder, position: Int) {
        try {
            if (comments != null) {
                val comment = comments.get(position)
                val entity = comment.entity

                // Every visibility is set in both branches so recycled rows don't carry over the
                // previous comment's state.
                if (comment.flagged) {
                    holder.likedIcon.visibility = View.GONE
                    holder.replyText.visibility = View.GONE
                    holder.divider.visibility = View.VISIBLE

                } else {
                    holder.likedIcon.visibility = View.VISIBLE
                    holder.replyText.visibility = View.VISIBLE
                    holder.divider.visibility = View.GONE
                }

                // If the comment has no username, the current profile's user name is used. If the
                // text is empty, commentText is cleared.
                if (!TextUtils.isEmpty(comment.author) && !TextUtils.isEmpty(entity?.comment)) {
                    holder.commentText.text = buildCommentSpan(comment.author, entity?.comment)
                } else if (!TextUtils.isEmpty(entity?.comment)) {
                    holder.commentText.text = buildCommentSpan(UserProfileManager.getInstance().getUserName(), entity?.comment)
                } else {
                    holder.commentText.text = ""
                }

                // A missing entity counts as zero likes, and zero or fewer hides the label. For 1
                // the singular plural form is used with 1 as its argument; for 12 the plural form
                // with 12.
                val likeCount = entity?.likes ?: 0L

                if (likeCount <= 0) {
                    holder.likeText.visibility = View.GONE
                } else {
                    holder.likeText.visibility = View.VISIBLE
                    holder.likeText.text = holder.likeText.context.resources.getQuantityString(R.plurals.x_likes, likeCount.toInt(), likeCount)
                }

                // This uses a null check, not the emptiness check above: an empty author still
                // shows the current user's name in the text but takes comment.footer for the
                // avatar.
                val avatar = if (comment.author != null) comment.footer else UserProfileManager.getInstance().getUserId()

                // Placeholder first, and kept when there is no avatar value.
                holder.profileImage.setImageResource(R.drawable.default_user)

                if (!TextUtils.isEmpty(avatar))
                    MediaFiles.loadImage(avatar, null, MediaFiles.MediaCache.ImageType.PROFILE, R.drawable.default_user, holder.profileImage, true)
                else
                    holder.profileImage.setImageResource(R.drawable.default_user)

                holder.timeText.text = FormatUtils.getShortRelativeTime(holder.timeText.context, entity?.date)

                // Liked shows the filled heart at full opacity, otherwise the outline heart at 40%
                // opacity.
                if (entity != null && entity.isYouLiked) {
                    holder.likedIcon.setImageResource(R.drawable.direct_heart)
                    holder.likedIcon.alpha = 1f
                } else {
                    holder.likedIcon.setImageResource(R.drawable.instagram_heart_outline_243)
                    holder.likedIcon.alpha = 0.4f
                }

                if (comment.flagged)
                    holder.itemView.tag = null
                else
                    holder.itemView.tag = entity
            }
        } catch (e: Exception) {
            // Binding errors are printed; the row keeps whatever was set before the failure.
            e.printStackTrace()
        }
    }

    /**
     * Puts the username in bold before a space and the text, and a null argument is written as the
     * word null. API 24 and up pass FROM_HTML_MODE_LEGACY; older versions use the one-argument
     * form.
     */
    private fun buildCommentSpan(username: String?, text: String?): Spanned {
        val htmlText = "<b>$username</b> $text"

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
        else
            Html.fromHtml(htmlText)
    }

    override fun getItemCount(): Int {
        return comments?.size ?: 0
    }

    /**
     * Profile image and heart forward clicks to the row's listener, which receives the clicked
     * view to tell them apart.
     */
    inner class PostCommentViewHolder internal constructor(itemView: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        val profileImage: CircleImageView = itemView.findViewById(R.id.civContactImage)
        val commentText: TextView = itemView.findViewById(R.id.tvComment)
        val timeText: TextView = itemView.findViewById(R.id.tvTime)
        val likeText: TextView = itemView.findViewById(R.id.tvLike)
        val replyText: TextView = itemView.findViewById(R.id.tvReply)
        val likedIcon: ImageView = itemView.findViewById(R.id.ivYouLiked)
        val divider: View = itemView.findViewById(R.id.divider)

        init {
            profileImage.setOnClickListener(onClickListener)
            likedIcon.setOnClickListener(onClickListener)
        }
    }
}
