/*
 * Drives MainActivity under Robolectric through the profile screen, its editor, highlights, post
 * grid and rate prompt, and through the settings, add-post and info screens reached from the feed
 * and inbox pages. Each test starts MainActivity with start(). It reaches later screens by
 * clicking a view and building the activity from the intent that click started, then uses
 * waitUntil for database, LiveData and file work that lands after the click. Checks read both the
 * views and the stored rows through DbOperations. Stored data and settings outlive a single test,
 * so tearDown drains pending writes and resets them after each one.
 */
package com.tellavio.instafake.funsta

import android.Manifest
import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.dialogs.ContactListDialog
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.PostEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity
import com.tellavio.instafake.funsta.status.ContactsFragment
import com.tellavio.instafake.funsta.status.PostsFragment
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utility_activities.ProfileImagePickerActivity
import com.tellavio.instafake.funsta.utils.MediaFiles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.util.Date

/** The jobs of the profile and of settings, info and the in-app picker, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    /**
     * The Robolectric application serves as the Context for database calls, permission grants,
     * string lookups and the started-activity queue.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so code that checks the external storage state sees it as mounted
     * and the media directories from MediaFiles can be written.
     */
    @Before
    fun setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    /**
     * Runs after every test, including failed ones.
     */
    @After
    fun tearDown() {
        // Pending database work is drained first, so no late write lands after the reset that
        // follows.
        drainDb()
        resetRepository()
        // the profile manager keeps the edited profile in memory: the next test reads its own afresh
        resetUserProfile()
    }

    /** Idles the main looper until [done] holds (5 s at most): LiveData and image saves arrive late. */
    private fun waitUntil(done: () -> Boolean) {
        // The wall-clock deadline bounds the wait. On timeout the loop simply returns without
        // failing, and the caller's next assertion reports the problem.
        val end = System.currentTimeMillis() + 5000
        // Each pass drains the database, idles the main looper and then sleeps 5 ms. A condition
        // that never holds therefore costs about 5 s, spread over roughly a thousand passes.
        while (!done() && System.currentTimeMillis() < end) { drainDb(); idleMain(); Thread.sleep(5) }
    }

    /**
     * setup() takes the activity through create, start and resume. The drain and idle that follow
     * let the initial loads land before the test clicks anything.
     */
    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { drainDb(); idleMain() }

    /**
     * Builds and sets up the activity of type T from the next intent recorded on [from], and takes
     * that intent off the queue. A click that starts the activity must come just before this call.
     */
    private inline fun <reified T : Activity> follow(from: Activity): T =
        Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get()

    /** The feed's profile button; the header is filled once the stored user arrives. */
    private fun openProfile(main: MainActivity): ProfileActivity {
        main.pageView<PostsFragment>().findViewById<View>(R.id.rlProfile).performClick()
        val profile = follow<ProfileActivity>(main)
        waitUntil { profile.findViewById<TextView>(R.id.tvName).text.isNotEmpty() }
        return profile
    }

    /**
     * The editor is ready once its name field has been filled from the stored user. Setting text
     * before that could be overwritten when the load arrives.
     */
    private fun openEditProfile(profile: ProfileActivity): EditProfileActivity {
        profile.findViewById<View>(R.id.tvEditProfile).performClick()
        val edit = follow<EditProfileActivity>(profile)
        waitUntil { edit.findViewById<EditText>(R.id.etName).text.isNotEmpty() }
        return edit
    }

    /** Picks [itemId] from the inbox's options menu (a popup list). */
    private fun inboxMenu(main: MainActivity, itemId: Int) {
        // The inbox page's add button opens the popup menu. The looper is idled so the popup
        // exists before an item is tapped.
        main.pageView<ContactsFragment>().findViewById<View>(R.id.ibAdd).performClick()
        idleMain()
        tapPopupItem(itemId)
    }

    /** Settings from the inbox menu: ticks [checkBoxId], goes back and hands the result to MainActivity. */
    private fun toggleSetting(main: MainActivity, checkBoxId: Int) {
        inboxMenu(main, R.id.optSettings)
        // Settings is started for a result, and the request code must be the one MainActivity
        // checks when the result comes back.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(6007, started.requestCode)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started.intent).setup().get()
        settings.findViewById<CheckBox>(checkBoxId).performClick()
        // Going back finishes settings with RESULT_OK. That result is then handed to MainActivity
        // by hand with no data, as Robolectric does not route it itself.
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).resultCode, null)
    }

    private fun openAddPost(main: MainActivity): AddPostActivity {
        main.pageView<PostsFragment>().findViewById<View>(R.id.rlAdd).performClick()
        return follow(main)
    }

    /**
     * Lays the RecyclerView out at 1080 by 1920 so its view holders exist. The !! throws if
     * [position] is not laid out within that size.
     */
    private fun RecyclerView.row(position: Int): View {
        laidOutRows(1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun editedNameBioFollowersAndPicture_showOnTheProfileAndTheOwnStory() {
        val main = start()
        val profile = openProfile(main)
        val edit = openEditProfile(profile)
        edit.findViewById<EditText>(R.id.etName).setText("Nora Quinn")
        edit.findViewById<EditText>(R.id.etBio).setText("Coffee and trains")
        // Stored as 12500 and shown in compact form, which the checks below expect as "12.5K".
        edit.findViewById<EditText>(R.id.etFollowersCount).setText("12500")
        // a 40x30 picture, handed back by the picker under its own name
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The picker's result carries only a file name, so the image must already sit in the
        // PROFILE directory under that name. The 40-pixel width later shows that this exact
        // picture was used.
        FileOutputStream(File(MediaFiles.getTypeDirectory(MediaFiles.MediaCache.ImageType.PROFILE), "me.png"))
            .use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        edit.findViewById<View>(R.id.rlImageContainer).performClick()
        val pick = shadowOf(edit).nextStartedActivityForResult
        // RESULT_OK with the name under imageNameKey is the result the editor reads to set its
        // picture.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra(ProfileImagePickerActivity.imageNameKey, "me.png"))
        // Done saves the edits and finishes the editor.
        edit.findViewById<View>(R.id.ivDone).performClick()
        assertTrue(edit.isFinishing)
        // the own story in the story editor (opened from the feed's own tile) shows it
        main.pageView<PostsFragment>().findViewById<RecyclerView>(R.id.rvPosts).row(0).findViewById<RecyclerView>(R.id.rvStories).row(0).performClick()
        val stories = follow<EditStatusActivity>(main).findViewById<RecyclerView>(R.id.rvStatus)
        waitUntil { stories.adapter!!.itemCount > 0 }
        // The first status row belongs to the user, so its picture must be the 40 by 30 bitmap
        // saved above.
        val own = stories.row(0).findViewById<ImageView>(R.id.civProfilePic).drawable as BitmapDrawable
        assertEquals(40, own.bitmap.width)

        // The profile screen is still alive behind the editor and updates once the saved user is
        // observed.
        waitUntil { profile.findViewById<TextView>(R.id.tvName).text.toString() == "Nora Quinn" }
        assertEquals("Nora Quinn", profile.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("Coffee and trains", profile.findViewById<TextView>(R.id.etvBio).text.toString())
        val followers = profile.findViewById<TextView>(R.id.tvFollowersCount).text.toString()
        assertEquals(FormatUtils.formatCompactCount(app, 12500), followers)
        assertEquals("12.5K", followers)
        // Reads the stored row directly, so the followers count is checked as a number and not
        // only as formatted text.
        assertEquals(12500L, DbOperations.UserOps.observeUsers(app).await()!!.single().followers)
    }

    @Test
    fun savingWithoutAName_showsTheMessageAndKeepsTheProfile() {
        val profile = openProfile(start())
        // Snapshot of the stored user before editing. The equality check at the end shows nothing
        // was written.
        val before = DbOperations.UserOps.observeUsers(app).await()!!.single()
        val edit = openEditProfile(profile)
        edit.findViewById<EditText>(R.id.etName).setText("")
        edit.findViewById<EditText>(R.id.etBio).setText("changed")
        // Done with an empty name shows the name_required toast, leaves the editor open and leaves
        // the stored user as it was.
        edit.findViewById<View>(R.id.ivDone).performClick()
        drainDb(); idleMain()

        assertEquals(app.getString(R.string.name_required), ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)
        assertEquals(before, DbOperations.UserOps.observeUsers(app).await()!!.single())
        assertEquals(before.name, profile.findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun highlightFromTwoStoryEntries_isListedThenRemovedByLongPress() {
        val main = start()
        // two entries in the user's own story (made by the start)
        val statusId = DbOperations.StatusOps.observeCurrentStatus(app).await()!!.entity!!.statusId
        // Each file's text is its own name, so the copies made for the highlight can be recognised
        // by content. Both entries join the status created at start.
        DbOperations.StatusOps.insertStatusEntries(app, listOf("a.jpg", "b.jpg").map { name ->
            File(MediaFiles.getImagePath(name, statusId.toString(), MediaFiles.MediaCache.ImageType.STATUS, true)!!).writeText(name)
            StatusEntryEntity().apply { refStatusId = statusId; imageUrl = name; type = StatusEntryEntity.EntryType.IMAGE; time = Date() }
        })
        drainDb()

        val profile = openProfile(main)
        val highlights = profile.findViewById<RecyclerView>(R.id.rvMyHighlight)
        // Row 0 of the highlights list is the add tile that opens the highlight picker.
        highlights.row(0).performClick()
        val picker = follow<HighlightPickerActivity>(profile)
        val grid = picker.findViewById<RecyclerView>(R.id.rvHighlights)
        // The picker grid lists the two story entries inserted above.
        waitUntil { grid.adapter!!.itemCount == 2 }
        grid.row(0).performClick()
        grid.row(1).performClick()
        picker.findViewById<View>(R.id.tvNext).performClick()

        val add = follow<AddHighlightActivity>(picker)
        add.findViewById<EditText>(R.id.etHighlight).setText("Trip")
        // Waits by reflection for the screen's private user field to be loaded, since Done needs
        // it.
        waitUntil { add.javaClass.getDeclaredField("user").apply { isAccessible = true }.get(add) != null }
        add.findViewById<View>(R.id.tvDone).performClick()
        // Two rows now: the add tile and the new highlight, which is row 1.
        waitUntil { highlights.adapter!!.itemCount == 2 }

        val row = highlights.row(1)
        assertEquals("Trip", row.findViewById<TextView>(R.id.tvName).text.toString())
        val stored = DbOperations.HighlightOps.observeHighlights(app).await()!!.single()
        assertEquals(2, stored.entries!!.size)
        // the entries' images are copied into the highlight's folder
        val folder = File(MediaFiles.getTypeDirectory(MediaFiles.MediaCache.ImageType.HIGHLIGHT), stored.entity!!.coverStoryId.toString())
        val copies = { folder.listFiles()!!.map { it.readText() }.toSet() }
        waitUntil { copies() == setOf("a.jpg", "b.jpg") }
        assertEquals(setOf("a.jpg", "b.jpg"), copies())

        // A long press opens a popup, and its first item removes the highlight.
        row.performLongClick()
        findView(shadowOf(app).latestPopupWindow.contentView, AdapterView::class.java)!!.performItemClick(null, 0, 0)
        // Only the add tile remains. The stored highlight is gone and its folder is emptied
        // asynchronously, so the empty check also waits.
        waitUntil { highlights.adapter!!.itemCount == 1 }
        assertEquals(1, highlights.adapter!!.itemCount)
        assertTrue(DbOperations.HighlightOps.observeHighlights(app).await()!!.isEmpty())
        waitUntil { copies().isEmpty() }
        assertTrue(copies().isEmpty())
    }

    @Test
    fun postGrid_showsTheUsersOwnPosts() {
        DbOperations.insertContact(app, ContactEntity(name = "Ann", username = "ann"))
        drainDb()
        val annId = DbOperations.observeContacts(app).await { it?.isNotEmpty() == true }!!.single().contactId
        // Two posts with no contact belong to the user and one belongs to Ann. The profile grid
        // must show only the user's two.
        listOf<Long?>(null, null, annId).forEachIndexed { i, contact ->
            DbOperations.PostOps.insertPost(app, PostEntity().apply { refContactId = contact; image = "p$i.jpg"; date = Date() })
        }
        drainDb()

        val grid = openProfile(start()).findViewById<RecyclerView>(R.id.rvProfilePost)
        waitUntil { grid.adapter!!.itemCount > 0 }
        assertEquals(2, grid.adapter!!.itemCount)
        // Laying out row 1 proves both rows exist, while position 2 has no holder because there
        // are only two items.
        grid.row(1)
        assertNull(grid.findViewHolderForAdapterPosition(2))
    }

    @Test
    fun rateButton_asksUntilTheAppIsRated() {
        val profile = openProfile(start())
        profile.findViewById<View>(R.id.rlFavourite).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button records the app as rated and opens the store page for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        assertTrue(GeneralPreferences.getInstance().isAppRated())
        assertEquals(Uri.parse("market://details?id=" + app.packageName), shadowOf(app).nextStartedActivity.data)

        // Once rated, a second click shows no new dialog, so the latest dialog is still the first
        // one.
        profile.findViewById<View>(R.id.rlFavourite).performClick()
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    /** The add-post screen's time field after picking 15:05 in its time picker. */
    private fun postTimeShownFor1505(main: MainActivity): String {
        val add = openAddPost(main)
        add.findViewById<View>(R.id.etTime).performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // updateTime sets 15:05 on the picker, and the positive button writes it into the time
        // field in the current clock format.
        picker.updateTime(15, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return add.findViewById<TextView>(R.id.etTime).text.toString()
    }

    @Test
    fun twentyFourHourClock_setInSettings_formatsThePostTime() {
        val main = start()
        // The tests tie getLockedFlag to the twenty-four-hour checkbox. It starts false, so the
        // time shows in 12-hour form, with optional whitespace before PM.
        assertFalse(AppSettings.getInstance().getLockedFlag())
        assertTrue(postTimeShownFor1505(main).matches(Regex("03:05\\s?PM")))

        toggleSetting(main, R.id.cbTwentyFourHourTime)
        assertTrue(AppSettings.getInstance().getLockedFlag())
        assertEquals("15:05", postTimeShownFor1505(main))

        // A second toggle clears the setting again and brings back the 12-hour form.
        toggleSetting(main, R.id.cbTwentyFourHourTime)
        assertTrue(postTimeShownFor1505(main).matches(Regex("03:05\\s?PM")))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun inAppPicker_setInSettings_picksThePostImage() {
        val main = start()
        toggleSetting(main, R.id.cbAdvancedMediaPicker)
        // The tests tie hasFlag to the cbAdvancedMediaPicker checkbox. Once it is set, the image
        // button uses the request code and ACTION_GET_CONTENT asserted below.
        assertTrue(AppSettings.getInstance().hasFlag())

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val add = openAddPost(main)
        add.findViewById<View>(R.id.ivImage).performClick()
        val pick = shadowOf(add).nextStartedActivityForResult
        assertEquals(6017, pick.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picked = File(app.cacheDir, "picked.png")
        // A 40 by 30 PNG in the cache directory stands in for the chosen image, and its file URI
        // is returned as the result data.
        FileOutputStream(picked).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        // the picked image is saved into the posts' folder off the main thread
        val postDir = MediaFiles.getTypeDirectory(MediaFiles.MediaCache.ImageType.POST)!!
        // The post directory starts empty because tearDown reset the media, so the single file
        // found is the one just saved.
        waitUntil { postDir.listFiles()!!.isNotEmpty() }
        val saved = postDir.listFiles()!!.single()
        // inJustDecodeBounds reads only the size, so the saved file is checked for the original 40
        // by 30 without decoding its pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(saved.absolutePath, bounds)
        assertEquals(40 to 30, bounds.outWidth to bounds.outHeight)

        // the user's own row leads the contact list; then save
        add.findViewById<View>(R.id.rlSelectContact).performClick()
        idleMain()
        // The contact list opens as a dialog fragment, found among the activity's fragments.
        val contacts = (add.supportFragmentManager.fragments.single { it is ContactListDialog }).requireView()
            .findViewById<RecyclerView>(R.id.rvContact)
        waitUntil { contacts.adapter!!.itemCount > 0 }
        // Row 0 is the user's own row, so the post is saved as the user's.
        contacts.row(0).performClick()
        add.findViewById<View>(R.id.tvSave).performClick()
        assertTrue(add.isFinishing)

        // the feed's post row shows the saved file
        val feed = main.pageView<PostsFragment>().findViewById<RecyclerView>(R.id.rvPosts)
        // Feed row 0 is the stories strip, so the new post is row 1 and the count is 2.
        waitUntil { feed.adapter!!.itemCount == 2 }
        // The image view carries its PostEntity as a tag under R.id.post, which links the shown
        // row to the saved file name.
        val post = feed.row(1).findViewById<View>(R.id.pivImage).getTag(R.id.post) as PostEntity
        assertEquals(saved.name, post.image)
        assertEquals(saved.name, DbOperations.PostOps.observePosts(app).await { !it.isNullOrEmpty() }!!.single().entity!!.image)
    }

    @Test
    fun infoScreen_showsTheAppsNameAndVersion() {
        val main = start()
        // On the inbox page, the tvCamera view is the one that opens the info screen.
        main.pageView<ContactsFragment>().findViewById<View>(R.id.tvCamera).performClick()
        val info = follow<InfoActivity>(main)
        assertEquals("Funsta", info.findViewById<TextView>(R.id.tvAppName).text.toString())
        assertEquals("Version 1.2", info.findViewById<TextView>(R.id.tvVersion).text.toString())
    }
}
