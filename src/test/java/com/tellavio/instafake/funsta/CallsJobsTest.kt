package com.tellavio.instafake.funsta

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.VideoCallLibraryEntity
import com.tellavio.instafake.funsta.utils.MediaFiles
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallsJobsTest {
    private val context = RuntimeEnvironment.getApplication()

    // What the app's start does (MainActivity, not yet in the build)
    @Before
    fun start() {
        GeneralPreferences.getInstance().initPreferences(context)
        AppSettings.getInstance().initialize(context)
        // the library keeps its thumbnails on external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun tearDown() = resetRepository()

    private fun addContact(name: String): ContactEntity {
        DbOperations.insertContact(context, ContactEntity(name = name, username = name.lowercase()))
        drainDb()
        val id = DbOperations.observeContacts(context).await { it?.any { c -> c.name == name } == true }!!
            .first { it.name == name }.contactId
        return DbOperations.observeContactById(context, id).await()!!
    }

    /** The bundle IntentNavigator.openCall is given. */
    private fun callIntent(contactId: Long, video: Boolean, incoming: Boolean, videoUri: String?) =
        Intent(context, CallActivity::class.java).putExtras(Bundle().apply {
            putLong("CONTACT_ID", contactId)
            putBoolean("IS_VIDEO_CALL", video)
            putBoolean("IS_INCOMMING_CALL", incoming)
            putString("VIDEO_URI", videoUri)
            putInt("SCHEDULE_CODE", -1)
        })

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            idleMain()
            Thread.sleep(5)
        }
        assertTrue(condition())
    }

    /** A gallery row: the DATA column holds the clip's file path. */
    private class GalleryCursor(private val path: String) : BaseCursor() {
        override fun getColumnIndexOrThrow(columnName: String) = 0
        override fun moveToFirst() = true
        override fun getString(columnIndex: Int) = path
        override fun close() {}
    }

    /** Taps the library's add button and answers the gallery pick with [path]. */
    private fun addClip(library: VideoCallLibraryActivity, path: String) {
        library.findViewById<View>(R.id.ibVideoLibrary).performClick()
        val pick = shadowOf(library).nextStartedActivityForResult
        val uri = Uri.parse("content://gallery.test/video/" + path.hashCode())
        shadowOf(library.contentResolver).setCursor(uri, GalleryCursor(path))
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000")
        // the thumbnail is the frame in the middle of the clip
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
        shadowOf(library).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        drainDb()
        waitFor { rows(library).any { it.videoUri == path } }
    }

    private fun openLibrary(contact: ContactEntity): VideoCallLibraryActivity {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // IntentNavigator.openVideoCall's intent (request 6016)
        val intent = Intent(context, VideoCallLibraryActivity::class.java).putExtra("CONTACT", contact)
        val library = Robolectric.buildActivity(VideoCallLibraryActivity::class.java, intent).setup().get()
        // the screen's first (empty) list arrives before anything is added, as it would for a user
        DbOperations.VideoCallLibraryOps.observeVideoCallLibrary(context).await()
        advance(100)
        return library
    }

    private fun rowViews(library: Activity): List<View> {
        advance(100)
        val rv = library.findViewById<RecyclerView>(R.id.rvVideos)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun rows(library: Activity) = rowViews(library).map { it.tag as VideoCallLibraryEntity }

    private fun row(library: Activity, path: String) = rowViews(library).first { (it.tag as VideoCallLibraryEntity).videoUri == path }

    @Test
    fun outgoingVoiceCall_showsContactAndTimer_endingStoresDivider() {
        val ann = addContact("Ann")
        val call = Robolectric.buildActivity(CallActivity::class.java, callIntent(ann.contactId, false, false, null)).setup().get()
        waitFor { call.findViewById<TextView>(R.id.tvCallerName).text.toString() == "Ann" }
        assertEquals(call.getString(R.string.contacting), call.findViewById<TextView>(R.id.tvCallTime).text.toString())

        advance(3000)
        assertEquals(call.getString(R.string.ringing), call.findViewById<TextView>(R.id.tvCallTime).text.toString())
        advance(4500)
        assertEquals("00:01", call.findViewById<TextView>(R.id.tvCallTime).text.toString())
        advance(1000)
        assertEquals("00:02", call.findViewById<TextView>(R.id.tvCallTime).text.toString())
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.llBottomButtonContainer).visibility)

        call.findViewById<View>(R.id.ivEndCall).performClick()
        assertTrue(call.isFinishing)
        runConversationService()
        val ended = call.getString(R.string.video_chat_ended)
        val chat = DbOperations.observeConversationsByContact(ann.contactId, context).await { it?.any { m -> m.lastMessage == ended } == true }!!
        assertEquals(ConversationEntity.MessageDirection.DIVIDER, chat.first { it.lastMessage == ended }.direction)
    }

    @Test
    fun incomingVideoCall_ringsIsAcceptedAndPlaysTheChosenClip() {
        val bo = addContact("Bo")
        addClip(openLibrary(bo), "/sdcard/DCIM/bo.mp4")
        // The chat screen plays the contact's chosen clip: its id is the contact's updatedAt.
        val chosenId = DbOperations.observeContactById(context, bo.contactId).await { it != null && it.updatedAt != -1L }!!.updatedAt
        val clip = DbOperations.VideoCallLibraryOps.observeVideoCall(context, chosenId).await()!!

        val call = Robolectric.buildActivity(CallActivity::class.java, callIntent(bo.contactId, true, true, clip.videoUri)).setup().get()
        waitFor { call.findViewById<TextView>(R.id.tvCallerName).text.toString() == "Bo" }
        assertEquals(call.getString(R.string.ringing), call.findViewById<TextView>(R.id.tvCallTime).text.toString())

        call.findViewById<View>(R.id.rlAcceptCall).performClick()
        advance(1500)
        assertEquals("00:01", call.findViewById<TextView>(R.id.tvCallTime).text.toString())
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.rlReceiverVideo).visibility)
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.cameraView).visibility)
        val video = shadowOf(call.findViewById<VideoView>(R.id.vvReceiverVideo))
        assertEquals("/sdcard/DCIM/bo.mp4", video.videoPath)
        video.onPreparedListener.onPrepared(null)
        assertTrue(call.findViewById<VideoView>(R.id.vvReceiverVideo).isPlaying)
    }

    @Test
    fun library_addTwoClips_selectOne_deleteTheOther() {
        val cy = addContact("Cy")
        val library = openLibrary(cy)
        addClip(library, "/sdcard/DCIM/one.mp4")
        addClip(library, "/sdcard/DCIM/two.mp4")
        assertEquals(2, rows(library).size)
        val thumbs = rows(library).map { it.videoUri to it.thumbUrl }.toMap()
        waitFor { thumbs.values.all { MediaFiles.getImagePath(it, null, MediaFiles.MediaCache.ImageType.VIDEO_THUMB, false) != null } }

        row(library, "/sdcard/DCIM/one.mp4").performClick()
        val one = rows(library).first { it.videoUri == "/sdcard/DCIM/one.mp4" }
        val result = shadowOf(library).resultIntent.getParcelableExtra<VideoCallLibraryEntity>("VIDEO_ENTITY")!!
        assertEquals(one.videoLibraryId, result.videoLibraryId)

        row(library, "/sdcard/DCIM/two.mp4").findViewById<View>(R.id.ibDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        drainDb()
        waitFor { rows(library).map { it.videoUri } == listOf("/sdcard/DCIM/one.mp4") }
        assertNull(MediaFiles.getImagePath(thumbs["/sdcard/DCIM/two.mp4"], null, MediaFiles.MediaCache.ImageType.VIDEO_THUMB, false))
        val stored = DbOperations.observeContactById(context, cy.contactId).await { it?.updatedAt == one.videoLibraryId }!!
        assertEquals(one.videoLibraryId, stored.updatedAt)
    }
}
