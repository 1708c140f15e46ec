/*
 * Runs the screen that creates a new post or edits an existing one passed in the intent under
 * "POST", then writes it to the database through DbOperations. onCreate wires listeners, fills the
 * form from that post and shows its date and time; pickers and dialogs then change the shared
 * fields contactId, imagePath, imageHeightRatio and calendar. savePost reads those fields together
 * with the form inputs when Save is tapped. findCachedView backs every view lookup with a map, so
 * repeated lookups of the same id reuse the first result. On the first launch a tap-target hint
 * points at the contact image.
 */
package com.tellavio.instafake.funsta

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.core.PermissionHelper
import com.tellavio.instafake.funsta.core.TapTargetHelper
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.dialogs.ContactListDialog
import com.tellavio.instafake.funsta.dialogs.SafeDatePickerDialog
import com.tellavio.instafake.funsta.dialogs.SafeTimePickerDialog
import com.tellavio.instafake.funsta.models.MediaData
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.PostEntity
import com.tellavio.instafake.funsta.room.entities.PostEntity.PostType
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity
import com.tellavio.instafake.funsta.utils.ActivityAccessChecker
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.Logger
import com.tellavio.instafake.funsta.utils.MediaFiles
import de.hdodenhof.circleimageview.CircleImageView
import com.tellavio.instafake.funsta.views.PostImageView
import java.util.Calendar

