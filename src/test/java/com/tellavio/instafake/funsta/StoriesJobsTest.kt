package com.tellavio.instafake.funsta

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.dialogs.ContactPickerDialog
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.views.StatusProgressView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import java.awt.image.BufferedImage

@RunWith(RobolectricTestRunner::class)
class StoriesJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // What the app's start does before any screen opens
        GeneralPreferences.getInstance().initPreferences(app)
        AppSettings.getInstance().initialize(app)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    @After
    fun tearDown() = resetRepository()

    /** The story editor as IntentNavigator.openEditStatus opens it (no extras). */
    private fun openEditor(): ActivityController<EditStatusActivity> {
        val controller = Robolectric.buildActivity(EditStatusActivity::class.java, Intent(app, EditStatusActivity::class.java)).setup()
        drainDb()
        idleMain()
        return controller
    }

    private fun statuses() = DbOperations.StatusOps.observeStatuses(app)

    /** The rows a list shows once the screen has caught up with the stored data ([until] holds). */
    private fun rows(recycler: RecyclerView, until: (List<View>) -> Boolean): List<View> {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idleMain()
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            recycler.layout(0, 0, 1080, recycler.measuredHeight)
            val rows = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            if (until(rows) || System.currentTimeMillis() > end) return rows
            Thread.sleep(5)
        }
    }

    /** Taps the support button on the entries page and answers the media picker it opens. */
    private fun addImageEntry(activity: EditStatusActivity, imageName: String) {
        activity.findViewById<View>(R.id.fabSupport).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaPickerActivity::class.java.name, started.intent.component?.className)
        assertEquals(6003, started.requestCode)
        val subDir = started.intent.getStringExtra("SUB_DIR")
        // The picker saves the image in the status's folder and returns its name
        writeImage(imageName, subDir, imageName.length)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("IMAGE_NAME", imageName))
        drainDb()
        idleMain()
    }

    private fun writeImage(name: String, subDir: String?, width: Int) {
        val path = MediaFiles.getImagePath(name, subDir, MediaFiles.MediaCache.ImageType.STATUS, true)!!
        ImageIO.write(BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB), "png", File(path))
    }

    private fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun friendStatusWithTwoImages_playsBothInTurnAndMarksThemSeen() {
        DbOperations.insertContact(app, ContactEntity(name = "Bea", username = "bea"))
        drainDb()
        val controller = openEditor()
        val activity = controller.get()

        // Page 0: the support button picks the friend whose status is added
        activity.findViewById<View>(R.id.fabSupport).performClick()
        idleMain()
        val picker = activity.supportFragmentManager.findFragmentByTag(ContactPickerDialog::class.java.simpleName) as ContactPickerDialog
        rows(picker.requireView().findViewById(R.id.rvContact)) { it.size == 1 }.single().performClick()
        drainDb()
        statuses().await { it?.any { s -> s.title == "Bea" } == true }
        idleMain()

        // Tapping the friend's row opens its entries on page 1; two images come from the picker
        val friendRow = rows(activity.findViewById(R.id.rvStatus)) { r -> r.any { (it.tag as Status).title == "Bea" } }
            .first { (it.tag as Status).title == "Bea" }
        friendRow.performClick()
        idleMain()
        assertEquals(1, activity.findViewById<ViewPager>(R.id.vpStatusViewPager).currentItem)
        addImageEntry(activity, "first.png")
        addImageEntry(activity, "second__.png")

        val stored = statuses().await { it?.firstOrNull { s -> s.title == "Bea" }?.entries?.size == 2 }!!
            .first { it.title == "Bea" }
        assertEquals(listOf("first.png", "second__.png"), stored.entries!!.map { it.imageUrl })
        assertTrue(stored.entries!!.all { !it.isSeen && it.type == StatusEntryEntity.EntryType.IMAGE })
        controller.pause().stop().destroy()

        // The feed opens the story with the first unseen entry
        val viewer = Robolectric.buildActivity(StatusViewActivity::class.java,
            Intent(app, StatusViewActivity::class.java)
                .putExtra("STATUS_ID", stored.entity!!.statusId)
                .putExtra("STATUS_VIEWED_COUNT", 0)
                .putExtra("IS_MY_STATUS", false)).setup()
        val screen = viewer.get()
        val shownWidths = ArrayList<Int>()
        fun shownWidth() = ((screen.findViewById<ImageView>(R.id.ivStatus).drawable as? BitmapDrawable)?.bitmap?.width ?: 0)
        val progress = screen.findViewById<StatusProgressView>(R.id.statusProgress)
        val frame = Canvas(Bitmap.createBitmap(progress.width, progress.height, Bitmap.Config.ARGB_8888))
        val end = System.currentTimeMillis() + 20000
        while (!screen.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
            // Robolectric draws no frames: draw the one the progress view asked for, as the display would
            if (shadowOf(progress).wasInvalidated()) {
                shadowOf(progress).clearWasInvalidated()
                progress.draw(frame)
            }
            val w = shownWidth()
            if (w != 0 && shownWidths.lastOrNull() != w) shownWidths.add(w)
        }
        // each image showed in turn (told apart by width), then the viewer closed
        assertEquals(listOf("first.png".length, "second__.png".length), shownWidths)
        assertTrue(screen.isFinishing)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rlBottomContainer).visibility)

        drainDb()
        val seen = DbOperations.StatusOps.observeStatus(app, stored.entity!!.statusId)!!.await { it?.entries?.all { e -> e.isSeen } == true }!!
        assertEquals(2, seen.entries!!.size)
        assertTrue(seen.entries!!.all { it.isSeen })
    }

    /** Opens the editor on the user's own status (page 1) with one image entry added. */
    private fun editorWithOwnEntry(): EditStatusActivity {
        val activity = openEditor().get()
        activity.findViewById<View>(R.id.rlMyFriendsStatus).performClick()
        idleMain()
        DbOperations.StatusOps.observeCurrentStatus(app).await()
        idleMain()
        addImageEntry(activity, "mine.png")
        DbOperations.StatusOps.observeCurrentStatus(app).await { it?.entries?.size == 1 }
        idleMain()
        return activity
    }

    @Test
    fun ownStatusEntry_seenCountIsSetAndClearAllRemovesIt() {
        val activity = editorWithOwnEntry()
        val own = DbOperations.StatusOps.observeCurrentStatus(app).await()!!
        assertEquals(own.entity!!.statusId, own.entries!!.single().refStatusId)

        // The entry's seen count opens a number field
        val row = rows(activity.findViewById(R.id.rvStatusEntry)) { it.size == 1 }.single()
        row.findViewById<View>(R.id.tvSeenCount).performClick()
        val dialog = latestDialog()
        shadowOf(dialog).view.let { it as EditText }.setText("42")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        drainDb()
        val counted = DbOperations.StatusOps.observeCurrentStatus(app).await { it?.entries?.singleOrNull()?.viewCount == 42 }!!
        assertEquals(42, counted.entries!!.single().viewCount)
        val seenCount = { r: List<View> -> r.singleOrNull()?.findViewById<TextView>(R.id.tvSeenCount)?.text?.toString() }
        assertEquals("42", seenCount(rows(activity.findViewById(R.id.rvStatusEntry)) { seenCount(it) == "42" }))

        // Delete on the entries page asks first, then clears the entries
        activity.findViewById<View>(R.id.ibDelete).performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        drainDb()
        val cleared = DbOperations.StatusOps.observeCurrentStatus(app).await { it?.entries?.isEmpty() == true }!!
        assertTrue(cleared.entries!!.isEmpty())
        assertNotNull(cleared.entity)
    }

    @Test
    fun cancellingTheClear_keepsTheEntries() {
        val activity = editorWithOwnEntry()

        activity.findViewById<View>(R.id.ibDelete).performClick()
        val dialog = latestDialog()
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        drainDb()
        idleMain()

        assertFalse(dialog.isShowing)
        assertEquals(1, DbOperations.StatusOps.observeCurrentStatus(app).await()!!.entries!!.size)
        assertEquals(1, rows(activity.findViewById(R.id.rvStatusEntry)) { it.size == 1 }.size)
    }
}
