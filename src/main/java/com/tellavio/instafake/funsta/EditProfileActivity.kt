/*
 * Edits the stored user profile: name, username, bio, verified flag, post, follower and following
 * counts, and picture. onCreate wires the listeners and calls observeUser; the entity arrives in
 * onUserLoaded, which fills the form and stops observing. A picture comes from the square media
 * picker through onMediaCleared, or from ProfileImagePickerActivity under request code 6004, and
 * both paths go through updateProfilePicture. saveProfile requires name and username, copies every
 * field into the entity, writes it with DbOperations.UserOps.updateUser, updates
 * UserProfileManager and finishes.
 */
package com.tellavio.instafake.funsta

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.PermissionHelper
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.models.MediaData
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.UserEntity
import com.tellavio.instafake.funsta.utility_activities.ProfileImagePickerActivity
import com.tellavio.instafake.funsta.utils.ActivityAccessChecker
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.Logger
import com.tellavio.instafake.funsta.utils.MediaFiles
import kotlinx.android.synthetic.main.activity_edit_profile.*

class EditProfileActivity : BaseAdActivity(), View.OnClickListener {

    // Set on the first back press so onBackPressed can intercept at most once.
    private var discardWarningShown: Boolean = false
    // Null until onUserLoaded; saveProfile only changes fields on a loaded entity.
    private var user: UserEntity? = null
    // Path shown in the form and saved with the profile; null means the picture was removed.
    private var picturePath: String? = null
    // Image picked during this session, kept so it can be deleted when another pick replaces it.
    private var savedPicturePath: String? = null

    private fun updateProfilePicture(picturePath: String?) {
        this.picturePath = picturePath
        // Only the previous pick is deleted, never the stored picture: picking A then B deletes A,
        // while the stored picture is deleted only by saveProfile after a removal.
        MediaFiles.deleteImage(savedPicturePath, MediaFiles.MediaCache.ImageType.PROFILE)
        savedPicturePath = picturePath
        refreshProfileImage()
    }

    // canRequestPermission is true for a tap and false when retrying after the permission answer,
    // so a denial does not prompt again in a loop.
    private fun requestImagePicker(canRequestPermission: Boolean) {
        if (PermissionHelper.getInstance().hasStoragePermissions(applicationContext)) {
            // hasFlag selects the square camera and gallery picker; otherwise
            // ProfileImagePickerActivity opens under 6004, which onActivityResult matches.
            if (AppSettings.getInstance().hasFlag()) {
                val mediaData = MediaData()
                mediaData.pickerType = MediaData.PickerType.CAMERA_GALLERY
                mediaData.imageType = MediaFiles.MediaCache.ImageType.PROFILE
                launchMediaPickerSquare(mediaData)
            } else IntentNavigator.openProfileImagePicker(this, 6004)
        } else if (canRequestPermission) PermissionHelper.getInstance().requestStoragePermissions(this, "Permission Required", 5001)
    }

