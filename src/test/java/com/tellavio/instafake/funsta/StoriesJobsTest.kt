/*
 * Runs the stories jobs end to end from the feed's stories strip: adding a friend's status with
 * two images and watching it play, setting an own entry's seen count, clearing own entries
 * (confirmed and cancelled), and removing an image folder stored by an earlier session. Each job
 * goes MainActivity → EditStatusActivity (opened from the strip) → MediaPickerActivity, answered
 * by a faked result and an image written to disk, then back to the strip or on to
 * StatusViewActivity. Images are written with widths equal to their name lengths, so the order in
 * which the viewer showed them can be checked. Every screen built is kept in screens for tearDown,
 * which also resets the repository and the profile cache.
 */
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
import com.tellavio.instafake.funsta.dialogs.ContactPickerDialog
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity
import com.tellavio.instafake.funsta.room.entities.UserEntity
import com.tellavio.instafake.funsta.status.PostsFragment
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.views.SplitBorderLayout
import com.tellavio.instafake.funsta.views.StatusProgressView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.Date
import javax.imageio.ImageIO

/** The jobs of the stories, each from the feed's stories strip in MainActivity. */
@RunWith(RobolectricTestRunner::class)
class StoriesJobsTest {
    /**
     * The Robolectric application, used as Context for DbOperations calls.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every activity the test builds, of any type, kept so tearDown can close it.
     */
    private val screens = ArrayList<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        // Reports external storage as mounted and grants camera and storage permissions, so code
        // that checks them sees a device with both.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Granted on the application, so the permission checks made by each activity the tests
        // build see them.
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    @After
    fun tearDown() {
        // Only screens not yet destroyed are taken through pause, stop and destroy.
        screens.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Writes still queued on the database thread finish before the database is closed.
        drainDb()
        resetRepository()
        // The profile cache lives as long as the process: the next test starts as a new process would.
        resetUserProfile()
    }

    /**
     * Records the controller in screens and lets the first data arrive.
     */
    private fun start(): MainActivity = startMain(screens)

    /** Builds the screen [caller] started, with exactly the intent it sent. */
    private fun <T : Activity> next(caller: Activity, cls: Class<T>): T =
        launchStarted(screens, cls, shadowOf(caller).nextStartedActivity).also { drainDb(); idleMain() }

    /** Lays the list out, as a frame would, and gives its rows. */
    private fun laidOut(list: RecyclerView): List<View> {
        // The height uses AT_MOST, so the list takes its content height up to 1920 px, unlike
        // laidOutRows with EXACTLY; the width is fixed at 1080 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        // Gives the children in index order after layout.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The rows once [until] holds for them, or the last rows seen. */
    private fun rows(list: RecyclerView, until: (List<View>) -> Boolean) =
        eventually { laidOut(list).takeIf(until) } ?: laidOut(list)

    /**
     * The feed page's root view, looked up anew on each call.
     */
    private fun feed(main: MainActivity) = main.pageView<PostsFragment>()

    /** The tiles of the stories strip (row 0 of the feed) once [until] holds for them. */
    private fun tiles(main: MainActivity, until: (List<View>) -> Boolean): List<View> {
        // A lambda, so every retry looks up row 0 and its strip again instead of holding a view
        // found earlier.
        val strip = { laidOut(feed(main).findViewById(R.id.rvPosts)).firstOrNull()?.findViewById<RecyclerView>(R.id.rvStories) }
        // If the strip never appears in time the result is an empty list.
        return eventually { strip()?.let(::laidOut)?.takeIf(until) } ?: strip()?.let(::laidOut).orEmpty()
    }

    /**
     * Each tile carries its Status under the R.id.story tag; a tile without one fails with a cast
     * exception.
     */
    private fun story(tile: View) = tile.getTag(R.id.story) as Status
    /**
     * Reads the private seenState field of the tile's ring by reflection; the Boolean type comes
     * from the function's declared result.
     */
    private fun ringSeen(tile: View): Boolean =
        ReflectionHelpers.getField(tile.findViewById<SplitBorderLayout>(R.id.rlProfilePicContainer), "seenState")

    /** Taps the user's own tile while it has no story: it opens the story editor. */
    private fun openEditorFromOwnTile(main: MainActivity): EditStatusActivity {
        // Tile 0 is the user's own; next checks that the intent it started is for
        // EditStatusActivity before building that screen.
        tiles(main) { it.isNotEmpty() }.first().performClick()
        return next(main, EditStatusActivity::class.java)
    }

    /** Taps the support button on the entries page and answers the media picker it opens. */
    private fun addImageEntry(editor: EditStatusActivity, imageName: String) {
        editor.findViewById<View>(R.id.fabSupport).performClick()
        // Read with its request code kept, so receiveResult below can route the answer back to the
        // editor's onActivityResult.
        val started = shadowOf(editor).nextStartedActivityForResult
        // Fails unless the support button started the media picker.
        assertEquals(MediaPickerActivity::class.java.name, started.intent.component?.className)
        // The picker saves the image in the status's folder and returns its name
        writeImage(imageName, started.intent.getStringExtra("SUB_DIR"), imageName.length)
        // IMAGE_NAME carries the name of the file written above, under the folder named by
        // SUB_DIR.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("IMAGE_NAME", imageName))
        // The result is handled through the database thread and the main looper before the next
        // step.
        drainDb()
        idleMain()
    }

    private fun writeImage(name: String, subDir: String?, width: Int): File {
        // The last argument of getImagePath is passed as true; the !! fails the test when no path
        // is given.
        val file = File(MediaFiles.getImagePath(name, subDir, MediaFiles.MediaCache.ImageType.STATUS, true)!!)
        // The width is the caller's value (the name length), height 2: "first.png" gives 9 px and
        // "second__.png" gives 12 px.
        ImageIO.write(BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB), "png", file)
        return file
    }

