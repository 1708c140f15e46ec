/*
 * Lets the user choose an image, shows it in a square crop view where it can be flipped and
 * rotated, and saves the crop as a profile image whose name goes back to the caller. onCreate
 * reads an optional name from the launching intent, binds the views and, on first creation only,
 * opens a source chooser. onActivityResult sends the returned Uri to one of three loaders: a
 * Google Photos bitmap decode, a media-store file path, or the crop view's own async loader.
 * Saving hands the scaled crop to MediaFiles, which reports back through onImageSaved; that
 * callback sets the result and finishes.
 */
package com.tellavio.instafake.funsta.utility_activities

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import com.tellavio.instafake.funsta.BaseActivity
import com.tellavio.instafake.funsta.core.PermissionHelper
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.utils.Logger
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import java.io.IOException

/**
 * This activity is responsible for selecting an image from
 * gallery and then returning it back for use in a rotatable/cropper view
 *
 */
class ProfileImagePickerActivity : BaseActivity(), View.OnClickListener, MediaFiles.SaveImageTask.OnImageSavedListener {

    //this is the name of the image that is for caching
    private var imageName: String? = null

    //this is a reference to the image cropper view
    private var cropImageView: CropImageView? = null

    //this is a reference to the output file/image Uri
    private var outputUri: Uri? = null

    /**
     * The picker is launched from here on the first creation, so the result always arrives through
     * onActivityResult with request code 6003.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile_image_picker)

        // Permission is requested without waiting for the answer; the chooser is still launched
        // later in this same onCreate.
        if (!PermissionHelper.getInstance().hasStoragePermissions(applicationContext))
            PermissionHelper.getInstance().requestStoragePermissions(this, "", 1)

        (intent)?.let {
            // The name is optional; when it is absent or empty, saveCroppedImage uses the
            // MediaFiles overload that takes no name.
            if (it.hasExtra(imageNameKey))
                imageName = it.getStringExtra(imageNameKey)
        }

        bindViews()
        // Skipping the launch on a restored instance stops a rotation or process restore from
        // opening a second chooser over the pending result.
        if (savedInstanceState == null)
            launchPicker()
    }

    /**
     * This activity is the single click listener for all four controls; onClick tells them apart
     * by view id.
     */
    private fun bindViews() {
        cropImageView = findViewById<View>(R.id.cropImageView) as CropImageView
        // The avatar is square: the crop frame keeps a 1:1 ratio
        cropImageView?.setAspectRatio(1, 1)
        findViewById<View>(R.id.ibFlip).setOnClickListener(this)
        findViewById<View>(R.id.ibRotateLeft).setOnClickListener(this)
        findViewById<View>(R.id.ibRotateRight).setOnClickListener(this)
        findViewById<View>(R.id.tvSave).setOnClickListener(this)
    }

    private fun launchPicker() {
        // onActivityResult accepts only 6003; any other request code cancels the activity.
        startActivityForResult(createChooserIntent(), 6003)
    }

    fun createChooserIntent(): Intent {
        //create the output destination to store profile image for now
        outputUri = createOutputUri()
        var intentString = Intent.ACTION_GET_CONTENT

        val intents = ArrayList<Intent>()

        val galIntent = Intent(intentString)
        galIntent.type = "image/*"
        val listGal = packageManager
                .queryIntentActivities(galIntent, 0)
        for (res in listGal) {
            val intent = Intent(galIntent)
            val info = res.activityInfo
            intent.component = ComponentName(info.packageName, info.name)
            intent.setPackage(info.packageName)
            intents.add(intent)
        }

        // default to the last intent, but prefer the system documents picker when present
        var mainIntent = intents[intents.size - 1]
        // The loop stops at the first match; with no documents picker present, the last resolved
        // activity stays the main target.
        for (res in intents) {
            if (res.component?.className == "com.android.documentsui.DocumentsActivity") {
                mainIntent = res
                break
            }
        }

        // Removing the main intent keeps it from appearing twice, once as the chooser target and
        // once among EXTRA_INITIAL_INTENTS.
        intents.remove(mainIntent)

        val chooserIntent = Intent.createChooser(mainIntent, "Select source")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray())

