/*
 * Lets the user create or edit a comment on the post named by the POST_ID extra, prefilled from a
 * COMMENT extra when one is given. onCreate reads the extras, wires the click listeners and
 * observes the post. When editing, it also observes the comment's contact and fills the form. The
 * date and time pickers both edit the shared Calendar `date`, and contactId records the picked
 * author, with -1 meaning none. Saving or deleting goes through DbOperations and then closes the
 * screen, and a one-time tap-target hint points at the contact image.
 */
package com.tellavio.instafake.funsta

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.core.TapTargetHelper
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.dialogs.ContactListDialog
import com.tellavio.instafake.funsta.dialogs.SafeDatePickerDialog
import com.tellavio.instafake.funsta.dialogs.SafeTimePickerDialog
import com.tellavio.instafake.funsta.models.Post
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.PostCommentsEntity
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.Logger
import com.tellavio.instafake.funsta.utils.MediaFiles
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Calendar

class AddCommentsActivity : BaseAdActivity(), View.OnClickListener,
    TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener,
    ContactListDialog.ContactSelectionListener, TapTargetHelper.Listener {

    /**
     * True while the hint flag in GeneralPreferences is unset; markTutorialSeen clears it.
     */
    private var tutorialPending: Boolean = false
    private var post: Post? = null
    /**
     * Stays -1 when the POST_ID extra is absent, and onCreate then finishes at once.
     */
    private var postId: Long = -1
    /**
     * Starts at the current moment for a new comment. The pickers overwrite only the date, hour
     * and minute fields, so seconds and milliseconds keep their first value.
     */
    private var date = Calendar.getInstance()
    /**
     * -1 means no contact was picked; saveComment turns that into a null refContactId.
     */
    private var contactId: Long = -1

    /**
     * Non-null only in edit mode. It decides update versus insert in saveComment and whether the
     * delete icon is shown.
     */
    private var comment: PostCommentsEntity? = null

    private fun openContactPicker() {
        // The dialog reports the chosen contact back through onContactSelected on this activity.
        val dialog = ContactListDialog.newInstance(
            1,
            true,
            false,
            this
        )
        dialog.show(supportFragmentManager, ContactListDialog::class.java.simpleName)
    }

    /**
     * Writes true under the class's simple name, the same key onCreate reads, so the hint appears
     * only on the first visit.
     */
    private fun markTutorialSeen() {
        tutorialPending = false
        val prefs = GeneralPreferences.getInstance()
        prefs.setFlag(
            applicationContext,
            AddCommentsActivity::class.java.simpleName,
            true
        )
    }

    /**
     * Puts the screen into edit mode: it shows and wires the delete icon, retitles the form and
     * copies the stored values into the fields.
     */
    private fun fillFormFromComment() {
        val comment = this.comment ?: return
        findViewById<ImageView>(R.id.ivDelete).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.update_comment)
        // append adds to whatever text etComment already holds instead of replacing it.
        findViewById<TextInputEditText>(R.id.etComment).append(comment.comment)
        findViewById<CheckBox>(R.id.cbYouLiked).isChecked = comment.isYouLiked
        findViewById<TextInputEditText>(R.id.etLikesCount)
            .setText(comment.likes.toString())

        // A null stored date leaves `date` at the current time.
        val dateValue = comment.date
        if (dateValue != null) {
            date.time = dateValue
        }
    }

    /**
     * Both fields render the same Calendar, so every change to `date` is followed by this call.
     */
    private fun updateDateTimeFields() {
        findViewById<EditText>(R.id.etDate).setText(
            FormatUtils.formatDate(date.time)
        )
        findViewById<EditText>(R.id.etTime).setText(
            FormatUtils.formatTime(date.time)
        )
    }

    private fun saveComment(): Boolean {
        // Passes if a contact id is set or the name label has any text. After showContact(null)
        // the label holds the user's name, so such a comment saves with a null refContactId.
        if (contactId == -1L && TextUtils.isEmpty(findViewById<TextView>(R.id.tvContactName).text)) {
            Logger.showToast(applicationContext, getString(R.string.select_a_contact))
            return false
        }
        if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.etComment).text)) {
            Logger.showToast(applicationContext, getString(R.string.add_a_comment))
            return false
        }

        // In edit mode the parceled entity itself is modified and passed to the update; otherwise
        // a new entity is built for insertion.
        val entity = comment ?: PostCommentsEntity()
        entity.refPostId = postId
        entity.refContactId = if (contactId == -1L) null else contactId
        entity.comment = findViewById<TextInputEditText>(R.id.etComment).text.toString()
        entity.date = date.time
        entity.isYouLiked = findViewById<CheckBox>(R.id.cbYouLiked).isChecked
        // An empty likes field stores 0. Otherwise the text is parsed as a Long.
        entity.likes =
            if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.etLikesCount).text)) {
                0L
            } else {
                findViewById<TextInputEditText>(R.id.etLikesCount).text.toString().toLong()
            }

        // Both branches close the screen, and only an insert shows a toast. onClick ignores the
        // Boolean result.
        if (comment != null) {
            DbOperations.PostCommentOps
                .updatePostComment(applicationContext, entity)
            finish()
        } else {
            DbOperations.PostCommentOps
                .insertPostComment(applicationContext, entity)
            Logger.showToast(applicationContext, getString(R.string.comment_added))
            finish()
        }
        return true
    }

    private fun confirmDelete() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.do_you_want_to_delete_this_comment)
        // The delete runs only on the positive button and then finishes; the negative button just
        // dismisses the dialog.
        builder.setPositiveButton(R.string.ok) { _, _ ->
            DbOperations.PostCommentOps
                .deletePostComment(applicationContext, comment)
            finish()
        }
        builder.setNegativeButton(R.string.no, null)
        builder.show()
    }

    /**
     * The dialog is seeded from `date`. Calendar months are zero-based and come back the same way
     * in onDateSet, so no conversion is needed.
     */
    private fun showDatePicker() {
        SafeDatePickerDialog(
            this,
            this,
            date.get(Calendar.YEAR),
            date.get(Calendar.MONTH),
            date.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * The true argument asks for a 24-hour clock. onTimeSet writes the hour and minute back into
     * `date`.
     */
    private fun showTimePicker() {
        SafeTimePickerDialog(
            this,
            this,
            date.get(Calendar.HOUR_OF_DAY),
            date.get(Calendar.MINUTE),
            true
        ).show()
    }

    /**
     * ivDelete is not wired here; fillFormFromComment wires it only when editing.
     */
    private fun setClickListeners() {
        findViewById<View>(R.id.rlSelectContact).setOnClickListener(this)
        findViewById<View>(R.id.etTime).setOnClickListener(this)
        findViewById<View>(R.id.etDate).setOnClickListener(this)
        findViewById<View>(R.id.tvSave).setOnClickListener(this)
    }

    /**
     * A stored contact id is observed, so the name and picture follow changes to that contact row.
     * A null emission changes nothing, and a null id shows the app user instead.
     */
    private fun loadContact() {
        val comment = this.comment ?: return
        val contactId = comment.refContactId
        if (contactId != null) {
            DbOperations
                .observeContactById(applicationContext, contactId)
                .observe(this) { entity ->
                    if (entity != null) {
                        this.contactId = entity.contactId
                        showContact(entity)
                    }
                }
        } else {
            showContact(null)
        }
    }

    /**
     * Save stays disabled until the post arrives. A null emission, meaning no such post, closes
     * the activity.
     */
    private fun loadPost() {
        findViewById<TextView>(R.id.tvSave).isEnabled = false
        DbOperations.PostOps
            .observePost(applicationContext, postId)
            .observe(this) { entity ->
                post = entity
                if (post == null) {
                    finish()
                } else {
                    findViewById<TextView>(R.id.tvSave).isEnabled = true
                }
            }
    }

    /**
     * The keyboard is hidden before any click is handled, including clicks that open dialogs.
     */
    override fun onClick(v: View?) {
        FormatUtils.hideKeyboard(this, findViewById(R.id.etComment))

        when (v?.id) {
            R.id.rlSelectContact -> openContactPicker()
            R.id.etDate -> showDatePicker()
            R.id.etTime -> showTimePicker()
            R.id.tvSave -> saveComment()
            R.id.ivDelete -> confirmDelete()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_comments)

        val prefs = GeneralPreferences.getInstance()
        val prefKey = AddCommentsActivity::class.java.simpleName
        // An unset flag means the hint has not been shown yet.
        tutorialPending = !prefs.getFlag(applicationContext, prefKey)

        if (intent.hasExtra("POST_ID")) {
            postId = intent.getLongExtra("POST_ID", -1)
        }
        if (postId == -1L) {
            finish()
            return
        }

        // Without this extra, comment stays null and the screen works in create mode.
        if (intent.hasExtra("COMMENT")) {
            comment = intent.getParcelableExtra("COMMENT")
        }

        setClickListeners()
        onSetupPlaceholder()
        loadPost()
        // The contact and form are filled only when editing. updateDateTimeFields comes after, so
        // the fields show the stored date rather than now.
        if (comment != null) {
            loadContact()
            fillFormFromComment()
        }
        updateDateTimeFields()
        if (tutorialPending) {
            showTutorial(100L)
        }
    }

    /**
     * Only the year, month and day change, so the chosen time of day is kept.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        date.set(Calendar.YEAR, year)
        date.set(Calendar.MONTH, month)
        date.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        updateDateTimeFields()
    }

    /**
     * The contact image is the only hint target with an action; tapping it opens the picker as the
     * row click does.
     */
    override fun onTargetClick(view: View?) {
        when (view) {
            findViewById<CircleImageView>(R.id.civContactImage) -> openContactPicker()
        }
    }

    /**
     * Only the hour and minute change; seconds stay as they were.
     */
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        date.set(Calendar.HOUR_OF_DAY, hourOfDay)
        date.set(Calendar.MINUTE, minute)
        updateDateTimeFields()
    }

    /**
     * If a contact has a non-empty statusText, that value is passed to MediaFiles.loadImage with
     * default_user as the fallback, and the border is set to 0. Otherwise the default image is
     * shown and the border is left unchanged.
     */
    private fun showContact(contact: ContactEntity?) {
        if (contact != null) {
            findViewById<TextView>(R.id.tvContactName).text = contact.name

            if (!TextUtils.isEmpty(contact.statusText)) {
                MediaFiles.loadImage(
                    contact.statusText,
                    null,
                    MediaFiles.MediaCache.ImageType.PROFILE,
                    R.drawable.default_user,
                    findViewById(R.id.civContactImage),
                    true
                )
                findViewById<CircleImageView>(R.id.civContactImage).setBorderWidth(0)
            } else {
                findViewById<CircleImageView>(R.id.civContactImage)
                    .setImageResource(R.drawable.default_user)
            }
        } else {
            // No contact: the comment is shown as written by the app's own user
            findViewById<TextView>(R.id.tvContactName).text =
                UserProfileManager.getInstance().getUserName()

            // The user id plays the same role for the app user that statusText plays for a
            // contact.
            if (!TextUtils.isEmpty(UserProfileManager.getInstance().getUserId())) {
                MediaFiles.loadImage(
                    UserProfileManager.getInstance().getUserId(),
                    null,
                    MediaFiles.MediaCache.ImageType.PROFILE,
                    R.drawable.default_user,
                    findViewById(R.id.civContactImage),
                    true
                )
                findViewById<CircleImageView>(R.id.civContactImage).setBorderWidth(0)
            } else {
                findViewById<CircleImageView>(R.id.civContactImage)
                    .setImageResource(R.drawable.default_user)
            }
        }
    }

    /**
     * Setting contactId here lets saveComment store this contact's id.
     */
    override fun onContactSelected(contactEntity: ContactEntity) {
        contactId = contactEntity.contactId
        showContact(contactEntity)
    }

    /**
     * The seen flag is written as soon as the hint is scheduled, before it is actually displayed.
     */
    private fun showTutorial(delayMillis: Long) {
        val target: View = findViewById(R.id.civContactImage)
        val description = getString(R.string.click_here_to_select_a_contact_for_the_comment)
        showTapTarget(target, description, delayMillis)
        markTutorialSeen()
    }

    /**
     * The hint runs after delayMillis on the target view's queue. Exceptions from scheduling or
     * showing it are only printed.
     */
    private fun showTapTarget(target: View, description: String, delayMillis: Long) {
        try {
            target.postDelayed({
                try {
                    TapTargetHelper.getInstance().showTargetWithDuration(
                        this@AddCommentsActivity,
                        target,
                        description,
                        "",
                        true,
                        false,
                        true,
                        35,
                        this@AddCommentsActivity
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, delayMillis)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Empty body; onCreate calls it between wiring clicks and loading the post.
     */
    private fun onSetupPlaceholder() {
    }

    /**
     * These listener callbacks take no action; only onTargetClick responds.
     */
    override fun onOuterCircleClick(view: View?) {
    }

    override fun onTargetCancel(view: View?) {
    }

    override fun onTargetLongClick(view: View?) {
    }
}