    /** Plays the story to its end and gives the widths of the images it showed, in turn. */
    private fun playThrough(viewer: StatusViewActivity): List<Int> {
        val shown = ArrayList<Int>()
        val progress = viewer.findViewById<StatusProgressView>(R.id.statusProgress)
        // An off-screen canvas of the progress view's size, for drawing its frames.
        val frame = Canvas(Bitmap.createBitmap(progress.width, progress.height, Bitmap.Config.ARGB_8888))
        // Caps the loop at 20 s of real time in case the viewer never finishes.
        val end = System.currentTimeMillis() + 20000
        while (!viewer.isFinishing && System.currentTimeMillis() < end) {
            // Each pass moves virtual time 30 ms forward and runs what was due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
            // Robolectric draws no frames: draw the one the progress view asked for, as the display would
            if (shadowOf(progress).wasInvalidated()) {
                // The flag is cleared before drawing, so only a new invalidate asks for the next
                // frame.
                shadowOf(progress).clearWasInvalidated()
                progress.draw(frame)
            }
            // Width 0 when the image view shows no bitmap yet.
            val width = (viewer.findViewById<ImageView>(R.id.ivStatus).drawable as? BitmapDrawable)?.bitmap?.width ?: 0
            // Only changes are recorded: widths seen as 9, 9, 9, 12 become [9, 12], one per image
            // shown.
            if (width != 0 && shown.lastOrNull() != width) shown.add(width)
        }
        return shown
    }

    private fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun friendStatusWithTwoImages_stripShowsItUnseen_bothPlayInTurn_thenTheRingShowsSeen() {
        // Stored before start, so the contact picker lists Bea.
        DbOperations.insertContact(app, ContactEntity(name = "Bea", username = "bea"))
        val main = start()
        val editor = openEditorFromOwnTile(main)

        // Page 0: the support button picks the friend whose status is added
        editor.findViewById<View>(R.id.fabSupport).performClick()
        idleMain()
        // The picker is a dialog fragment tagged with its simple class name.
        val picker = editor.supportFragmentManager.findFragmentByTag(ContactPickerDialog::class.java.simpleName) as ContactPickerDialog
        // The create-user row is gone in this picker.
        assertEquals(View.GONE, picker.requireView().findViewById<View>(R.id.tvCreateUser).visibility)
        // The picker lists exactly one contact; tapping it adds that contact's status.
        rows(picker.requireView().findViewById(R.id.rvContact)) { it.size == 1 }.single().performClick()
        drainDb()
        // Tapping the friend's row opens its entries on page 1; two images come from the picker
        val isBea = { row: View -> (row.tag as Status).title == "Bea" }
        rows(editor.findViewById(R.id.rvStatus)) { it.any(isBea) }.first(isBea).performClick()
        idleMain()
        // Page 1 of the editor shows the entries of the status tapped.
        assertEquals(1, editor.findViewById<ViewPager>(R.id.vpStatusViewPager).currentItem)
        addImageEntry(editor, "first.png")
        // The name's 12 characters give a second image 12 px wide, unlike the first's 9 px.
        addImageEntry(editor, "second__.png")

        // The strip shows the friend after the user's own tile, with an unseen ring
        val unseen = tiles(main) { it.size == 2 && story(it[1]).entries?.size == 2 }
        assertEquals("Bea", unseen[1].findViewById<TextView>(R.id.tvName).text.toString())
        assertFalse(ringSeen(unseen[1]))

        // Opening it plays both images in turn (told apart by width), then the viewer closes
        unseen[1].performClick()
        // The viewer is built from exactly the intent the tile started.
        val viewer = next(main, StatusViewActivity::class.java)
        // The shown widths, 9 then 12, show both images played in the order added.
        assertEquals(listOf("first.png".length, "second__.png".length), playThrough(viewer))
        assertTrue(viewer.isFinishing)
        // a friend's story shows the reply bar
        assertEquals(View.VISIBLE, viewer.findViewById<View>(R.id.rlBottomContainer).visibility)

        // The viewer's seen marks are written on the database thread before the strip is read
        // again.
        drainDb()
        // Waits until the second tile's ring is in its seen state.
        val seen = tiles(main) { it.size == 2 && ringSeen(it[1]) }
        assertTrue(ringSeen(seen[1]))
        // Every entry of the story is stored as seen.
        assertTrue(story(seen[1]).entries!!.all { it.isSeen })
    }

