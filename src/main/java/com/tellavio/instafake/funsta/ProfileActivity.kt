/*
 * Builds the user's profile screen: a header filled from the stored user, a three-column grid of
 * posts, and a horizontal row of highlights headed by a placeholder item, plus bottom-bar
 * navigation. onCreate calls setupViews first, so both adapters and their shared lists exist
 * before any observer delivers data. Each LiveData emission clears and refills the matching list
 * in place, then notifies its adapter on the UI thread. A long press on a highlight offers a menu
 * that removes it from the database and deletes its media.
 */
package com.tellavio.instafake.funsta

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.apprate.AppRateManager
import com.tellavio.instafake.funsta.adapters.HighlightListAdapter
import com.tellavio.instafake.funsta.adapters.ProfilePostAdapter
import com.tellavio.instafake.funsta.core.AnalyticsTracker
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.models.Highlight
import com.tellavio.instafake.funsta.models.Post
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.UserEntity
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.ShareHelper
import com.tellavio.instafake.funsta.utils.WrapContentGridLayoutManager
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager
import de.hdodenhof.circleimageview.CircleImageView
import com.tellavio.instafake.funsta.views.ExpandableTextView
import com.tellavio.instafake.funsta.views.SplitBorderLayout

class ProfileActivity : BaseAdActivity(), View.OnClickListener, View.OnLongClickListener {
    /**
     * Receives this activity as both click and long-click listener, so highlight rows are handled
     * by onClick and onLongClick below.
     */
    private var highlighsAdapter: HighlightListAdapter? = null;
    /**
     * Index 0 is always an empty Highlight used as the placeholder; stored highlights follow it.
     */
    private val highlighs = ArrayList<Highlight>()
    private val posts = ArrayList<Post>()
    private var postAdapter: ProfilePostAdapter? = null;
    private fun setupViews() {
        // Three columns per row.
        findViewById<RecyclerView>(R.id.rvProfilePost).layoutManager = WrapContentGridLayoutManager(this,3)
        postAdapter = ProfilePostAdapter(posts, this, null)
        findViewById<RecyclerView>(R.id.rvProfilePost).adapter = postAdapter
        findViewById<RecyclerView>(R.id.rvMyHighlight).layoutManager = WrapContentLinearLayoutManager(this,RecyclerView.HORIZONTAL, false)
        // First item is the "add highlight" placeholder
        highlighs.add(Highlight())
        highlighsAdapter = HighlightListAdapter(highlighs, this, this)
        findViewById<RecyclerView>(R.id.rvMyHighlight).adapter = highlighsAdapter

        // Draws the profile ring in its seen state with the stroke scaled to half.
        findViewById<SplitBorderLayout>(R.id.splitBorderLayout)?.setSeen(true)

        findViewById<SplitBorderLayout>(R.id.splitBorderLayout).setStrokeScale(0.5f)

        findViewById<RelativeLayout>(R.id.rlHome).setOnClickListener(this)
        findViewById<ImageView>(R.id.ibMore).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlAdd).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSearch).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlFavourite).setOnClickListener(this)
        findViewById<TextView>(R.id.tvEditProfile).setOnClickListener(this)
        findViewById<TextView>(R.id.tvProfileName).setOnClickListener(this)
        // An outlined home icon and a filled profile icon mark this screen as the current tab.
        findViewById<ImageView>(R.id.ivHome).setImageResource(R.drawable.instagram_home_outline_24)
        findViewById<ImageView>(R.id.ivProfile).setImageResource(R.drawable.instagram_user_filled_24)

    }


    /**
     * Only subscribes to highlights; the user fields come through onUserLoaded.
     */
    private fun loadUser() {
        this.applicationContext?.let {
            observeHighlights(DbOperations.HighlightOps.observeHighlights(it))
        }
    }

    /**
     * The header fields arrive through onUserLoaded once the stored user is observed.
     */
    private fun loadProfileData() {
        observeUser()
    }

    // The bottom bar's search place shares the app, as on the home feed.
    private fun openSearch() {
        ShareHelper.shareApp(this)
        AnalyticsTracker.getInstance().sendAppShareAnalytics(AnalyticsTracker.SharePlatform.SHARE_INTENT)
    }

    private fun loadPosts() {
        this.applicationContext?.let {
            // Fills the grid from observeFeedPosts.
            observePosts(DbOperations.PostOps.observeFeedPosts(it))
        }
    }


    /**
     * Adapter refreshes go through runOnUiThread. An adapter exception is printed rather than
     * allowed to crash the screen.
     */
    private fun notifyPostsChanged() {
        runOnUiThread {
            try {
                postAdapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun notifyHighlightsChanged() {
        runOnUiThread {
            try {
                highlighsAdapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Home simply finishes this screen, returning to whatever opened it.
            R.id.rlHome -> finish()
            R.id.ibMore -> IntentNavigator.openSettings(this)
            R.id.rlAdd -> IntentNavigator.openAddPost(this, null)
            R.id.rlSearch -> openSearch()
            // When the app is already rated, this tap does nothing.
            R.id.rlFavourite -> if (!GeneralPreferences.getInstance().isAppRated()) AppRateManager.showRateDialog(this, 1, null)


            R.id.tvEditProfile -> IntentNavigator.openEditProfile(this)
            R.id.tvProfileName -> IntentNavigator.openEditProfile(this)
            // This view is not wired in setupViews; this listener is handed out elsewhere only to
            // the two adapters.
            R.id.rlAddHighlightRoot -> openHighlightPicker()
            else -> {
            }
        }
    }

    private fun openHighlightPicker() {
        IntentNavigator.openHighlightPicker(this)

    }

    /**
     * setupViews must run first, because the observers that follow write into lists already bound
     * to adapters.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_profile)
        setupViews()


        loadProfileData()
        loadUser()
        loadPosts()
    }

    /**
     * Only an item whose tag is a Highlight gets the menu. The method returns false in every case,
     * so the long press is reported as not consumed.
     */
    override fun onLongClick(view: View?): Boolean {
        when (view?.id) {
            R.id.rlStoryItemRoot -> {
                val highlight: Highlight? = view?.tag as? Highlight
                highlight?.let {
                    val popupMenu = PopupMenu(this, view!!)
                    popupMenu.inflate(R.menu.highlight_item_menu)

                    popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
                        when (item.itemId) {
                            // Remove is the only option handled; the listener returns false for
                            // every item.
                            R.id.optRemove -> deleteHighlight(highlight)
                        }
                        return@OnMenuItemClickListener false
                    })
                    popupMenu.show()
                }
            }
            else -> {
            }
        }

        return false

    }

    private fun observePosts(data: LiveData<List<Post>>) {
        // The first clear drops stale content before any data arrives. Each emission then replaces
        // the list, with null treated as empty. Exceptions are swallowed, leaving the grid as it
        // was.
        posts.clear()
        data.observe(this,
            { list ->
                try {
                    posts.clear()
                    posts.addAll(list ?: emptyList())
                    if (postAdapter != null) {
                        notifyPostsChanged()
                    }
                } catch (e: Exception) {
                }
            }
        )
    }

    /**
     * Calls the base implementation first and then fills the header.
     */
    override fun onUserLoaded(userEntity: UserEntity) {
        super.onUserLoaded(userEntity)
        MediaFiles.loadImage(
            userEntity.profilePic,
            null,
            MediaFiles.MediaCache.ImageType.PROFILE,
            R.drawable.default_user,
            findViewById<CircleImageView>(
                R.id.civProfileImage
            ),
            true
        )
        // The raw counts are passed through formatCompactCount rather than shown as plain numbers.
        findViewById<TextView>(R.id.tvPostCount).text =
            FormatUtils.formatCompactCount(
               applicationContext,
                userEntity.posts
            )
        // Followers and following go through the same compact formatting as the post count.
        findViewById<TextView>(R.id.tvFollowersCount).text =
            FormatUtils.formatCompactCount(
               applicationContext,
                userEntity.followers
            )
        findViewById<TextView>(R.id.tvFollowingCount).text =
            FormatUtils.formatCompactCount(
               applicationContext,
                userEntity.following
            )
        findViewById<TextView>(R.id.tvProfileName).text = userEntity.userName
        findViewById<TextView>(R.id.tvName).text = userEntity.name
        findViewById<ExpandableTextView>(R.id.etvBio).text = userEntity.bio
        // GONE rather than INVISIBLE, so an unverified name takes no space for the badge.
        findViewById<ImageView>(R.id.ivVerified).visibility =
            if (userEntity.verified) View.VISIBLE else View.GONE

    }

    private fun observeHighlights(data: LiveData<List<Highlight>>) {
        highlighs.clear()
        data.observe(this, {
            // The placeholder is re-added after every clear, so 2 stored highlights give the
            // adapter 3 items and none gives 1.
            highlighs.clear()
            highlighs.add(Highlight())
            if (it != null) {
                highlighs.addAll(it)
            }
            notifyHighlightsChanged()
        })


    }

    private fun deleteHighlight(highlight: Highlight) {
        try {
            // The database row is removed first and the media files after, asynchronously. If the
            // database call throws, the media deletion is skipped, and no error is reported either
            // way.
            DbOperations.HighlightOps.deleteHighlight(applicationContext, highlight.entity)
            MediaFiles.deleteHighlightAsync(highlight)

        } catch (e: Exception) {

        }


    }
}
