/*
 * Feeds a RecyclerView whose position 0 is drawn as a horizontal stories strip and every other
 * position as a full post card; the item count equals the size of the posts list.
 * onCreateViewHolder picks the layout through getItemViewType. On the first post card it creates,
 * it reads a stored flag that decides whether a one-time "edit the post" tutorial is due.
 * onBindViewHolder fills a card from the Post and its entity and tags each tappable child with
 * that entity, so the single shared click listener can tell which post was touched. While the
 * tutorial is due, binding calls scheduleTutorial, which posts a TapTargetHelper prompt and then
 * saves the flag so the prompt is not scheduled again.
 */
package com.tellavio.instafake.funsta.adapters

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.core.TapTargetHelper
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.models.Post
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.entities.PostEntity
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.Logger
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.ViewUtils
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager
import de.hdodenhof.circleimageview.CircleImageView
import com.tellavio.instafake.funsta.views.PostImageView

/**
 * Implements TapTargetHelper.Listener only so it can be passed as the callback for the tutorial
 * prompt.
 */
class PostRecyclerAdapter(private val posts: MutableList<Post>?, private val clickListener: View.OnClickListener, private val longClickListener: View.OnLongClickListener) : RecyclerView.Adapter<PostRecyclerAdapter.BaseViewHolder>(), TapTargetHelper.Listener {

    /**
     * Stories shown in row 0, owned by the adapter; each bind of row 0 hands this same list to a
     * new StoriesAdapter.
     */
    private val stories = ArrayList<Status>()
    /**
     * Hold the constructor's listeners so a tap on a story reaches the same handlers as a tap on a
     * post card.
     */
    private val storiesClickListener: View.OnClickListener
    private val storiesLongClickListener: View.OnLongClickListener

    /**
     * True while the tutorial is still due: set once in onCreateViewHolder from the stored flag,
     * cleared by markTutorialShown.
     */
    private var shouldAnimate: Boolean = false
    /**
     * Makes the preference read happen only for the first post card created, not for every new
     * holder.
     */
    private var firstBind = true

    init {
        this.storiesClickListener = clickListener
        this.storiesLongClickListener = longClickListener
    }