        return chooserIntent
    }

    private fun loadImageFromUri(uri: Uri?, isCamera: Boolean) {
        if (!isCamera) {
            if (uri != null) {
                val uriString = uri.toString()
                if (uriString.contains("com.google.android.apps.photos")) {
                    //load the uri special way from google photos
                    loadBitmapFromUri(uri)
                    return
                }
            }

            // A null uri turns into the text "null" here, so it falls through to setImageUriAsync.
            if (uri.toString().contains("/images/")) {
                loadImageFromPath(queryColumnValue(uri, MediaStore.Images.ImageColumns.DATA))
            } else {
                cropImageView?.setImageUriAsync(uri)
            }
        } else {
            //just read the output file and crop
            val file = File(uri?.path!!)
            loadImageFromPath(file.absolutePath)
        }
    }

    /**
     * A null Uri or an IOException cancels the activity instead of leaving an empty crop view; the
     * decode is requested at 1024 by 1024.
     */
    private fun loadBitmapFromUri(uri: Uri?) {
        if (uri == null) {
            finishWithCancel()
            return
        }

        try {
            val bitmap = MediaFiles.loadBitmapFromUri(this, uri, 1024, 1024)
            cropImageView?.setImageBitmap(bitmap)
        } catch (e: IOException) {
            e.printStackTrace()
            finishWithCancel()
        }
    }

    /**
     * reads a single column value for the given content uri
     */
    private fun queryColumnValue(uri: Uri?, column: String): String? {
        // Every exception is swallowed and null is returned, and loadImageFromPath then treats
        // that null as a cancel.
        var value: String? = null
        try {
            val projection = arrayOf(column)
            val cursor = contentResolver.query(uri!!, projection, null, null, null)
            cursor?.moveToFirst()
            value = cursor!!.getString(cursor.getColumnIndex(projection[0]))
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return value
    }

    /**
     * The decoded bitmap is passed with its path to rotateBitmapByExif before display.
     */
    private fun loadImageFromPath(path: String?) {
        if (path.isNullOrEmpty()) {
            finishWithCancel()
            return
        }

        val bitmap = MediaFiles.decodeSampledBitmap(path, 1024, 1024)
        val rotateBitmap = MediaFiles.rotateBitmapByExif(bitmap, path)
        cropImageView?.setImageBitmap(rotateBitmap)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == 6003) {

                    var isCamera = data == null || data.action == MediaStore.ACTION_IMAGE_CAPTURE
                    var imageUri = if (isCamera) outputUri else data?.data
                    if (imageUri == null) {
                        imageUri = outputUri
                        isCamera = true
                    }

                    // imageUri can only be null here when outputUri is null (no external cache
                    // dir); then nothing loads and the activity stays open.
                    if (imageUri != null)
                        loadImageFromUri(imageUri, isCamera)
                } else
                    finishWithCancel()
            } else
                finishWithCancel()
        } catch (ex: Exception) {
            // Any exception, including a failed !! assertion in the loaders, ends the activity as
            // cancelled.
            ex.printStackTrace()
            finishWithCancel()
        }
    }

    private fun finishWithCancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Returns profile.png in the external cache dir, the same file on every call, or null when
     * externalCacheDir is unavailable.
     */
    private fun createOutputUri(): Uri? {
        var outputUri: Uri? = null

        val cacheDir = externalCacheDir

        cacheDir?.let {
            outputUri = Uri.fromFile(File(it.path, "profile.png"))
        }

        return outputUri
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvSave -> {
                saveCroppedImage()
            }

            R.id.ibFlip -> {
                cropImageView?.flipImageHorizontally()
            }

            R.id.ibRotateLeft -> {
                cropImageView?.rotateImage(-90)
            }

            R.id.ibRotateRight -> {
                cropImageView?.rotateImage(+90)
            }
        }
    }

    /**
     * The result arrives later in onImageSaved, not here. On an exception the activity finishes
     * without calling setResult, so the caller receives RESULT_CANCELED.
     */
    private fun saveCroppedImage() {
        try {
            val bitmap = MediaFiles.scaleBitmap(cropImageView?.croppedImage, 512)

            if (!imageName.isNullOrEmpty()) {
                MediaFiles.saveImage(bitmap, null, imageName!!, MediaFiles.MediaCache.ImageType.PROFILE, this)
            } else
                MediaFiles.saveImage(bitmap, null, MediaFiles.MediaCache.ImageType.PROFILE, this)
        } catch (e: Exception) {
            e.printStackTrace()

            finish()
        }
    }

    /**
     * A null name means the save failed. The extra is still written, holding null. setResult and
     * finish are posted through runOnUiThread so they run on the main thread whichever thread
     * calls back.
     */
    override fun onImageSaved(name: String?) {
        val succeeded = name != null

        if (name != null)
            Logger.echoText(applicationContext, "Image saved $name")
        else
            Logger.echoText(applicationContext, "Image save failed...")

        val data = Intent()
        data.putExtra(imageNameKey, name)

        runOnUiThread {
            setResult(if (succeeded) RESULT_OK else RESULT_CANCELED, data)
            finish()
        }
    }

    /**
     * imageNameKey serves both ways: it reads the requested name from the launching intent and
     * returns the saved name in the result.
     */
    companion object {

        //this is the key to use to return image name
        val imageNameKey = "IMAGE_NAME"
    }
}
