/*
 * Lets the user pick one image, edit it in a crop view and return the saved copy to the caller.
 * onCreate reads the caller's extras and uses an int source code to open the gallery, the camera
 * or a combined chooser. onActivityResult sends the returned image to a display method, which sets
 * either currentPath or currentUri. A save button passes a bitmap to processAndSave, and the
 * MediaFiles save callback onImageSaved builds the result and finishes. The rotation, path and URI
 * fields are shared by display, full-image save and instance-state restore.
 */
package com.tellavio.instafake.funsta.utility_activities

import android.content.ComponentName
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.View.OnClickListener
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.graphics.Bitmap

import androidx.core.content.FileProvider

import com.tellavio.instafake.funsta.BaseActivity
import com.tellavio.instafake.funsta.R
import com.tellavio.instafake.funsta.core.PermissionHelper
import com.tellavio.instafake.funsta.pro.R as ProR
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.MediaFiles.MediaCache.ImageType
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File
import java.io.IOException

/**
 * Gets one image from the gallery, the camera or a combined chooser and lets the user rotate, flip
 * and crop it. It saves the image through MediaFiles and returns the saved path, media type and
 * pixel size as the activity result.
 */
class MediaPickerActivity : BaseActivity(), OnClickListener,
    MediaFiles.SaveImageTask.OnImageSavedListener {

    enum class MediaType { IMAGE, VIDEO, AUDIO }

    /**
     * Running total in degrees from the rotate buttons, changed by 90 per click and never wrapped;
     * after two left clicks it is -180. It is reapplied to a freshly decoded image on full save
     * and on restore.
     */
    private var rotation: Int = 0
    private var mediaType: MediaType? = null

    /**
     * Set by showImagePath; showUri sets currentUri and clears this, so at most one source is
     * recorded for full-image save.
     */
    private var currentPath: String? = null
    /**
     * The file: URI of the camera temp file. The 6009 result turns it back into a path, and it is
     * kept in the saved state so that step still works after recreation.
     */
    private var cameraOutputUri: Uri? = null
    private var currentUri: Uri? = null
    /**
     * These four values come from intent extras in onCreate and are passed to the save or used to
     * lock the crop shape.
     */
    private var subDir: String? = null
    private var isWallpaper = false
    private var imageName: String? = null
    private var imageType: ImageType = ImageType.MEDIA
    /**
     * Set in processAndSave from the bitmap being saved and returned to the caller; they stay 0
     * when that bitmap is null.
     */
    private var imageHeight = 0
    private var imageWidth = 0

    /**
     * Uses the same request code as openGallery, so both results go through the 6003 branch.
     */
    private fun launchChooser() {
        startActivityForResult(createPickerIntent(), 6003)
    }

    /**
     * A non-camera URI takes one of three display routes. URIs containing the photos-app string
     * are loaded through showUri. "/images/" URIs are resolved to a file path and decoded from
     * disk. Any other URI goes straight to the crop view and sets neither currentPath nor
     * currentUri, so the full-image button, which needs one of them, is hidden.
     */
    private fun handleResultUri(uri: Uri?, fromCamera: Boolean) {
        if (uri == null) finishWithCancel()

        if (!fromCamera) {
            val path = uri?.toString()
            if (path != null && path.contains("com.google.android.apps.photos")) {
                showUri(uri)
                mediaType = MediaType.IMAGE
                return
            }

            val uriStr = uri.toString()
            if (uriStr.contains("/images/")) {
                mediaType = MediaType.IMAGE
                val localPath = queryColumn(uri, MediaStore.Video.Media.DATA)
                if (localPath != null) showImagePath(localPath)
            } else {
                findViewById<TextView>(R.id.tvSaveFullImage).visibility = View.GONE
                mediaType = MediaType.IMAGE
                findViewById<RelativeLayout>(R.id.rlSaveContainer)?.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlTaskBar)?.visibility = View.VISIBLE
                findViewById<CropImageView>(R.id.cropImageView)?.setImageUriAsync(uri)
            }
        }
    }

    /**
     * The bounds, 1024 by 1024, are passed to the MediaFiles decoder, and the EXIF rotation makes
     * the crop view show the stored orientation. Recording currentPath lets full-image save decode
     * the same file again. An empty path cancels the activity.
     */
    private fun showImagePath(path: String) {
        findViewById<RelativeLayout>(R.id.rlSaveContainer)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlTaskBar)?.visibility = View.VISIBLE

        if (TextUtils.isEmpty(path)) {
            finishWithCancel()
            return
        }

        var bitmap = MediaFiles.decodeSampledBitmap(path, 1024, 1024)
        currentPath = path
        bitmap = MediaFiles.rotateBitmapByExif(bitmap, path)
        findViewById<CropImageView>(R.id.cropImageView)?.setImageBitmap(bitmap)
    }

    /**
     * Maps the INTENT_TYPE extra: 1001 opens the gallery, 1002 the camera and 1003 the combined
     * chooser. Any other value launches nothing and leaves the empty editor showing.
     */
    private fun startSource(source: Int) {
        run {
            when (source) {
                1001 -> openGallery()
                1002 -> openCamera()
                1003 -> launchChooser()
            }
        }
    }

    /**
     * createTempFile adds a random part to the prefix inside the app's external pictures directory
     * and may throw IOException, which openCamera catches.
     */
    private fun createImageFile(): File {
        val imageFile = File.createTempFile("Camera_tmp", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        cameraOutputUri = Uri.fromFile(imageFile)
        return imageFile
    }

    private fun finishWithCancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun setupClickListeners() {
        findViewById<ImageButton>(R.id.ibFlip).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibRotateLeft).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibRotateRight).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSave).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSaveFullImage).setOnClickListener(this)

        if (isWallpaper) {
            findViewById<TextView>(R.id.tvSaveFullImage).visibility = View.GONE
            val width = FormatUtils.screenWidth
            val height = FormatUtils.screenHeight
            // wallpaper crops are set up from the screen dimensions
            findViewById<CropImageView>(R.id.cropImageView)?.setAspectRatio(width, height)
        }
    }

    /**
     * Launches only when some app handles the capture action and the temp file was created;
     * otherwise nothing happens and the activity stays open. The camera gets a FileProvider
     * content URI with authority packageName plus ".provider", while cameraOutputUri keeps the
     * file: form for reading the path later.
     */
    private fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Ignored: without a file no capture is started
            }
            if (photoFile != null) {
                val photoURI = FileProvider.getUriForFile(this,
                    "$packageName.provider",
                    photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, 6009)
            }
        }
    }

    private fun openGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 6003)
    }

    /**
     * A result other than OK, an unknown request code or any thrown exception cancels and finishes
     * the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {
            if (resultCode == RESULT_OK) {
                when (requestCode) {
                    6003 -> {
                        // Determine if this is a camera callback or gallery/picker result
                        val fromCamera = data == null || data.action == MediaStore.ACTION_IMAGE_CAPTURE
                        // A null intent or one carrying the capture action counts as a camera
                        // result, so cameraOutputUri is passed in place of the returned data URI.
                        handleResultUri(if (fromCamera) cameraOutputUri else data?.data, fromCamera)
                    }
                    6009 -> cameraOutputUri?.let { uri ->
                        mediaType = MediaType.IMAGE
                        // Converts the file: URI made in createImageFile back into the absolute
                        // path of the captured file.
                        val path = File(uri.path).absolutePath
                        showImagePath(path)
                    }
                    else -> finishWithCancel()
                }
            } else {
                finishWithCancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            finishWithCancel()
        }
    }

    /**
     * Each rotate button turns the crop view and also updates rotation. Full-image save does not
     * read the crop view; it rebuilds the bitmap from the source, so the turn must be reapplied
     * there.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            // flips the image in the crop view
            ProR.id.ibFlip ->
                findViewById<CropImageView>(R.id.cropImageView)?.flipImageHorizontally()
            ProR.id.ibRotateLeft -> {
                rotation -= 90
                findViewById<CropImageView>(R.id.cropImageView)?.rotateImage(-90)
            }
            ProR.id.ibRotateRight -> {
                rotation += 90
                findViewById<CropImageView>(R.id.cropImageView)?.rotateImage(90)
            }
            // Saves only the cropped region after MediaFiles.scaleBitmap with a limit of 1024. The
            // progress bar stays visible until onImageSaved hides it.
            ProR.id.tvSave -> {
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                processAndSave(
                    MediaFiles.scaleBitmap(findViewById<CropImageView>(R.id.cropImageView)?.croppedImage,
                        if (isWallpaper) 1024 else 1024)
                )
            }
            // Ignores the crop: decodes the file path if there is one, else the URI, and applies
            // the tracked rotation. For example, two right clicks rotate the saved bitmap by 180.
            ProR.id.tvSaveFullImage -> {
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                currentPath?.let { path ->
                    try {
                        var bitmap = MediaFiles.decodeSampledBitmap(path, 1024, 1024)
                        bitmap = MediaFiles.rotateBitmapByExif(bitmap, path)
                        processAndSave(MediaFiles.rotateBitmap(bitmap, rotation))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        finishWithCancel()
                    }
                } ?: run {
                    currentUri?.let { uri ->
                        try {
                            var bitmap = MediaFiles.loadBitmapFromUri(this, uri, 1024, 1024)
                            processAndSave(MediaFiles.rotateBitmap(bitmap, rotation))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            finishWithCancel()
                        }
                    }
                }
            }
        }
    }


    /**
     * The storage permission request is fired without waiting for its answer. The source defaults
     * to the combined chooser. Listeners are set before any launch. On recreation, restoreState
     * shows the image again instead of opening the picker a second time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProR.layout.activity_media_picker)

        if (!PermissionHelper.getInstance().hasStoragePermissions(applicationContext)) {
            PermissionHelper.getInstance().requestStoragePermissions(this, "", 1)
        }

        var source = 1003
        intent?.let {
            // The extra is cast straight to ImageType; without it the type stays MEDIA.
            if (it.hasExtra("IMAGE_TYPE")) imageType = it.getSerializableExtra("IMAGE_TYPE") as ImageType
            if (it.hasExtra("SUB_DIR")) subDir = it.getStringExtra("SUB_DIR")
            if (it.hasExtra("IS_WALLPAPER")) isWallpaper = it.getBooleanExtra("IS_WALLPAPER", false)
            if (it.hasExtra("IMAGE_NAME")) imageName = it.getStringExtra("IMAGE_NAME")
            if (it.hasExtra("INTENT_TYPE")) source = it.getIntExtra("INTENT_TYPE", 1003)
        }

        setupClickListeners()
        if (savedInstanceState == null) {
            startSource(source)
        } else {
            restoreState(savedInstanceState)
        }
    }

    /**
     * Stores exactly the five fields restoreState reads; the extras are read again from the intent
     * in onCreate, so they are not saved here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("rotation", rotation)
        outState.putSerializable("mediaType", mediaType)
        outState.putParcelable("cameraOutputUri", cameraOutputUri)
        outState.putString("currentPath", currentPath)
        outState.putParcelable("currentUri", currentUri)
    }

    /**
     * A path wins over a URI. With neither, it returns early, so no rotation is reapplied.
     * Otherwise the whole total is applied in one call, for example rotateImage(-270).
     */
    private fun restoreState(state: Bundle) {
        rotation = state.getInt("rotation", 0)
        mediaType = state.getSerializable("mediaType") as MediaType?
        cameraOutputUri = state.getParcelable("cameraOutputUri")
        val path = state.getString("currentPath")
        val uri = state.getParcelable<Uri>("currentUri")
        if (path != null) showImagePath(path) else if (uri != null) showUri(uri) else return
        if (rotation != 0) findViewById<CropImageView>(R.id.cropImageView)?.rotateImage(rotation)
    }

    /**
     * Builds one explicit intent for each activity that handles image GET_CONTENT. The one with
     * the documents class name, or else the last, becomes the chooser target; the rest go in
     * EXTRA_INITIAL_INTENTS as extra entries. If no activity matches, last() throws
     * NoSuchElementException.
     */
    fun createPickerIntent(): Intent {
        val intents = mutableListOf<Intent>()

        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.type = "image/*"

        for (res in packageManager.queryIntentActivities(galleryIntent, 0)) {
            val intent = Intent(galleryIntent)
            val info = res.activityInfo
            intent.component = ComponentName(info.packageName, info.name)
            intent.setPackage(info.packageName)
            intents.add(intent)
        }

        val chooserIntent = intents.find{ it.component?.className == "com.android.documentsui.DocumentsActivity"} ?: intents.last()
        intents.remove(chooserIntent)

        val chooser = Intent.createChooser(chooserIntent, "Select source").apply {
            putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray<Parcelable>())
        }

        return chooser
    }


    /**
     * Loads through MediaFiles with 1024 bounds and clears currentPath, so full-image save takes
     * the URI route. A null URI or a load failure cancels the activity.
     */
    private fun showUri(uri: Uri?) {
        findViewById<RelativeLayout>(R.id.rlSaveContainer)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlTaskBar)?.visibility = View.VISIBLE

        if (uri == null) {
            finishWithCancel()
            return
        }

        try {
            currentUri = uri
            currentPath = null
            val bmp = MediaFiles.loadBitmapFromUri(this, uri, 1024, 1024)
            findViewById<CropImageView>(R.id.cropImageView)?.setImageBitmap(bmp)
        } catch (e: Exception) {
            e.printStackTrace()
            finishWithCancel()
        }
    }

    /**
     * Reads the first row of a one-column query. A null URI, null or empty cursor, or missing
     * column throws inside the try and yields null.
     */
    private fun queryColumn(uri: Uri?, column: String): String? {
        var result: String? = null
        try {
            val projection = arrayOf(column)
            val cursor: Cursor? = contentResolver.query(uri!!, projection, null, null, null)
            cursor?.moveToFirst()
            result = cursor!!.getString(cursor.getColumnIndex(projection[0]))
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Records the size before saving so onImageSaved can report it. A non-empty imageName picks
     * the saveImage overload that takes a name. Completion arrives through the
     * OnImageSavedListener callback.
     */
    private fun processAndSave(bitmap: Bitmap?) {
        if (bitmap == null) finishWithCancel()

        imageHeight = bitmap?.height ?: 0
        imageWidth = bitmap?.width ?: 0
        if (!TextUtils.isEmpty(imageName)) {
            MediaFiles.saveImage(bitmap, subDir, imageName, imageType, this)
        } else {
            MediaFiles.saveImage(bitmap, subDir, imageType, this)
        }
    }

    /**
     * A null path is treated as failure: the result is RESULT_CANCELED but still carries the
     * extras. Setting the result and finishing are posted with runOnUiThread, so this works
     * whatever thread the save task calls back on.
     */
    override fun onImageSaved(imagePath: String?) {
        val isSuccess = imagePath != null
        val result = Intent()
        result.putExtra("IMAGE_NAME", imagePath)
        result.putExtra("MEDIA_TYPE", mediaType)
        result.putExtra("IS_WALLPAPER", isWallpaper)
        result.putExtra("IMAGE_WIDTH", imageWidth)
        result.putExtra("IMAGE_HEIGHT", imageHeight)
        runOnUiThread {
            setResult(if (isSuccess) RESULT_OK else RESULT_CANCELED, result)
            findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            finish()
        }
    }
}
