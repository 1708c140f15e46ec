package com.tellavio.instafake.funsta

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.PostEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.MediaFiles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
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
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        GeneralPreferences.getInstance().initPreferences(app)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun tearDown() {
        resetRepository()
        // these keep what they read in memory: the next test reads its own preferences afresh
        for (cls in listOf(AppSettings::class.java, UserProfileManager::class.java)) {
            cls.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    /** Lets the database thread and the main looper finish what the screens queued. */
    private fun settle() = repeat(3) { drainDb(); idleMain() }

    /** Idles the main looper until [done] holds (5 s at most): LiveData and image saves arrive late. */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) { drainDb(); idleMain(); Thread.sleep(5) }
    }

    private fun openProfile(): ProfileActivity {
        // The app's start has its database open before the profile opens (AppDataRepository builds
        // a second database while the first one is not open yet, and that one's LiveData misses
        // the writes made through the other)
        DbOperations.UserOps.observeUsers(app).await()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // the first start stores the default user, which the header then shows
        waitUntil { profile.findViewById<TextView>(R.id.tvName).text.isNotEmpty() }
        return profile
    }

    private inline fun <reified T : Activity> follow(from: Activity): T =
        Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get()

    /** The user a screen has loaded (its private field), once its LiveData has delivered. */
    private fun loadedUser(screen: Activity): Any? =
        screen.javaClass.getDeclaredField("user").apply { isAccessible = true }.get(screen)

    private fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun openSettingsFrom(profile: ProfileActivity): SettingsActivity {
        profile.findViewById<View>(R.id.ibMore).performClick()
        val started = shadowOf(profile).nextStartedActivityForResult
        assertEquals(6007, started.requestCode)
        return Robolectric.buildActivity(SettingsActivity::class.java, started.intent).setup().get()
    }

    @Test
    fun editedNameBioAndFollowers_showOnTheProfile() {
        val profile = openProfile()
        profile.findViewById<View>(R.id.tvEditProfile).performClick()
        val edit = follow<EditProfileActivity>(profile)
        waitUntil { loadedUser(edit) != null }
        edit.findViewById<EditText>(R.id.etName).setText("Nora Quinn")
        edit.findViewById<EditText>(R.id.etBio).setText("Coffee and trains")
        edit.findViewById<EditText>(R.id.etFollowersCount).setText("12500")
        edit.findViewById<View>(R.id.ivDone).performClick()
        assertTrue(edit.isFinishing)

        val followers = profile.findViewById<TextView>(R.id.tvFollowersCount)
        waitUntil { profile.findViewById<TextView>(R.id.tvName).text.toString() == "Nora Quinn" }
        assertEquals("Nora Quinn", profile.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("Coffee and trains", profile.findViewById<TextView>(R.id.etvBio).text.toString())
        assertEquals(FormatUtils.formatCompactCount(app, 12500), followers.text.toString())
        assertEquals("12.5K", followers.text.toString())
    }

    @Test
    fun savingWithoutAName_showsTheMessageAndKeepsTheProfile() {
        val profile = openProfile()
        val before = DbOperations.UserOps.observeUsers(app).await()!!.single()
        profile.findViewById<View>(R.id.tvEditProfile).performClick()
        val edit = follow<EditProfileActivity>(profile)
        waitUntil { loadedUser(edit) != null }
        edit.findViewById<EditText>(R.id.etName).setText("")
        edit.findViewById<EditText>(R.id.etBio).setText("changed")
        edit.findViewById<View>(R.id.ivDone).performClick()
        settle()

        assertEquals(app.getString(R.string.name_required), ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)
        val after = DbOperations.UserOps.observeUsers(app).await()!!.single()
        assertEquals(before, after)
        assertEquals(before.name, profile.findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun highlightFromTwoStoryEntries_isListedThenRemovedByLongPress() {
        DbOperations.StatusOps.ensureDefaultStatus(app)
        drainDb()
        val statusId = DbOperations.StatusOps.observeCurrentStatus(app).await()!!.entity!!.statusId
        val entries = listOf("a.jpg", "b.jpg").map { name ->
            File(MediaFiles.getImagePath(name, statusId.toString(), MediaFiles.MediaCache.ImageType.STATUS, true)!!).writeText(name)
            StatusEntryEntity().apply { refStatusId = statusId; imageUrl = name; type = StatusEntryEntity.EntryType.IMAGE; time = Date() }
        }
        DbOperations.StatusOps.insertStatusEntries(app, entries)
        drainDb()

        val profile = openProfile()
        val highlights = profile.findViewById<RecyclerView>(R.id.rvMyHighlight)
        highlights.row(0).performClick()
        val picker = follow<HighlightPickerActivity>(profile)
        val grid = picker.findViewById<RecyclerView>(R.id.rvHighlights)
        waitUntil { grid.adapter!!.itemCount == 2 }
        grid.row(0).performClick()
        grid.row(1).performClick()
        picker.findViewById<View>(R.id.tvNext).performClick()

        val add = follow<AddHighlightActivity>(picker)
        waitUntil { loadedUser(add) != null }
        add.findViewById<EditText>(R.id.etHighlight).setText("Trip")
        add.findViewById<View>(R.id.tvDone).performClick()
        waitUntil { highlights.adapter!!.itemCount == 2 }

        assertEquals(2, highlights.adapter!!.itemCount)
        val row = highlights.row(1)
        assertEquals("Trip", row.findViewById<TextView>(R.id.tvName).text.toString())
        val stored = DbOperations.HighlightOps.observeHighlights(app).await()!!.single()
        assertEquals(2, stored.entries!!.size)

        row.performLongClick()
        val popup = shadowOf(app).latestPopupWindow
        findAdapterView(popup.contentView)!!.performItemClick(null, 0, 0)
        waitUntil { highlights.adapter!!.itemCount == 1 }
        assertEquals(1, highlights.adapter!!.itemCount)
        assertTrue(DbOperations.HighlightOps.observeHighlights(app).await()!!.isEmpty())
    }

    private fun findAdapterView(view: View): AdapterView<*>? {
        if (view is AdapterView<*>) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findAdapterView(view.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun postGrid_showsTheUsersOwnPosts() {
        DbOperations.insertContact(app, ContactEntity(name = "Ann", username = "ann"))
        drainDb()
        val annId = DbOperations.observeContacts(app).await { it?.isNotEmpty() == true }!!.single().contactId
        listOf<Long?>(null, null, annId).forEachIndexed { i, contact ->
            DbOperations.PostOps.insertPost(app, PostEntity().apply { refContactId = contact; image = "p$i.jpg"; date = Date() })
        }
        drainDb()

        val profile = openProfile()
        val grid = profile.findViewById<RecyclerView>(R.id.rvProfilePost)
        waitUntil { grid.adapter!!.itemCount > 0 }
        assertEquals(2, grid.adapter!!.itemCount)
        grid.row(1)
        assertNull(grid.findViewHolderForAdapterPosition(2))
    }

    @Test
    fun twentyFourHourClock_setInSettings_formatsTimes() {
        val profile = openProfile()
        val settings = openSettingsFrom(profile)
        val clock = settings.findViewById<CheckBox>(R.id.cbTwentyFourHourTime)
        val afternoon = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 15); set(Calendar.MINUTE, 5) }.time

        clock.performClick()
        assertTrue(clock.isChecked)
        assertEquals("15:05", FormatUtils.formatTime(afternoon))
        clock.performClick()
        assertFalse(clock.isChecked)
        assertTrue(FormatUtils.formatTime(afternoon).matches(Regex("03:05\\s?PM")))
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
    }

    @Test
    fun inAppPicker_setInSettings_picksThePostImage() {
        val profile = openProfile()
        openSettingsFrom(profile).findViewById<CheckBox>(R.id.cbAdvancedMediaPicker).performClick()
        assertTrue(AppSettings.getInstance().hasFlag())

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        profile.findViewById<View>(R.id.rlAdd).performClick()
        val addPost = follow<AddPostActivity>(profile)
        addPost.findViewById<View>(R.id.ivImage).performClick()
        val pick = shadowOf(addPost).nextStartedActivityForResult
        assertEquals(6017, pick.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)

        val picked = File(app.cacheDir, "picked.png")
        FileOutputStream(picked).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(addPost).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        // the picked image is saved into the posts' folder off the main thread
        val postDir = MediaFiles.getTypeDirectory(MediaFiles.MediaCache.ImageType.POST)!!
        waitUntil { postDir.listFiles()!!.isNotEmpty() }
        val saved = postDir.listFiles()!!.single()
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(saved.absolutePath, bounds)
        assertEquals(40 to 30, bounds.outWidth to bounds.outHeight)
    }

    @Test
    fun rateButton_asksUntilTheAppIsRated() {
        val profile = openProfile()
        profile.findViewById<View>(R.id.rlFavourite).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        assertTrue(GeneralPreferences.getInstance().isAppRated())
        assertEquals(Uri.parse("market://details?id=" + app.packageName), shadowOf(app).nextStartedActivity.data)

        profile.findViewById<View>(R.id.rlFavourite).performClick()
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun infoScreen_showsTheAppsNameAndVersion() {
        val info = Robolectric.buildActivity(InfoActivity::class.java, Intent(app, InfoActivity::class.java)).setup().get()
        assertEquals("Funsta", info.findViewById<TextView>(R.id.tvAppName).text.toString())
        assertEquals("Version 1.2", info.findViewById<TextView>(R.id.tvVersion).text.toString())
    }
}
