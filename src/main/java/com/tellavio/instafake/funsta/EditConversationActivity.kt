/*
 * Lets the user edit one stored chat message or scripted auto-conversation entry: its text,
 * direction, media type, time, seen flag and likes, and in groups the member who sent it. onCreate
 * reads the entity and its neighbouring messages from intent extras. When only an id arrives with
 * the auto flag set, bindAutoConversation loads the entity once from LiveData, and then
 * bindConversation fills the views. Edits stay in the widgets and in the imageName and groupMember
 * fields until Save, when saveConversation copies them onto the entity, hands it to DbOperations
 * or AutoConversationOps and finishes. Media files live in a subdirectory named after the entity's
 * lastActivityTime, and images that are replaced or abandoned are deleted from it.
 */
package com.tellavio.instafake.funsta

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.dialogs.GroupMembersDialog
import com.tellavio.instafake.funsta.dialogs.LikedByDialog
import com.tellavio.instafake.funsta.models.MediaData
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.db.DbOperations.AutoConversationOps
import com.tellavio.instafake.funsta.room.entities.AutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity
import com.tellavio.instafake.funsta.utils.ActivityAccessChecker
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.Logger
import com.tellavio.instafake.funsta.utils.MediaFiles
import java.util.Calendar

/**
 * The activity is its own listener for clicks, radio-group changes, group-member selection and
 * like changes, so all of those callbacks arrive in the override methods below.
 */
