/*
 * Drives the call and video-library screens the way a user reaches them: a contact is added,
 * MainActivity opens the inbox, and the tapped inbox row's intent builds the chat. Chat buttons
 * and menu items start CallActivity or VideoCallLibraryActivity, and each test rebuilds that
 * screen from the intent the chat started. Library results are handed back to the chat with
 * receiveResult. Every activity is built through the shared controllers list, which tearDown
 * destroys newest first before draining the database and resetting the repository.
 */
package com.tellavio.instafake.funsta

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.dialogs.MessageDialog
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.VideoCallLibraryEntity
import com.tellavio.instafake.funsta.status.ContactsFragment
import com.tellavio.instafake.funsta.utils.MediaFiles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowPopupMenu

/** The calls jobs, each from MainActivity: inbox -> chat -> call / video library. */
@RunWith(RobolectricTestRunner::class)
class CallsJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds every controller that build creates, in build order, so tearDown can close the whole
     * stack.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Before
    fun storage() {
        // the library keeps its thumbnails on external storage, and reads the gallery
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Without these grants, the library's thumbnail writes and gallery reads would run without
        // storage access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        // Reversed so the topmost screen goes first; activities that are already destroyed are
        // skipped rather than destroyed a second time.
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Database work the test queued is finished before the repository is reset, so none of it
        // lands in the next test.
        drainDb()
        resetRepository()
    }

    /**
     * Passes the shared controllers list, which is the only list tearDown destroys from.
     */
    private fun <T : Activity> build(cls: Class<T>, intent: Intent?): T = buildActivityAndIdle(controllers, cls, intent)

    /**
     * Polls for up to 5000 ms, idling the main looper every 5 ms, then asserts the condition once
     * more, so a timeout fails the test instead of returning quietly.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            idleMain()
            Thread.sleep(5)
        }
        assertTrue(condition())
    }

    /** Lays the list out, as a frame would, and gives its rows. */
    private fun rows(list: RecyclerView): List<View> {
        idleMain()
        return list.laidOutRows(1080, 5000)
    }

    /** A contact with one message, so the inbox lists it. */
    private fun addContact(name: String) = addContactWithMessage(name, "hi")

    /**
     * Takes the first emission of the contacts query and picks the contact by name; first throws
     * if no contact has that name.
     */
    private fun contact(name: String) = DbOperations.observeContacts(app).await()!!.first { it.name == name }

    /** Starts the app, opens the inbox (Direct) and taps [name]'s row; the chat gets the intent the row started. */
    private fun openChat(name: String): ConversationActivity {
        val main = build(MainActivity::class.java, null)
        main.tapDirect()
        val inbox = main.pageView<ContactsFragment>().findViewById<RecyclerView>(R.id.rvContact)
        // The inbox fills asynchronously, so the test waits for the row before clicking it.
        waitFor { rows(inbox).any { it.text(R.id.tvName) == name } }
        rows(inbox).first { it.text(R.id.tvName) == name }.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, intent.component?.className)
        // Building from the started intent gives the chat exactly the extras the inbox row sent.
        return build(ConversationActivity::class.java, intent)
    }

    /** The chat header's CALL (ivCall) or VIDEO (ivVideo) button: the intent openCall started. */
    private fun callIntent(chat: ConversationActivity, button: Int): Intent {
        // Passing R.id.ivCall gives the voice call and R.id.ivVideo gives the video call, and both
        // must start CallActivity.
        chat.findViewById<View>(button).performClick()
        val intent = shadowOf(chat).nextStartedActivity
        assertEquals(CallActivity::class.java.name, intent.component?.className)
        return intent
    }

    private fun callTime(call: CallActivity) = call.findViewById<TextView>(R.id.tvCallTime).text.toString()

    /** The chat's options menu, video-library item (openVideoCall, request 6016). */
    private fun openLibrary(chat: ConversationActivity): Pair<VideoCallLibraryActivity, Intent> {
        chat.findViewById<View>(R.id.ibMore).performClick()
        // performIdentifierAction runs the item as if it were chosen from the shown popup.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.optVideoLibrary, 0)
        val started = shadowOf(chat).nextStartedActivityForResult
        // The library must be started for a result, because closeLibrary hands that result back
        // under this request.
        assertEquals(6016, started.requestCode)
        val library = build(VideoCallLibraryActivity::class.java, started.intent)
        // the first visit explains the library; its OK leads on to the add button
        (library.supportFragmentManager.findFragmentByTag(MessageDialog::class.java.simpleName) as MessageDialog?)
            ?.requireView()?.findViewById<View>(R.id.tvPositive)?.performClick()
        // the screen's first (empty) list arrives before anything is added, as it would for a user
        DbOperations.VideoCallLibraryOps.observeVideoCallLibrary(app).await()
        // The extra 100 ms lets the empty first list reach the screen before addClip inserts
        // anything.
        advance(100)
        return library to started.intent
    }

    /** Back from the library: the chat receives what the library set as its result. */
    private fun closeLibrary(chat: ConversationActivity, library: VideoCallLibraryActivity, request: Intent) {
        library.onBackPressed()
        assertTrue(library.isFinishing)
        // receiveResult pairs the original request intent with the library's result code and data,
        // which delivers them to the chat's result handling.
        shadowOf(chat).receiveResult(request, shadowOf(library).resultCode, shadowOf(library).resultIntent)
    }

    /** A gallery row: the DATA column holds the clip's file path. */
    private class GalleryCursor(private val path: String) : BaseCursor() {
        /**
         * Every column name maps to index 0, and getString ignores the index, so any column the
         * resolver query reads returns the path.
         */
        override fun getColumnIndexOrThrow(columnName: String) = 0
        override fun moveToFirst() = true
        override fun getString(columnIndex: Int) = path
        override fun close() {}
    }

    /** Taps the library's add button and answers the gallery pick with [path]. */
    private fun addClip(library: VideoCallLibraryActivity, path: String) {
        library.findViewById<View>(R.id.ibVideoLibrary).performClick()
        val pick = shadowOf(library).nextStartedActivityForResult
        // The URI is derived from the path's hash, so the two clips added in one test get
        // different URIs and different cursors.
        val uri = Uri.parse("content://gallery.test/video/" + path.hashCode())
        shadowOf(library.contentResolver).setCursor(uri, GalleryCursor(path))
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        // the thumbnail is the frame in the middle of the clip
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
        // Answers the gallery pick with RESULT_OK and the URI whose cursor was just registered.
        shadowOf(library).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        drainDb()
        // Adding is done once a row's VideoCallLibraryEntity tag carries this path.
        waitFor { clips(library).any { it.videoUri == path } }
    }

    private fun libraryRows(library: Activity): List<View> {
        // Gives the list's async update 100 ms of looper time before it is laid out.
        advance(100)
        return rows(library.findViewById(R.id.rvVideos))
    }

    /**
     * Each row's tag must be a VideoCallLibraryEntity, otherwise the cast throws.
     */
    private fun clips(library: Activity) = libraryRows(library).map { it.tag as VideoCallLibraryEntity }

    /**
     * first throws when no row holds the path, which also fails callers that click a missing clip.
     */
    private fun clipRow(library: Activity, path: String) = libraryRows(library).first { (it.tag as VideoCallLibraryEntity).videoUri == path }

    @Test
    fun outgoingVoiceCall_showsContactAndTimer_endingStoresDividerInTheChat() {
        addContact("Ann")
        val chat = openChat("Ann")
        val call = build(CallActivity::class.java, callIntent(chat, R.id.ivCall))
        assertEquals("Ann", call.findViewById<TextView>(R.id.tvCallerName).text.toString())
        // Before any time passes, the timer field shows the contacting text.
        assertEquals(call.getString(R.string.contacting), callTime(call))

        // Worked trace: at 3000 ms the field reads ringing; at 7500 ms it reads 00:01; at 8500 ms
        // it reads 00:02.
        advance(3000)
        assertEquals(call.getString(R.string.ringing), callTime(call))
        advance(4500)
        assertEquals("00:01", callTime(call))
        advance(1000)
        assertEquals("00:02", callTime(call))
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.llBottomButtonContainer).visibility)

        call.findViewById<View>(R.id.ivEndCall).performClick()
        assertTrue(call.isFinishing)
        // Ending the call finishes the activity, and the divider message appears only after the
        // conversation service has run.
        runConversationService()
        val ended = call.getString(R.string.video_chat_ended)
        val list = chat.findViewById<RecyclerView>(R.id.rvConversation)
        waitFor { rows(list).lastOrNull()?.text(R.id.tvDate) == ended }
        val stored = DbOperations.observeConversationsByContact(contact("Ann").contactId, app).await()!!
        // The ended text is stored as a DIVIDER message in the contact's thread, not as a sent or
        // received one.
        assertEquals(ConversationEntity.MessageDirection.DIVIDER, stored.last { it.lastMessage == ended }.direction)
    }

    @Test
    fun incomingVideoCall_ringsIsAcceptedAndPlaysTheClipChosenInTheLibrary_endingStoresItsDivider() {
        addContact("Bo")
        val chat = openChat("Bo")
        val (library, request) = openLibrary(chat)
        addClip(library, "/sdcard/DCIM/bo.mp4")
        // Closing the library first, so the chat has the clip's result before the call starts.
        closeLibrary(chat, library, request)
        // the chat's options menu starts it
        chat.findViewById<View>(R.id.ibMore).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.optIncomingVideoCall, 0)
        val intent = shadowOf(chat).nextStartedActivity
        assertEquals(CallActivity::class.java.name, intent.component?.className)
        // IS_INCOMMING_CALL and VIDEO_URI are the extra keys exactly as the chat writes them; the
        // clip path shows that the library's choice reached the call.
        assertTrue(intent.getBooleanExtra("IS_INCOMMING_CALL", false))
        assertEquals("/sdcard/DCIM/bo.mp4", intent.getStringExtra("VIDEO_URI"))

        val call = build(CallActivity::class.java, intent)
        assertEquals("Bo", call.findViewById<TextView>(R.id.tvCallerName).text.toString())
        assertEquals(call.getString(R.string.ringing), callTime(call))
        // An incoming call is still ringing after 5000 ms and keeps the accept control visible, so
        // only the tap below answers it.
        advance(5000)
        assertEquals(call.getString(R.string.ringing), callTime(call))
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.rlAcceptCall).visibility)

        call.findViewById<View>(R.id.rlAcceptCall).performClick()
        // 1500 ms after accepting, the timer reads 00:01, the accept control is gone and both
        // video views are shown.
        advance(1500)
        assertEquals("00:01", callTime(call))
        assertEquals(View.GONE, call.findViewById<View>(R.id.rlAcceptCall).visibility)
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.rlReceiverVideo).visibility)
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.cameraView).visibility)
        val video = call.findViewById<VideoView>(R.id.vvReceiverVideo)
        assertEquals("/sdcard/DCIM/bo.mp4", shadowOf(video).videoPath)
        // Playback starts only from the prepared callback, so the test fires it by hand before
        // checking isPlaying.
        shadowOf(video).onPreparedListener.onPrepared(null)
        assertTrue(video.isPlaying)

        call.findViewById<View>(R.id.ivEndCall).performClick()
        runConversationService()
        val ended = call.getString(R.string.video_chat_ended)
        waitFor { rows(chat.findViewById(R.id.rvConversation)).lastOrNull()?.text(R.id.tvDate) == ended }
    }

    @Test
    fun library_addTwoClips_selectOne_deleteTheOther() {
        addContact("Cy")
        val chat = openChat("Cy")
        val (library, request) = openLibrary(chat)
        addClip(library, "/sdcard/DCIM/one.mp4")
        addClip(library, "/sdcard/DCIM/two.mp4")
        assertEquals(2, clips(library).size)
        // Taken before the delete, because the deleted clip's thumbnail name is needed afterwards
        // to check its file.
        val thumbs = clips(library).associate { it.videoUri to it.thumbUrl }
        // Thumbnails are written asynchronously; a non-null path from the VIDEO_THUMB cache means
        // the file exists.
        waitFor { thumbs.values.all { MediaFiles.getImagePath(it, null, MediaFiles.MediaCache.ImageType.VIDEO_THUMB, false) != null } }

        clipRow(library, "/sdcard/DCIM/one.mp4").performClick()
        val selectedBg = ContextCompat.getColor(library, R.color.video_library_selected_bg)
        // Tapping a row selects it, and the selected row's background is exactly the
        // video_library_selected_bg color.
        assertEquals(selectedBg, (clipRow(library, "/sdcard/DCIM/one.mp4").background as ColorDrawable).color)

        clipRow(library, "/sdcard/DCIM/two.mp4").findViewById<View>(R.id.ibDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        drainDb()
        waitFor { clips(library).map { it.videoUri } == listOf("/sdcard/DCIM/one.mp4") }
        // Deleting a clip also removes its thumbnail from the cache.
        assertNull(MediaFiles.getImagePath(thumbs["/sdcard/DCIM/two.mp4"], null, MediaFiles.MediaCache.ImageType.VIDEO_THUMB, false))

        closeLibrary(chat, library, request)
        val one = DbOperations.VideoCallLibraryOps.observeVideoCallLibrary(app).await()!!.single()
        // The contact's updatedAt holds the chosen clip's videoLibraryId; await with a predicate
        // waits until the stored contact shows it.
        assertEquals(one.videoLibraryId, DbOperations.observeContactById(app, contact("Cy").contactId).await { it?.updatedAt == one.videoLibraryId }!!.updatedAt)
        // The video call of the same chat now carries the remaining clip's path.
        assertEquals("/sdcard/DCIM/one.mp4", callIntent(chat, R.id.ivVideo).getStringExtra("VIDEO_URI"))
    }

    @Test
    fun deletingTheSelectedClip_clearsTheContactsChoice() {
        addContact("Di")
        val chat = openChat("Di")
        val (library, request) = openLibrary(chat)
        addClip(library, "/sdcard/DCIM/di.mp4")
        // a new clip is selected for the contact as it is added
        waitFor { contact("Di").updatedAt != -1L }

        clipRow(library, "/sdcard/DCIM/di.mp4").findViewById<View>(R.id.ibDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        drainDb()
        // Deleting the selected clip both empties the list and puts the contact back to -1.
        waitFor { clips(library).isEmpty() && contact("Di").updatedAt == -1L }
        assertEquals(View.VISIBLE, library.findViewById<View>(R.id.ivNoVideos).visibility)

        closeLibrary(chat, library, request)
        // With no clip chosen, the video call intent carries no VIDEO_URI extra at all.
        assertFalse(callIntent(chat, R.id.ivVideo).hasExtra("VIDEO_URI"))
    }

    @Test
    fun aClipChosenEarlier_isPlayedByTheVideoCallOfAReopenedChat() {
        addContact("Ed")
        val first = openChat("Ed")
        val (library, request) = openLibrary(first)
        addClip(library, "/sdcard/DCIM/ed.mp4")
        closeLibrary(first, library, request)
        waitFor { contact("Ed").updatedAt != -1L }

        // A second MainActivity and chat are built from scratch, so the path can only come from
        // the stored contact.
        val chat = openChat("Ed")
        idleMain()
        assertEquals("/sdcard/DCIM/ed.mp4", callIntent(chat, R.id.ivVideo).getStringExtra("VIDEO_URI"))
    }
}
