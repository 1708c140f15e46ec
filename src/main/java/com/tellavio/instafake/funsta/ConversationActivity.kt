/*
 * Shows one conversation and is the hub for writing to it. Typed text, hearts, picked media, date
 * dividers and group-member picks all end in sendConversation, which stores the row and hands it
 * to the AutoReplyPlayer. The database observer rebuilds [conversations] as the stored rows plus
 * any typing rows, and after each rebuild the grouping flags are recomputed on copies. Row views
 * carry their entity and position as tags, so a click or long press knows which row to open, like
 * or remove. The options menu and activity results cover calls, dividers, auto-replies, the video
 * library, unread marking, deletion and screenshots.
 */
package com.tellavio.instafake.funsta

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.collection.LongSparseArray
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.adapters.ConversationAdapter
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.dialogs.ConversationDatePickerDialog
import com.tellavio.instafake.funsta.dialogs.GroupMembersDialog
import com.tellavio.instafake.funsta.dialogs.LikedByDialog
import com.tellavio.instafake.funsta.models.MediaData
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageDirection
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageType
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.room.entities.VideoCallLibraryEntity
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity.MediaType
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.ShareHelper
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager
import java.util.Calendar
import java.util.Date

/**
 * One contact's or group's chat (IntentNavigator.openConversation, extra CONTACT). The rows come
 * from the database observer; every new message goes through sendConversation and shows once the
 * observer delivers again.
 */