class EditConversationActivity : BaseAdActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener, GroupMembersDialog.GroupMemberListener, LikedByDialog.LikedByListener {
    /**
     * Entity being edited; it is null until onCreate reads it or the LiveData delivers it. It may
     * be an AutoConversationEntity, which deleteConversation and saveConversation test for with
     * is.
     */
    private var conversation: ConversationEntity? = null
    /**
     * The neighbouring messages are used only by saveConversation to recompute isUnread; the next
     * one is also written back, while the previous one is only read.
     */
    private var prevConversation: ConversationEntity? = null
    private var nextConversation: ConversationEntity? = null
    /**
     * Created in bindConversation from the entity's timestamp, or the current time if there is
     * none; its time is saved back as the timestamp. If Save runs before binding, the timestamp
     * becomes null.
     */
    private var calendar: Calendar? = null
    /**
     * Name of a newly picked image that is not yet saved. An earlier pick is deleted when a new
     * one arrives; Back deletes it, and Save makes it the body.
     */
    private var imageName: String? = null
    /**
     * Sender chosen for incoming group messages, taken from the GROUP_MEMBER extra or from
     * GroupMembersDialog.
     */
    private var groupMember: GroupMemberEntity? = null
    private var isGroup: Boolean = false
    private var isAutoConversation: Boolean = false
    /**
     * Set on the first Save click, so the access check runs at most once for each activity
     * instance.
     */
    private var isStoragePermissionCheckPending: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_conversation)

        // Stays -1 when the CONVERSATION_ID extra is absent; the check below treats -1 as meaning
        // no id.
        var id = -1L

        val intent = intent
        if (intent != null) {
            if (intent.hasExtra("CONVERSATION")) {
                conversation = intent.getParcelableExtra("CONVERSATION")
            }
            if (intent.hasExtra("CONVERSATION_ID")) {
                id = intent.getLongExtra("CONVERSATION_ID", -1L)
            }
            if (intent.hasExtra("PREV_CONVERSATION")) {
                prevConversation = intent.getParcelableExtra("PREV_CONVERSATION")
            }
            if (intent.hasExtra("NEXT_CONVERSATION")) {
                nextConversation = intent.getParcelableExtra("NEXT_CONVERSATION")
            }
            if (intent.hasExtra("IS_GROUP")) {
                isGroup = intent.getBooleanExtra("IS_GROUP", false)
            }
            if (intent.hasExtra("IS_AUTO_CONVERSATION")) {
                isAutoConversation = intent.getBooleanExtra("IS_AUTO_CONVERSATION", false)
            }
            // GROUP_MEMBER is read only when IS_GROUP is true, so a one-to-one chat never gets a
            // preset sender.
            if (isGroup) {
                if (intent.hasExtra("GROUP_MEMBER")) {
                    groupMember = intent.getParcelableExtra("GROUP_MEMBER")
                }
            }
        }

        // With neither an entity nor an id there is nothing to edit. finish() only schedules
        // closing, so initViews below still runs, but neither bind method is called.
        if (conversation == null && id == -1L) {
            Logger.echoText(applicationContext, "Cannot edit empty conversationEntity...")
            finish()
        }

        initViews()

        // A passed entity takes priority over the id; an id without the auto flag binds nothing.
        if (conversation != null) {
            bindConversation()
        } else if (isAutoConversation) {
            bindAutoConversation(id)
        }
    }

    /**
     * Wires the listeners that do not depend on the entity. In auto mode it hides both direction
     * radios and the time row, so getSelectedDirection later reads whatever checked state
     * bindConversation gave the hidden radios.
     */
    private fun initViews() {
        val ibDelete = findViewById<ImageButton>(R.id.ibDelete) as ImageButton
        ibDelete.setOnClickListener(this)
        val ibSave = findViewById<TextView>(R.id.ibSave) as TextView
        ibSave.setOnClickListener(this)

        val rlEditLike = findViewById<RelativeLayout>(R.id.rlEditLike) as RelativeLayout
        rlEditLike.setOnClickListener(this)

        val tvSelectedGroupMemberName = findViewById<TextView>(R.id.tvSelectedGroupMemberName) as TextView
        tvSelectedGroupMemberName.setOnClickListener(this)

        if (isAutoConversation) {
            val rbIncoming = findViewById<RadioButton>(R.id.rbIncoming) as RadioButton
            rbIncoming.setVisibility(View.GONE)
            val rbOutgoing = findViewById<RadioButton>(R.id.rbOutgoing) as RadioButton
            rbOutgoing.setVisibility(View.GONE)

            val rlTimeContainer = findViewById<RelativeLayout>(R.id.rlTimeContainer) as RelativeLayout
            rlTimeContainer.setVisibility(View.GONE)
        }
    }

    /**
     * Observes the entity by id, tied to this activity's lifecycle. The first non-null emission is
     * stored and the observer removes itself, so later database changes do not rebind and append
     * the message text a second time. A null emission closes the screen.
     */
    private fun bindAutoConversation(conversationId: Long) {
        val liveData = AutoConversationOps.observeAutoConversation(conversationId, applicationContext)
        liveData.observe(this, object : Observer<AutoConversationEntity> {
            override fun onChanged(conversationFromDb: AutoConversationEntity?) {
                if (conversationFromDb == null) {
                    finish()
                } else {
                    conversation = conversationFromDb
                    liveData.removeObserver(this)
                    runOnUiThread { bindConversation() }
                }
            }
        })
    }

    /**
     * For request 6003 with RESULT_OK, the returned intent goes to handleImageResult, which reads
     * its IMAGE_NAME extra. For 5013, the CONTACTS list is added to the group keyed by the
     * entity's lastActivityTime; any exception in that step is caught and ignored, and the screen
     * stays open.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 6003) {
            if (resultCode == Activity.RESULT_OK) {
                handleImageResult(data)
            }
        } else if (requestCode == 5013) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    val contacts = data.getParcelableArrayListExtra<ContactEntity>("CONTACTS")
                    if (contacts != null) {
                        val groupId = conversation?.lastActivityTime
                        FormatUtils.addMembersToGroup(applicationContext, groupId, contacts)
                    }
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Leaving with Back deletes the unsaved picked image from the entity's media subdirectory and
     * leaves the stored body untouched.
     */
    override fun onBackPressed() {
        val currentImageName = imageName
        if (currentImageName != null) {
            MediaFiles.deleteFile(currentImageName, conversation?.lastActivityTime.toString(), MediaFiles.MediaCache.ImageType.MEDIA)
        }
        super.onBackPressed()
    }

    /**
     * Registered on both rgFrom and rgMediaType, but only rgFrom reacts here. In a group,
     * switching to incoming opens the member picker. The media-type choice is read only at save
     * time.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val radioGroupFrom = findViewById<RadioGroup>(R.id.rgFrom) as RadioGroup
        if (group === radioGroupFrom) {
            if (isGroup) {
                val rbIncoming = findViewById<RadioButton>(R.id.rbIncoming) as RadioButton
                if (rbIncoming.isChecked) {
                    showGroupMemberPicker()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        FormatUtils.hideKeyboard(this, v)
        when (v?.id) {
            R.id.ibDelete -> showRemoveConfirmation()
            R.id.ibSave -> {
                // Only the first save attempt goes through the access check; if it intercepts, saving is skipped
                var startPicker = false
                // Because the flag stays set after the first click, a later Save tap skips the
                // check and saves directly.
                if (!isStoragePermissionCheckPending) {
                    isStoragePermissionCheckPending = true
                    startPicker = ActivityAccessChecker.isActivityAllowedFlagged(this)
                }
                if (!startPicker) {
                    saveConversation()
                }
            }
            // Opens the likes dialog for the current entity; the result comes back through
            // onLikesChanged.
            R.id.rlEditLike -> {
                val entity = conversation
                if (entity != null) {
                    val dialog = LikedByDialog.create(1, entity, 0, isGroup, this)
                    dialog.show(supportFragmentManager, GroupMembersDialog::class.java.simpleName)
                }
            }
            // ivImage gets a click listener only for IMAGE and VIDEO entities (set in
            // bindConversation). Both picker routes pass the lastActivityTime string as the
            // subdirectory, so the chosen file lands where loadImage and MediaFiles.deleteFile
            // look for it.
            R.id.ivImage -> if (AppSettings.getInstance().hasFlag()) {
                val data = createMediaPickerRequest()
                data.pickerType = MediaData.PickerType.CAMERA_GALLERY

                launchMediaPicker(data)
            } else {
                val data = buildMediaBundle()
                IntentNavigator.openMediaPicker(this, data)
            }
            // Tapping the shown member name reopens the picker, but only in a group and only while
            // incoming is checked.
            R.id.tvSelectedGroupMemberName -> if (isGroup) {
                val rbIncoming = findViewById<RadioButton>(R.id.rbIncoming) as RadioButton
                if (rbIncoming.isChecked) {
                    showGroupMemberPicker()
                }
            }
        }
    }

    /**
     * The count comes from the entity's flags, not from selectionCount. Example: one-to-one,
     * isHidden true and isBlocked true gives 2; group, isHidden false and messageCount 3 gives 3.
     * bindConversation also calls this to show the starting count.
     */
    override fun onLikesChanged(dialogId: Int, entity: ConversationEntity?, selectionCount: Int) {
        if (entity != null) {
            var likeCount = 0
            if (entity.isHidden) {
                likeCount++
            }

            if (!isGroup) {
                if (entity.isBlocked) {
                    likeCount++
                }
            } else {
                likeCount += entity.messageCount
            }

            val tvLikeCount = findViewById<TextView>(R.id.tvLikeCount) as TextView
            tvLikeCount.setText(String.format(getString(R.string.x_likes), likeCount))
        }
    }

    /**
     * The cleared media data is handled here before the base class sees it; a null value is
     * ignored by handleMediaData.
     */
    override fun onMediaCleared(data: MediaData?) {
        handleMediaData(data)

        super.onMediaCleared(data)
    }

    // Private
    private fun bindConversation() {
        // Fills every widget from conversation and must run only once per screen, because the
        // message text is appended rather than set.
        calendar = Calendar.getInstance()
        if (conversation?.timestamp != null) {
            calendar?.setTime(conversation?.timestamp)
        }
        val tvEditTime = findViewById<TextView>(R.id.tvEditTime) as TextView
        tvEditTime.setText(FormatUtils.formatTime(calendar?.getTime()))

        if (!TextUtils.isEmpty(conversation?.lastMessage)) {
            val etMessage = findViewById<TextInputEditText>(R.id.etMessage) as TextInputEditText
            etMessage.append(conversation?.lastMessage)
        }

        // A FAVOURITE shows a fixed red heart and hides the text input and like row; ivImage gets
        // no listener, so the heart cannot be replaced. VIDEO and IMAGE check their radio, swap
        // the text input for the media container and make the image clickable. Any other type
        // hides the image container.
        if (conversation?.type === ConversationEntity.MessageType.FAVOURITE) {
            val inputAreaContainer = findViewById<RelativeLayout>(R.id.rlMessageContainer) as RelativeLayout
            inputAreaContainer.setVisibility(View.GONE)

            val rlImageContainer = findViewById<RelativeLayout>(R.id.rlImageContainer) as RelativeLayout
            rlImageContainer.setVisibility(View.VISIBLE)

            val rlEditLike = findViewById<RelativeLayout>(R.id.rlEditLike) as RelativeLayout
            rlEditLike.setVisibility(View.GONE)

            val ivImage = findViewById<ImageView>(R.id.ivImage) as ImageView
            ivImage.setImageResource(R.drawable.ic_favorite_black_24dp)
            ivImage.setColorFilter(ContextCompat.getColor(applicationContext, R.color.red), PorterDuff.Mode.SRC_IN)
        } else {
            if (conversation?.type === ConversationEntity.MessageType.VIDEO) {
                val ivImage = findViewById<ImageView>(R.id.ivImage) as ImageView
                ivImage.setOnClickListener(this)
                val rb = findViewById<RadioButton>(R.id.rbVideo) as RadioButton
                rb.isChecked = true

                val inputAreaContainer = findViewById<RelativeLayout>(R.id.rlMessageContainer) as RelativeLayout
                inputAreaContainer.setVisibility(View.GONE)

                val rlMediaContainer = findViewById<RelativeLayout>(R.id.rlMediaContainer) as RelativeLayout
                rlMediaContainer.setVisibility(View.VISIBLE)
            } else if (conversation?.type === ConversationEntity.MessageType.IMAGE) {
                val ivImage = findViewById<ImageView>(R.id.ivImage) as ImageView
                ivImage.setOnClickListener(this)
                val rb = findViewById<RadioButton>(R.id.rbImage) as RadioButton
                rb.isChecked = true

                val inputAreaContainer = findViewById<RelativeLayout>(R.id.rlMessageContainer) as RelativeLayout
                inputAreaContainer.setVisibility(View.GONE)

                val rlMediaContainer = findViewById<RelativeLayout>(R.id.rlMediaContainer) as RelativeLayout
                rlMediaContainer.setVisibility(View.VISIBLE)
            } else {
                val rlImageContainer = findViewById<RelativeLayout>(R.id.rlImageContainer) as RelativeLayout
                rlImageContainer.setVisibility(View.GONE)
            }
        }

        // When the direction is neither value, the code checks no radio, and saving then treats
        // the message as outgoing.
        if (conversation?.direction === ConversationEntity.MessageDirection.INCOMING) {
            val rbIncoming = findViewById<RadioButton>(R.id.rbIncoming) as RadioButton
            rbIncoming.isChecked = true
        } else if (conversation?.direction === ConversationEntity.MessageDirection.OUTGOING) {
            val rbOutgoing = findViewById<RadioButton>(R.id.rbOutgoing) as RadioButton
            rbOutgoing.isChecked = true
        }

        // updateGroupMemberView reads rbIncoming, so it has to run after the direction radios are
        // set.
        if (isGroup) {
            updateGroupMemberView()
        }

        val cbSeenUnseen = findViewById<CheckBox>(R.id.cbSeenUnseen) as CheckBox
        cbSeenUnseen.isChecked = conversation?.deliveryStatus === ConversationEntity.DeliveryStatus.SEEN

        // The listeners are attached only after the radios have been set in code, so that initial
        // check does not trigger onCheckedChanged and pop up the member picker.
        val radioGroupFrom = findViewById<RadioGroup>(R.id.rgFrom) as RadioGroup
        radioGroupFrom.setOnCheckedChangeListener(this)
        val radioGroupMediaType = findViewById<RadioGroup>(R.id.rgMediaType) as RadioGroup
        radioGroupMediaType.setOnCheckedChangeListener(this)

        // Shows the stored body for IMAGE or VIDEO entities; a later pick replaces the preview
        // through handleImageResult.
        loadMediaPreview()

        onLikesChanged(0, conversation, 0)
    }

    private fun loadMediaPreview() {
        val type = conversation?.type
        if (type === ConversationEntity.MessageType.IMAGE || type === ConversationEntity.MessageType.VIDEO) {
            loadImage(conversation?.body)
        }
    }

    /**
     * Does nothing when no member is set, leaving the label as it was. Otherwise it shows the name
     * while incoming is checked, and clears and hides the label when outgoing is checked.
     */
    private fun updateGroupMemberView() {
        if (groupMember != null) {
            val rbIncoming = findViewById<RadioButton>(R.id.rbIncoming) as RadioButton
            if (rbIncoming.isChecked) {
                val selectedGroupMemberName = findViewById<TextView>(R.id.tvSelectedGroupMemberName) as TextView
                selectedGroupMemberName.setText(groupMember?.displayName)
                selectedGroupMemberName.setVisibility(View.VISIBLE)
            } else {
                val selectedGroupMemberName = findViewById<TextView>(R.id.tvSelectedGroupMemberName) as TextView
                selectedGroupMemberName.setText("")
                selectedGroupMemberName.setVisibility(View.GONE)
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through a selection, which arrives in
     * onMemberSelected.
     */
    private fun showGroupMemberPicker() {
        val entity = conversation
        if (entity != null) {
            val groupMembersDialog = GroupMembersDialog.create(1, entity, false, this)
            groupMembersDialog.isCancelable = false
            groupMembersDialog.show(supportFragmentManager, GroupMembersDialog::class.java.simpleName)
        }
    }

    /**
     * Only the positive button deletes; the negative button uses the shared no-op listener, and
     * cancelling does nothing.
     */
    private fun showRemoveConfirmation() {
        AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.remove_conversation)
                .setMessage(R.string.are_you_sure)
                .setPositiveButton(R.string.yes) { dialog, which -> this@EditConversationActivity.deleteConversation() }
                .setNegativeButton(R.string.no, NoOpClickListener.NO_OP)
                .show()
    }

    /**
     * A scripted row is deleted from the auto-conversation table by its id; a chat message is
     * handed over as a one-element list. The screen closes even when there is no conversation.
     */
    private fun deleteConversation() {
        // conversation is a mutable property, so Kotlin cannot smart-cast it after the is check;
        // hence the explicit cast.
        if (conversation is AutoConversationEntity) {
            AutoConversationOps.deleteAutoConversationById(applicationContext, (conversation as AutoConversationEntity).entityId)
        } else if (conversation != null) {
            val entities = ArrayList<ConversationEntity>()
            entities.add(conversation!!)
            DbOperations.sendConversations(applicationContext, entities)
        }
        finish()
    }

    /**
     * An emptied TEXT message is deleted instead of saved. The TEXT check uses the stored type,
     * before the media radio is read.
     */
    private fun saveConversation() {
        if (conversation != null) {
            if (conversation!!.type === ConversationEntity.MessageType.TEXT) {
                val etMessage = findViewById<TextInputEditText>(R.id.etMessage) as TextInputEditText
                if (TextUtils.isEmpty(etMessage.text.toString())) {
                    deleteConversation()
                    return
                }
            }

            val etMessage = findViewById<TextInputEditText>(R.id.etMessage) as TextInputEditText
            // The text is written back for every type, including media and favourites, whose input
            // field is hidden.
            conversation!!.lastMessage = etMessage.text.toString()

            conversation!!.direction = getSelectedDirection()
            conversation!!.timestamp = if (calendar != null) calendar!!.time else null

            // A FAVOURITE keeps its type; any other type takes the checked radio, which falls back
            // to TEXT.
            if (conversation!!.type !== ConversationEntity.MessageType.FAVOURITE) {
                conversation!!.type = getSelectedMediaType()
            }
            // A new pick replaces the body only for media types, and the old file is deleted
            // first. For example, body a.jpg with pick b.jpg deletes a.jpg and stores b.jpg.
            if ((conversation!!.type === ConversationEntity.MessageType.VIDEO || conversation!!.type === ConversationEntity.MessageType.IMAGE) && imageName != null) {
                if (conversation!!.body != null) {
                    MediaFiles.deleteFile(conversation!!.body!!, conversation!!.lastActivityTime.toString() + "", MediaFiles.MediaCache.ImageType.MEDIA)
                }

                conversation!!.body = imageName
            }

            // In groups, expiresAt takes the member's groupId for an incoming message with a
            // chosen member, and -1 for outgoing; incoming without a member leaves it unchanged.
            if (isGroup) {
                if (conversation!!.direction === ConversationEntity.MessageDirection.INCOMING) {
                    if (groupMember != null) {
                        conversation!!.expiresAt = groupMember!!.groupId
                    }
                } else {
                    conversation!!.expiresAt = -1L
                }
            }

            val cbSeenUnseen = findViewById<CheckBox>(R.id.cbSeenUnseen) as CheckBox
            // The checkbox maps only to SEEN or SENT, so any other stored status is overwritten.
            conversation!!.deliveryStatus = if (cbSeenUnseen.isChecked) ConversationEntity.DeliveryStatus.SEEN else ConversationEntity.DeliveryStatus.SENT

            // isUnread is true when a message has the same direction as its neighbour. Example:
            // previous INCOMING and this one INCOMING gives true; a next OUTGOING gets false. Only
            // the next message and this one are sent for update.
            if (!isAutoConversation) {
                val conversationsToUpdate = ArrayList<ConversationEntity>()
                if (prevConversation != null) {
                    conversation!!.isUnread = conversation!!.direction === prevConversation!!.direction
                }
                if (nextConversation != null) {
                    nextConversation!!.isUnread = conversation!!.direction === nextConversation!!.direction
                    conversationsToUpdate.add(nextConversation!!)
                }
                conversationsToUpdate.add(conversation!!)

                // RESULT_OK is set before finish so the caller can tell that something was saved.
                setResult(Activity.RESULT_OK)
                DbOperations.updateConversationsInService(applicationContext, conversationsToUpdate)
            } else if (conversation is AutoConversationEntity) {
                val autoConversationEntityList = ArrayList<AutoConversationEntity>()
                autoConversationEntityList.add(conversation as AutoConversationEntity)

                setResult(Activity.RESULT_OK)
                autoConversationEntityList.forEach { AutoConversationOps.updateAutoConversation(applicationContext, it) }
            }
        }
        // Closes even when conversation is null, so Save always leaves the screen.
        finish()
    }

    private fun handleMediaData(data: MediaData?) {
        if (data == null) {
            return
        }

        val imageName = data.imageName
        handleImageResult(imageName)
    }

    private fun handleImageResult(data: Intent?) {
        val imageName = data?.getStringExtra("IMAGE_NAME")
        handleImageResult(imageName)
    }

    /**
     * A null name is ignored. Otherwise the preview updates first, then the previous unsaved pick
     * is deleted; the stored body is deleted only at save.
     */
    private fun handleImageResult(imageName: String?) {
        if (imageName != null) {
            loadImage(imageName)

            val previousImageName = this.imageName
            if (previousImageName != null) {
                MediaFiles.deleteFile(previousImageName, conversation?.lastActivityTime.toString(), MediaFiles.MediaCache.ImageType.MEDIA)
            }

            this.imageName = imageName
        }
    }

    /**
     * Uses the same lastActivityTime subdirectory as the picker and the deletions, and shows the
     * placeholder drawable when nothing is found.
     */
    private fun loadImage(imageName: String?) {
        val ivImage = findViewById<ImageView>(R.id.ivImage) as ImageView
        MediaFiles.loadImage(imageName, conversation?.lastActivityTime.toString(), MediaFiles.MediaCache.ImageType.MEDIA, R.drawable.conversation_placeholder, ivImage, true, false)
    }

    /**
     * The request asks for images only; onClick sets the picker type after building it.
     */
    private fun createMediaPickerRequest(): MediaData {
        val data = MediaData(subDir = conversation?.lastActivityTime.toString())
        data.mediaType = MediaPickerActivity.MediaType.IMAGE
        return data
    }

    private fun buildMediaBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("SUB_DIR", conversation?.lastActivityTime.toString())
        return bundle
    }

    /**
     * IMAGE is checked before VIDEO; when neither radio is checked, the result is TEXT.
     */
    private fun getSelectedMediaType(): ConversationEntity.MessageType {
        val rbImage = findViewById<RadioButton>(R.id.rbImage) as RadioButton
        if (rbImage.isChecked) {
            return ConversationEntity.MessageType.IMAGE
        }

        val rbVideo = findViewById<RadioButton>(R.id.rbVideo) as RadioButton
        if (rbVideo.isChecked) {
            return ConversationEntity.MessageType.VIDEO
        }

        return ConversationEntity.MessageType.TEXT
    }

    /**
     * Anything other than a checked incoming radio counts as outgoing, including when no radio is
     * checked.
     */
    private fun getSelectedDirection(): ConversationEntity.MessageDirection {
        val rbIncoming = findViewById<RadioButton>(R.id.rbIncoming) as RadioButton
        if (rbIncoming.isChecked) {
            return ConversationEntity.MessageDirection.INCOMING
        }

        return ConversationEntity.MessageDirection.OUTGOING
    }

    /**
     * A null member clears groupMember, and updateGroupMemberView then leaves the label untouched.
     */
    override fun onMemberSelected(id: Int, member: GroupMemberEntity?, `object`: ConversationEntity?) {
        groupMember = member

        updateGroupMemberView()
    }

    /**
     * The constructor is private, so in this code the shared NO_OP instance is the only one used.
     */
    private class NoOpClickListener private constructor() : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {}

        companion object {
            val NO_OP = NoOpClickListener()
        }
    }
}