    /** Opens the editor from the own tile, on the user's own status (page 1), with one image entry added. */
    private fun editorWithOwnEntry(main: MainActivity): EditStatusActivity {
        val editor = openEditorFromOwnTile(main)
        // This row opens the user's own status on page 1.
        editor.findViewById<View>(R.id.rlMyFriendsStatus).performClick()
        idleMain()
        addImageEntry(editor, "mine.png")
        return editor
    }

    /**
     * The entries list once it shows exactly [count] rows.
     */
    private fun entryRows(editor: EditStatusActivity, count: Int) = rows(editor.findViewById(R.id.rvStatusEntry)) { it.size == count }

    @Test
    fun ownStatusEntry_seenCountIsSet_andClearAllRemovesIt() {
        val main = start()
        val editor = editorWithOwnEntry(main)
        // The own tile now shows the story instead of the camera
        assertEquals(View.GONE, tiles(main) { it.isNotEmpty() && story(it[0]).entries?.size == 1 }[0].findViewById<View>(R.id.rlCameraContainer).visibility)

        // The entry's seen count opens a number field
        entryRows(editor, 1).single().findViewById<View>(R.id.tvSeenCount).performClick()
        // The seen count opens an AlertDialog whose view is the number field.
        val dialog = latestDialog()
        (shadowOf(dialog).view as EditText).setText("42")
        // The positive button stores the number typed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        drainDb()
        // The seen count text of the only row, or null while the list does not have exactly one
        // row.
        val seenCount = { r: List<View> -> r.singleOrNull()?.findViewById<TextView>(R.id.tvSeenCount)?.text?.toString() }
        assertEquals("42", seenCount(rows(editor.findViewById(R.id.rvStatusEntry)) { seenCount(it) == "42" }))
        // The number typed is stored as the entry's viewCount.
        assertEquals(42, DbOperations.StatusOps.observeCurrentStatus(app).await()!!.entries!!.single().viewCount)

        // Delete on the entries page asks first, then clears the entries
        editor.findViewById<View>(R.id.ibDelete).performClick()
        // Delete asks first; the positive button confirms the clear.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        drainDb()
        // Waits until the entries list is empty.
        assertTrue(entryRows(editor, 0).isEmpty())
        assertTrue(DbOperations.StatusOps.observeCurrentStatus(app).await { it?.entries?.isEmpty() == true }!!.entries!!.isEmpty())
        // With no entries, tile 0 shows its camera again.
        assertEquals(View.VISIBLE, tiles(main) { it.isNotEmpty() && story(it[0]).entries.isNullOrEmpty() }[0].findViewById<View>(R.id.rlCameraContainer).visibility)
    }

    @Test
    fun cancellingTheClear_keepsTheEntries() {
        val editor = editorWithOwnEntry(start())

        editor.findViewById<View>(R.id.ibDelete).performClick()
        val dialog = latestDialog()
        // The negative button cancels the clear.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        drainDb()
        idleMain()

        // The dialog is dismissed and the single entry remains, both shown and stored.
        assertFalse(dialog.isShowing)
        assertEquals(1, entryRows(editor, 1).size)
        assertEquals(1, DbOperations.StatusOps.observeCurrentStatus(app).await()!!.entries!!.size)
    }

    @Test
    fun clearingOwnEntriesOnALaterStart_removesTheirImageFolder() {
        // Stored by an earlier session: the user, the own story and one image in its folder
        DbOperations.UserOps.insertUser(app, UserEntity(name = "You"))
        // Creates the own status for the user just inserted; the drain lets its id be read below.
        DbOperations.StatusOps.ensureDefaultStatus(app)
        drainDb()
        // The own status id also names the image folder written below.
        val ownId = DbOperations.StatusOps.observeCurrentStatus(app).await()!!.entity!!.statusId
        DbOperations.StatusOps.insertStatusEntry(app, StatusEntryEntity().apply {
            refStatusId = ownId; imageUrl = "old.png"; type = StatusEntryEntity.EntryType.IMAGE; time = Date()
        })
        // The image's folder is named by the status id, as SUB_DIR is from the editor.
        val folder = writeImage("old.png", ownId.toString(), 4).parentFile!!

        // The own tile shows that story, so the story button opens the editor
        val main = start()
        // Waits until tile 0 shows the stored story with its one entry.
        tiles(main) { it.isNotEmpty() && story(it[0]).entries?.size == 1 }
        // ivTv on the feed opens the editor here, as this story button does when the own tile
        // shows a story.
        feed(main).findViewById<View>(R.id.ivTv).performClick()
        val editor = next(main, EditStatusActivity::class.java)
        editor.findViewById<View>(R.id.rlMyFriendsStatus).performClick()
        // The entry row must be shown before delete is tapped.
        entryRows(editor, 1)
        editor.findViewById<View>(R.id.ibDelete).performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        drainDb()

        // The folder goes on the media thread
        assertEquals(true, eventually { true.takeIf { !folder.exists() } })
        assertTrue(DbOperations.StatusOps.observeCurrentStatus(app).await { it?.entries?.isEmpty() == true }!!.entries!!.isEmpty())
    }
}
