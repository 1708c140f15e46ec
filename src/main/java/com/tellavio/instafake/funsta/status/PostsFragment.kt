/*
 * Shows the home feed: a RecyclerView of posts with a stories row, a bottom bar, and a first-run
 * tutorial of tap-target tips. Once the view exists, LiveData observers deliver posts and statuses
 * from the database, rebuild the shared allPosts and statuses lists, apply the search query from
 * UserSessionObservable and push the results to the adapter. Clicks on rows and bar items all come
 * back to onClick, which tells them apart by view id and by the entities stored in view tags, then
 * navigates, likes or opens menus. Tutorial progress is a counter kept in GeneralPreferences, and
 * closing any tip, dialog or changelog calls showTutorialStep to move one step on. A like first
 * clears isActive, so the posts emission that follows is skipped instead of rebuilding the list.
 */
package com.tellavio.instafake.funsta.status

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.MainActivity
import com.tellavio.instafake.funsta.R
import com.tellavio.instafake.funsta.StatusViewActivity
import com.tellavio.instafake.funsta.adapters.PostRecyclerAdapter
import com.tellavio.instafake.funsta.adapters.StoriesAdapter
import com.tellavio.instafake.funsta.core.AnalyticsTracker
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.core.TapTargetHelper
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.dialogs.ChangelogDialog
import com.tellavio.instafake.funsta.dialogs.EditTextDialog
import com.tellavio.instafake.funsta.models.Post
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.models.UserProfile
import com.tellavio.instafake.funsta.observers.UserSessionObservable
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.PostEntity
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.ShareHelper
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager
import com.tellavio.instafake.funsta.viewmodel.FeedViewModel
import java.util.Locale

class PostsFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener,
    EditTextDialog.EditTextListener, TapTargetHelper.Listener,
    ChangelogDialog.ChangelogListener {
    /**
     * Latest statuses after their seen flags are adjusted; cleared and refilled on every emission,
     * then handed to the adapter and the view model.
     */
    private val statuses: ArrayList<Status> = ArrayList()
    /**
     * Holds the search result, which filterPosts rebuilds from allPosts and then gives to the
     * adapter.
     */
    private val filteredPosts: ArrayList<Post> = ArrayList()
    /**
     * Every post from the database, behind one empty Post kept at index 0; the adapter is first
     * built with this list.
     */
    private val allPosts: ArrayList<Post> = ArrayList()
    private var postsAdapter: PostRecyclerAdapter? = null
    private var viewModel: FeedViewModel? = null
    /**
     * True until the posts tutorial flag is saved in preferences; it is read once, in onCreate.
     */
    private var firstRun = false
    /**
     * Index of the next tutorial tip; showTutorialStep acts only on 0 to 6, so the starting 999
     * shows nothing unless onCreate loads a saved counter.
     */
    private var tutorialStep = 999
    /**
     * When false, the next posts emission is ignored once and the flag is reset to true;
     * toggleLike clears it before writing a like.
     */
    private var isActive = true
    // double-tap detection state
    private var lastTapTime: Long = 0
    /**
     * Starts at -1 with lastTapTime at 0, so with a real clock the very first image tap can never
     * fall inside the 300 ms window.
     */
    private var lastPostId: Long = -1


    /**
     * Opens the text dialog with listener id 100, prefilled with the current app name;
     * onTextEdited matches that id to save the result.
     */
    private fun showAppNameDialog() {
        val text = getString(R.string.app_name_text)
        val textEditDialog = EditTextDialog
            .create(100, text, "", AppSettings.getInstance().getAppName(), true, this)
        textEditDialog.show(childFragmentManager, "AppNameDialog")
    }


    /**
     * Advances the step and stores it under PostTutorialCounter, so a recreated fragment resumes
     * at the next tip; nothing is stored while the fragment is detached.
     */
    private fun incrementTutorialStep() {
        tutorialStep++
        val context = context
        context?.let {
            GeneralPreferences.getInstance().setCounter(it, "PostTutorialCounter", tutorialStep)
        }
    }


    /**
     * Needs the inflated view, so it runs from onViewCreated before the observers that use
     * postsAdapter are registered.
     */
    private fun setupViews() {
        activity?.applicationContext?.let {
            val wrapContentLinearLayoutManager = WrapContentLinearLayoutManager(it)
            requireView().findViewById<RecyclerView>(R.id.rvPosts).layoutManager =
                wrapContentLinearLayoutManager
        }
        // The adapter gets allPosts and this fragment as its listeners, so row clicks land in
        // onClick and onLongClick below.
        postsAdapter = PostRecyclerAdapter(allPosts,this,this)
        requireView().findViewById<RecyclerView>(R.id.rvPosts).adapter = postsAdapter
        requireView().findViewById<RelativeLayout>(R.id.rlHome).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlAdd).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTitle).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivTitle).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlDirect).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlProfile).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivTv).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlSearch).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlFavourite).setOnClickListener(this)
    }

    /**
     * Both subscribe helpers do nothing when the fragment has no activity, so in that case no
     * observer is registered.
     */
    private fun subscribePosts() {
        activity?.applicationContext?.let {
            observePosts(DbOperations.PostOps.observePosts(it))
        }
    }

    private fun subscribeStatuses() {
        activity?.applicationContext?.let {
            observeStatuses(DbOperations.StatusOps.observeStatuses(it))
        }
    }

    /**
     * Posts the refresh to the UI thread because it is also called from observer callbacks; any
     * exception from the adapter is printed and dropped.
     */
    private fun notifyPostsChanged() {
        if (postsAdapter != null && activity != null) {
            activity!!.runOnUiThread {
                try {
                    postsAdapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Any profile change redraws every row; it is observed with the view lifecycle, so delivery
     * stops when the view is destroyed.
     */
    private fun observeUpdates() {
        UserProfileManager.getInstance().profileLiveData.observe(viewLifecycleOwner, object : Observer<UserProfile> {
            override fun onChanged(userProfile: UserProfile) {
                notifyPostsChanged()
            }
        })
    }

    /**
     * Saving the flag under this class's simple name makes onCreate set firstRun to false next
     * time, which ends the tutorial.
     */
    private fun markPostsTutorialShown() {
        val context = context
        context?.let {
            val key = PostsFragment::class.java.simpleName
            GeneralPreferences.getInstance().setFlag(it, key, true)
        }
    }

    /**
     * A pending upgrade takes priority: the changelog dialog is shown instead of a tip, and its
     * onAction callback with id 100 comes back here.
     */
    private fun showTutorialStep() {
        val context = context
        context?.let {
            if (AppSettings.getInstance().checkUpgrade(it)) {
                val changelogDialog = ChangelogDialog.create(100, this)
                changelogDialog.show(childFragmentManager, PostsFragment::class.java.simpleName)
            } else {
                if (firstRun) {
                    // Each branch shows one tip after a 100 ms delay and bumps the counter; the
                    // tip's tap-target callbacks call this method again, which chains the steps.
                    // Any other value, such as 7 after the last tip, does nothing.
                    when (tutorialStep) {
                        0 -> {
                            showTitleTip(100)
                            incrementTutorialStep()
                        }

                        1 -> {
                            showStoryTip(100)
                            incrementTutorialStep()
                        }

                        2 -> {
                            showDirectTip(100)
                            incrementTutorialStep()
                        }

                        3 -> {
                            showProfileTip(100)
                            incrementTutorialStep()
                        }

                        4 -> {
                            showFavouriteTip(100)
                            incrementTutorialStep()
                        }

                        // Both of the last two steps save the finished flag, so the tutorial
                        // counts as done even if it stops after step 5.
                        5 -> {
                            showAddPostTip(100)
                            incrementTutorialStep()
                            markPostsTutorialShown()
                        }

                        6 -> {
                            showShareTip(100)
                            incrementTutorialStep()
                            markPostsTutorialShown()
                        }
                    }
                }
            }
        }
    }

    /**
     * A saved name equal to the literal below, ignoring case, hides the text and shows the ivTitle
     * image; any other name, such as "My App", is shown as the title text.
     */
    private fun updateTitle() {
        val appName = AppSettings.getInstance().getAppName()
        if (appName.lowercase(Locale.getDefault()) == "instagram") {
            requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivTitle).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivTitle).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvTitle).text = appName
        }
    }

    /**
     * Each show*Tip helper points a tap target at one view with one string resource; requireView
     * throws if the fragment has no view at that moment.
     */
    private fun showDirectTip(delay: Long) {
        showTapTarget(
            requireView().findViewById(R.id.ivDirect),
            getString(R.string.click_here_to_go_to_direct_chat),
            delay
        )
    }

    private fun showProfileTip(delay: Long) {
        showTapTarget(
            requireView().findViewById(R.id.rlProfile),
            getString(R.string.click_here_to_edit_your_profile),
            delay
        )
    }

    private fun showFavouriteTip(delay: Long) {
        showTapTarget(
            requireView().findViewById(R.id.rlFavourite),
            getString(R.string.follow_us),
            delay
        )
    }

    private fun showShareTip(delay: Long) {
        showTapTarget(
            requireView().findViewById(R.id.rlSearch),
            getString(R.string.share_this_app),
            delay
        )
    }

    private fun showStoryTip(delay: Long) {
        showTapTarget(
            requireView().findViewById(R.id.ivTv),
            getString(R.string.click_here_to_add_a_story),
            delay
        )
    }

    private fun showAddPostTip(delay: Long) {
        showTapTarget(
            requireView().findViewById(R.id.rlAdd),
            getString(R.string.click_here_to_add_a_post),
            delay
        )
    }

    private fun showTitleTip(delay: Long) {
        showTapTarget(
            requireView().findViewById(R.id.tvTitle),
            getString(R.string.tap_here_to_change_app_name),
            delay
        )
    }

    /**
     * Each time the page becomes visible to the user, the tutorial resumes at its current step.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            showTutorialStep()
        }
    }

    /**
     * The value decides whether the next posts emission is applied or skipped once.
     */
    fun setActive(isUnread: Boolean) {
        isActive = isUnread
    }

    fun isActive(): Boolean {
        return isActive
    }

    /**
     * Reads the tutorial state before any view exists: firstRun is the inverse of the saved flag,
     * and the saved step is loaded only when firstRun is true.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = context
        context?.let {
            GeneralPreferences.getInstance().getFlag(it, StoriesAdapter::class.java.simpleName)
            firstRun = !GeneralPreferences.getInstance()
                .getFlag(it, PostsFragment::class.java.simpleName)
            if (firstRun) {
                tutorialStep = GeneralPreferences.getInstance()
                    .getCounter(it, "PostTutorialCounter")
            }
        }
        // The view model is scoped to the activity, so the statuses set here are shared with
        // anything else that gets FeedViewModel from the same activity.
        activity?.let { owner ->
            viewModel = ViewModelProvider(owner).get(FeedViewModel::class.java)
        }

    }

    /**
     * Each emission replaces the statuses list, so the clear before observing only matters until
     * the first value arrives.
     */
    private fun observeStatuses(posts: LiveData<List<Status>>) {
        statuses.clear()
        posts.observe(viewLifecycleOwner, object : Observer<List<Status>?> {
            override fun onChanged(storyEntities: List<Status>?) {
                statuses.clear()
                // A null emission leaves the list empty, and the empty list is still pushed to the
                // adapter and the view model.
                if (storyEntities != null) {
                    // a status counts as not all seen when any of its entries is unviewed
                    for (item in storyEntities) {
                        FormatUtils.getFirstUnreadIndex(item)
                        val entries = item.entries
                        if (entries != null) {
                            for (entry in entries) {
                                // Only ever clears seen; a status whose entries are all seen keeps
                                // whatever seen value it arrived with.
                                if (!entry.isSeen) {
                                    item.seen = false
                                    break
                                }
                            }
                        }
                    }
                    statuses.addAll(storyEntities)
                }

                // notify adapter about story updates
                if (postsAdapter != null) {
                    postsAdapter!!.updateStories(statuses)
                }
                // also update FeedViewModel
                viewModel?.setStatuses(statuses)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_posts, container, false)
    }

    /**
     * Example: the query "Cat" becomes "cat" and keeps a post titled "My cat"; posts with an empty
     * title or a null entity are dropped. A null or empty query, or no posts, copies allPosts
     * unchanged, placeholder included.
     */
    private fun filterPosts(query: String?) {
        filteredPosts.clear()
        if (!TextUtils.isEmpty(query) && allPosts.isNotEmpty()) {
            val sanitizedQuery = query?.lowercase(Locale.getDefault()) ?: ""
            for (post in allPosts) {
                if (!TextUtils.isEmpty(post.title)) {
                    if (post.entity != null) {
                        val pName = post.title?.lowercase(Locale.getDefault()) ?: ""
                        if (pName.contains(sanitizedQuery)) {
                            filteredPosts.add(post)
                        }
                    }
                }
            }
        } else {
            filteredPosts.addAll(allPosts)
        }
        // Notify the adapter of updated posts
        if (postsAdapter != null) {
            // updatePosts hands over the filtered list, then notifyPostsChanged redraws it on the
            // UI thread.
            postsAdapter!!.updatePosts(filteredPosts)
            notifyPostsChanged()
        }
    }

    /**
     * setupViews runs first so the adapter exists before the observers, the title update and the
     * tutorial touch the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        subscribeStatuses()
        subscribePosts()
        updateTitle()
        observeUpdates()
        showTutorialStep()
    }

    /**
     * allPosts always starts with an empty Post, both before the first emission and after each
     * one, so real posts begin at index 1.
     */
    private fun observePosts(posts: LiveData<List<Post>>) {
        allPosts.clear()
        // Placeholder item at position 0
        allPosts.add(Post())
        posts.observe(viewLifecycleOwner, object : Observer<List<Post>?> {
            override fun onChanged(postEntities: List<Post>?) {
                // An emission that arrives while inactive, such as the one after toggleLike's
                // write, is dropped and the flag is reset.
                if (isActive()) {
                    // Any failure, such as requireView throwing after the view is gone, is
                    // swallowed, and allPosts stays as far as it was rebuilt.
                    try {
                        allPosts.clear()
                        allPosts.add(Post())
                        allPosts.addAll(postEntities ?: emptyList())

                        // Control the visibility of the "No Posts" TextView based on data availability
                        if (postEntities == null || postEntities.isEmpty()) {
                            // Show "No Posts" TextView when there are no posts
                            requireView().findViewById<TextView>(R.id.tvNoPosts).visibility = View.VISIBLE

                            TapTargetHelper.getInstance().setCancelable(true)
                        } else {
                            // Hide "No Posts" TextView when posts are available
                            requireView().findViewById<TextView>(R.id.tvNoPosts).visibility = View.GONE
                            TapTargetHelper.getInstance().setCancelable(false)
                        }

                        // Filter posts based on the current search query
                        filterPosts(UserSessionObservable.instance.value)
                    } catch (ignored: Exception) {
                    }

                } else {
                    setActive(true)
                }
            }
        })
    }

    /**
     * Opens the status viewer only when the status has at least one entry and a non-null entity; a
     * null status counts as size 0 and nothing happens.
     */
    private fun openStatus(status: Status?, isMyStatus: Boolean) {
        // Open StatusViewActivity when the status is clicked
        try {
            val statusSize = status?.entries?.size ?: 0
            if (statusSize > 0) {
                val firstEntry = status?.entity
                if (firstEntry != null) {
                    val statusViewIntent = Intent(activity, StatusViewActivity::class.java)
                    statusViewIntent.putExtra("STATUS_ID", firstEntry.statusId)
                    statusViewIntent.putExtra("STATUS_VIEWED_COUNT", status.position)
                    statusViewIntent.putExtra("IS_MY_STATUS", isMyStatus)
                    startActivity(statusViewIntent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles both the fixed bar views and the adapter rows; row views carry their data in tags,
     * so each row branch checks or casts the tag first.
     */
    override fun onClick(view: View?) {
        if (view == null) return
        when (view.id) {
            // Goes to the second page only when the host is MainActivity; with any other host
            // nothing happens.
            R.id.rlDirect -> if (activity is MainActivity) {
                (activity as MainActivity).goToSecondPage()
            }

            R.id.rlAdd -> run {
                IntentNavigator.openAddPost(activity, null)
            }

            R.id.rlHome -> requireView().findViewById<RecyclerView>(R.id.rvPosts).scrollToPosition(0)
            R.id.tvTitle, R.id.ivTitle -> {
                showAppNameDialog()
            }
            // Own status tile: view it if it has entries, otherwise open the status composer
            R.id.rlAddStoryRoot -> try {
                // A missing tag or one that is not a Status throws in the cast and is caught
                // below, so the tap is ignored.
                val statusEntity = view.getTag(R.id.story) as Status
                if ((statusEntity.entries?.size ?: 0) > 0) {
                    openStatus(statusEntity, true)
                } else {
                    IntentNavigator.openEditStatus(activity, null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            R.id.rlStoryItemRoot -> try {
                val storyEntity = view.getTag(R.id.story) as Status
                openStatus(storyEntity, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            R.id.ivTv -> IntentNavigator.openEditStatus(activity, null)
            R.id.rlProfile -> IntentNavigator.openProfile(activity)
            // The default tag holds the entity and the R.id.position tag holds its adapter
            // position; without a PostEntity tag the tap does nothing.
            R.id.ivFavourite -> if (view.tag is PostEntity) {
                val position = view.getTag(R.id.position) as Int
                toggleLike(view, view.tag as PostEntity, position)
            }

            R.id.pivImage -> {
                val tag = view.getTag(R.id.post)
                if (tag is PostEntity) {
                    val now = System.currentTimeMillis()
                    val postEntity = tag
                    // Example: taps on the same post at 1000 and 1250 ms like it, since 1250 <
                    // 1000 + 300, while a second tap at 1400 would not. A post that is already
                    // liked is left alone, so double taps never unlike.
                    if (lastPostId == postEntity.postId && now < lastTapTime + 300 && !postEntity.isYouLiked) {
                        // double tap likes the post
                        postEntity.isYouLiked = true
                        DbOperations.PostOps.updatePost(requireContext(), postEntity)
                    }
                    // Every image tap is recorded, liked or not, so a third quick tap finds the
                    // post already liked and does nothing.
                    lastPostId = postEntity.postId
                    lastTapTime = System.currentTimeMillis()
                }
            }

            // The rlSearch slot shares the app through an intent and records the share in
            // analytics.
            R.id.rlSearch -> {
                ShareHelper.shareApp(activity)
                AnalyticsTracker.getInstance().sendAppShareAnalytics(AnalyticsTracker.SharePlatform.SHARE_INTENT)
            }

            R.id.rlFavourite -> showPickerDialog()
            R.id.ivOptions -> if (view.tag is PostEntity) {
                showPostMenu(view, view.tag as PostEntity)
            }

            // Every comment and share control opens the comments screen for the tagged post's id.
            R.id.ivComment,
            R.id.ivShare, R.id.tvComments,
            R.id.rlCommentContainer -> if (view.tag is PostEntity) {
                IntentNavigator.openPostComments(activity, (view.tag as PostEntity).postId)
            }
        }
    }

    /**
     * Every way of leaving a tip moves the tutorial on by calling showTutorialStep.
     */
    override fun onOuterCircleClick(targetView: View) {
        showTutorialStep()
    }

    override fun onTargetCancel(targetView: View) {
        showTutorialStep()
    }

    /**
     * Tapping the title tip opens the name dialog instead of advancing; that dialog's onTextEdited
     * or onCancelled advances afterwards.
     */
    override fun onTargetClick(targetView: View) {
        if (targetView == view?.findViewById<TextView>(R.id.tvTitle)) {
            try {
                showAppNameDialog()
            } catch (ignored: Exception) {
            }
        } else {
            showTutorialStep()
        }
    }

    /**
     * Only id 100, the one used for the changelog dialog, continues the tutorial.
     */
    override fun onAction(listenerId: Int, choiceId: Int) {
        if (listenerId == 100) {
            showTutorialStep()
        }
    }

    override fun onTextEdited(listenerId: Int, text: String?, data: Any?) {
        // 100 is the id passed when creating the app name dialog
        if (listenerId == 100 ) {
            // An empty entry keeps the old name, but the title is still refreshed; the tutorial
            // continues whatever the listener id is.
            if (!TextUtils.isEmpty(text)) {
                AppSettings.getInstance().setAppName(text!!)
            }
            updateTitle()
        }
        showTutorialStep()
    }

    override fun onCancelled(listenerId: Int) {
        showTutorialStep()
    }

    /**
     * The runnable runs on the target view's queue after delay ms, with this fragment as the
     * listener, so tip callbacks land in the on*Target methods; exceptions from posting or from
     * showing are printed and dropped.
     */
    private fun showTapTarget(targetView: View, title: String, delay: Long) {
        try {
            targetView.postDelayed(object : Runnable {
                override fun run() {
                    try {
                        TapTargetHelper.getInstance().showTargetWithDuration(
                            activity,
                            targetView,
                            title,
                            "",
                            true,
                            false,
                            true,
                            40,
                            this@PostsFragment
                        )
                    } catch (ignored: Exception) {
                        ignored.printStackTrace()
                    }
                }
            }, delay)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    companion object {
        fun newInstance(titleText: String): PostsFragment {
            val fragment = PostsFragment()
            val args = Bundle()
            // Stores titleText in the arguments under the title key, so it survives fragment
            // recreation.
            args.putString(BaseFragment.titleKey, titleText)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Returns false so that long presses are not consumed.
     */
    override fun onLongClick(v: View) = false

    override fun onTargetLongClick(targetView: View) {}


    /**
     * The dialog closes only through its buttons: delete runs DeleteListener and no runs the empty
     * CancelListener. Nothing is shown while the fragment is detached.
     */
    private fun confirmDelete(postEntity: PostEntity) {
        val context = context

        context?.let {
            AlertDialog.Builder(it)
                .setCancelable(false)
                .setTitle(R.string.delete)
                .setMessage(R.string.are_you_sure)
                .setPositiveButton(R.string.delete, DeleteListener(it, postEntity))
                .setNegativeButton(R.string.no, CancelListener)
                .show()
        }
    }

    /**
     * Returning false reports the item as not consumed; the chosen action has already run by then.
     */
    private fun showPostMenu(view: View, postEntity: PostEntity) {
        val context = context
        if (context != null) {
            val popupMenu = PopupMenu(context, view)
            popupMenu.inflate(R.menu.post_item_menu)
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.optDelete -> confirmDelete(postEntity)
                        R.id.optEdit -> navigateToPost(postEntity)
                    }
                    return false
                }
            })
            popupMenu.show()
        }
    }

    /**
     * Flips the like and updates the heart at once, then clears isActive before saving, so the
     * next posts emission is ignored instead of rebuilding the list. Without a context the icon
     * still changes but nothing is saved.
     */
    private fun toggleLike(view: View, postEntity: PostEntity, position: Int) {
        postEntity.isYouLiked = postEntity.isYouLiked.not()
        if (view is ImageView) {
            if (postEntity.isYouLiked) {
                view.setImageResource(R.drawable.direct_heart)
            } else {
                view.setImageResource(R.drawable.instagram_heart_outline_243)
            }
        }
        val applicationContext = context?.applicationContext

        applicationContext?.let {
            setActive(false)
            DbOperations.PostOps.updatePost(it, postEntity)
        }
    }

    private fun navigateToPost(postEntity: PostEntity) {
        IntentNavigator.openAddPost(activity, postEntity)
    }
}
