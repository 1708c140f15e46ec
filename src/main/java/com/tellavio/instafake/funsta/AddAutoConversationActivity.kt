/*
 * Builds and edits a scripted list of auto-conversation messages for one contact and keeps it in a
 * local database. The contact comes from the launching intent, and the activity closes at once if
 * none is supplied. For a verified contact, the group members are loaded first and then the
 * messages; for any other contact, only the messages are loaded. Messages typed, picked from
 * media, or sent as a favourite are either saved directly or routed through a member-picking
 * dialog whose answer returns in onMemberSelected. Every database change comes back through a
 * LiveData observer, which refills the in-memory list and calls updateAdapter. A few flags set
 * before a save (autoScroll, scrollToBottom, needsRefresh) tell that next refresh how to notify
 * the RecyclerView and where to scroll.
 */
package com.tellavio.instafake.funsta

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.adapters.AutoConversationAdapter
import com.tellavio.instafake.funsta.core.AnalyticsTracker
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.core.TapTargetHelper
import com.tellavio.instafake.funsta.dialogs.EditTextDialog
import com.tellavio.instafake.funsta.dialogs.GroupMembersDialog
import com.tellavio.instafake.funsta.dialogs.MessageDialog
import com.tellavio.instafake.funsta.models.MediaData
import com.tellavio.instafake.funsta.observers.AppStateObservable
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.AutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.DeliveryStatus
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageDirection
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageType
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity.MediaType
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.ShareHelper
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Date
import java.util.Observable
import java.util.Observer

/**
 * Also registers with the shared AppStateObservable, and receives callbacks from the group-member
 * dialog, the text-edit dialog and the message dialog.
 */
