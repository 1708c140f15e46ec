/*
 * Lets the user create a contact or edit one passed in under the "CONTACT" extra, fills the form
 * from it, and writes the result to the database. The chosen profile image name is held in
 * profileUrl while the screen is open. Picking a new image deletes the previous unsaved pick,
 * leaving with back deletes an unsaved pick, and saving deletes the image the contact held before.
 * A preference flag keyed by this class's simple name marks first use, and until it is set,
 * tap-target hints point first at the picture and then at the save button. A successful save
 * returns the entity in the result intent under "CONTACT".
 */
package com.tellavio.instafake.funsta

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import com.tellavio.instafake.funsta.core.AnalyticsTracker
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.core.PermissionHelper
import com.tellavio.instafake.funsta.core.TapTargetHelper
import com.tellavio.instafake.funsta.models.MediaData
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.utility_activities.ProfileImagePickerActivity
import com.tellavio.instafake.funsta.utils.ActivityAccessChecker
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.Logger
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.MediaFiles.MediaCache.ImageType
import com.tellavio.instafake.funsta.utils.ShareHelper
import kotlinx.android.synthetic.main.activity_add_contact.*

class AddContactActivity : BaseAdActivity(), View.OnClickListener, TapTargetHelper.Listener, CompoundButton.OnCheckedChangeListener {
    // Image name shown in civProfilePic and stored in the contact's statusText on save; null until
    // an image is picked or an existing contact is loaded.
    private var profileUrl: String? = null
    // Last image picked in this session, kept so it can be deleted when another pick replaces it.
    private var savedProfileUrl: String? = null
    private var contact: ContactEntity? = null
    private var isNewContact: Boolean = false
    // Makes the access check in onClick run at most once per activity instance.
    private var permissionAsked = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setAdsVisible(false)
        // True while the first-use flag is unset, meaning the screen is in its guided first visit.
        isNewContact = !GeneralPreferences.getInstance().getFlag(applicationContext, AddContactActivity::class.java.simpleName)
        setContentView(R.layout.activity_add_contact)
        if (intent != null && intent.hasExtra("CONTACT")) {
            contact = intent.getParcelableExtra<ContactEntity>("CONTACT")
        }
        if (contact != null) {
            populateFields()
        } else {
            // A new contact starts with the default name "User".
            etUserName!!.append("User")
        }
        // Listeners are attached after populateFields, so setting cbOnline there does not fire
        // onCheckedChanged and overwrite the loaded text in etName.
        setupClickListeners()
        if (isNewContact) {
            showProfileShowcase()
        }
    }

    private fun showProfileShowcase() {
        try {
            // post defers the hint until the view is laid out, so the target's position is known;
            // the inner null check covers the view being gone by then.
            civProfilePic!!.post {
                try {
                    if (civProfilePic != null) {
                        TapTargetHelper.getInstance().showTarget(this@AddContactActivity, civProfilePic, getString(R.string.add_image), "", true, false, false, this)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Shows the save-button hint after the given delay in milliseconds; onBackPressed uses 0.
    private fun scheduleSaveShowcase(duration: Long) {
        try {
            tvSave!!.postDelayed({
                try {
                    if (tvSave != null) {
                        TapTargetHelper.getInstance().showTarget(this@AddContactActivity, tvSave, getString(R.string.showcase_title_save_conversation), "", true, true, false, this)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, duration)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupClickListeners() {
        tvSave!!.setOnClickListener(this)
        tvSave2!!.setOnClickListener(this)
        civProfilePic!!.setOnClickListener(this)
        tvInstallWhatsFun!!.setOnClickListener(this)
        cbOnline!!.setOnCheckedChangeListener(this)
        tvInstallWhatsFun.visibility = View.GONE
    }

    // With storage permission, the AppSettings flag picks between the square media picker and the
    // profile image picker; without it, permission is requested under 5001. That result calls back
    // with showPermission false, so a denial does not trigger another request.
    private fun pickProfileImage(showPermission: Boolean) {
        if (PermissionHelper.getInstance()!!.hasStoragePermissions(applicationContext)) {
            if (AppSettings.getInstance()!!.hasFlag()) {
                val mediaData = MediaData()
                mediaData.pickerType = MediaData.PickerType.CAMERA_GALLERY
                mediaData.imageType = ImageType.PROFILE
                launchMediaPickerSquare(mediaData)
            } else {
                // 6004 is the request code onActivityResult checks for.
                IntentNavigator.openProfileImagePicker(this, 6004)
            }
        } else {
            if (showPermission) {
                PermissionHelper.getInstance()!!.requestStoragePermissions(this, "Permission Required", 5001)
            }
        }
    }

    private fun populateFields() {
        tvCreateUser!!.text = getString(R.string.edit_contact)
        if (!TextUtils.isEmpty(contact?.name)) {
            etUserName!!.append(contact?.name)
        } else {
            etUserName!!.append("User")
        }
        cbVerified!!.isChecked = contact?.isStarred ?: false
        if (contact?.presence == ContactEntity.PresenceStatus.ACTIVE_NOW) {
            cbOnline!!.isChecked = true
            onlineIndicator!!.visibility = View.VISIBLE
        } else {
            cbOnline!!.isChecked = false
            onlineIndicator!!.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(contact?.email)) {
            // The contact's email field is what etName shows and edits.
            etName!!.append(contact?.email)
        } else {
            etName!!.append("")
        }
        // The contact's statusText holds its profile image name.
        profileUrl = contact?.statusText
        MediaFiles.loadThumbnail(profileUrl, null, ImageType.PROFILE, R.drawable.default_user, civProfilePic, true, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 6004) {
            if (resultCode == Activity.RESULT_OK) {
                // If the result has no image name extra, null still goes through
                // loadProfilePicture and profileUrl becomes null.
                val imageName = if (data != null && data.hasExtra(ProfileImagePickerActivity.imageNameKey)) data.getStringExtra(ProfileImagePickerActivity.imageNameKey) else null
                loadProfilePicture(imageName)
            }
        }
    }

    // Shows the new image, makes it current, and deletes the previous unsaved pick, so at most one
    // unsaved image is kept per session.
    private fun loadProfilePicture(imageUrl: String?) {
        MediaFiles.loadThumbnail(imageUrl, null, ImageType.PROFILE, R.drawable.default_user, civProfilePic, true, false)
        profileUrl = imageUrl
        // The previously picked image was never saved, so it is dropped
        MediaFiles.deleteImage(savedProfileUrl, ImageType.PROFILE)
        savedProfileUrl = profileUrl
    }

    // On the first visit the first back press does not leave: it shows the save hint, sets the
    // flag and returns, so the next press leaves. Otherwise an unsaved image is deleted unless it
    // is the one the contact already stores. For example, with statusText "a.jpg", a profileUrl of
    // "a.jpg" is kept and "b.jpg" is deleted.
    override fun onBackPressed() {
        try {
            if (isNewContact) {
                // First visit: point at the save button instead of leaving
                scheduleSaveShowcase(0)
                if (isNewContact) {
                    GeneralPreferences.getInstance().setFlag(applicationContext, AddContactActivity::class.java.simpleName, true)
                    isNewContact = false
                }
                return
            }
            if (profileUrl != null) {
                if (contact != null) {
                    if (contact!!.statusText != null) {
                        if (contact!!.statusText != profileUrl) {
                            MediaFiles.deleteImage(profileUrl, ImageType.PROFILE)
                        }
                    } else {
                        MediaFiles.deleteImage(profileUrl, ImageType.PROFILE)
                    }
                } else {
                    MediaFiles.deleteImage(profileUrl, ImageType.PROFILE)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs even if the cleanup above threw, so the screen still closes.
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 5001) {
            pickProfileImage(false)
        }
    }

    override fun onClick(view: View?) {
        FormatUtils.hideKeyboard(this, view)
        val id = view?.id
        if (id == R.id.civProfilePic) {
            pickProfileImage(true)
        } else if (id == R.id.tvSave || id == R.id.tvSave2) {
            // On the first save tap of a returning user, a flagged ActivityAccessChecker result
            // skips saving for that tap; permissionAsked lets a later tap save.
            var showInterstital = false
            if (!isNewContact && !permissionAsked) {
                permissionAsked = true
                if (ActivityAccessChecker.isActivityAllowedFlagged(this)) {
                    showInterstital = true
                }
            }
            if (!showInterstital) {
                if (saveContact()) {
                    // The first save ever sets the first-use flag so the hints stop, and sends
                    // first-contact analytics.
                    if (isNewContact) {
                        GeneralPreferences.getInstance().setFlag(applicationContext, AddContactActivity::class.java.simpleName, true)
                        AnalyticsTracker.getInstance().sendFirstContactAnalytics(false)
                    }
                    finish()
                }
            }
        } else if (id == R.id.tvInstallWhatsFun) {
            ShareHelper.openPlayStore(this, "com.example.mockchat.free")
            AnalyticsTracker.getInstance().sendSponsoredInstallsAnalytics(getString(R.string.install_whatsfun), AnalyticsTracker.AnalyticsAction.CLICK)
        }
    }

    // Returns false only when the name field is empty. Otherwise it writes the entity, deletes a
    // replaced image, and sets the result.
    private fun saveContact(): Boolean {
        if (TextUtils.isEmpty(etUserName!!.text)) {
            Logger.showToast(applicationContext, getString(R.string.username_required))
            return false
        }
        // Reusing the passed contact lets updateContact change that record; with none, a new
        // entity is inserted.
        var entity = contact
        var oldStatusText: String? = null
        if (entity != null) {
            oldStatusText = entity.statusText
        } else {
            entity = ContactEntity()
        }
        // Every save refreshes the timestamp, including edits.
        entity.timestamp = System.currentTimeMillis()
        entity.name = etUserName!!.text.toString()
        if (cbOnline!!.isChecked) {
            entity.presence = ContactEntity.PresenceStatus.ACTIVE_NOW
        } else {
            entity.presence = ContactEntity.PresenceStatus.NONE
        }
        if (etName!!.text != null) {
            entity.email = etName!!.text.toString()
        }
        entity.isStarred = cbVerified!!.isChecked
        // May be null when no image was picked, which clears the stored image name.
        entity.statusText = profileUrl
        if (contact == null) {
            DbOperations.insertContact(applicationContext, entity)
        } else {
            DbOperations.updateContact(applicationContext, entity)
        }
        // The old image is deleted only after the database write and only if it changed. For
        // example, old "a.jpg" with new "b.jpg" deletes a.jpg, while the same name keeps it.
        if (oldStatusText != null && oldStatusText != profileUrl) {
            MediaFiles.deleteImage(oldStatusText, ImageType.PROFILE)
        }
        val intent = Intent()
        intent.putExtra("CONTACT", entity)
        setResult(Activity.RESULT_OK, intent)
        return true
    }

    override fun onOuterCircleClick(view: View) {}
    // Forwards a tap on the highlighted target to the view's own click, so the hint acts like the
    // button.
    override fun onTargetClick(view: View) {
        try {
            if (view === civProfilePic) {
                civProfilePic.performClick()
            } else if (view === tvSave) {
                tvSave.performClick()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onTargetCancel(view: View) {}
    override fun onTargetLongClick(view: View) {}
    // Checking online replaces the text in etName with the active-now string and shows the
    // indicator; unchecking only hides the indicator and leaves the text.
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            etName!!.text?.clear()
            etName!!.text?.append(getString(R.string.active_now))
            onlineIndicator!!.visibility = View.VISIBLE
        } else {
            onlineIndicator!!.visibility = View.GONE
        }
    }

    override fun onMediaCleared(mediaData: MediaData?) {
        // Sends the cleared media's image name through the same path as an activity result, so the
        // previous unsaved pick is deleted.
        loadProfilePicture(mediaData?.imageName)
        super.onMediaCleared(mediaData)
    }
}
