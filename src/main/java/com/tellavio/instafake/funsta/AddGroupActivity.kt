/*
 * Creates or edits a group contact with a name, a status line, two profile images and a list of
 * members, then saves it through DbOperations and returns it to the caller as the "CONTACT" result
 * extra. An incoming "CONTACT" extra turns on edit mode: it fills the fields and loads the members
 * once from the database. Members added here go into both the shown list and selectedMembers, and
 * selectedMembers decides how the save is written. Each image pick lands in one of two slots
 * chosen by primaryImageSelected. Picked image files are deleted when replaced, when the user
 * backs out, or after a save drops a stored image. GeneralPreferences flags drive a first-run
 * chain of tap-target hints over the profile image, add-members and save views.
 */
package com.tellavio.instafake.funsta

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.tellavio.instafake.funsta.adapters.GroupMemberAdapter
import com.tellavio.instafake.funsta.core.AnalyticsTracker
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.core.PermissionHelper
import com.tellavio.instafake.funsta.core.TapTargetHelper
import com.tellavio.instafake.funsta.dialogs.AddGroupMemberDialog
import com.tellavio.instafake.funsta.models.MediaData
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.utility_activities.ProfileImagePickerActivity
import com.tellavio.instafake.funsta.utils.ActivityAccessChecker
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.Logger
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.ShareHelper
import de.hdodenhof.circleimageview.CircleImageView

class AddGroupActivity : BaseAdActivity(), View.OnClickListener, AddGroupMemberDialog.OnGroupMemberSaveListener, TapTargetHelper.Listener {

    /**
     * Last image picked this session for slot 1. It is deleted when the next pick replaces it. It
     * starts null, so the contact's stored image is never deleted here; saveGroup deletes that
     * one.
     */
    private var previousImageUrl1: String? = null
    private var previousImageUrl2: String? = null
    /**
     * Current image name for slot 1, written to the contact's statusText on save. Null or empty
     * means no image, and the add/delete icon shows the camera.
     */
    private var imageUrl1: String? = null
    /**
     * Current image name for slot 2, written to the contact's bio on save.
     */
    private var imageUrl2: String? = null
    /**
     * Members shown in the RecyclerView. It is cleared and refilled by loadMembers and grows as
     * members are added.
     */
    private var members: MutableList<GroupMemberEntity>? = null
    /**
     * Members added in this session. If it is non-empty on save, the contact is written together
     * with these members.
     */
    private var selectedMembers: ArrayList<GroupMemberEntity>? = null

    /**
     * True until the AddGroupActivity preference flag is set. It enables the add-members hint and
     * blocks the access check on save.
     */
    private var showAddGroupShowcase: Boolean = false
    private var showAddContactShowcase: Boolean = false

    /**
     * Ensures the add-members hint is chained from onActivityResult at most once.
     */
    private var firstShowcasePending: Boolean = true
    /**
     * Set on the first save tap that runs ActivityAccessChecker, so later taps skip the check and
     * save directly.
     */
    private var adRequested: Boolean = false
    /**
     * Contact being edited, taken from the launching intent. It stays null when a new group is
     * being created.
     */
    private var contact: ContactEntity? = null
    private var adapter: GroupMemberAdapter? = null
    /**
     * Records which slot the pending pick fills. The result arrives later in another callback, so
     * it must be stored before the picker or permission request starts.
     */
    private var primaryImageSelected: Boolean = false

