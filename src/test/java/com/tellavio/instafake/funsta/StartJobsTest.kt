/*
 * Drives MainActivity under Robolectric through its start-up jobs: the home feed with the default
 * user and the stories strip, the switch to the inbox page and back, renaming the app title, the
 * inbox list with its search filter and message ages, the inbox menu's share and delete-all, the
 * one-time changelog and the tutorial tooltips. Each test seeds the database through the shared
 * helpers before start(), then waits with eventually or await, because lists are filled from the
 * database thread. Every started activity is kept in controllers, so tearDown can destroy it
 * before clearing pending database work and the repository, and the next test opens a fresh
 * database.
 */
package com.tellavio.instafake.funsta

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.getkeepsafe.taptargetview.TapTargetView
import com.tellavio.instafake.funsta.adapters.PostRecyclerAdapter
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.dialogs.ChangelogDialog
import com.tellavio.instafake.funsta.dialogs.EditTextDialog
import com.tellavio.instafake.funsta.observers.UserSessionObservable
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.status.ContactsFragment
import com.tellavio.instafake.funsta.status.PostsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Date

/** The jobs of the start, each through MainActivity and its two pages. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    /**
     * The Robolectric application, used as the Context for DbOperations calls and for string
     * lookups in assertions.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by startMain with each MainActivity controller start() builds; tearDown walks it.
     */
    private val controllers = ArrayList<ActivityController<MainActivity>>()

    @After
    fun tearDown() {
        // Takes each activity through pause, stop and destroy in lifecycle order, before
        // resetRepository below closes the database they observe.
        controllers.forEach { it.pause().stop().destroy() }
        // The search text sits on the UserSessionObservable singleton, which outlives the
        // activity; clearing it keeps one test's filter, such as "DA", from hiding rows in the
        // next test.
        UserSessionObservable.instance.setSearchText(null)
        // Lets writes still queued on the database thread finish before resetRepository closes the
        // database under them.
        drainDb()
        resetRepository()
    }

    /**
     * startMain records the controller for tearDown, then drains the database thread and idles the
     * main looper once.
     */
    private fun start(): MainActivity = startMain(controllers)

    /** Lays the list out, as a frame would, and gives its bound rows. */
    private fun rows(list: RecyclerView): List<View> = list.laidOutRows(720, 2400)

    /**
     * A row without a TextView [id] fails with an exception here rather than giving null.
     */
    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** The inbox rows once [until] holds for them, or the last rows seen. */
    private fun inboxRows(activity: MainActivity, until: (List<View>) -> Boolean): List<View> {
        // The inbox list belongs to the ContactsFragment page, which is found whether or not the
        // pager currently shows it.
        val list = activity.page<ContactsFragment>().requireView().findViewById<RecyclerView>(R.id.rvContact)
        // When eventually gives up after 5 s, the rows are laid out once more, so the caller's
        // assertion reports the rows actually shown (e.g. two rows while three were awaited)
        // instead of failing on null.
        return eventually { rows(list).takeIf(until) } ?: rows(list)
    }

    private fun tooltipTitle(activity: MainActivity): String? {
        // A TapTargetView adds itself to the decor view as a child; the tooltip now showing is the
        // last such child, and null is returned when none is showing.
        val decor = activity.window.decorView as ViewGroup
        val tip = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<TapTargetView>().lastOrNull()
            ?: return null
        // The tip keeps its title in a private field, read here by reflection; toString turns the
        // stored text into a String for comparison.
        val title = TapTargetView::class.java.getDeclaredField("title").apply { isAccessible = true }
        return title.get(tip)?.toString()
    }

    @Test
    fun startsOnTheHomeFeedWithTheDefaultUserAndTheStoriesStrip() {
        val activity = start()

        // Page 0 of the main pager is the home feed.
        assertEquals(0, activity.findViewById<ViewPager>(R.id.vpMainViewPager).currentItem)
        // The default user is inserted on the database thread at first start; await idles until
        // the list is non-empty, and single() fails if more than one user was stored.
        val user = DbOperations.UserOps.observeUsers(app).await { !it.isNullOrEmpty() }!!.single()
        assertEquals("You", user.name)
        assertEquals("You@funsta", user.userName)
        assertEquals(6L, user.posts)
        assertEquals(999L, user.followers)

        val feed = activity.page<PostsFragment>().requireView()
        assertEquals("Funsta", feed.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Row 0 of the feed is the stories strip; it leads with the user's own story.
        val posts = feed.findViewById<RecyclerView>(R.id.rvPosts)
        // Two nested levels: the feed's rows, then the stories list inside row 0; singleOrNull at
        // each level keeps eventually retrying until exactly one feed row and exactly one tile are
        // bound.
        val ownStory = eventually {
            rows(posts).singleOrNull()?.findViewById<RecyclerView>(R.id.rvStories)?.let { rows(it).singleOrNull() }
        }!!
        // Row 0 must be bound by the stories view holder, not by a post holder.
        assertTrue(posts.getChildViewHolder(posts.getChildAt(0)) is PostRecyclerAdapter.StoriesViewHolder)
        assertNotNull(ownStory.findViewById<View>(R.id.rlCameraContainer))
        // The only stored status has no refContactId, so it belongs to the user rather than to a
        // contact.
        assertNull(DbOperations.StatusOps.observeStatuses(app).await()!!.single().entity!!.refContactId)
        // No posts are stored, so the feed shows its empty label.
        assertEquals(View.VISIBLE, feed.findViewById<View>(R.id.tvNoPosts).visibility)
    }

    @Test
    fun directButtonOpensTheInboxAndBackReturnsToTheFeed() {
        val activity = start()
        val pager = activity.findViewById<ViewPager>(R.id.vpMainViewPager)

        // Tapping Direct turns the pager; idleMain runs the posted page change before currentItem
        // is read.
        activity.page<PostsFragment>().requireView().findViewById<View>(R.id.rlDirect).performClick()
        idleMain()
        assertEquals(1, pager.currentItem)

        // The inbox's back button turns the pager back to page 0.
        activity.page<ContactsFragment>().requireView().findViewById<View>(R.id.ibBack).performClick()
        idleMain()
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun renamingTheAppTitleStoresItAndTheFeedShowsIt() {
        val activity = start()
        val feed = activity.page<PostsFragment>()

        // The title tap opens an EditTextDialog as a child fragment of the feed, found by its tag
        // "AppNameDialog".
        feed.requireView().findViewById<View>(R.id.tvTitle).performClick()
        idleMain()
        val dialog = feed.childFragmentManager.findFragmentByTag("AppNameDialog") as EditTextDialog
        val field = dialog.requireView().findViewById<EditText>(R.id.etAppName)
        // The current name is the hint; the field starts empty.
        assertEquals("Funsta", field.hint.toString())
        // The new name is typed into the still-empty field before OK is tapped.
        field.setText("Snapgram")
        dialog.requireView().findViewById<View>(R.id.tvOk).performClick()
        idleMain()

        assertEquals("Snapgram", feed.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        // The new name reaches the in-memory AppSettings and, below, the settings string stored by
        // GeneralPreferences, where it appears as a quoted string.
        assertEquals("Snapgram", AppSettings.getInstance().getAppName())
        assertTrue(GeneralPreferences.getInstance().getSettings()!!.contains("\"Snapgram\""))
        // OK also dismisses the dialog, removing it from the child fragment manager.
        assertNull(feed.childFragmentManager.findFragmentByTag("AppNameDialog"))
    }

    @Test
    fun inboxListsStoredContactsWithTheirLastMessageAndFiltersByItsSearchField() {
        // Three contacts are inserted out of alphabetical order, so the comparison below uses a
        // set and does not depend on row order.
        addContactWithMessage("Dana", "See you at eight")
        addContactWithMessage("Bob", "On my way")
        addContactWithMessage("Cleo", "Call me")
        val activity = start()
        activity.page<PostsFragment>().requireView().findViewById<View>(R.id.rlDirect).performClick()

        // Waits until all three rows are bound; the last layout is returned on timeout.
        val all = inboxRows(activity) { it.size == 3 }
        assertEquals(setOf("Dana" to "See you at eight", "Bob" to "On my way", "Cleo" to "Call me"),
            all.map { text(it, R.id.tvName) to text(it, R.id.tvLastMessage) }.toSet())
        // The page views sit in the activity's hierarchy, so the empty-inbox label is reachable
        // through the activity and is gone while contacts are listed.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvNoContacts).visibility)

        val search = activity.page<ContactsFragment>().requireView().findViewById<EditText>(R.id.etSearch)
        // "DA" matches "Dana" but neither "Bob" nor "Cleo", so the filter ignores case.
        search.setText("DA")
        assertEquals(listOf("Dana"), inboxRows(activity) { it.size == 1 }.map { text(it, R.id.tvName) })

        // A contact stored while the filter is set: "Daisy" also contains "da", so the list grows
        // to two rows without the search being typed again.
        addContactWithMessage("Daisy", "Hi")
        assertEquals(setOf("Dana", "Daisy"), inboxRows(activity) { it.size == 2 }.map { text(it, R.id.tvName) }.toSet())

        // Clearing the search shows all four stored contacts again.
        search.setText("")
        assertEquals(4, inboxRows(activity) { it.size == 4 }.size)
    }

    @Test
    fun inboxRowsShowTheLastMessagesAge_andNoneForOneAWeekOld() {
        addContactWithMessage("Dana", "See you at eight")
        // Ed is stored without a message; his conversation is sent below with a backdated
        // timestamp.
        val ed = addContact("Ed")
        // 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms before now; the 1000L makes the product a Long.
        val eightDaysAgo = Date(System.currentTimeMillis() - 8 * 24 * 60 * 60 * 1000L)
        // lastActivityTime receives the contact id, in the same way addContactWithMessage passes
        // it.
        DbOperations.sendConversation(app, ConversationEntity(lastMessage = "Old news", timestamp = eightDaysAgo, lastActivityTime = ed.contactId))
        // sendConversation starts ConversationIntentService; running it here stores the
        // conversation before the activity starts.
        runConversationService()
        val activity = start()
        activity.page<PostsFragment>().requireView().findViewById<View>(R.id.rlDirect).performClick()

        val rows = inboxRows(activity) { it.size == 2 }.associateBy { text(it, R.id.tvName) }
        // A message sent just now shows the dot string, a space and the "now" string.
        assertEquals("${app.getString(R.string.dot)} ${app.getString(R.string.now)}", text(rows.getValue("Dana"), R.id.tvTime))
        // Ed's message, eight days old, shows an empty time.
        assertEquals("", text(rows.getValue("Ed"), R.id.tvTime))
    }

    @Test
    fun shareFromTheInboxMenu_sendsTheTextWithTheStoreLink() {
        val activity = start()
        // The inbox's add button opens a popup menu; tapPopupItem picks the share item from the
        // newest list window.
        activity.page<ContactsFragment>().requireView().findViewById<View>(R.id.ibAdd).performClick()
        idleMain()
        tapPopupItem(R.id.optShare)
        // The started activity's intent wraps the send intent under EXTRA_INTENT, as
        // Intent.createChooser does, so the text is read from the inner intent.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The expected text embeds the app's own package name and ends with a newline.
        assertEquals("Check out this app: https://play.google.com/store/apps/details?id=${app.packageName}\n",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun deleteAllAsksThenClearsTheContacts() {
        addContactWithMessage("Dana", "See you at eight")
        val activity = start()
        val inbox = activity.page<ContactsFragment>().requireView()

        inbox.findViewById<View>(R.id.ibAdd).performClick()
        idleMain()
        // The popup is taken as the newest window root holding a ListView.
        val menu = windowRoots().mapNotNull { findList(it) }.last()
        // first throws if the menu has no delete-all item.
        val item = (0 until menu.adapter.count).first {
            (menu.adapter.getItem(it) as android.view.MenuItem).itemId == R.id.optDeleteAll
        }
        // The click goes through the list with the item's own view, position and id, as a tap
        // would, so the menu's item listener runs.
        menu.performItemClick(menu.adapter.getView(item, null, menu), item, menu.adapter.getItemId(item))
        idleMain()

        // It asks first: nothing is removed until the answer is yes.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(ask.isShowing)
        assertEquals(app.getString(R.string.are_you_sure),
            ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Queued database work is drained before counting, so a deletion already queued by the
        // menu tap would show up here; one contact remains.
        drainDb()
        assertEquals(1, DbOperations.observeContacts(app).await()!!.size)
        assertEquals(1, inboxRows(activity) { it.size == 1 }.size)

        // The positive button is the yes answer that starts the deletion.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        drainDb()
        // await waits for the observed list to be empty, not merely non-null.
        assertTrue(DbOperations.observeContacts(app).await { it?.isEmpty() == true }!!.isEmpty())
        assertTrue(inboxRows(activity) { it.isEmpty() }.isEmpty())
        // With no contacts the empty-inbox label becomes visible.
        assertEquals(View.VISIBLE, inbox.findViewById<View>(R.id.tvNoContacts).visibility)
    }

    @Test
    fun changelogShowsOnceAfterAVersionChange() {
        // A stored version of 11 makes this start show the changelog.
        GeneralPreferences.getInstance().setVersion(11)

        val first = start()
        val changelog = first.page<PostsFragment>().childFragmentManager.fragments.filterIsInstance<ChangelogDialog>()
        assertEquals(1, changelog.size)
        assertTrue((changelog[0].dialog as Dialog).isShowing)
        // The same start stores version 12, so a later start does not show the changelog again.
        assertEquals(12, GeneralPreferences.getInstance().getVersion())

        // A second MainActivity in the same test, after the version was updated, shows no
        // changelog dialog.
        val second = start()
        assertTrue(second.page<PostsFragment>().childFragmentManager.fragments.none { it is ChangelogDialog })
    }

    @Test
    fun tutorialTooltipsShowAndStepOn() {
        // Version 12 keeps the changelog from showing on this start, as the second start of the
        // changelog test shows.
        GeneralPreferences.getInstance().setVersion(12)
        val activity = start()

        // The first tip appears after a delay; 1000 ms of virtual time runs everything posted up
        // to then.
        advance(1000)
        assertEquals(app.getString(R.string.tap_here_to_change_app_name), tooltipTitle(activity))
        // The counter stored under "PostTutorialCounter" goes up by one for each tip shown.
        assertEquals(1, GeneralPreferences.getInstance().getCounter(app, "PostTutorialCounter"))

        // A tap away from the tip dismisses it, and the next tip follows.
        val decor = activity.window.decorView as ViewGroup
        val tip = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<TapTargetView>().last()
        // The tip's bottom-right pixel lies inside its bounds, so the touch events below reach it.
        val x = tip.width - 1f
        val y = tip.height - 1f
        // A down at 0 ms and an up at 10 ms at the same point make one tap.
        tip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        tip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0))
        advance(1000)
        assertEquals(app.getString(R.string.click_here_to_add_a_story), tooltipTitle(activity))
        assertEquals(2, GeneralPreferences.getInstance().getCounter(app, "PostTutorialCounter"))
        // After two tips the PostsFragment flag read under its simple class name is still false.
        assertFalse(GeneralPreferences.getInstance().getFlag(app, PostsFragment::class.java.simpleName))
    }
}