    override fun onBindViewHolder(holder: BaseViewHolder, index: Int) {
        // Any exception during the bind, such as an index outside posts or a failed cast, is
        // printed and the row keeps whatever it showed before.
        try {
            if (posts != null) {
                val post = posts[index]
                val postEntity = post.entity
                val context = holder.itemView.context
                if (holder is PostViewHolder) {
                    // An empty or null title falls back to the current user's name.
                    if (!TextUtils.isEmpty(post.title)) {
                        holder.contactName.text = post.title
                    } else {
                        holder.contactName.text = UserProfileManager.getInstance().getUserName()
                    }
                    // Visibility is set in both branches because a recycled holder may carry GONE
                    // or VISIBLE from an earlier post.
                    if (TextUtils.isEmpty(post.label)) {
                        holder.contactDescription.visibility = View.GONE
                    } else {
                        holder.contactDescription.visibility = View.VISIBLE
                        holder.contactDescription.text = post.label
                    }
                    val postImage = postEntity?.image
                    // The height ratio is set before the image loads, and a missing ratio becomes
                    // 0f. The load itself is queued with View.post rather than run inside the
                    // bind.
                    if (!TextUtils.isEmpty(postImage)) {
                        val ratio = postEntity?.imageHeightRatio ?: 0f
                        holder.postImage.setHeightRatio(ratio)
                        holder.postImage.post(PostImageLoadTask(postImage, this, index, holder))
                    } else {
                        // With no image, the ratio is reset to 0 and the placeholder is shown, so
                        // a recycled view does not keep the previous post's picture.
                        holder.postImage.setHeightRatio(0f)
                        holder.postImage.setImageResource(R.drawable.conversation_placeholder)
                    }
                    // Both overlays are cleared first. VIDEO then shows only the volume overlay,
                    // IGTV shows both, and any other or null type shows neither.
                    holder.igtvContainer.visibility = View.GONE
                    holder.volumeContainer.visibility = View.GONE
                    val postType = postEntity?.postType

                    when (postType) {
                        PostEntity.PostType.VIDEO -> {
                            holder.volumeContainer.visibility = View.VISIBLE
                        }
                        PostEntity.PostType.IGTV -> {
                            holder.igtvContainer.visibility = View.VISIBLE
                            holder.volumeContainer.visibility = View.VISIBLE
                        }
                        else -> {}
                    }

                    // A non-null title, even an empty one, takes the avatar from post.extra; a
                    // null title uses the current user's id.
                    val avatar = if (post.title != null) post.extra else UserProfileManager.getInstance().getUserId()
                    // Resets to the default picture before loading, so a recycled row does not
                    // show the previous avatar meanwhile.
                    holder.avatar.setImageResource(R.drawable.default_user)
                    if (!TextUtils.isEmpty(avatar)) {
                        MediaFiles.loadImage(avatar, null, MediaFiles.MediaCache.ImageType.PROFILE, R.drawable.default_user, holder.avatar, true)
                    } else {
                        holder.avatar.setImageResource(R.drawable.default_user)
                    }

                    if (postEntity != null && postEntity.isYouLiked) {
                        holder.likeButton.setImageResource(R.drawable.direct_heart)
                    } else {
                        holder.likeButton.setImageResource(R.drawable.instagram_heart_outline_243)
                    }

                    // A missing entity counts as 0 likes.
                    val likesCount = postEntity?.likes ?: 0L
                    val res = context.resources

                    var likesString = ""
                    var htmlLikesString = ""
                    val likedBy = postEntity?.likedBy

                    // With likedBy set and, for example, 3 likes, the text is liked_by + likedBy +
                    // and + the x_others plural for 3. The HTML copy bolds the name and the count
                    // part. With 0 likes the count part is empty, but the "and" string is still
                    // appended.
                    if (!TextUtils.isEmpty(likedBy)) {
                        var othersLikesString = ""
                        var htmlOthersLikesString = ""
                        if (likesCount > 0) {
                            othersLikesString = res.getQuantityString(R.plurals.x_others, likesCount.toInt(), likesCount)
                            htmlOthersLikesString = "<b>$othersLikesString</b>"
                        }
                        val htmlLikedBy = "<b>$likedBy</b>"
                        likesString = "${context.getString(R.string.liked_by)} $likedBy ${context.getString(R.string.and)} $othersLikesString"
                        htmlLikesString = "${context.getString(R.string.liked_by)} $htmlLikedBy ${context.getString(R.string.and)} $htmlOthersLikesString"
                    } else if (likesCount > 0) {
                        likesString = res.getQuantityString(R.plurals.x_likes, likesCount.toInt(), likesCount)
                        htmlLikesString = "<b>$likesString</b>"
                    }

                    // Hidden when there is neither a likedBy name nor a positive count. When
                    // setHtmlText reports failure, the unbolded text is shown instead.
                    if (TextUtils.isEmpty(likesString)) {
                        holder.likesText.visibility = View.GONE
                    } else {
                        holder.likesText.visibility = View.VISIBLE
                        val html = ViewUtils.setHtmlText(htmlLikesString, holder.likesText)
                        if (!html) {
                            holder.likesText.text = likesString
                        }
                    }

                    val caption = postEntity?.description
                    if (!TextUtils.isEmpty(caption)) {
                        holder.captionText.visibility = View.VISIBLE
                        holder.captionText.text = postEntity?.description
                    } else {
                        holder.captionText.visibility = View.GONE
                    }

                    // A null date is passed through to FormatUtils as is.
                    holder.dateText.text = FormatUtils.getRelativeTime(context, postEntity?.date)

                    // A null count from countItems is treated as 0.
                    val comments = post.countItems() ?: 0

                    // With a positive count, the "view all" text always shows. The first-comment
                    // preview shows only when firstComment is not null, and its heart reflects
                    // whether you liked that comment.
                    if (comments > 0) {
                        holder.commentsText.visibility = View.VISIBLE
                        val firstComment = post.firstComment()
                        if (firstComment != null) {
                            holder.commentContainer.visibility = View.VISIBLE
                            holder.firstCommentText.text = firstComment.comment
                            if (firstComment.isYouLiked) {
                                holder.youLikedIcon.setImageResource(R.drawable.direct_heart)
                            } else {
                                holder.youLikedIcon.setImageResource(R.drawable.instagram_heart_outline_243)
                            }
                        } else {
                            holder.commentContainer.visibility = View.GONE
                        }
                        holder.commentsText.text = context.resources.getQuantityString(R.plurals.view_all_comments, comments, comments)
                    } else {
                        holder.commentsText.visibility = View.GONE
                        holder.commentContainer.visibility = View.GONE
                    }

                    // The entity is stored as the tag of each tappable view, so the shared
                    // clickListener can read back which post was touched. The like button also
                    // carries the row index under R.id.position.
                    holder.optionsButton.setTag(postEntity)
                    holder.likeButton.setTag(postEntity)
                    holder.likeButton.setTag(R.id.position, index)

                    holder.commentButton.setTag(postEntity)
                    holder.shareButton.setTag(postEntity)
                    holder.commentsText.setTag(postEntity)
                    holder.commentContainer.setTag(postEntity)
                    // The image uses a keyed tag (R.id.post) instead of the plain tag.
                    holder.postImage.setTag(R.id.post, postEntity)
                    // scheduleTutorial clears shouldAnimate, so only the first card bound while
                    // the flag is due gets the prompt.
                    if (shouldAnimate) {
                        scheduleTutorial(holder.optionsButton, 100)
                    }
                } else if (holder is StoriesViewHolder) {
                    // A new StoriesAdapter is built on every bind of row 0. Refreshing the strip
                    // therefore goes through updateStories and notifyItemChanged(0).
                    val adapter = StoriesAdapter(stories, storiesClickListener, storiesLongClickListener)
                    holder.storiesList.adapter = adapter
                }

            }
        } catch (th: Exception) {
            th.printStackTrace()
        }
    }

