/*
 * Shows one post's comments and lets the user add or edit them. onCreate reads the POST_ID extra
 * and closes the screen without it. Otherwise it binds the adapter to the shared comments list,
 * observes the post, and only once a non-null post arrives starts observing its comments. Each
 * comment emission rebuilds that list in place, with the post's caption first, and then refreshes
 * the adapter. New comments are only inserted into the database here; the visible list changes
 * only through the observed data.
 */
package com.tellavio.instafake.funsta

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.adapters.PostCommentAdapter
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.core.TapTargetHelper
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.models.Post
import com.tellavio.instafake.funsta.models.PostComment
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.PostCommentsEntity
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Calendar

class PostCommentsActivity : BaseAdActivity(), View.OnClickListener, TapTargetHelper.Listener {

    /**
     * Stays null until the first post emission; the caption entry built in observeComments reads
     * its title, extra, label and entity.
     */
    var post: Post? = null
    /**
     * The adapter holds this same instance, so observeComments must clear and refill it rather
     * than replace it.
     */
    val comments = ArrayList<PostComment>()
    private var postId: Long? = null
    var commentsAdapter: PostCommentAdapter? = null
        private set
    private var showTip: Boolean = false
    /**
     * The Post button is only dimmed to 0.3 alpha when the box is empty, not disabled;
     * submitComment repeats the emptiness check.
     */
    private val commentWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            val commentBox = findViewById<EditText>(R.id.etAddComment)
            if (TextUtils.isEmpty(commentBox.text)) findViewById<TextView>(R.id.tvPost).alpha = 0.3f else findViewById<TextView>(
                R.id.tvPost
            ).alpha = 1.0f
        }

        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(
            charSequence: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }

    /**
     * Every emission discards the whole list and rebuilds it, so with a caption and 2 stored
     * comments the adapter sees 3 rows. Any exception is swallowed and leaves the list as far as
     * it got.
     */
    private fun observeComments(data: LiveData<List<PostComment>>) {
        data.observe(this,
            { list ->
                try {
                    comments.clear()
                    // The post's own caption is shown as the first comment
                    if (!TextUtils.isEmpty(post?.entity?.description)) {
                        val comment = PostComment().apply {
                            flagged=true
                            author=post?.title
                            footer=post?.extra
                            body=post?.label
                            entity = PostCommentsEntity().apply {
                                comment=post?.entity?.description
                                date=post?.entity?.date
                            }
                        }
                        comments.add(comment)
                    }
                    // A null list is treated as having no stored comments, leaving only the
                    // caption entry if there is one.
                    comments.addAll(list ?: emptyList())
                    notifyCommentsChanged()
                } catch (e: Exception) {
                }
            }
        )
    }

    private fun loadPost() {
        // A missing postId becomes 0L. A null post closes the screen, while a non-null one
        // triggers loadComments.
        DbOperations.PostOps.observePost(applicationContext, this.postId?: 0L).observe(this) {
                post: Post? ->
            this.post = post;
            if(this.post!=null)
            loadComments()
            else
                finish()
        }

    }

    /**
     * Does nothing before setupViews has created the adapter.
     */
    private fun notifyCommentsChanged() {
        if (commentsAdapter != null) {
            runOnUiThread { commentsAdapter?.notifyDataSetChanged() }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivDirect -> openAddComment()
            // Only rows whose tag is a PostCommentsEntity open the editor; other tags are ignored.
            R.id.rlCommentRoot -> if (view.tag is PostCommentsEntity)   openEditComment(view.tag as PostCommentsEntity)
            R.id.tvPost -> submitComment()
            else -> {
            }
        }
    }

    /**
     * Saves the flag under this class's simple name, which onCreate reads back so the tip appears
     * once per install.
     */
    private fun setTipShown() {
        showTip = false
        GeneralPreferences.getInstance().setFlag(applicationContext, javaClass.simpleName, true)
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_post_comments)
        showTip = !GeneralPreferences.getInstance().getFlag(applicationContext, javaClass.simpleName);
        // With no extra, postId stays null; an extra read as -1 counts as missing too. In both
        // cases the screen finishes before any view or observer is set up.
        if (intent.hasExtra("POST_ID")) {
            postId = intent.getLongExtra("POST_ID", -1)
        }
        if (postId == null || postId == -1L) {
            finish()
            return
        }
        setupViews()
        loadProfileImage()
        loadPost();
        if (showTip)
            // Waits 100 ms before showing the tip.
            showCommentTip(100)
    }

    private fun loadProfileImage() {
        UserProfileManager.getInstance().getUserId()?.let {
            MediaFiles.loadImage(
                it,
                null,
                MediaFiles.MediaCache.ImageType.PROFILE,
                R.drawable.default_user,
                findViewById<CircleImageView>(R.id.civProfileImage),
                true
            )
        }
    }

    private fun submitComment() {
        val etPostText = findViewById<EditText>(R.id.etAddComment)
        if (!TextUtils.isEmpty(etPostText.text)) {

            // Saved with the current time, no contact reference, and this screen's post id (0L if
            // none).
            val comment = PostCommentsEntity().apply {
                comment = etPostText.text.toString()
                date=java.util.Calendar.getInstance().time
                refContactId = null
                refPostId=this@PostCommentsActivity.postId ?:0L

            }
            DbOperations.PostCommentOps.insertPostComment(applicationContext,comment)
            // Clearing the box fires commentWatcher, which dims the Post button again.
            etPostText.setText("")
        }

    }

    private fun showTooltip(view: View, text: String, delay: Long) {
        try {
            // The tooltip is posted to the target view after the delay. Errors at scheduling or
            // display time are only printed. This activity is passed as the listener, so a tap on
            // the target reaches onTargetClick.
            view.postDelayed({
                try {
                    TapTargetHelper.getInstance().showTargetWithDuration(
                        this@PostCommentsActivity,
                        view,
                        text,
                        "",
                        true,
                        false,
                        true,
                        35,
                        this@PostCommentsActivity
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, delay)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showCommentTip(delay: Long) {
        showTooltip(findViewById(R.id.ivDirect), getString(R.string.click_here_to_add_a_comment), delay)
        // The flag is saved right away, before the delayed tooltip runs, so it counts as shown
        // even if display later fails.
        setTipShown()
    }

    private fun setupViews() {
        findViewById<RecyclerView>(R.id.rvComments).layoutManager =
            WrapContentLinearLayoutManager(this)
        commentsAdapter = PostCommentAdapter(comments, this, null)
        findViewById<RecyclerView>(R.id.rvComments).adapter = commentsAdapter
        findViewById<ImageView>(R.id.ivDirect).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPost).setOnClickListener(this)
        findViewById<EditText>(R.id.etAddComment).addTextChangedListener(commentWatcher)
    }

    override fun onOuterCircleClick(view: View?) {

    }

    override fun onTargetClick(view: View?) {
        // Tapping the highlighted button through the tooltip acts like a normal click on it.
        if (view === findViewById<ImageView>(R.id.ivDirect)) openAddComment()
    }

    override fun onTargetCancel(view: View?) {

    }

    override fun onTargetLongClick(view: View?) {

    }

    private fun openAddComment() {
        // A null comment makes the editor add a new comment; openEditComment passes an existing
        // entity instead.
        IntentNavigator.openAddComment(this, null, postId)
    }

    private fun loadComments() {
        applicationContext?.let {
            observeComments(DbOperations.PostCommentOps.observePostComments(it, postId ?:0L))
        }

    }

    private fun openEditComment(comment: PostCommentsEntity) {
           IntentNavigator.openAddComment(this,comment, postId)

    }

}