    /**
     * Wires every clickable view to onClick. It must run before loadMembers or onGroupMemberSaved,
     * because refreshMembersView notifies the adapter created here.
     */
    private fun setupViews() {
        try {
            findViewById<RecyclerView>(R.id.rvGroupMembers).isNestedScrollingEnabled = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

        findViewById<RecyclerView>(R.id.rvGroupMembers)?.layoutManager = LinearLayoutManager(this)
        adapter = GroupMemberAdapter(true, this)
        adapter?.setMembers(members)
        findViewById<RecyclerView>(R.id.rvGroupMembers)?.adapter = adapter
        findViewById<TextView>(R.id.tvSave).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSave2).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAddMembers).setOnClickListener(this)
        findViewById<TextView>(R.id.tvNoMembers).setOnClickListener(this)
        findViewById<CircleImageView>(R.id.civProfilePicGroup1).setOnClickListener(this)
        findViewById<CircleImageView>(R.id.civProfilePicGroup2).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlAddImage).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlAddImage2).setOnClickListener(this)
        findViewById<TextView>(R.id.tvInstallWhatsFun).setOnClickListener(this)
        // The install link gets a listener but is always hidden, so its branch in onClick only
        // runs through a programmatic click.
        findViewById<TextView>(R.id.tvInstallWhatsFun).visibility = View.GONE
    }

    /**
     * Posts to the UI thread, so callers on any thread can refresh the list. The empty-state text
     * shows both when the list is null and when it is empty.
     */
    private fun refreshMembersView() {
        runOnUiThread {
            adapter?.notifyDataSetChanged()

            if (members == null || members?.size == 0) {
                findViewById<TextView>(R.id.tvNoMembers)?.visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvNoMembers)?.visibility = View.GONE
            }
        }
    }

    /**
     * Used only in edit mode. It copies the contact into the form: name, or "Group" when the name
     * is empty; email into the status field; statusText and bio into the two image slots.
     */
    private fun fillContactFields() {
        findViewById<TextView>(R.id.tvCreateGroup).setText(getString(R.string.edit_group))

        if (!TextUtils.isEmpty(contact?.name)) findViewById<TextInputEditText>(R.id.etGroupName).append(contact?.name ?: "") else findViewById<TextInputEditText>(R.id.etGroupName).append("Group")

        if (!TextUtils.isEmpty(contact?.email)) {
            findViewById<TextInputEditText>(R.id.etStatus).text?.clear()
            findViewById<TextInputEditText>(R.id.etStatus).append(contact?.email)
        }

        // The slot values start equal to the stored ones. Because of this, saveGroup and
        // onBackPressed treat them as unchanged unless the user picks or clears an image.
        imageUrl1 = contact?.statusText
        imageUrl2 = contact?.bio

        MediaFiles.loadThumbnail(imageUrl1, null, MediaFiles.MediaCache.ImageType.PROFILE, R.drawable.default_user, findViewById<CircleImageView>(R.id.civProfilePicGroup1), true, false)
        MediaFiles.loadThumbnail(imageUrl2, null, MediaFiles.MediaCache.ImageType.PROFILE, R.drawable.default_user, findViewById<CircleImageView>(R.id.civProfilePicGroup2), true, false)

        // A stored image switches its overlay to the delete icon, so the next tap on rlAddImage
        // clears the slot instead of picking.
        if (!TextUtils.isEmpty(imageUrl1)) findViewById<ImageView>(R.id.ivAddImage).setImageResource(R.drawable.ic_delete_white_24dp)

        if (!TextUtils.isEmpty(imageUrl2)) findViewById<ImageView>(R.id.ivAddImage2).setImageResource(R.drawable.ic_delete_white_24dp)
    }

    /**
     * The hint is posted to the view's queue so that it is shown after layout, once the target has
     * a size and position.
     */
    private fun showProfilePicShowcase() {
        try {
            findViewById<CircleImageView>(R.id.civProfilePicGroup1)?.post {
                try {
                    if (findViewById<CircleImageView>(R.id.civProfilePicGroup1) != null) {
                        TapTargetHelper.getInstance().showTarget(this, findViewById<CircleImageView>(R.id.civProfilePicGroup1), getString(R.string.add_image), "", true, false, false, this)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false without saving when the name is empty. On success it sets RESULT_OK with the
     * contact, and the caller then finishes the activity.
     */
    private fun saveGroup(): Boolean {
        if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.etGroupName).text)) {
            Logger.showToast(applicationContext, "Enter a name")
            return false
        }

        var contact: ContactEntity?
        var unmodifiedImage1: String?
        var unmodifiedImage2: String?

        if (this.contact != null) {
            contact = this.contact
            unmodifiedImage1 = this.contact?.statusText
            unmodifiedImage2 = this.contact?.bio
        } else {
            contact = ContactEntity()
            unmodifiedImage1 = null
            unmodifiedImage2 = null
        }
        contact?.let {
            it.timestamp = System.currentTimeMillis()
            it.name = findViewById<TextInputEditText>(R.id.etGroupName).text.toString()
            it.isVerified = true
            it.statusText = imageUrl1
            it.bio = imageUrl2
            if (findViewById<TextInputEditText>(R.id.etStatus).text != null) it.email = findViewById<TextInputEditText>(R.id.etStatus).text.toString()

            // A non-empty member list writes the contact and members together. Otherwise a
            // contactId of 0 marks a new contact to insert, and any other id means an update.
            if (selectedMembers != null && !selectedMembers.isNullOrEmpty()) {
                selectedMembers?.let { members -> DbOperations.insertContactWithMembers(application, it, members) }
            } else {
                if (it.contactId == 0L) {
                    DbOperations.insertContact(applicationContext, it)
                } else {
                    DbOperations.updateContact(applicationContext, it)
                }
            }

            // Images replaced during editing are no longer referenced
            if (unmodifiedImage1 != null && unmodifiedImage1 != imageUrl1) {
                MediaFiles.deleteImage(unmodifiedImage1, MediaFiles.MediaCache.ImageType.PROFILE)
            }
            if (unmodifiedImage2 != null && unmodifiedImage2 != imageUrl2) {
                MediaFiles.deleteImage(unmodifiedImage2, MediaFiles.MediaCache.ImageType.PROFILE)
            }
        }

        val result = Intent()
        result.putExtra("CONTACT", contact)
        setResult(Activity.RESULT_OK, result)
        return true
    }

    /**
     * Request 6004 carries a picked image name for the pending slot. Request 5013 carries a list
     * of contacts that become members.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            6004 -> if (resultCode == Activity.RESULT_OK) {
                // A missing extra passes null, which clears the current slot through
                // setProfileImage.
                val imageUrl = if (data != null && data.hasExtra(ProfileImagePickerActivity.imageNameKey)) data.getStringExtra(ProfileImagePickerActivity.imageNameKey) else null
                setProfileImage(imageUrl)
            }

            5013 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        val selectedContacts = data.getParcelableArrayListExtra<ContactEntity>("CONTACTS")

                        selectedContacts?.let {
                            // Each chosen contact becomes a member. The member keeps the contact's
                            // id in lastSeen and the contact's statusText image in nickname, so
                            // deleteMember will not delete that shared image.
                            for (contact in it) {
                                val member = GroupMemberEntity()
                                member.displayName = contact.name
                                member.nickname = contact.statusText
                                member.role = Color.RED
                                member.lastSeen = contact.contactId
                                // The false flag adds the member to both the shown list and
                                // selectedMembers.
                                onGroupMemberSaved(1, member, false)
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
            }
        }

        // Any returning result continues the first-run hint chain with the add-members hint.
        // firstShowcasePending limits this to once.
        if (showAddGroupShowcase && firstShowcasePending) {
            firstShowcasePending = false
            showAddMembersShowcase(100)
        }
    }

    override fun onBackPressed() {
        try {
            // During the first-contact showcase, back points the user at the save button and sets
            // the flag, and the activity stays open.
            if (showAddContactShowcase) {
                showSaveShowcase(0)
                GeneralPreferences.getInstance().setFlag(applicationContext, AddContactActivity::class.java.simpleName, true)
                return
            } else {
                // Discard picked images that are not stored with the contact
                imageUrl1?.let { imageUrl1 ->
                    if (contact != null) {
                        if (contact?.statusText != null) {
                            if (contact?.statusText != imageUrl1) MediaFiles.deleteImage(imageUrl1, MediaFiles.MediaCache.ImageType.PROFILE) else {
                            }
                        } else MediaFiles.deleteImage(imageUrl1, MediaFiles.MediaCache.ImageType.PROFILE)
                    } else MediaFiles.deleteImage(imageUrl1, MediaFiles.MediaCache.ImageType.PROFILE)
                }

                imageUrl2?.let { imageUrl2 ->
                    if (contact != null) {
                        if (contact?.bio != null) {
                            if (contact?.bio != imageUrl2) MediaFiles.deleteImage(imageUrl2, MediaFiles.MediaCache.ImageType.PROFILE) else {
                            }
                        } else MediaFiles.deleteImage(imageUrl2, MediaFiles.MediaCache.ImageType.PROFILE)
                    } else MediaFiles.deleteImage(imageUrl2, MediaFiles.MediaCache.ImageType.PROFILE)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onBackPressed()
    }

    /**
     * The keyboard is hidden first so that dialogs and pickers open over an uncovered layout.
     * Member rows pass their GroupMemberEntity through the view tag.
     */
    override fun onClick(v: View?) {
        FormatUtils.hideKeyboard(this, v)
        val id = v?.id
        if (id == R.id.civProfilePicGroup1) {
            pickProfileImage(true, true)
        } else if (id == R.id.rlAddImage) {
            // The same button picks an image when the slot is empty and clears it otherwise.
            // Clearing only drops the reference; the file is deleted later by saveGroup or
            // onBackPressed.
            if (TextUtils.isEmpty(imageUrl1)) pickProfileImage(true, true)
            else {
                imageUrl1 = null
                findViewById<CircleImageView>(R.id.civProfilePicGroup1).setImageResource(R.drawable.default_user)
                findViewById<ImageView>(R.id.ivAddImage).setImageResource(R.drawable.ic_camera_alt_white_24dp)
            }
        } else if (id == R.id.civProfilePicGroup2) {
            pickProfileImage(true, false)
        } else if (id == R.id.rlAddImage2) {
            if (TextUtils.isEmpty(imageUrl2)) pickProfileImage(true, false)
            else {
                imageUrl2 = null
                findViewById<CircleImageView>(R.id.civProfilePicGroup2).setImageResource(R.drawable.default_user)
                findViewById<ImageView>(R.id.ivAddImage2).setImageResource(R.drawable.ic_camera_alt_white_24dp)
            }
        } else if (id == R.id.tvSave || id == R.id.tvSave2) {
            // The access check runs only on the first save tap outside any showcase. If it returns
            // true, this tap does not save. Later taps skip the check because adRequested is
            // already set.
            val canActivityProceed = if (!showAddContactShowcase && !showAddGroupShowcase && !adRequested) {
                adRequested = true
                ActivityAccessChecker.canActivityProceed(this)
            } else false

            // Showcase flags are written only after a successful save, so an empty name leaves the
            // first-run hints pending.
            if (!canActivityProceed && saveGroup()) {
                if (showAddGroupShowcase) {
                    GeneralPreferences.getInstance().setFlag(applicationContext, AddGroupActivity::class.java.simpleName, true)
                    showAddGroupShowcase = false
                }
                if (showAddContactShowcase) {
                    GeneralPreferences.getInstance().setFlag(applicationContext, AddContactActivity::class.java.simpleName, true)
                    AnalyticsTracker.getInstance().sendFirstContactAnalytics(true)
                }
                finish()
            }
        } else if (id == R.id.tvAddMembers || id == R.id.tvNoMembers) {
            val dialog = AddGroupMemberDialog.newInstance(1, this)
            dialog.show(supportFragmentManager, AddGroupMemberDialog::class.java.simpleName)
        } else if (id == R.id.ibDeleteMember) {
            confirmDeleteMember(v?.tag as GroupMemberEntity)
        } else if (id == R.id.ibEditMember) {
            showEditMemberDialog(v?.tag as GroupMemberEntity)
        } else if (id == R.id.tvInstallWhatsFun) {
            ShareHelper.openPlayStore(this, "com.tellavio.fakechat.fakenger")
            AnalyticsTracker.getInstance().sendSponsoredInstallsAnalytics(getString(R.string.install_fakenger), AnalyticsTracker.AnalyticsAction.CLICK)
        }
    }

    /**
     * Order matters: the member lists must exist before setupViews hands them to the adapter, and
     * loadMembers needs the adapter in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_group)
        setAdsVisible(false)

        // A missing flag means that showcase has not been completed yet.
        showAddGroupShowcase = !GeneralPreferences.getInstance().getFlag(applicationContext, AddGroupActivity::class.java.simpleName)
        showAddContactShowcase = !GeneralPreferences.getInstance().getFlag(applicationContext, AddContactActivity::class.java.simpleName)

        members = ArrayList()
        selectedMembers = ArrayList()

        val bundle = intent
        if (bundle != null && bundle.hasExtra("CONTACT")) contact = bundle.getParcelableExtra("CONTACT")
        setupViews()
        if (contact != null) {
            fillContactFields()
            loadMembers(contact?.contactId ?: 0L)
        } else findViewById<TextInputEditText>(R.id.etGroupName)?.append("Group")

        // The contact showcase starts with the profile image, and its callbacks then lead on to
        // the add-members hint. Otherwise only the add-members hint is shown.
        if (showAddContactShowcase) showProfilePicShowcase() else if (showAddGroupShowcase) showAddMembersShowcase(0)
    }

    override fun onTargetLongClick(view: View) {
    }

    /**
     * Dismissing the profile image hint moves on to the add-members hint when that showcase is
     * still pending.
     */
    override fun onOuterCircleClick(view: View) {
        if (view == findViewById<CircleImageView>(R.id.civProfilePicGroup1) && showAddGroupShowcase) showAddMembersShowcase(100)
    }

    /**
     * It retries the pick once the permission result arrives, whatever the outcome. Passing false
     * means a permission that is still missing does not trigger another request.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 5001) {
            pickProfileImage(false, primaryImageSelected)
        }
    }

    override fun onTargetCancel(view: View) {
        if (view == findViewById<CircleImageView>(R.id.civProfilePicGroup1) && showAddGroupShowcase) showAddMembersShowcase(100)
    }

    /**
     * A tap on a hint target is forwarded as a real click, so the action runs as if the view
     * itself had been tapped.
     */
    override fun onTargetClick(view: View) {
        try {
            if (view == findViewById<TextView>(R.id.tvAddMembers)) findViewById<TextView>(R.id.tvAddMembers).performClick()
            else if (view == findViewById<TextView>(R.id.tvSave)) findViewById<TextView>(R.id.tvSave).performClick()
            else if (view == findViewById<CircleImageView>(R.id.civProfilePicGroup1)) findViewById<CircleImageView>(R.id.civProfilePicGroup1).performClick()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The flag is set when the hint is scheduled, not when it is shown, so the add-members hint
     * appears at most once across launches.
     */
    private fun showAddMembersShowcase(delay: Long) {
        try {
            findViewById<TextView>(R.id.tvAddMembers).postDelayed({
                try {
                    if (findViewById<TextView>(R.id.tvAddMembers) != null) {
                        TapTargetHelper.getInstance().showTarget(this, findViewById<TextView>(R.id.tvAddMembers), getString(R.string.showcase_title_add_member), "", true, true, false, this)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, delay)

            GeneralPreferences.getInstance().setFlag(applicationContext, AddGroupActivity::class.java.simpleName, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showSaveShowcase(delay: Long) {
        try {
            findViewById<TextView>(R.id.tvSave).postDelayed({
                try {
                    if (findViewById<TextView>(R.id.tvSave) != null) {
                        TapTargetHelper.getInstance().showTarget(this, findViewById<TextView>(R.id.tvSave), getString(R.string.showcase_title_save_conversation), "", true, true, false, this)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, delay)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The query is keyed by the group's contactId.
     */
    private fun loadMembers(groupId: Long) {
        val data: LiveData<List<GroupMemberEntity>> = DbOperations.GroupMemberOps.observeGroupMembers(applicationContext, groupId)
        // Members are loaded once; the observer removes itself after the first result
        data.observe(this, object : Observer<List<GroupMemberEntity>> {
            override fun onChanged(dbMembers: List<GroupMemberEntity>?) {
                // Clearing before adding keeps the list from duplicating if it is reloaded. A null
                // result leaves the list as it is, but still refreshes the empty-state view.
                dbMembers?.let {
                    members?.clear()
                    members?.addAll(it)
                }
                refreshMembersView()
                data.removeObserver(this)
            }
        })
    }

    /**
     * The member is deleted only after the user confirms in the dialog.
     */
    private fun confirmDeleteMember(member: GroupMemberEntity?) {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(true)
        builder.setTitle(getString(R.string.are_you_sure))
        builder.setMessage(getString(R.string.delete_member))
        builder.setPositiveButton(getString(R.string.delete)) { _: DialogInterface?, _: Int ->
            deleteMember(member)
        }
        builder.setNegativeButton(getString(R.string.cancel), NoOpClickListener)
        builder.show()
    }

    private fun deleteMember(member: GroupMemberEntity?) {
        try {
            if (member != null) {
                // A groupId of 0 means the member exists only in memory, so only the in-memory
                // lists change. Otherwise the database row is deleted and clearContactData runs
                // for that group id.
                if (member.groupId != 0L) {
                    DbOperations.GroupMemberOps.deleteGroupMember(applicationContext, member)
                    DbOperations.clearContactData(applicationContext, member.groupId)
                }
                selectedMembers?.remove(member)
                members?.remove(member)
                refreshMembersView()
                // Only images of members not linked to a contact belong to the group
                if (member.lastSeen == null) member.nickname?.let { MediaFiles.deleteImage(it, MediaFiles.MediaCache.ImageType.PROFILE) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The dialog reports its result through onGroupMemberSaved.
     */
    private fun showEditMemberDialog(member: GroupMemberEntity) {
        val dialog = AddGroupMemberDialog.newInstance(1, member, this)
        dialog.show(supportFragmentManager, AddGroupMemberDialog::class.java.simpleName)
    }

    /**
     * Example for slot 1: the user picks "A", then "B". On the second call "A" is deleted, and "B"
     * becomes both imageUrl1 and previousImageUrl1.
     */
    private fun setProfileImage(imageUrl: String?) {
        if (primaryImageSelected) {
            MediaFiles.loadThumbnail(imageUrl, null, MediaFiles.MediaCache.ImageType.PROFILE, R.drawable.default_user, findViewById(R.id.civProfilePicGroup1), true, false)
            imageUrl1 = imageUrl
            val previous = previousImageUrl1
            if (previous != null) MediaFiles.deleteImage(previous, MediaFiles.MediaCache.ImageType.PROFILE)
            previousImageUrl1 = imageUrl
            // A null or empty name leaves the overlay icon unchanged.
            if (!TextUtils.isEmpty(imageUrl1)) findViewById<ImageView>(R.id.ivAddImage).setImageResource(R.drawable.ic_delete_white_24dp)
        } else {
            MediaFiles.loadThumbnail(imageUrl, null, MediaFiles.MediaCache.ImageType.PROFILE, R.drawable.default_user, findViewById(R.id.civProfilePicGroup2), true, false)
            imageUrl2 = imageUrl
            val previous = previousImageUrl2
            if (previous != null) MediaFiles.deleteImage(previous, MediaFiles.MediaCache.ImageType.PROFILE)
            previousImageUrl2 = imageUrl
            if (!TextUtils.isEmpty(imageUrl2)) findViewById<ImageView>(R.id.ivAddImage2).setImageResource(R.drawable.ic_delete_white_24dp)
        }
    }

    /**
     * Existing-contact picks only join selectedMembers, and only once, so they are saved without
     * being listed. New members go to both lists. In edit mode they also get the contact's id as
     * userId.
     */
    override fun onGroupMemberSaved(contactId: Int, groupMember: GroupMemberEntity, isSelectFromExistingContacts: Boolean) {
        if (showAddGroupShowcase) GeneralPreferences.getInstance().setFlag(applicationContext, AddGroupActivity::class.java.simpleName, true)

        if (isSelectFromExistingContacts) {
            if (selectedMembers?.contains(groupMember) == false) {
                selectedMembers?.add(groupMember)
            }
        } else {
            contact?.let {
                groupMember.userId = it.contactId
            }
            members?.add(groupMember)
            selectedMembers?.add(groupMember)
        }
        refreshMembersView()
    }

    /**
     * The image name from the square media picker goes to the slot recorded in
     * primaryImageSelected.
     */
    override fun onMediaCleared(mediaData: MediaData?) {
        setProfileImage(mediaData?.imageName)
        super.onMediaCleared(mediaData)
    }

    /**
     * useCachedFlags decides whether a missing storage permission triggers a request with code
     * 5001. The AppSettings flag chooses between the square media picker and the profile picker,
     * which returns under request 6004.
     */
    private fun pickProfileImage(useCachedFlags: Boolean, primaryImageSelected: Boolean) {
        this.primaryImageSelected = primaryImageSelected
        if (PermissionHelper.getInstance().hasStoragePermissions(applicationContext)) {
            if (AppSettings.getInstance().hasFlag()) {
                val mediaData = MediaData()
                mediaData.pickerType = MediaData.PickerType.CAMERA_GALLERY
                mediaData.imageType = MediaFiles.MediaCache.ImageType.PROFILE
                launchMediaPickerSquare(mediaData)
            } else IntentNavigator.openProfileImagePicker(this, 6004)
        } else if (useCachedFlags) PermissionHelper.getInstance().requestStoragePermissions(this, "Permission Required", 5001)
    }

    /**
     * Shared listener for the dialog's cancel button. It does nothing, and the dialog simply
     * closes.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }
}