class ConversationActivity : BaseAdActivity(), View.OnClickListener, View.OnLongClickListener,
    GroupMembersDialog.GroupMemberListener, LikedByDialog.LikedByListener,
    ConversationDatePickerDialog.DateSelectionListener, AutoReplyPlayer.TypingListener {

    private var contact: ContactEntity? = null
    private val conversations = ArrayList<ConversationEntity>()
    /** Group members keyed by groupId, the id incoming group rows keep in expiresAt. */
    private val groupMembers = LongSparseArray<GroupMemberEntity>()
    private var adapter: ConversationAdapter? = null
    /** The clip chosen in the video-call library for this contact (contact.updatedAt). */
    private var selectedVideo: VideoCallLibraryEntity? = null
    /** Plays the contact's auto-replies; [typing] holds the typing rows shown meanwhile (never stored). */
    private var autoReplies: AutoReplyPlayer? = null
    private val typing = ArrayList<ConversationEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)
        if (intent?.hasExtra("CONTACT") == true) {
            contact = intent.getParcelableExtra("CONTACT")
        }
        val contact = contact
        // Without a contact the screen closes before any view or observer is set up.
        if (contact == null) {
            finish()
            return
        }
        // Opening the chat reads it, so a row marked unread in the inbox shows as read again.
        if (contact.unreadCount != 0) {
            contact.unreadCount = 0
            DbOperations.updateContact(applicationContext, contact)
        }
        findViewById<TextView>(R.id.tvName).text = contact.name
        MediaFiles.loadImage(contact.statusText, null, MediaFiles.MediaCache.ImageType.PROFILE,
            R.drawable.default_user, findViewById<ImageView>(R.id.civProfilePic), true)
        // All header and bottom buttons report to onClick.
        for (id in intArrayOf(R.id.ibSendOutGoing1, R.id.ibSendIncoming1, R.id.ibMore, R.id.ivCall, R.id.ivVideo,
                R.id.btFavourite, R.id.btAttach)) {
            findViewById<View>(id).setOnClickListener(this)
        }

        val rvConversation = findViewById<RecyclerView>(R.id.rvConversation)
        rvConversation.layoutManager = WrapContentLinearLayoutManager(this)
        // The adapter shares conversations and groupMembers, so refilling them and notifying
        // redraws the rows.
        adapter = ConversationAdapter(conversations, contact, groupMembers, this, this)
        rvConversation.adapter = adapter
        // Built with its default send, so the player's replies are stored without going through
        // sendConversation and never reach onMessageWritten again.
        autoReplies = AutoReplyPlayer(this, this, contact.contactId, this)

        DbOperations.observeConversationsByContact(contact.contactId, applicationContext)
            .observe(this, Observer { messages: List<ConversationEntity>? ->
                if (messages != null) {
                    conversations.clear()
                    conversations.addAll(messages)
                    // Typing rows are appended after the stored ones, so a refresh in the middle
                    // of a reply keeps the indicator at the bottom.
                    conversations.addAll(typing)
                    adapter?.notifyDataSetChanged()
                    // Each delivery scrolls to the newest row.
                    rvConversation.scrollToPosition(conversations.size - 1)
                    updateFlags()
                }
            })
        if (contact.isVerified) {
            DbOperations.GroupMemberOps.observeGroupMembers(applicationContext, contact.contactId)
                .observe(this, Observer { members: List<GroupMemberEntity>? ->
                    groupMembers.clear()
                    members?.forEach { groupMembers.put(it.groupId, it) }
                    adapter?.notifyDataSetChanged()
                    // Member changes can change how incoming rows group, so the flags are
                    // recomputed here too.
                    updateFlags()
                })
        }
        // -1 marks a contact with no library clip; a video call then carries no VIDEO_URI.
        if (contact.updatedAt != -1L) {
            DbOperations.VideoCallLibraryOps.observeVideoCall(applicationContext, contact.updatedAt)
                .observe(this, Observer { video: VideoCallLibraryEntity? -> selectedVideo = video })
        }
    }

    /**
     * Keeps the grouping flags (isUnread) of the rows in step with their order and senders. The
     * work runs on the database thread, so it gets copies of the lists this screen refills.
     */
    private fun updateFlags() {
        // conversations - typing leaves the typing rows out, and groupMembers.clone() gives a
        // separate array the observers cannot clear while the work runs.
        DbOperations.updateConversationFlags(applicationContext, ArrayList(conversations - typing), contact, groupMembers.clone())
    }

    /**
     * The one path by which this screen stores a new message (written text, heart, picture, date
     * divider): the row belongs to the contact and is stamped now unless it has its own time.
     */
    fun sendConversation(conversation: ConversationEntity) {
        // Without a contact nothing is stored or passed to the player.
        conversation.lastActivityTime = contact?.contactId ?: return
        // Rows that already carry a time keep it.
        if (conversation.timestamp == null) {
            conversation.timestamp = Date()
        }
        DbOperations.sendConversation(applicationContext, conversation)
        // Called after the store call for every row written here; the player itself ignores all
        // but outgoing rows.
        autoReplies?.onMessageWritten(conversation)
    }

    override fun onTypingStarted(typing: ConversationEntity) {
        this.typing.add(typing)
        // Added to both lists: to typing so the next observer refill keeps it, and to
        // conversations so it shows now.
        conversations.add(typing)
        adapter?.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.rvConversation).scrollToPosition(conversations.size - 1)
    }

    override fun onTypingEnded(typing: ConversationEntity) {
        this.typing.remove(typing)
        // Removed from both; the stored reply that follows arrives through the observer.
        conversations.remove(typing)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Writes the typed text as sent or received. A received message in a group first asks which
     * member sent it (onMemberSelected).
     */
    private fun writeMessage(direction: MessageDirection) {
        val etMessage = findViewById<EditText>(R.id.etMessage1)
        val text = etMessage.text.toString()
        if (TextUtils.isEmpty(text)) {
            return
        }
        // The field is cleared at once, even while the group-member dialog is still pending.
        etMessage.setText("")
        // The contact id goes in first: the member picker lists the members of lastActivityTime.
        val conversation = ConversationEntity(lastMessage = text, type = MessageType.TEXT, direction = direction,
            lastActivityTime = contact?.contactId ?: return)
        if (direction == MessageDirection.OUTGOING) {
            // Outgoing rows get the status chosen in settings, or SEEN when none is set.
            conversation.deliveryStatus = AppSettings.getInstance().getConversationStatus() ?: ConversationEntity.DeliveryStatus.SEEN
        }
        // -1 means no group member; onMemberSelected replaces it with the chosen member's groupId.
        conversation.expiresAt = -1L
        if (direction == MessageDirection.INCOMING && contact?.isVerified == true) {
            // The row is stored only when onMemberSelected receives both a member and the row.
            GroupMembersDialog.create(1, conversation, false, this)
                .show(supportFragmentManager, GroupMembersDialog::class.java.simpleName)
        } else {
            sendConversation(conversation)
        }
    }

    /** A heart or a picked picture or video, written as the user's message (the editor can switch its direction). */
    private fun sendOwn(conversation: ConversationEntity) {
        // Always written as outgoing, with the settings status and no member.
        conversation.direction = MessageDirection.OUTGOING
        conversation.deliveryStatus = AppSettings.getInstance().getConversationStatus() ?: ConversationEntity.DeliveryStatus.SEEN
        conversation.expiresAt = -1L
        sendConversation(conversation)
    }

    /** A picked file (saved under the contact's id, MediaFiles MEDIA) with its caption becomes a picture or video row. */
    private fun sendMedia(imageName: String?, caption: String?, mediaType: MediaType?) {
        val type = MessageType.fromMediaType(mediaType)
        // Nothing is sent when there is no name or when fromMediaType gives no type.
        if (imageName != null && type != null) {
            sendOwn(ConversationEntity(body = imageName, lastMessage = caption, type = type))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 5002) {
            // After the permission answer the picker is opened again, passing false this time.
            contact?.let { openContactMediaPicker(it.contactId.toString(), false) }
        }
    }

    override fun onMediaCleared(mediaData: MediaData?) {
        // Sent from mediaData before the base class handles the clear.
        sendMedia(mediaData?.imageName, mediaData?.imageCaption, mediaData?.mediaType)
        super.onMediaCleared(mediaData)
    }

    override fun onMemberSelected(mode: Int, groupMember: GroupMemberEntity?, conversation: ConversationEntity?) {
        if (groupMember != null && conversation != null) {
            // groupMembers is keyed by groupId, so this value later matches the row to its member.
            conversation.expiresAt = groupMember.groupId
            sendConversation(conversation)
        }
    }

    override fun onDateSelected(entity: ConversationEntity) {
        sendConversation(entity)
    }

    /** LikedByDialog has stored the change; the row shows it at once. */
    override fun onLikesChanged(mode: Int, conversation: ConversationEntity?, position: Int) {
        // Only that row is redrawn; position is the one the like button carried in its tag.
        adapter?.notifyItemChanged(position)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ibSendOutGoing1 -> writeMessage(MessageDirection.OUTGOING)
            R.id.ibSendIncoming1 -> writeMessage(MessageDirection.INCOMING)
            R.id.ibMore -> showOptionsMenu(v)
            R.id.ivCall -> startCall(false)
            R.id.ivVideo -> startCall(true)
            R.id.btFavourite -> sendOwn(ConversationEntity(type = MessageType.FAVOURITE))
            R.id.btAttach -> contact?.let { openContactMediaPicker(it.contactId.toString(), true) }
            R.id.ivImage -> (v.getTag(R.id.conversation) as? ConversationEntity)?.let { openMedia(it) }
            R.id.ibLike -> {
                val conversation = v.getTag(R.id.conversation) as? ConversationEntity
                val position = v.getTag(R.id.position) as? Int
                if (conversation != null && position != null) {
                    LikedByDialog.create(1, conversation, position, contact?.isVerified == true, this)
                        .show(supportFragmentManager, LikedByDialog::class.java.simpleName)
                }
            }
            // Reply taps are consumed here so they do not fall through to the editor.
            R.id.tvReply -> {}
            else -> {
                // A row: messages open in the editor; dividers have nothing to edit there.
                val conversation = v?.getTag(R.id.conversation) as? ConversationEntity
                val position = v?.getTag(R.id.position) as? Int
                // Both tags must be present, and divider rows never open the editor.
                if (conversation != null && position != null && conversation.direction != MessageDirection.DIVIDER) {
                    openEditConversation(conversation, position)
                }
            }
        }
    }

    /** A long press on any row offers to remove it. */
    override fun onLongClick(v: View?): Boolean {
        // Views without a conversation tag return false, leaving the long press unhandled.
        val conversation = v?.getTag(R.id.conversation) as? ConversationEntity ?: return false
        AlertDialog.Builder(this)
            .setTitle(R.string.remove_conversation)
            .setMessage(R.string.are_you_sure)
            .setPositiveButton(R.string.yes) { _, _ ->
                val body = conversation.body
                if (body != null && (conversation.type == MessageType.IMAGE || conversation.type == MessageType.VIDEO)) {
                    // Image and video rows first lose their file, kept under the row's
                    // lastActivityTime (the contact id) in MEDIA.
                    MediaFiles.deleteFile(body, conversation.lastActivityTime.toString(), MediaFiles.MediaCache.ImageType.MEDIA)
                }
                DbOperations.sendConversations(applicationContext, arrayListOf(conversation))
            }
            .setNegativeButton(R.string.no, ConversationNoOpDialogListener)
            .show()
        // Returning true consumes the long press, so no click follows it.
        return true
    }

    private fun openEditConversation(conversation: ConversationEntity, position: Int) {
        val intent = Intent(this, EditConversationActivity::class.java)
        intent.putExtra("CONVERSATION", conversation)
        intent.putExtra("CONVERSATION_ID", conversation.conversationId)
        // Neighbours are taken from the shown list by position. Example: position 0 gets only
        // NEXT_CONVERSATION, and the last row gets only PREV_CONVERSATION.
        if (position > 0) {
            intent.putExtra("PREV_CONVERSATION", conversations[position - 1])
        }
        if (position + 1 < conversations.size) {
            intent.putExtra("NEXT_CONVERSATION", conversations[position + 1])
        }
        if (contact?.isVerified == true) {
            intent.putExtra("IS_GROUP", true)
            // Only incoming rows have a member; for outgoing rows no GROUP_MEMBER is sent.
            if (conversation.direction == MessageDirection.INCOMING) {
                groupMembers.get(conversation.expiresAt)?.let { intent.putExtra("GROUP_MEMBER", it) }
            }
        }
        startActivity(intent)
    }

    /** Images open in FullScreenImageActivity, videos (avatarUrl) in FullScreenVideoActivity. */
    private fun openMedia(conversation: ConversationEntity) {
        val contact = contact ?: return
        if (conversation.type == MessageType.VIDEO) {
            val intent = Intent(this, FullScreenVideoActivity::class.java)
            intent.putExtra("CONTACT", contact)
            intent.putExtra("CONVERSATION", conversation)
            // Only the member's display name goes to the video screen, and only when expiresAt
            // matches a loaded member.
            groupMembers.get(conversation.expiresAt)?.let { intent.putExtra("GROUP_MEMBER", it.displayName) }
            startActivity(intent)
        } else if (conversation.body != null) {
            val intent = Intent(this, FullScreenImageActivity::class.java)
            intent.putExtra("FULLSCREEN_IMAGE_NAME", conversation.body)
            intent.putExtra("CONTACT_ID", contact.contactId)
            startActivity(intent)
        }
    }

    /** A call (outgoing unless [isIncoming]); a video call plays the clip chosen for the contact in the library. */
    private fun startCall(isVideoCall: Boolean, isIncoming: Boolean = false) {
        val contact = contact ?: return
        val bundle = Bundle()
        bundle.putLong("CONTACT_ID", contact.contactId)
        bundle.putBoolean("IS_VIDEO_CALL", isVideoCall)
        bundle.putBoolean("IS_INCOMMING_CALL", isIncoming)
        if (isVideoCall) {
            // With no chosen clip, the bundle has no VIDEO_URI.
            selectedVideo?.let { bundle.putString("VIDEO_URI", it.videoUri) }
        }
        IntentNavigator.openCall(this, bundle)
    }

    private fun showOptionsMenu(anchor: View) {
        val popup = PopupMenu(this, anchor)
        popup.menuInflater.inflate(R.menu.conversation_options_menu, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            val contact = contact
            if (contact != null) {
                when (item.itemId) {
                    R.id.optAddDateDivider ->
                        ConversationDatePickerDialog(this, Calendar.getInstance(), null, this).show()
                    R.id.optAutoConversation -> IntentNavigator.openAutoConversation(this, contact)
                    R.id.optVideoLibrary -> IntentNavigator.openVideoCall(this, contact)
                    R.id.optIncomingCall -> startCall(false, true)
                    R.id.optIncomingVideoCall -> startCall(true, true)
                    R.id.optSetUnread -> {
                        // Marks the chat unread in the inbox until onCreate resets it on the next
                        // opening.
                        contact.unreadCount = 1
                        DbOperations.updateContact(applicationContext, contact)
                    }
                    R.id.optDeleteConversation -> confirmDeleteConversation(contact)
                    R.id.optTakeSnapshot -> ShareHelper.captureWindow(this, ConversationNoOpCallback)
                    R.id.optShareScreen -> ShareHelper.captureWindow(this) { path -> shareScreen(path) }
                }
            }
            true
        }
        popup.show()
    }

    private fun confirmDeleteConversation(contact: ContactEntity) {
        AlertDialog.Builder(this)
            .setTitle(R.string.chat_delete_conversation)
            .setMessage(R.string.are_you_sure)
            .setPositiveButton(R.string.yes) { _, _ ->
                MediaFiles.deleteConversationsAsync(ArrayList(conversations), contact.contactId)
                // Despite its name, this removes the contact's messages and keeps the contact.
                DbOperations.deleteContactById(applicationContext, contact.contactId)
            }
            .setNegativeButton(R.string.no, ConversationNoOpDialogListener)
            .show()
    }

    /** Shares the saved snapshot through the gallery's content uri that the scan hands back. */
    private fun shareScreen(path: String?) {
        if (path == null) {
            return
        }
        // The scan turns the file path into a content uri other apps can open; without a uri
        // nothing is shared.
        MediaScannerConnection.scanFile(applicationContext, arrayOf(path), arrayOf("image/jpeg")) { _, uri ->
            if (uri != null) {
                // The scan answers through its callback, so the chooser is started on the UI
                // thread.
                runOnUiThread {
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "image/jpeg"
                    share.putExtra(Intent.EXTRA_STREAM, uri)
                    startActivity(Intent.createChooser(share, getString(R.string.chat_share_screen)))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // The library has stored the choice on the contact; the next video call uses it.
            6016 -> {
                selectedVideo = data?.getParcelableExtra("VIDEO_ENTITY")
                // This screen's contact copy is updated to match, with -1 when no entity came
                // back, the no-clip value onCreate checks.
                contact?.updatedAt = selectedVideo?.videoLibraryId ?: -1L
            }
            // A picked file from request 6003 becomes the user's picture or video message, as with
            // the picker result.
            6003 -> sendMedia(data?.getStringExtra("IMAGE_NAME"), data?.getStringExtra("IMAGE_CAPTION"),
                data?.getSerializableExtra("MEDIA_TYPE") as? MediaType)
            // Contacts chosen as group members (AddGroupMemberDialog's "Select from contact").
            5013 -> data?.getParcelableArrayListExtra<ContactEntity>("CONTACTS")?.let {
                // The chosen contacts become members of this group; for a group, the member
                // observer then refreshes groupMembers.
                FormatUtils.addMembersToGroup(applicationContext, contact?.contactId, it)
            }
        }
    }
}