    /**
     * Captures the image path and holder at bind time. run casts the holder to PostViewHolder,
     * which is only created in the PostViewHolder branch of the bind.
     */
    private inner class PostImageLoadTask(private val postImage: String?, adapter: PostRecyclerAdapter, private val index: Int, private val holder: BaseViewHolder) : Runnable {

        override fun run() {
            MediaFiles.loadImage(postImage, null, MediaFiles.MediaCache.ImageType.POST, R.drawable.conversation_placeholder, (holder as PostRecyclerAdapter.PostViewHolder).postImage, false, true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == TYPE_STORIES) {
            // The stories row gets no click listeners on its root; only post cards do.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_contacts_list_stories, null)
            return StoriesViewHolder(view, clickListener)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_post_list_item, null)
            // The card's root view also receives clicks and long clicks, alongside the children
            // wired in PostViewHolder.
            view.setOnClickListener(clickListener)
            view.setOnLongClickListener(longClickListener)
            if (firstBind) {
                firstBind = false
                val generalPreferences = GeneralPreferences.getInstance()
                // The flag is keyed by this class's simple name. An unset or false flag means the
                // tutorial is still due.
                shouldAnimate = !generalPreferences.getFlag(view.context, PostRecyclerAdapter::class.java.simpleName)
            }
            return PostViewHolder(view, clickListener)
        }
    }

