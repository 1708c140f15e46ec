/*
 * Lets the user add device videos to a video library table and choose one for the contact passed
 * in the intent. onCreate builds the list, starts observing the table and may show a one-time
 * tutorial. A picked video goes from onActivityResult through addVideoFromUri, which saves a
 * thumbnail and inserts a row; because pendingAdd is set, the next list emission selects its first
 * item. Selecting stores the video id in the contact's updatedAt, saves the contact and returns
 * the entity as the activity result.
 */
package com.tellavio.instafake.funsta

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.adapters.VideoCallLibraryAdapter
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.core.PermissionHelper
import com.tellavio.instafake.funsta.core.TapTargetHelper
import com.tellavio.instafake.funsta.dialogs.MessageDialog
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.VideoCallLibraryEntity
import com.tellavio.instafake.funsta.utils.ActivityAccessChecker
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager
import java.util.UUID

class VideoCallLibraryActivity :
    BaseAdActivity(),
    View.OnClickListener,
    MediaFiles.SaveImageTask.OnImageSavedListener,
    MessageDialog.ResultListener,
    TapTargetHelper.Listener {

    /**
     * Request code for the picker chooser; onActivityResult acts on no other code.
     */
    private val pickRequestCode = 100
    /**
     * Passed to the tutorial MessageDialog and matched again in onResult.
     */
    private val tutorialRequestCode = 600

    /**
     * Guards adapter changes and redraws made by the observer, clicks and the thumbnail-saved
     * callback.
     */
    private val lock = Any()
    /**
     * Makes the access check in onBackPressed run only on the first press.
     */
    private var backPressed = false
    private var contact: ContactEntity? = null
    private var adapter: VideoCallLibraryAdapter? = null
    /**
     * Set just before an insert; the next observer emission clears it and selects that list's
     * first item.
     */
    private var pendingAdd = false
    private var showTutorialFlag = false

    private fun setupRecyclerView() {
        val ibVideoLibrary: ImageButton = findViewById(R.id.ibVideoLibrary)
        ibVideoLibrary.setOnClickListener { openVideoPicker(true) }

        val recyclerView: RecyclerView = findViewById(R.id.rvVideos)
        val layoutManager = WrapContentLinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        adapter = VideoCallLibraryAdapter(ArrayList(), this, null)
        // The contact's updatedAt holds the id of its chosen video, so that item starts
        // highlighted; without a contact, null is passed.
        adapter?.setSelectedId(contact?.updatedAt)
        recyclerView.adapter = adapter
    }

    private fun initEmptyState() {
    }

    private fun observeVideos() {
        DbOperations.VideoCallLibraryOps.observeVideoCallLibrary(applicationContext).observe(this) { list ->
            if ((list?.size ?: 0) > 0) {
                findViewById<ImageView>(R.id.ivNoVideos).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.ivNoVideos).visibility = View.VISIBLE
            }

            synchronized(lock) {
                adapter?.replaceItems(list)
                adapter?.notifyDataSetChanged()
            }

            // A freshly added video is selected once the list has been refreshed
            if (pendingAdd) {
                pendingAdd = false
                // The flag was already cleared, so an empty emission cancels the pending
                // selection.
                if ((list?.size ?: 0) > 0 && list != null) {
                    selectVideo(list[0])
                }
            }
        }
    }

    private fun showTutorial() {
        try {
            // Failures are only printed; taps on the highlight come back through the
            // TapTargetHelper.Listener methods below.
            TapTargetHelper.getInstance().showTargetWithDuration(this, findViewById(R.id.ibVideoLibrary), getString(R.string.tap_here_to_add_video_to_library), "", true, true, false, 30, this)
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun showSelectVideoDialog() {
        val title = getString(R.string.select_video)
        val message = getString(R.string.video_library_tutorial)

        // The dialog cannot be cancelled, so it is closed with OK, and its answer reaches onResult
        // with this request code.
        val messageDialog = MessageDialog.newInstance(tutorialRequestCode, title, message, this)
        messageDialog.isCancelable = false
        messageDialog.setPositiveText(getString(R.string.ok))
        messageDialog.show(supportFragmentManager, MessageDialog::class.java.simpleName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored, and any exception while adding the video is dropped without
        // a message.
        if (resultCode == Activity.RESULT_OK) {
            try {
                when (requestCode) {
                    pickRequestCode -> {
                        val uri = data?.data
                        if (uri != null) {
                            addVideoFromUri(uri)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onBackPressed() {
        // On the first press the activity stays open if ActivityAccessChecker.canActivityProceed
        // returns true; any later press goes straight to super.
        if (!backPressed) {
            backPressed = true
            if (ActivityAccessChecker.canActivityProceed(this, false)) return
        }
        super.onBackPressed()
    }

    /**
     * List item views carry their VideoCallLibraryEntity as the tag, and clicks whose tag is not
     * an entity do nothing.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        val tag = v?.tag
        when (id) {
            R.id.ibDelete -> if (tag is VideoCallLibraryEntity) confirmDelete(tag)
            R.id.ibPlay -> if (tag is VideoCallLibraryEntity) {
                val intent = Intent(this, FullScreenVideoActivity::class.java)
                // The stored value is a file path or a URI string, depending on how
                // addVideoFromUri resolved it.
                intent.putExtra("VIDEO_URI", tag.videoUri)
                startActivity(intent)
            }
            R.id.rlVideoLibraryItem -> if (tag is VideoCallLibraryEntity) selectVideo(tag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Goes through BaseAdActivity.setContentView, which hides the ad views in this layout.
        setContentView(R.layout.activity_video_call_library)
        setAdsVisible(false)

        // The flag is keyed by the class's simple name and is set in onResult once the tutorial is
        // acknowledged.
        showTutorialFlag =
            !GeneralPreferences.getInstance().getFlag(applicationContext, VideoCallLibraryActivity::class.java.simpleName)
        if (intent != null && intent.hasExtra("CONTACT")) {
            // Without the CONTACT extra, contact stays null and no updatedAt is written on
            // selection or deletion.
            contact = intent.getParcelableExtra("CONTACT")
        }

        // The adapter must exist before observeVideos, because the first emission fills it.
        setupRecyclerView()
        initEmptyState()
        observeVideos()

        if (showTutorialFlag) {
            showSelectVideoDialog()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Whatever the user granted, the picker is retried with requestPermissions false, so a
        // refusal ends without asking again.
        if (requestCode == 6015) {
            openVideoPicker(false)
        }
    }

    override fun onOuterCircleClick(view: View?) { }

    override fun onTargetCancel(view: View?) { }

    /**
     * Performing the highlighted button's click opens the picker.
     */
    override fun onTargetClick(view: View?) { view?.performClick() }

    override fun onTargetLongClick(view: View?) { }

    private fun openVideoPicker(requestPermissions: Boolean) {
        if (PermissionHelper.getInstance().hasStoragePermissions(applicationContext)) {
            val videoIntent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            val chooser = Intent.createChooser(videoIntent, "Select Video")
            startActivityForResult(chooser, pickRequestCode)
        } else if (requestPermissions) {
            // The request code is checked again in onRequestPermissionsResult.
            PermissionHelper.getInstance().requestStoragePermissions(this, "Permission Required", 6015)
        }
    }

    private fun selectVideo(entity: VideoCallLibraryEntity) {
        // confirmDelete resets this field to -1 when the selected video is deleted.
        contact?.updatedAt = entity.videoLibraryId
        DbOperations.updateContact(applicationContext, contact)
        val intent = Intent()
        intent.putExtra("VIDEO_ENTITY", entity)
        // The caller reads the chosen entity from the VIDEO_ENTITY extra.
        setResult(Activity.RESULT_OK, intent)
        synchronized(lock) {
            adapter?.setSelectedId(entity.videoLibraryId)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun confirmDelete(videoEntity: VideoCallLibraryEntity) {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.are_you_sure)
            builder.setTitle(R.string.delete)
            builder.setPositiveButton(
                R.string.yes
            ) { _, _ ->
                try {
                    contact?.let {
                        // Deleting the contact's current video clears its selection and sets an OK
                        // result with no extra.
                        if ((it.updatedAt) == videoEntity.videoLibraryId) {
                            it.updatedAt = -1L
                            setResult(Activity.RESULT_OK, Intent())
                            DbOperations.updateContact(applicationContext, contact)
                        }
                    }
                    // Removes the row first, then the cached thumbnail file named by thumbUrl.
                    DbOperations.VideoCallLibraryOps.deleteVideoCall(applicationContext, videoEntity)
                    MediaFiles.deleteImage(videoEntity.thumbUrl, MediaFiles.MediaCache.ImageType.VIDEO_THUMB)
                } catch (e: Exception) { e.printStackTrace() }
            }
            builder.setNegativeButton(R.string.no, null)
            builder.show()
        } catch (e: Exception) { e.printStackTrace() }
    }



    private fun getPathFromUri(uri: android.net.Uri): String? {
        val projection = arrayOf(android.provider.MediaStore.Video.Media.DATA)
        // Reads the file-system path from the DATA column, and returns null when the query gives
        // no cursor.
        val cursor = contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) {
            val column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Video.Media.DATA)
            cursor.moveToFirst()
            val path = cursor.getString(column_index)
            cursor.close()
            return path
        }
        return null
    }

    private fun frameFromUri(uri: Uri): android.graphics.Bitmap? {
        // Used when no path is known: it takes a frame through the content URI. release runs in
        // finally, and any exception still reaches the catch in onActivityResult.
        val retriever = android.media.MediaMetadataRetriever()
        return try {
            retriever.setDataSource(this, uri)
            retriever.getFrameAtTime()
        } finally {
            retriever.release()
        }
    }

    private fun addVideoFromUri(uri: Uri) {
        val videoEntity = VideoCallLibraryEntity()
        // A random UUID name such as "<uuid>.jpg" keeps thumbnails from overwriting each other.
        val thumbName = UUID.randomUUID().toString() + ".jpg"
        videoEntity.thumbUrl = thumbName
        videoEntity.videoName = "Video"

        val path = getPathFromUri(uri)
        if (path != null) {
            videoEntity.videoUri = path
        } else {
            videoEntity.videoUri = uri.toString()
        }

        val bitmap = if (path != null) {
            android.media.ThumbnailUtils.createVideoThumbnail(path, android.provider.MediaStore.Images.Thumbnails.MINI_KIND)
        } else {
            frameFromUri(uri)
        }
        // This activity is passed as the listener, so onImageSaved redraws the list once the file
        // is written.
        MediaFiles.saveImage(bitmap, null, thumbName, MediaFiles.MediaCache.ImageType.VIDEO_THUMB, this)

        // Set before the insert so that the emission following it selects the first item.
        pendingAdd = true
        DbOperations.VideoCallLibraryOps.insertVideoCall(applicationContext, videoEntity)
    }

    override fun onImageSaved(fileName: String?) {
        // The whole list is redrawn, because the callback does not say which row the file belongs
        // to.
        synchronized(lock) { adapter?.notifyDataSetChanged() }
    }

    override fun onResult(requestCode: Int, resultCode: Int) {
        // Only result code 201 from the tutorial dialog marks it as seen and goes on to the
        // tap-target hint.
        if (requestCode == tutorialRequestCode && resultCode == 201) {
            GeneralPreferences.getInstance().setFlag(applicationContext, VideoCallLibraryActivity::class.java.simpleName, true)
            showTutorial()
        }
    }
}