class AddAutoConversationActivity : BaseAdActivity(), View.OnClickListener,
    GroupMembersDialog.GroupMemberListener, Observer, TapTargetHelper.Listener,
    EditTextDialog.EditTextListener, MessageDialog.ResultListener {
    /**
     * Set once in onCreate from the "CONTACT" extra and replaced after the contact editor returns;
     * isVerified chooses between the group flow and the single-contact flow throughout.
     */
    private var contact: ContactEntity? = null
    /**
     * Refilled in place by the LiveData observer on each emission; before the first emission it
     * may hold rows passed in the "CONVERSATION" extra.
     */
    private var conversations: MutableList<AutoConversationEntity>? = null
    private var adapter: AutoConversationAdapter? = null
    /**
     * Group members keyed by groupId; incoming group messages keep the sender's groupId in
     * expiresAt, which openEditConversation uses to look the sender up here.
     */
    private var groupMembers: LongSparseArray<GroupMemberEntity>? = null
    /**
     * Set when an edited message comes back (request 6011), and consumed on the next observer
     * emission.
     */
    private var needsRefresh = false
    /**
     * Set by sendAutoConversation so that the next updateAdapter call notifies an insertion at the
     * end and scrolls there, instead of doing a full refresh.
     */
    private var scrollToBottom = false
    private var pendingUpdate = false
    private var showTutorial = false
    /**
     * Row indexes waiting for a delivery-status change; the lock is taken when adding, while
     * updateAdapter iterates and clears the list on the UI thread.
     */
    private val pendingPositions = ArrayList<Int>()
    /**
     * True until the first emission has been handled, and set again before each send, so that
     * refresh scrolls to the newest message.
     */
    private var autoScroll = true
    /**
     * Creates a fresh adapter and attaches a LiveData observer on the contact's auto
     * conversations, using -1 when there is no contact; the observer is scoped to this activity's
     * lifecycle.
     */
    private fun loadConversations() {
        if (conversations == null) {
            conversations = ArrayList()
        }
        adapter = AutoConversationAdapter(
            conversations,
            contact, groupMembers, this, null
        )
        val rvConversation: RecyclerView = findViewById(R.id.rvConversation)
        rvConversation.adapter = adapter
        val listener = androidx.lifecycle.Observer { messages: List<AutoConversationEntity>? ->
            if (messages != null) {
                // The list is cleared and refilled in place rather than replaced with a new list.
                conversations?.clear()
                conversations?.addAll(messages)
                // Only the first emission after autoScroll is set scrolls to the end; it is reset
                // to false right after, so later refreshes keep the current position.
                updateAdapter(autoScroll)
                autoScroll = false
            }
            // Posted so that the progress overlay is hidden after the current UI work, whether or
            // not the emission carried data.
            findViewById<View>(R.id.rlProgress).post {
                try {
                    findViewById<View>(R.id.rlProgress).visibility = View.GONE
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            if (needsRefresh) {
                needsRefresh = false
                onListUpdated()
            }
        }
        DbOperations.AutoConversationOps
            .observeAutoConversations(
                contact?.contactId ?: -1L, applicationContext
            )
            .observe(this, listener)
    }

    /**
     * Group flow only: a new map is created, then each member emission fills it and leads on to
     * loadConversations.
     */
    private fun loadGroupMembers() {
        groupMembers = LongSparseArray()
        val listener = androidx.lifecycle.Observer { members: List<GroupMemberEntity>? ->
            populateGroupMembers(
                members
            )
        }
        DbOperations.GroupMemberOps.observeGroupMembers(applicationContext,
            contact?.contactId ?: -1L)
            .observe(this, listener)
    }

    private fun populateGroupMembers(members: List<GroupMemberEntity>?) {
        // Runs on the UI thread because loadConversations creates views and observers.
        runOnUiThread {
            if (members != null) {
                val sb = java.lang.StringBuilder()
                var maxLimit = 10
                for (member in members) {
                    // A member whose groupId is already present overwrites the earlier entry.
                    groupMembers?.put(member.groupId, member)
                    if (maxLimit > 0) {
                        sb.append(member.displayName)
                            .append(", ")
                        maxLimit -= 1
                    }
                }
            }
            // Called after each member emission, even a null one, so the adapter is always built
            // with the current member map.
            loadConversations()
        }
    }

    private fun setupViews() {
        FormatUtils.getDensity(applicationContext)
        val layoutMan = WrapContentLinearLayoutManager(this)
        val rv: RecyclerView = findViewById(R.id.rvConversation)
        rv.layoutManager = layoutMan
        val etMessage = findViewById<EditText>(R.id.etMessage)
        // Camera, attach and favourite buttons are hidden while the input holds text and shown
        // again when it is empty, which leaves only the send action for typed text.
        etMessage.addTextChangedListener (object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (!TextUtils.isEmpty(s)) {
                    findViewById<View>(R.id.ivCamera).visibility = View.GONE
                    findViewById<View>(R.id.btAttach).visibility = View.GONE
                    findViewById<View>(R.id.btFavourite).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.ivCamera).visibility = View.VISIBLE
                    findViewById<View>(R.id.btAttach).visibility = View.VISIBLE
                    findViewById<View>(R.id.btFavourite).visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // All of these clicks go to onClick, which dispatches on the view id.
        findViewById<View>(R.id.ibSendOutGoing).setOnClickListener(this)
        findViewById<View>(R.id.ibMore).setOnClickListener(this)
        findViewById<View>(R.id.ibDeleteAll).setOnClickListener(this)
        findViewById<View>(R.id.civProfilePic).setOnClickListener(this)
        findViewById<View>(R.id.rlProfilePicContainer).setOnClickListener(this)
        findViewById<View>(R.id.rlNameInnerContainer).setOnClickListener(this)
        findViewById<View>(R.id.btFavourite).setOnClickListener(this)
        findViewById<View>(R.id.btAttach).setOnClickListener(this)
        findViewById<View>(R.id.ivCamera).setOnClickListener(this)
    }

    /**
     * Chooses one of three refreshes, in this order of precedence: an append after a send, per-row
     * delivery-status updates, or a full refresh. The work is posted to the RecyclerView so it
     * runs on the UI thread after pending layout.
     */
    private fun updateAdapter(scrollToEnd: Boolean) {
        if (adapter == null) {
            return
        }
        if (findViewById<RecyclerView>(R.id.rvConversation) == null) {
            return
        }
        findViewById<RecyclerView>(R.id.rvConversation).post {
            try {
                val size = conversations?.size ?: 0
                if (scrollToBottom) {
                    if (conversations != null && size > 0) {
                        // With 5 rows this notifies an insert at index 4 and scrolls to 4; an
                        // empty list only clears the flag.
                        adapter?.notifyItemInserted(size - 1)
                        findViewById<RecyclerView>(R.id.rvConversation).scrollToPosition(size - 1)
                    }
                    scrollToBottom = false
                } else if (pendingUpdate) {
                    try {
                        for (index in pendingPositions) {
                            // Queued indexes past the end are skipped; with 3 rows and a queue of
                            // [2, 5], only row 2 is changed.
                            if (index < size) {
                                val conversation = conversations?.get(index)
                                conversation?.deliveryStatus =
                                    AppSettings.getInstance().getConversationStatus()
                                adapter?.notifyItemChanged(index)
                            }
                        }
                        pendingUpdate = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // The queue is emptied even if an update threw, so stale indexes are not
                        // retried.
                        pendingPositions.clear()
                    }
                } else {
                    adapter?.notifyDataSetChanged()
                    if (scrollToEnd) {
                        findViewById<RecyclerView>(R.id.rvConversation).scrollToPosition(size - 1)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Marks the new message isUnread when it continues a run from the same side as the last
     * message in the list. For a verified contact, incoming messages also need the same expiresAt,
     * which is the sender's member id. For example, two incoming messages with ids 7 then 7 are
     * grouped, but 7 then 9 are not. For any other contact, matching direction alone is enough. An
     * empty list leaves the flag as it is.
     */
    private fun groupWithPrevious(pendingConversation: AutoConversationEntity) {
        if (conversations != null && conversations!!.size > 0) {
            val lastActiveConversation = conversations!![conversations!!.size - 1]
            if (contact != null && contact!!.isVerified
            ) {
                if (pendingConversation.direction == lastActiveConversation.direction) {
                    if (pendingConversation.direction == MessageDirection.OUTGOING || pendingConversation.expiresAt == lastActiveConversation.expiresAt) {
                        pendingConversation.isUnread = true
                    }
                }
            } else if (pendingConversation.direction == lastActiveConversation.direction) {
                pendingConversation.isUnread = true
            }
        }
    }

    /**
     * A favourite is always incoming. For a non-verified contact it is saved right away with no
     * sender id; otherwise the member dialog picks who sent it.
     */
    private fun sendFavourite() {
        if (!canSend()) return
        autoScroll = true
        val conversation = newAutoConversation()
        conversation.direction = MessageDirection.INCOMING
        conversation.type = MessageType.FAVOURITE
        conversation.timestamp = Date(System.currentTimeMillis())
        if (contact != null && !contact!!.isVerified
        ) {
            conversation.expiresAt = -1L
            groupWithPrevious(conversation)
            sendAutoConversation(conversation)
        } else {
            // Accepts an AutoConversationEntity here because it is passed where a
            // ConversationEntity is expected.
            showConversationDialog(conversation)
        }
    }

    /**
     * Builds a popup menu that shows its icons. The repeat item's check state mirrors
     * getPinnedFlag, and a non-false value counts as checked.
     */
    private fun showOptionsMenu(anchor: View) {
        val menu = MenuBuilder(this)
        val inflater = MenuInflater(this)
        inflater.inflate(R.menu.auto_conversation_options_menu, menu)
        val optionsMenu = MenuPopupHelper(this, menu, anchor)
        optionsMenu.setForceShowIcon(true)
        val optRepeat = menu.findItem(R.id.optRepeat)
        optRepeat.isChecked = AppSettings.getInstance().getPinnedFlag() != false
        try {
            val optAdvanced = menu.findItem(R.id.optAdvanced)
            val advancedAutoReply =
                SpannableString(getString(R.string.advanced_auto_reply))
            // Colours the whole advanced-option title red; a failure here is caught so that the
            // menu still opens.
            advancedAutoReply.setSpan(ForegroundColorSpan(Color.RED), 0, advancedAutoReply.length, 0)
            optAdvanced.title = advancedAutoReply
        } catch (e: Exception) {
            e.printStackTrace()
        }
        menu.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.optAdvanced -> IntentNavigator.openAdvancedAutoConversation(this@AddAutoConversationActivity, contact)
                    R.id.optRepeat -> {
                        AppSettings.getInstance().setBooleanSetting(
                            applicationContext,
                            AppSettings.getInstance().getPinnedFlag() == false
                        )
                    }
                    else -> return false
                }
                return true
            }

            override fun onMenuModeChange(menu: MenuBuilder) {}
        })
        optionsMenu.show()
    }

    private fun onStoragePermissionDenied(shouldRetry: Boolean) {
    }

    /**
     * The contact id is turned into a string and used as the picker's storage key.
     */
    private fun openMediaPicker(fromButton: Boolean) {
        openContactMediaPicker(contact?.contactId.toString(), fromButton)
    }

    /**
     * Media messages keep the file name in body and the caption in lastMessage. A non-verified
     * contact gets an incoming message saved directly; otherwise the dialog chooses the sender and
     * direction.
     */
    private fun sendMediaMessage(
        mediaUrl: String?,
        caption: String?,
        mediaType: MediaType,
        duration: String?
    ) {
        autoScroll = true
        val conversation = newAutoConversation()
        conversation.type = MessageType.fromMediaType(mediaType)
        conversation.body = mediaUrl
        conversation.lastMessage = caption
        conversation.mediaLength = duration
        conversation.timestamp = Date(System.currentTimeMillis())
        if (contact != null && !contact!!.isVerified
        ) {
            conversation.direction = MessageDirection.INCOMING
            sendAutoConversation(conversation)
        } else {
            showAutoConversationDialog(conversation)
        }
    }

    /**
     * Outgoing text is always saved directly. Incoming text is also saved directly for a
     * non-verified contact, but for a verified contact, or when no contact is set, it goes through
     * the member dialog. The send button always calls this with outgoing = false.
     */
    private fun sendTextMessage(text: String, outgoing: Boolean) {
        if (conversations == null) {
            conversations = ArrayList()
        }
        autoScroll = true
        val conversation = newAutoConversation()
        conversation.lastMessage = text
        conversation.timestamp = Date(System.currentTimeMillis())
        conversation.direction =
            if (outgoing) MessageDirection.OUTGOING else MessageDirection.INCOMING
        if (!outgoing && (contact == null || contact!!.isVerified)
        ) {
            showAutoConversationDialog(conversation)
            return
        }
        // -1 marks "no group sender" before grouping compares expiresAt values.
        conversation.expiresAt = -1L
        groupWithPrevious(conversation)
        sendAutoConversation(conversation)
    }

    private fun showAutoConversationDialog(conversation: AutoConversationEntity) {
        // The chosen member comes back through onMemberSelected, which completes and saves the
        // message.
        val dialog = GroupMembersDialog.create(1, conversation, false, this)
        dialog.show(supportFragmentManager, GroupMembersDialog::class.java.simpleName)
    }

    private fun showConversationDialog(conversation: ConversationEntity) {
        val dialog = GroupMembersDialog.create(1, conversation, false, this)
        dialog.show(supportFragmentManager, GroupMembersDialog::class.java.simpleName)
    }

    /**
     * Only records what the next refresh should do and inserts; the list itself changes when the
     * observer emits the new row.
     */
    private fun sendAutoConversation(pendingConversation: AutoConversationEntity) {
        try {
            scrollToBottom = true
            if (pendingConversation.direction == MessageDirection.OUTGOING) {
                // The current size is the index the new row will take, so 4 existing rows queue
                // index 4.
                queueUnsentPosition(conversations?.size ?: 0)
            }
            saveConversation(pendingConversation)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveConversation(conversation: AutoConversationEntity) {
        DbOperations.AutoConversationOps.insertAutoConversation(
            applicationContext,
            conversation
        )
    }

    private fun queueUnsentPosition(position: Int) {
        // Nothing is queued when the global status is already SENT, matching the SENT status that
        // newAutoConversation gives new messages.
        if (AppSettings.getInstance().getConversationStatus() != DeliveryStatus.SENT) {
            synchronized(pendingPositions) { pendingPositions.add(position) }
        }
    }

    private fun onMediaPicked(mediaData: MediaData?) {
        // Sends only when both the file name and the media type are present; the caption may be
        // null.
        mediaData ?: return
        val imageName = mediaData.imageName
        val imageCaption = mediaData.imageCaption
        val mediaType = mediaData.mediaType
        if (imageName != null && mediaType != null) {
            sendMediaMessage(imageName, imageCaption, mediaType, null)
        }
    }

    override fun onMediaCleared(mediaData: MediaData?) {
        // The cleared media is turned into a message before the base class handles the same data.
        onMediaPicked(mediaData)
        super.onMediaCleared(mediaData)
    }

    private fun onImageResult(intent: Intent?) {
        intent ?: return
        try {
            // A missing or wrongly typed "MEDIA_TYPE" extra makes the cast throw; the catch below
            // swallows it, so nothing is sent.
            val imageName = intent.getStringExtra("IMAGE_NAME")
            val imageCaption = intent.getStringExtra("IMAGE_CAPTION")
            val mediaType = intent.getSerializableExtra("MEDIA_TYPE") as MediaType
            if (imageName != null) {
                sendMediaMessage(imageName, imageCaption, mediaType, null)
            }
        } catch (ignored: Exception) {

        }
    }

    private fun onListUpdated() {
    }

    private fun createMediaRequest(): MediaData {
        // Requests image media stored under the contact's id as the sub-directory.
        val request = MediaData(subDir = contact?.contactId.toString())
        request.mediaType = MediaType.IMAGE
        return request
    }

    private fun canSend(): Boolean {
        val list = conversations
        if (list != null && list.size > 0 && list[list.size - 1].type == MessageType.FAVOURITE) {
        }
        return true
    }

    /**
     * Shows the explanation dialog, then saves the flag that onCreate checks, so the dialog
     * appears only until the flag is stored.
     */
    private fun showAutoTutorial() {
        try {
            val msg = MessageDialog.newInstance(
                1, getString(
                    R.string.auto_conversation
                ), getString(
                    R.string.auto_conversation_tutorial
                ), null
            )
            msg.setPositiveText(getString(R.string.ok))
            msg.show(supportFragmentManager, "AUTO_OVERVIEW")
            GeneralPreferences.getInstance().setFlag(applicationContext, "TUTORIAL_AUTO_CONVERSATION", true)
            showTutorial = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The editor's result returns as request 6005 in onActivityResult. Non-verified contacts open
     * the contact editor and verified ones open the group editor.
     */
    private fun openContactEditor(contact: ContactEntity?) {
        if (contact != null) {
            val intent: Intent
            if (!contact.isVerified) {
                intent = Intent(this, AddContactActivity::class.java)
                intent.putExtra("CONTACT", contact)
            } else {
                intent = Intent(this, AddGroupActivity::class.java)
                intent.putExtra("CONTACT", contact)
            }
            startActivityForResult(intent, 6005)
        }
    }

    /**
     * Opens the message editor for this row's entity id, using request 6011. For verified contacts
     * it marks the message as a group one, and for incoming messages it also passes the sender
     * that is looked up by expiresAt in the member map. If the lookup fails, the sender is simply
     * left out.
     */
    private fun openEditConversation(conversation: AutoConversationEntity) {
        val intent = Intent(this, EditConversationActivity::class.java)
        intent.putExtra("CONVERSATION_ID", conversation.entityId)
        if (contact != null && contact!!.isVerified) {
            intent.putExtra("IS_GROUP", true)
            if (conversation.direction == MessageDirection.INCOMING) {
                var groupMember: GroupMemberEntity? = null
                try {
                    groupMember = groupMembers?.get(conversation.expiresAt)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (groupMember != null) {
                    intent.putExtra("GROUP_MEMBER", groupMember)
                }
            }
        }
        intent.putExtra("IS_AUTO_CONVERSATION", true)
        startActivityForResult(intent, 6011)
    }

    /**
     * Any notification from AppStateObservable triggers a refresh; notifications from other
     * observables are ignored.
     */
    override fun update(observable: Observable?, arg: Any?) {
        if (observable is AppStateObservable) {
            updateAdapter(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every branch runs inside one try whose exceptions are discarded, so a bad result never
        // ends the activity.
        try {
            when (requestCode) {
                // media picked from camera or gallery
                6003, 6001 -> if (resultCode == Activity.RESULT_OK) {
                    onImageResult(data)
                }
                // contact edited
                6005 -> if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("CONTACT")) {
                    val updatedContact: ContactEntity? = data.getParcelableExtra("CONTACT")
                    if (updatedContact != null) {
                        // The edited contact replaces the current one, then the header and the
                        // adapter are rebound, and the list scrolls to the end.
                        contact = updatedContact
                        updateContactHeader()
                        if (adapter != null) {
                            adapter?.bindContact(contact)
                            autoScroll = false
                            updateAdapter(true)
                        }
                    }
                }
                // conversation edited
                6011 -> if (resultCode == Activity.RESULT_OK) {
                    needsRefresh = true
                }
                6007 -> if (resultCode == Activity.RESULT_OK) {
                    updateContactHeader()
                }
                5014 -> if (resultCode == Activity.RESULT_OK) {
                    // The caller is told the result was OK and this screen closes.
                    this.setResult(Activity.RESULT_OK)
                    this.finish()
                }
                5013 -> if (resultCode == Activity.RESULT_OK && data != null) {
                    val members: ArrayList<ContactEntity>? =
                        data.getParcelableArrayListExtra("CONTACTS")
                    members?.let {
                        // Passes the returned contacts to the group helper under the current
                        // contact's id; nothing happens if the list extra is missing.
                        FormatUtils.addMembersToGroup(
                            applicationContext,
                            contact?.contactId, it
                        )
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Completes a message started in sendFavourite, sendMediaMessage or sendTextMessage. A member
     * with groupId -1 makes it outgoing; any other member makes it incoming and stores the
     * member's id in expiresAt. When no member is chosen, nothing is saved. Because the save skips
     * sendAutoConversation, scrollToBottom stays unset and the next emission does a full refresh
     * that scrolls to the end.
     */
    override fun onMemberSelected(position: Int, member: GroupMemberEntity?, input: ConversationEntity?) {
        if (input != null) {
            val conversation = AutoConversationEntity(input)
            if (member != null) {
                if (member.groupId == -1L) {
                    conversation.direction = MessageDirection.OUTGOING
                } else {
                    conversation.direction = MessageDirection.INCOMING
                    conversation.expiresAt = member.groupId
                }
                groupWithPrevious(conversation)
                autoScroll = true
                saveConversation(conversation)
            }
        }
    }

    override fun onResult(requestCode: Int, resultCode: Int) {
        // Only this request and result code pair logs the upgrade click and opens the app store
        // page for the given package name.
        if (requestCode == 216 && resultCode == 201) {
            AnalyticsTracker.getInstance().sendProUpgradeAnalytics(AnalyticsTracker.AnalyticsAction.CLICK)
            ShareHelper.openPlayStore(applicationContext, "com.tellavio.instafake.funsta.pro")
        }
    }

    /**
     * Null or empty text is ignored. An existing entity gets its text replaced; otherwise a new
     * divider row with no timestamp is made. A conversationId of 0 is treated as not yet stored
     * and is inserted; any other id is updated in place.
     */
    override fun onTextEdited(requestCode: Int, text: String?, entity: Any?) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        val conversation: AutoConversationEntity
        if (entity is AutoConversationEntity) {
            conversation = entity
            conversation.lastMessage = text
        } else {
            conversation = newAutoConversation()
            conversation.direction = MessageDirection.DIVIDER
            conversation.timestamp = null
            conversation.lastMessage = text
        }
        if (conversation.conversationId == 0L) {
            autoScroll = true
            sendAutoConversation(conversation)
        } else {
            DbOperations.AutoConversationOps.updateAutoConversation(applicationContext, conversation)
        }
    }

    override fun onCancelled(requestCode: Int) {}

    /**
     * The order matters: the layout must be set before any findViewById call, and the contact must
     * be known before views, the header and the observers that query by its id.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_auto_conversation)
        // The tutorial shows only while the stored flag is false.
        showTutorial = !GeneralPreferences.getInstance().getFlag(applicationContext, "TUTORIAL_AUTO_CONVERSATION")
        if (showTutorial) {
            showAutoTutorial()
        }
        val intent = intent
        if (intent?.hasExtra("CONTACT") == true) {
            contact = intent.getParcelableExtra("CONTACT")
        }
        if (intent?.hasExtra("CONVERSATION") == true) {
            // Seeds the list until the first database emission replaces its contents.
            conversations = intent.getParcelableArrayListExtra("CONVERSATION")
        }
        if (contact == null) {
            finish()
            return
        }
        setupViews()
        updateContactHeader()
        if (contact!!.isVerified
        ) loadGroupMembers() else loadConversations()
        // Registered last, after the adapter setup has started, and removed again in onDestroy.
        AppStateObservable.instance.addObserver(this)
    }

    public override fun onDestroy() {
        // The shared observable holds its observers, so without this it would keep this activity
        // and call update after destruction.
        AppStateObservable.instance.deleteObserver(this)
        super.onDestroy()
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // The picker opens with fromButton = false, unlike the attach button, which passes
            // true.
            5002 -> {
                openMediaPicker(false)
            }
            5003 -> onStoragePermissionDenied(false)
        }
    }

    public override fun onResume() {
        super.onResume()
    }

    public override fun onPause() {
        super.onPause()
    }

    override fun onBackPressed() {
        // Gives RESULT_OK to the caller only when at least one message exists; an empty list
        // leaves the default result.
        if (conversations != null && conversations!!.size > 0) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        // The keyboard is hidden for every click except send, so the user can keep typing messages
        // one after another.
        if (view==null || view.id != R.id.ibSendOutGoing)
            FormatUtils.hideKeyboard(this, view)
        val id = view?.id
        when (id) {
            R.id.civProfilePic -> onBackPressed()
            R.id.ibSendOutGoing -> {
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etMessage).text)) {
                    // Typed text is always sent as incoming; see sendTextMessage for when the
                    // member dialog appears.
                    sendTextMessage(findViewById<EditText>(R.id.etMessage).text.toString(), false)
                    findViewById<EditText>(R.id.etMessage).setText("")
                }
            }
            R.id.rlRoot -> try {
                // Row views carry their entity as the tag; clicks on any view without one do
                // nothing.
                if (view!!.tag is AutoConversationEntity) {
                    val conversation = view.tag as AutoConversationEntity
                    val position = view.getTag(R.id.position) as Int
                    openEditConversation(conversation)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            R.id.btFavourite -> sendFavourite()
            R.id.btAttach -> openMediaPicker(true)
            R.id.ivCamera -> {
                val request = createMediaRequest()
                request.pickerType = MediaData.PickerType.CAMERA_GALLERY
                launchMediaPicker(request)
            }
            R.id.ibMore -> showOptionsMenu(view!!)
            R.id.rlProfilePicContainer, R.id.rlNameInnerContainer -> openContactEditor(contact)
            // Deletes one row from the database and, when body names a file, that media file in
            // the contact's folder; the list updates through the observer.
            R.id.ibDeleteConversation -> try {
                if (view!!.tag is AutoConversationEntity) {
                    val conversation = view.tag as AutoConversationEntity
                    DbOperations.AutoConversationOps.deleteAutoConversationById(
                        applicationContext,
                        conversation.entityId
                    )
                    val mediaFile = conversation.body
                    if (mediaFile != null) {
                        MediaFiles.deleteFile(mediaFile, contact?.contactId.toString()
                            , MediaFiles.MediaCache.ImageType.MEDIA)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            R.id.ibDeleteAll -> try {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.are_you_sure)
                builder.setMessage(R.string.are_you_sure_remove_all_auto_conversations)
                // Deletion runs only after the user confirms.
                builder.setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        val list = conversations
                        if (list != null) {
                            try {
                                // Works on a copy because the observer clears and refills the live
                                // list as rows are deleted.
                                val localCopy = ArrayList<AutoConversationEntity>()
                                localCopy.addAll(list)
                                if (contact != null) {
                                    // Media files are removed before the database rows.
                                    MediaFiles.deleteAutoConversations(
                                        localCopy,
                                        contact!!.contactId
                                    )
                                }

                                try {
                                    DbOperations.AutoConversationOps.deleteAutoConversations(
                                        applicationContext,
                                        localCopy
                                    )
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                })
                builder.setNegativeButton(R.string.no, null)
                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fills the name and loads the picture from the contact's statusText into the profile cache,
     * falling back to the default user image.
     */
    private fun updateContactHeader() {
        val tvName: TextView = findViewById(R.id.tvName)
        tvName.text = contact?.name
        val civProfilePic: CircleImageView = findViewById(R.id.civProfilePic)
        MediaFiles.loadImage(
            contact?.statusText,
            null,
            MediaFiles.MediaCache.ImageType.PROFILE,
            R.drawable.default_user, civProfilePic, true)
    }

    /**
     * New messages store the contact id in lastActivityTime (-1 when no contact is set) and start
     * as SENT; callers then set the direction, type and content.
     */
    fun newAutoConversation(): AutoConversationEntity {
        val autoConversation = AutoConversationEntity()
        autoConversation.lastActivityTime = contact?.contactId ?: -1L
        autoConversation.deliveryStatus = DeliveryStatus.SENT
        return autoConversation
    }

    override fun onOuterCircleClick(view: View) {
    }

    override fun onTargetCancel(view: View) {
    }

    override fun onTargetClick(view: View) {
    }

    override fun onTargetLongClick(view: View) {
    }

    companion object
}