    private fun setupListeners() {
        rlImageContainer.setOnClickListener(this)
        ivDeleteProfilePic.setOnClickListener(this)
        ivDone.setOnClickListener(this)
        rlSettingsContainer.setOnClickListener(this)

        // Each watcher mirrors its count field into the matching label in compact form, showing
        // "0" when the field is empty; the text must be digits within Long range, or parseLong
        // throws.
        etPostCount.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(etPostCount.getText())) tvPostCount.setText(FormatUtils.formatCompactCount(applicationContext, java.lang.Long.parseLong(etPostCount.getText().toString())))
                else tvPostCount.setText("0")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }


            override fun afterTextChanged(s: Editable?) {

            }
        })

        etFollowersCount.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(etFollowersCount.getText())) tvFollowersCount.setText(FormatUtils.formatCompactCount(applicationContext, java.lang.Long.parseLong(etFollowersCount.getText().toString())))
                else tvFollowersCount.setText("0")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }


            override fun afterTextChanged(s: Editable?) {

            }
        })

        etFollowingCount.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(etFollowingCount.getText())) tvFollowingCount.setText(FormatUtils.formatCompactCount(applicationContext, java.lang.Long.parseLong(etFollowingCount.getText().toString())))
                else tvFollowingCount.setText("0")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }


            override fun afterTextChanged(s: Editable?) {
            }
        })

    }

    private fun refreshProfileImage() {
        if (!picturePath.isNullOrEmpty()) {
            ivDeleteProfilePic.visibility = View.VISIBLE
            // The border is removed only while a real picture is shown, and the delete button is
            // offered only then.
            MediaFiles.loadImage(picturePath, null, MediaFiles.MediaCache.ImageType.PROFILE, R.drawable.default_user, civProfilePic, true)
            civProfilePic.setBorderWidth(0)
        } else {
            ivDeleteProfilePic.visibility = View.GONE
            civProfilePic.setImageResource(R.drawable.default_user)
        }
    }

    private fun populateFields() {
        if (user != null) {
            cbVerified.isChecked = user!!.verified
            // Text fields are appended to rather than replaced, so filling must happen once per
            // screen, which is why onUserLoaded stops observing.
            etName.append(user!!.name)
            etUserName.append(user!!.userName)
            etBio.append(user!!.bio)
            // setText fires the count watchers, so the labels update with the loaded values.
            etPostCount.setText(user!!.posts.toString())
            etFollowersCount.setText(user!!.followers.toString())
            etFollowingCount.setText(user!!.following.toString())
            picturePath = user!!.profilePic
            refreshProfileImage()
        }
    }

    private fun saveProfile() {
        // Name is checked before username, so at most one toast shows per tap.
        if (TextUtils.isEmpty(etName.text)) Logger.showToast(applicationContext, getString(R.string.name_required))
        else if (TextUtils.isEmpty(etUserName.text)) Logger.showToast(applicationContext, getString(R.string.username_required))
        else {
            val name = etName.text.toString()
            val username = etUserName.text.toString()
            user?.verified = cbVerified.isChecked
            user?.name = name
            user?.userName = username
            // A removed picture has its stored file deleted here, at save time, rather than when
            // the delete button is tapped.
            if (picturePath == null)
                MediaFiles.deleteImage(user?.profilePic, MediaFiles.MediaCache.ImageType.PROFILE)
            user?.profilePic = picturePath
            // An empty bio is stored as an empty string.
            if (!TextUtils.isEmpty(etBio.text)) user?.bio = etBio.text.toString()
            else user?.bio = ""
            // Empty counts are saved as 0; for example, an empty followers field stores 0 and
            // "1500" stores 1500.
            user?.posts = if (TextUtils.isEmpty(etPostCount.text)) 0 else java.lang.Long.parseLong(etPostCount.text.toString())
            user?.followers = if (TextUtils.isEmpty(etFollowersCount.text)) 0 else java.lang.Long.parseLong(etFollowersCount.text.toString())
            user?.following = if (TextUtils.isEmpty(etFollowingCount.getText())) 0 else java.lang.Long.parseLong(etFollowingCount.getText().toString())

            DbOperations.UserOps.updateUser(applicationContext, user)

            UserProfileManager.getInstance().setUserId(picturePath)
            UserProfileManager.getInstance().setUserName(name)

            finish()
        }
    }

    override fun onUserLoaded(user: UserEntity) {
        super.onUserLoaded(user)
        this.user = user
        populateFields()
        // Stopping observation keeps later updates, including the one saveProfile writes, from
        // appending the fields a second time.
        removeUserObserver()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without the image name extra yields null, which updateProfilePicture treats as
        // no picture.
        if (requestCode == 6004 && resultCode == Activity.RESULT_OK) updateProfilePicture(if (data?.hasExtra(ProfileImagePickerActivity.imageNameKey) ?: false) data?.getStringExtra(ProfileImagePickerActivity.imageNameKey) else null)
    }

    override fun onBackPressed() {
        // Only the first back press may be intercepted
        if (!discardWarningShown) {
            discardWarningShown = true
            // When canActivityProceed returns true the press is swallowed; any later press falls
            // through to super and closes the screen.
            if (ActivityAccessChecker.canActivityProceed(this, false)) return
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) = when (v?.id) {
        R.id.rlImageContainer -> {
            requestImagePicker(true)
            Unit
        }
        R.id.rlSettingsContainer -> {
            IntentNavigator.openSettings(this)
            Unit
        }
        R.id.ivDeleteProfilePic -> {
            // Only the form state changes here; the stored file is deleted later by saveProfile.
            picturePath = null
            refreshProfileImage()
            Unit
        }
        R.id.ivDone -> {
            saveProfile()
            Unit
        }
        else -> Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        setupListeners()
        observeUser()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Runs for any answer to 5001; the false argument stops a second request if permission is
        // still missing.
        if (requestCode == 5001) requestImagePicker(false)
    }

    override fun onMediaCleared(mediaData: MediaData?) {
        // A null mediaData gives a null name, which clears the picture shown.
        updateProfilePicture(mediaData?.imageName)
        super.onMediaCleared(mediaData)
    }
}