    // The first row holds the stories strip, all others are posts
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_STORIES
        } else {
            TYPE_POST
        }
    }

    /**
     * A null list clears the strip. Row 0 is redrawn only when there are items, because with an
     * empty posts list there is no row 0 to notify.
     */
    fun updateStories(newStories: List<Status>?) {
        stories.clear()
        if (newStories != null) {
            stories.addAll(newStories)
        }
        if (itemCount > 0) {
            notifyItemChanged(0)
        }
    }

    override fun getItemCount(): Int {
        return posts?.size ?: 0
    }

    /**
     * A null argument leaves the current posts untouched. Otherwise the contents are replaced in
     * place inside the list given to the constructor, so the caller's list changes too. If the
     * constructor got null, nothing changes.
     */
    fun updatePosts(posts: List<Post>?) {
        if (posts != null) {
            this.posts?.clear()
            this.posts?.addAll(posts)
        }
    }

    /**
     * The common holder type, so one adapter can return either row kind.
     */
    abstract inner class BaseViewHolder(v: View) : RecyclerView.ViewHolder(v)

    inner class StoriesViewHolder(itemView: View, listener: View.OnClickListener) : BaseViewHolder(itemView) {
        val storiesList: RecyclerView

        init {
            storiesList = itemView.findViewById<View>(R.id.rvStories) as RecyclerView

            // The strip scrolls horizontally, in normal (not reversed) order.
            val layoutManager = WrapContentLinearLayoutManager(storiesList.context, LinearLayoutManager.HORIZONTAL, false)
            storiesList.layoutManager = layoutManager
        }
    }

    /**
     * Looks up every child view once per holder. The same listener is set on each tappable child
     * and tells posts apart by the tags set during the bind.
     */
    inner class PostViewHolder(itemView: View, listener: View.OnClickListener) : BaseViewHolder(itemView) {


        val avatar: CircleImageView
        val contactName: TextView
        val contactDescription: TextView
        val optionsButton: ImageView
        val postImage: PostImageView

        val likeButton: ImageView
        val commentButton: ImageView
        val shareButton: ImageView
        val saveButton: ImageView

        val likesText: TextView
        val captionText: TextView

        val commentsText: TextView
        val dateText: TextView
        val commentContainer: RelativeLayout
        val firstCommentText: TextView
        val youLikedIcon: ImageView

        val volumeContainer : RelativeLayout
        val igtvContainer : RelativeLayout

        init {

            avatar = itemView.findViewById<View>(R.id.civContactImage) as CircleImageView

            contactName = itemView.findViewById<View>(R.id.tvContactName) as TextView
            contactDescription = itemView.findViewById<View>(R.id.tvContactDescription) as TextView
            optionsButton = itemView.findViewById<View>(R.id.ivOptions) as ImageView
            postImage = itemView.findViewById<View>(R.id.pivImage) as PostImageView

            likeButton = itemView.findViewById<View>(R.id.ivFavourite) as ImageView
            commentButton = itemView.findViewById<View>(R.id.ivComment) as ImageView
            shareButton = itemView.findViewById<View>(R.id.ivShare) as ImageView
            saveButton = itemView.findViewById<View>(R.id.ivSaveToCollection) as ImageView

            likesText = itemView.findViewById<View>(R.id.tvLikes) as TextView
            captionText = itemView.findViewById<View>(R.id.tvCaption) as TextView

            commentsText = itemView.findViewById<View>(R.id.tvComments) as TextView
            dateText = itemView.findViewById<View>(R.id.tvDate) as TextView
            commentContainer = itemView.findViewById<View>(R.id.rlCommentContainer) as RelativeLayout
            firstCommentText = itemView.findViewById<View>(R.id.tvComment1) as TextView
            youLikedIcon = itemView.findViewById<View>(R.id.ivYouLiked) as ImageView

            volumeContainer = itemView.findViewById<View>(R.id.rlVolumeContainer) as RelativeLayout
            igtvContainer = itemView.findViewById<View>(R.id.rlIgtvContainer) as RelativeLayout

            avatar.setOnClickListener(listener)
            contactName.setOnClickListener(listener)
            contactDescription.setOnClickListener(listener)
            optionsButton.setOnClickListener(listener)
            postImage.setOnClickListener(listener)
            likeButton.setOnClickListener(listener)
            commentButton.setOnClickListener(listener)
            shareButton.setOnClickListener(listener)
            saveButton.setOnClickListener(listener)
            likesText.setOnClickListener(listener)
            captionText.setOnClickListener(listener)
            commentsText.setOnClickListener(listener)
            dateText.setOnClickListener(listener)
            commentContainer.setOnClickListener(listener)
        }
    }

    /**
     * The tutorial callbacks do nothing, so dismissing or tapping the prompt has no effect on the
     * adapter.
     */
    override fun onTargetCancel(view: View?) {
    }

    override fun onTargetClick(view: View?) {
    }

    override fun onTargetLongClick(view: View?) {
    }

    override fun onOuterCircleClick(view: View?) {
    }

    /**
     * The flag is saved as soon as the prompt is scheduled. The prompt is therefore not offered
     * again even if the delayed prompt never appears.
     */
    private fun scheduleTutorial(view: View?, delay: Long) {
        if (view != null) {
            val text = view.context.getString(R.string.click_here_to_edit_the_post)
            showTutorialDelayed(view, text, delay)
            markTutorialShown(view.context)
        }
    }

    /**
     * Clears the in-memory switch and persists the flag under the same key that onCreateViewHolder
     * reads.
     */
    private fun markTutorialShown(context: Context) {
        shouldAnimate = false
        val generalPreferences = GeneralPreferences.getInstance()
        generalPreferences.setFlag(context, PostRecyclerAdapter::class.java.simpleName, true)
    }

    private fun showTutorialDelayed(view: View, text: String, delay: Long) {
        try {
            // If the view's context is not an Activity, the cast throws and the outer catch logs
            // it, so no prompt is shown.
            val activity = view.context as Activity
            view.postDelayed(object : Runnable {
                override fun run() {
                    // A separate try is needed because this runs later on the view's queue,
                    // outside the outer try.
                    try {
                        TapTargetHelper.getInstance().showTargetWithDuration(activity, view, text, "", true, false, true, 35, this@PostRecyclerAdapter)
                    } catch (th: Exception) {
                        th.printStackTrace()
                    }

                }
            }, delay)
        } catch (th: Exception) {
            th.printStackTrace()
            Logger.echoText(view.context, "Exception" + th.stackTrace)
        }

    }

    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    companion object {

        const val TYPE_STORIES = 0
        const val TYPE_POST = 1
    }
}
