/*
 * Serves as a base for screens that show a stored user and pick images. When a layout is set, it
 * locks the screen to portrait and wires any back views. observeUser feeds the first stored user
 * to onUserLoaded, or inserts a default user when none exists; removeUserObserver detaches that
 * same observer. The image flow starts in launchMediaPickerImpl, which stores pendingMedia and
 * starts ImagePicker. onActivityResult completes the request either by re-saving the bitmap
 * through MediaFiles or by taking the picker's file name. Both paths end in onImageSaved and then
 * onMediaCleared.
 */
package com.tellavio.instafake.funsta

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.github.dhaval2404.imagepicker.ImagePicker
import com.tellavio.instafake.funsta.core.AnalyticsTracker
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.PermissionHelper
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.dialogs.FollowUsDialog
import com.tellavio.instafake.funsta.dialogs.ProUpgradeDialog
import com.tellavio.instafake.funsta.models.MediaData
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.UserEntity
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity.MediaType
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.Logger
import com.tellavio.instafake.funsta.utils.MediaFiles
import java.util.UUID

abstract class BaseActivity : AppCompatActivity(), MediaFiles.SaveImageTask.OnImageSavedListener, View.OnClickListener,
    ProUpgradeDialog.ResultListener {
    /**
     * Holds the request between launch and result: launchMediaPickerImpl sets it, onActivityResult
     * and onImageSaved fill it in, and onMediaCleared resets it; a picker result that arrives
     * while it is null is ignored.
     */
    private var pendingMedia: MediaData? = null
    /**
     * Kept so removeUserObserver detaches from the same LiveData; it stays null when observeUser
     * was never called or threw.
     */
    private var userLiveData: LiveData<List<UserEntity>>? = null
    /**
     * Found in setContentView; each is null when the layout has no view with that id.
     */
    private var backView: View? = null
    private var ibBackView: View? = null
    /**
     * A single observer instance, so removeObserver can match it; a null or empty list leads to a
     * default user being inserted instead of a call to onUserLoaded.
     */
    private val userObserver: Observer<List<UserEntity>?> =
        object : Observer<List<UserEntity>?> {
            override fun onChanged(userEntities: List<UserEntity>?) {
                if (userEntities != null && !userEntities.isEmpty()) {
                    onUserLoaded(userEntities[0])
                } else { // insert default user
                    saveDefaultUser()
                }
            }

            private fun saveDefaultUser() {
                val mgr = UserProfileManager.getInstance()
                val user = UserEntity()
                // A stored name other than the literal "You" is kept; otherwise the localized
                // R.string.you is used, and the user name falls back the same way to that string
                // plus "@funsta".
                val name = if (mgr.getUserName() != "You") mgr.getUserName() else getString(R.string.you)
                val uName =
                    if (mgr.getUserEmail() != "You@Funsta") mgr.getUserEmail() else getString(R.string.you) + "@funsta"
                user.name = name
                user.userName = uName
                user.bio = getString(R.string.bio)
                // Fixed starting counts for the default profile.
                user.posts = 6L
                user.followers = 999L
                user.following = 47L

                //save default user.
                val instance = DbOperations.UserOps
                instance.insertUser(applicationContext, user)
            }
        }

    /**
     * Hook run once the picked image has a name; the base version only drops pendingMedia, so an
     * override that skips super leaves the old request set, and a later picker result would write
     * into it.
     */
    open fun onMediaCleared(mediaData: MediaData?) {
        pendingMedia = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 6017 must match the request code passed to imagePicker.start in launchMediaPickerImpl; other
        // codes and results other than RESULT_OK are ignored.
        if (requestCode == 6017 && pendingMedia != null) {
            if (resultCode == Activity.RESULT_OK) {
                // A preset name (from the caller or the camera UUID) means the image is decoded
                // and re-saved under that name; an empty name means the picker already wrote into
                // the saveDir chosen at launch, so only its file name is kept.
                if (!TextUtils.isEmpty(pendingMedia?.imageName)) {
                    val filePath = ImagePicker.getFilePath(data)
                    val bitmap = BitmapFactory.decodeFile(filePath)
                    // When the file cannot be decoded, the bitmap is null and both dimensions fall
                    // back to 0.
                    val height = bitmap?.height ?: 0
                    val width = bitmap?.width ?: 0
                    pendingMedia?.imageHeight = height
                    pendingMedia?.imageWidth = width
                    // This activity is the listener, so the save reports back through
                    // onImageSaved.
                    MediaFiles
                        .saveImage(
                            bitmap, pendingMedia?.subDir,
                            pendingMedia?.imageName,
                            pendingMedia?.imageType ?: MediaFiles.MediaCache.ImageType.MEDIA, this
                        )
                } else {
                    val imagePath = ImagePicker.getFile(data)
                    pendingMedia?.imageName = imagePath?.name
                    // Called directly here, so both branches finish in onMediaCleared.
                    onImageSaved(pendingMedia?.imageName)
                }
            }
        }
    }

    /**
     * Handles clicks from views that use the activity itself as their listener, with the same two
     * back ids as setContentView.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.ivBack || id == R.id.ibBack) {
            onBackPressed()
        }
    }

    /**
     * Observes with this activity as lifecycle owner, so LiveData stops delivering once it is
     * destroyed; any exception is swallowed and leaves userLiveData null.
     */
    protected fun observeUser() {
        try {
            val observeUsers =
                DbOperations.UserOps.observeUsers(applicationContext)
            observeUsers.observe(this, userObserver)
            userLiveData = observeUsers
        } catch (ignored: Exception) {
        }
    }

    protected fun removeUserObserver() {
        try {
            if (userLiveData != null) {
                userLiveData!!.removeObserver(userObserver)
            }
        } catch (ignored: Exception) {
        }
    }

    open fun onUserLoaded(userEntity: UserEntity) {}
    /**
     * Only this int overload is overridden, so setContentView(View) skips the portrait lock and
     * the back-view wiring.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        backView = findViewById<View>(R.id.ivBack)
        ibBackView = findViewById<View>(R.id.ibBack)
        if (backView != null) {
            backView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onBackPressed()
                }
            })
        }
        if (ibBackView != null) {
            ibBackView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onBackPressed()
                }
            })
        }
    }

    /**
     * Any failure to show the dialog is swallowed.
     */
    protected fun showPickerDialog() {
        try {
            val optionsDialog = FollowUsDialog.create(1)
            optionsDialog.show(supportFragmentManager, FollowUsDialog::class.java.simpleName)
        } catch (ignored: Exception) {
        }
    }

    /**
     * A picture or video filed under [subDir] (a contact's id): the in-app picker when
     * AppSettings.hasFlag() (result in onMediaCleared), else MediaPickerActivity (6003). Needs
     * storage permission. Only a button press asks for it (5002). The permission callback
     * re-enters with false, so a denial never triggers another request.
     */
    protected fun openContactMediaPicker(subDir: String, fromButton: Boolean) {
        if (PermissionHelper.getInstance().hasStoragePermissions(applicationContext)) {
            if (AppSettings.getInstance().hasFlag()) {
                val request = MediaData(subDir = subDir)
                request.mediaType = MediaType.IMAGE
                request.pickerType = MediaData.PickerType.CAMERA_GALLERY
                launchMediaPicker(request)
            } else {
                val bundle = Bundle()
                bundle.putString("SUB_DIR", subDir)
                bundle.putInt("INTENT_TYPE", 1003)
                IntentNavigator.openMediaPicker(this, bundle)
            }
        } else if (fromButton) {
            PermissionHelper.getInstance().requestStoragePermissions(this, "Permission Required", 5002)
        }
    }

    /**
     * Free-aspect crop with results capped at 1024x1024 and a compression limit of 256.
     */
    fun launchMediaPicker(md: MediaData, isCamera: Boolean = false) {
        launchMediaPickerImpl(md, false, 1024, 256, isCamera)
    }

    /**
     * Square crop with smaller limits of 512 and 128.
     */
    fun launchMediaPickerSquare(md: MediaData, isCamera: Boolean = false) {
        launchMediaPickerImpl(md, true, 512, 128, false)
    }

    private fun launchMediaPickerImpl(
        pendingMedia: MediaData?,
        squareImage: Boolean, maxSize: Int, thumbSize: Int, isCamera: Boolean
    ) {
        try {
            // Stored before the picker starts so that onActivityResult can find it; it stays set
            // even when starting fails.
            this.pendingMedia = pendingMedia
            val imagePicker = ImagePicker.with(this)
            imagePicker.galleryMimeTypes(arrayOf("image/png", "image/jpg", "image/jpeg"))
            imagePicker.compress(thumbSize)
            imagePicker.maxResultSize(maxSize, maxSize)
            if (squareImage) {
                imagePicker.cropSquare()
            } else {
                imagePicker.crop()
            }

            // A camera request always gets a name so the result takes the re-save branch; for
            // example, a null name becomes a random UUID plus ".jpg".
            if (isCamera) {
                if (pendingMedia != null) {
                    pendingMedia.imageName =
                        pendingMedia.imageName ?: UUID.randomUUID().toString() + ".jpg"
                }
            } else {
                // A gallery request without a name sends the picker's output into the MediaFiles
                // directory for subDir and type; when there is no such file, the method returns
                // before starting, and pendingMedia stays set.
                if (TextUtils.isEmpty(pendingMedia?.imageName)) {
                    val imageFile = MediaFiles.getImageFile(
                        pendingMedia?.subDir,
                        pendingMedia?.imageType ?: MediaFiles.MediaCache.ImageType.MEDIA
                    ) ?: return
                    imagePicker.saveDir(imageFile)
                }
            }
            try {
                imagePicker.start(6017)
            } catch (e: ActivityNotFoundException) {
                Logger.showToast(applicationContext, getString(R.string.unable_to_open))
                e.printStackTrace()
            } catch (ignored: Exception) {
            }
            AnalyticsTracker.getInstance()
                .sendMediaPickerAnalytics(true)
        } catch (ignored: Exception) {
        }
    }

    /**
     * The saved path string becomes the image name handed on to onMediaCleared.
     */
    override fun onImageSaved(uri: String?) { // update the image.
        pendingMedia?.imageName = uri
        onMediaCleared(pendingMedia)
    }

    fun showProUpgradeAlert(isWallpaper: Boolean) {
        // Request code 101 must match the check in onResult.
        val dialog = ProUpgradeDialog.newInstance(101, isWallpaper, this)
        val fragmentManager = supportFragmentManager
        dialog.show(fragmentManager, "ALERT_PRO_UPGRADE")
    }

    override fun onResult(requestCode: Int, resultCode: Int) {
        // Only request 101 with result 201 is logged.
        if (requestCode == 101 && resultCode == 201) {
            AnalyticsTracker.getInstance().sendNoAdsUpgradeAnalytics(
                AnalyticsTracker.AnalyticsAction.CLICK
            )
        }
    }
}