class AddPostActivity : BaseAdActivity(), View.OnClickListener,
    ContactListDialog.ContactSelectionListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener,
    TapTargetHelper.Listener, CompoundButton.OnCheckedChangeListener {

    /**
     * True only when the preference flag named after this class was not yet set; it decides
     * whether to show the contact hint and whether Save skips the access check.
     */
    private var isFirstLaunch: Boolean = false
    private var post: PostEntity? = null
    /**
     * Sentinel values: -2 means no contact chosen yet, and savePost refuses to save. -1 means the
     * post belongs to the user's own profile and is stored with a null refContactId. Any other
     * value is a real contact id.
     */
    private var contactId: Long = -2
    private var imagePath: String? = null
    /**
     * Image height divided by width, or 0 when unknown. For example, 1350 / 1080 gives 1.25; it is
     * passed to PostImageView.setHeightRatio and saved on the post.
     */
    private var imageHeightRatio: Float = 0f
    /**
     * Set on the first Save tap that runs the access check and never reset, so later taps skip
     * that check.
     */
    private var isSaving: Boolean = false
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Holds the post's date and time; the pickers edit single fields of it, and savePost stores
     * calendar.time.
     */
    private val calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_post)
        isFirstLaunch = !GeneralPreferences.getInstance()
            .getFlag(applicationContext, AddPostActivity::class.java.simpleName)
        if (intent.hasExtra("POST")) {
            post = intent.getParcelableExtra("POST")
        }
        // Listeners must be attached before fillFromPost checks a radio button, so the resulting
        // onCheckedChanged call also shows or hides the IGTV and volume containers.
        bindClickListeners()
        initViews()
        if (post != null) {
            // The contact binds asynchronously through LiveData, while fillFromPost fills the rest
            // of the form at once.
            loadContact()
            fillFromPost()
        }
        // Runs for both new and edited posts; a new post shows the current time because calendar
        // starts at now.
        updateDateTimeFields()
        if (isFirstLaunch) {
            // Waits 100 ms before showing the hint, so the contact image is posted after layout.
            promptContact(100)
        }
    }

    private fun promptContact(delayMillis: Long) {
        showContactTarget(
            findCachedView(R.id.civContactImage) as CircleImageView,
            getString(R.string.click_here_to_select_a_contact_for_the_post),
            delayMillis
        )
        // Marks the tutorial as seen as soon as it is scheduled, not when the user dismisses it,
        // so it shows at most once even if the screen is closed early.
        markTutorialSeen()
    }

    private fun bindClickListeners() {
        (findCachedView(R.id.ivImage) as PostImageView).setOnClickListener(this)
        (findCachedView(R.id.rlSelectContact) as RelativeLayout).setOnClickListener(this)
        (findCachedView(R.id.etTime) as TextInputEditText).setOnClickListener(this)
        (findCachedView(R.id.etDate) as TextInputEditText).setOnClickListener(this)
        (findCachedView(R.id.tvSave) as TextView).setOnClickListener(this)
        (findCachedView(R.id.rbImage) as RadioButton).setOnCheckedChangeListener(this)
        (findCachedView(R.id.rbVideo) as RadioButton).setOnCheckedChangeListener(this)
        (findCachedView(R.id.rbIgtv) as RadioButton).setOnCheckedChangeListener(this)
    }

    private fun loadContact() {
        // With a stored contact id, the form follows the database row and rebinds whenever it
        // changes; a null row leaves contactId and the header unchanged.
        post?.refContactId?.let { contactId ->
            DbOperations.observeContactById(applicationContext, contactId)
                .observe(this@AddPostActivity, Observer { contact ->
                    if (contact != null) {
                        this@AddPostActivity.contactId = contact.contactId
                        bindContact(contact)
                    }
                })
        } ?: run {
            // Reached only when refContactId is null, so this always yields -1, the own-profile
            // sentinel, and the header shows the user's own name and picture.
            this@AddPostActivity.contactId = post?.refContactId ?: -1
            bindContact(null)
        }
    }

    private fun initViews() {
    }

    private fun fillFromPost() {
        // The local post shadows the field, so the smart-cast non-null value is used throughout.
        // The delete button and the comments row appear only in edit mode.
        post?.let { post ->
            (findCachedView(R.id.ivDelete) as ImageView).visibility = View.VISIBLE
            (findCachedView(R.id.ivDelete) as ImageView).setOnClickListener(this)
            imageHeightRatio = post.imageHeightRatio
            imagePath = post.image
            when (post.postType) {
                PostType.IMAGE -> (findCachedView(R.id.rbImage) as RadioButton).isChecked = true
                PostType.VIDEO -> (findCachedView(R.id.rbVideo) as RadioButton).isChecked = true
                PostType.IGTV -> (findCachedView(R.id.rbIgtv) as RadioButton).isChecked = true
                else -> {}
            }
            post.description?.let {
                // append rather than setText keeps the cursor at the end of the caption.
                if (!TextUtils.isEmpty(it)) {
                    (findCachedView(R.id.tvCaption) as TextInputEditText).append(post.description)
                }
            }
            // Zero counts leave their field empty; savePost turns an empty field back into 0, so
            // editing and saving does not change them.
            if (post.likes > 0) {
                (findCachedView(R.id.etLikesCount) as TextInputEditText).setText(post.likes.toString())
            }
            if (post.views > 0) {
                (findCachedView(R.id.etViewsCount) as TextInputEditText).setText(post.views.toString())
            }
            if (post.comments > 0) {
                (findCachedView(R.id.etCommentCount) as TextInputEditText).setText(post.comments.toString())
            }
            showPostImage(imagePath, imageHeightRatio)
            (findCachedView(R.id.cbYouLiked) as CheckBox).isChecked = post.isYouLiked
            (findCachedView(R.id.etLikedBy) as TextInputEditText).setText(post.likedBy)
            (findCachedView(R.id.tvTitle) as TextView).text = getString(R.string.edit_post)
            // A post without a date keeps the current time, and onCreate then writes whichever
            // value calendar holds into the fields.
            post.date?.let {
                calendar.time = it
            }
            (findCachedView(R.id.llAddComments) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.etAddComments) as TextInputEditText).setOnClickListener(this)
            // Keeps the comment count label current while the screen is open, including after
            // returning from the add-comment screen.
            observeCommentCount()
        }
    }

    private fun updateDateTimeFields() {
        (findCachedView(R.id.etDate) as TextInputEditText).setText(FormatUtils.formatDate(calendar.time))
        (findCachedView(R.id.etTime) as TextInputEditText).setText(FormatUtils.formatTime(calendar.time))
    }

    private fun markTutorialSeen() {
        GeneralPreferences.getInstance().setFlag(applicationContext, AddPostActivity::class.java.simpleName, true)
    }

    private fun showPostImage(imagePath: String?, heightRatio: Float) {
        val ivImage = findCachedView(R.id.ivImage) as PostImageView
        // Resets to the placeholder first so a previous image does not stay visible while the new
        // one loads or when the path is empty.
        ivImage.setImageResource(R.drawable.conversation_placeholder)
        if (!imagePath.isNullOrEmpty()) {
            MediaFiles.loadImage(
                imagePath,
                null,
                MediaFiles.MediaCache.ImageType.POST,
                R.drawable.conversation_placeholder,
                ivImage,
                false,
                false
            )
            // Ratio 0 is what the else branch uses for "no image", so a picked image with unknown
            // size looks the same as none.
            ivImage.setHeightRatio(heightRatio)
        } else {
            ivImage.setImageResource(R.drawable.conversation_placeholder)
            ivImage.setHeightRatio(0f)
        }
    }

    private fun showContactTarget(view: View, message: String, delay: Long) {
        try {
            // Each step sits in its own try because the runnable runs later, outside the outer
            // block; errors are only printed, so a failed hint never stops the screen.
            view.postDelayed({
                try {
                    TapTargetHelper.getInstance().showTargetWithDuration(
                        this@AddPostActivity,
                        view,
                        message, "",
                        true,
                        false,
                        true,
                        35,
                        this@AddPostActivity
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, delay)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTargetClick(view: View?) {
        // Compared by identity against the cached view, so only a tap on the contact image opens
        // the picker; the other target callbacks do nothing.
        if (view === findCachedView(R.id.civContactImage)) {
            showContactPicker()
        }
    }

    override fun onTargetLongClick(view: View?) {

    }

    override fun onOuterCircleClick(view: View?) {

    }

    override fun onTargetCancel(view: View?) {

    }

    private fun showContactPicker() {
        // The listener passed last is this activity, so a picked contact arrives in
        // onContactSelected.
        ContactListDialog.newInstance(
            1, true, false, this@AddPostActivity
        ).show(
            supportFragmentManager, ContactListDialog::class.java.simpleName
        )
    }

    override fun onContactSelected(contactEntity: ContactEntity) {
        // Overwrites any sentinel, so a chosen contact always saves as that contact, even if the
        // post was on the own profile.
        contactId = contactEntity.contactId
        bindContact(contactEntity)
    }

    override fun onMediaCleared(mediaData: MediaData?) {
        // Binds the returned media before handing the call on to the base class.
        bindPickedImage(mediaData)
        super.onMediaCleared(mediaData)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the picker started through IntentNavigator.openMediaPicker. A null intent
        // returns early, and a missing "IMAGE_NAME" leaves the current image unchanged.
        if (requestCode == 6003) {
            var pickedPath: String? = null
            var imageWidth = 0
            var imageHeight = 0
            data?.let {
                pickedPath = it.getStringExtra("IMAGE_NAME")
                imageWidth = it.getIntExtra("IMAGE_WIDTH", 0)
                imageHeight = it.getIntExtra("IMAGE_HEIGHT", 0)
            } ?: return
            // Both sides must be positive, otherwise the ratio is 0; this avoids dividing by zero
            // when the picker sends no size.
            val heightRatio = if (imageWidth > 0 && imageHeight > 0) {
                imageHeight.toFloat() / imageWidth
            } else {
                0f
            }
            pickedPath?.let {
                imagePath = it
                imageHeightRatio = heightRatio
                showPostImage(it, heightRatio)
            }
        }
    }

    private fun bindPickedImage(mediaData: MediaData?) {
        // Same ratio and binding steps as onActivityResult, but the values come from MediaData;
        // null sizes count as 0.
        if (mediaData == null) return
        var imageWidth = 0
        var imageHeight = 0
        val pickedPath = mediaData.imageName
        imageWidth = mediaData.imageWidth ?: 0
        imageHeight = mediaData.imageHeight ?: 0
        val heightRatio = if (imageWidth > 0 && imageHeight > 0) {
            imageHeight.toFloat() / imageWidth
        } else {
            0f
        }
        pickedPath?.let {
            imagePath = it
            imageHeightRatio = heightRatio
            showPostImage(it, heightRatio)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Retries with requestPermission false. pickImage checks the permission again and, if
            // it is still denied, does nothing instead of asking in a loop.
            5012 -> {
                pickImage(false)
            }
        }
    }

    private fun pickImage(requestPermission: Boolean) {
        if (PermissionHelper.getInstance().hasStoragePermissions(applicationContext)) {
            // Picks one of two picker flows: the base class's launchMediaPicker with camera and
            // gallery, or the media picker screen through IntentNavigator, whose result arrives in
            // onActivityResult.
            if (AppSettings.getInstance().hasFlag()) {
                val mediaData = createPickerConfig()
                mediaData.pickerType = MediaData.PickerType.CAMERA_GALLERY
                launchMediaPicker(mediaData, true)
            } else {
                val params = Bundle()
                params.putInt("INTENT_TYPE", 1003)
                params.putSerializable(
                    "IMAGE_TYPE",
                    MediaFiles.MediaCache.ImageType.POST
                )
                IntentNavigator.openMediaPicker(
                    this@AddPostActivity,
                    params
                )
            }
        } else if (requestPermission) {
            // The request result comes back to onRequestPermissionsResult under code 5012.
            PermissionHelper.getInstance().requestStoragePermissions(
                this,
                "Permission Required",
                5012
            )
        }
    }

    private fun confirmDelete() {
        val alertDialog = androidx.appcompat.app.AlertDialog.Builder(
            this@AddPostActivity
        )
        alertDialog.setMessage(R.string.do_you_want_to_delete_this_post)
        alertDialog.setPositiveButton(
            R.string.ok
        ) { dialog, which ->
            MediaFiles.deleteImage(post?.image, MediaFiles.MediaCache.ImageType.POST)
            DbOperations.PostOps.deletePost(
                applicationContext,
                post
            )
            finish()
        }
        alertDialog.setNegativeButton(R.string.no, null)
        alertDialog.show()
    }

    private fun showDatePicker() {
        // Calendar months and DatePicker months both count from 0, so the values pass through
        // unchanged in both directions.
        val datePicker = SafeDatePickerDialog(
            this,
            this,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePicker.show()
    }

    private fun showTimePicker() {
        val timePickerDialog = SafeTimePickerDialog(
            this,
            this,
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            true
        )
        timePickerDialog.show()
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // Only hour and minute change, so the chosen date is kept; seconds stay as they were.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        updateDateTimeFields()
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        updateDateTimeFields()
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Reacts only to the button being checked; each checked type decides both containers, so
        // no unchecked event is needed. Image hides both, video shows volume only, IGTV shows
        // both.
        if (isChecked) {
            if (buttonView === findCachedView(R.id.rbImage)) {
                (findCachedView(R.id.rlIgtvContainer) as RelativeLayout).visibility = View.GONE
                (findCachedView(R.id.rlVolumeContainer) as RelativeLayout).visibility = View.GONE
            } else if (buttonView === findCachedView(R.id.rbVideo)) {
                (findCachedView(R.id.rlVolumeContainer) as RelativeLayout).visibility = View.VISIBLE
                (findCachedView(R.id.rlIgtvContainer) as RelativeLayout).visibility = View.GONE
            } else if (buttonView === findCachedView(R.id.rbIgtv)) {
                (findCachedView(R.id.rlIgtvContainer) as RelativeLayout).visibility = View.VISIBLE
                (findCachedView(R.id.rlVolumeContainer) as RelativeLayout).visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivImage -> {
                pickImage(true)
            }
            R.id.rlSelectContact -> {
                showContactPicker()
            }
            R.id.tvSave -> {
                var skipSave = false
                // On the first launch the check is skipped, and after the first tap isSaving stays
                // true, so the access check runs at most once per screen.
                if (!isFirstLaunch && !isSaving) {
                    isSaving = true
                    skipSave = ActivityAccessChecker.isActivityAllowedFlagged(this)
                }
                // The screen closes only when savePost passed validation; a failed check keeps the
                // form open with a toast.
                if (!skipSave && savePost()) {
                    finish()
                }
            }
            R.id.etTime -> {
                showTimePicker()
            }
            R.id.etDate -> {
                showDatePicker()
            }
            R.id.ivDelete -> {
                confirmDelete()
            }
            R.id.etLikedBy -> {
            }
            R.id.etAddComments -> {
                // A new post has no postId yet, so a null id is passed.
                IntentNavigator.openAddComment(this, null, post?.postId)
            }
        }
    }

    private fun savePost(): Boolean {
        // Validation order: contact first, then image. Each failure shows a toast and returns
        // false without writing anything.
        if (contactId == -2L) {
            Logger.showToast(
                applicationContext, getString(R.string.select_a_contact)
            )
            return false
        }
        if (imagePath == null) {
            Logger.showToast(
                applicationContext, getString(R.string.select_an_image)
            )
            return false
        }
        (post ?: PostEntity()).let { post ->
            post.refContactId = if (contactId == -1L) null else contactId
            post.image = imagePath
            post.imageHeightRatio = imageHeightRatio
            post.description = (findCachedView(R.id.tvCaption) as TextInputEditText).text.toString()
            // Video and IGTV are checked explicitly; any other state, including no button checked,
            // saves as IMAGE.
            post.postType = if ((findCachedView(R.id.rbVideo) as RadioButton).isChecked)
                PostType.VIDEO
            else if ((findCachedView(R.id.rbIgtv) as RadioButton).isChecked)
                PostType.IGTV
            else
                PostType.IMAGE
            post.date = calendar.time
            // Empty fields count as 0; otherwise the text must be a whole number, since toLong
            // throws on anything else.
            post.likes = if (TextUtils.isEmpty((findCachedView(R.id.etLikesCount) as TextInputEditText).text))
                0
            else
                (findCachedView(R.id.etLikesCount) as TextInputEditText).text.toString().toLong()
            post.comments = if (TextUtils.isEmpty((findCachedView(R.id.etCommentCount) as TextInputEditText).text))
                0
            else
                (findCachedView(R.id.etCommentCount) as TextInputEditText).text.toString().toLong()
            post.views = if (TextUtils.isEmpty((findCachedView(R.id.etViewsCount) as TextInputEditText).text))
                0
            else
                (findCachedView(R.id.etViewsCount) as TextInputEditText).text.toString().toLong()
            post.isYouLiked = (findCachedView(R.id.cbYouLiked) as CheckBox).isChecked
            post.likedBy = (findCachedView(R.id.etLikedBy) as TextInputEditText).text.toString()
            // Checks the field, not the local copy: a post passed in at start is updated, a new
            // entity is inserted.
            if (this.post != null) {
                DbOperations.PostOps.updatePost(
                    applicationContext,
                    post
                )
            } else {
                DbOperations.PostOps.insertPost(
                    applicationContext,
                    post
                )
            }
        }
        return true
    }

    private fun observeCommentCount() {
        // Without a post, id 0 is used; this is only called from fillFromPost, where a post
        // exists.
        if (applicationContext != null) {
            DbOperations.PostCommentOps.observePostComments(
                applicationContext,
                post?.postId ?: 0
            ).observe(this@AddPostActivity, Observer { postCommentList ->
                (findCachedView(R.id.etAddComments) as TextInputEditText).setText(
                    this@AddPostActivity.resources.getQuantityString(
                        R.plurals.x_comments,
                        postCommentList?.size ?: 0,
                        postCommentList?.size ?: 0
                    )
                )
            })
        }
    }

    private fun bindContact(contactEntity: ContactEntity?) {
        // A null contact means the own profile: the user name and user id from UserProfileManager
        // replace the contact's name and statusText as the image key.
        if (contactEntity != null) {
            (findCachedView(R.id.tvContactName) as TextView).text = contactEntity.name
            if (!contactEntity.statusText.isNullOrEmpty()) {
                MediaFiles.loadImage(
                    contactEntity.statusText,
                    null,
                    MediaFiles.MediaCache.ImageType.PROFILE,
                    R.drawable.default_user,
                    findCachedView(R.id.civContactImage) as CircleImageView?,
                    true
                )
                (findCachedView(R.id.civContactImage) as CircleImageView).setBorderWidth(0)
            } else {
                (findCachedView(R.id.civContactImage) as CircleImageView).setImageResource(R.drawable.default_user)
            }
        } else {
            (findCachedView(R.id.tvContactName) as TextView).text = UserProfileManager.getInstance().getUserName()
            if (!UserProfileManager.getInstance().getUserId().isNullOrEmpty()) {
                MediaFiles.loadImage(
                    UserProfileManager.getInstance().getUserId(),
                    null,
                    MediaFiles.MediaCache.ImageType.PROFILE,
                    R.drawable.default_user,
                    findCachedView(R.id.civContactImage) as CircleImageView?,
                    true
                )
                (findCachedView(R.id.civContactImage) as CircleImageView).setBorderWidth(0)
            } else {
                (findCachedView(R.id.civContactImage) as CircleImageView).setImageResource(R.drawable.default_user)
            }
        }
    }

    private fun createPickerConfig(): MediaData {
        // Used only for the launchMediaPicker flow; pickImage adds the picker type before use.
        val mediaData = MediaData()
        mediaData.mediaType = MediaPickerActivity.MediaType.IMAGE
        mediaData.imageType = MediaFiles.MediaCache.ImageType.POST
        return mediaData
    }

    fun findCachedView(viewId: Int): View? {
        // The map is created on first use. A result of null is also stored, but it reads back as
        // null, so a missing id is searched again on each call.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![viewId]
        if (cached == null) {
            cached = findViewById(viewId)
            viewCache?.put(viewId, cached)
        }
        return cached
    }
}
