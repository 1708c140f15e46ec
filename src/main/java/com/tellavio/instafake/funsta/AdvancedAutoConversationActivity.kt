/*
 * Lists one contact's advanced auto-replies from a live database query and lets the user add, open
 * and delete them. Every change goes to the database first, and the list observer then refills
 * [conversations] and redraws; nothing is added to the list directly. When the user adds a reply,
 * the highest id on screen is saved in addedAfterId. The next delivery that holds a row above that
 * id opens it in the editor, so a new reply goes straight to editing. For a group contact the
 * members are observed too, so the editor can be given the reply's sending member.
 */
package com.tellavio.instafake.funsta

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.adapters.AdvancedAutoConversationAdapter
import com.tellavio.instafake.funsta.models.AutoConversationConfig
import com.tellavio.instafake.funsta.models.MediaData
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageType
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity.MediaType
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager

/**
 * A contact's advanced auto-replies (IntentNavigator.openAdvancedAutoConversation, CONTACT). A row
 * opens its reply in EditAdvancedAutoConversationActivity and its delete button removes it. The
 * add button stores a new text reply, btFavourite a heart reply and btAttach a picture reply (the
 * picked file's name in body, as in AddAutoConversationActivity); it opens in the editor once the
 * list delivers it.
 */
class AdvancedAutoConversationActivity : BaseAdActivity() {
    private var contact: ContactEntity? = null
    private val conversations = ArrayList<AutoConversationConfig>()
    private val groupMembers = LongSparseArray<GroupMemberEntity>()
    private var adapter: AdvancedAutoConversationAdapter? = null
    /** Set by the add button to the highest id shown then; the first row above it is the new one. */
    private var addedAfterId: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advanced_auto_conversation)
        // Without a contact there is nothing to list or add to, so the screen closes before any
        // view or observer is wired.
        val contact: ContactEntity? = intent?.getParcelableExtra("CONTACT")
        if (contact == null) {
            finish()
            return
        }
        this.contact = contact
        // The adapter shares these very lists, so refilling them and notifying is all a redraw
        // needs.
        adapter = AdvancedAutoConversationAdapter(conversations, contact, groupMembers, this, null)
        val rvConversation: RecyclerView = findViewById(R.id.rvConversation)
        rvConversation.layoutManager = WrapContentLinearLayoutManager(this)
        rvConversation.adapter = adapter
        findViewById<View>(R.id.ivAdd).setOnClickListener(this)
        findViewById<View>(R.id.btFavourite).setOnClickListener(this)
        findViewById<View>(R.id.btAttach).setOnClickListener(this)
        // isVerified marks a group: its replies name their sending member.
        if (contact.isVerified) {
            DbOperations.GroupMemberOps.observeGroupMembers(applicationContext, contact.contactId)
                .observe(this) { members ->
                    groupMembers.clear()
                    // Keyed by groupId, the value a reply keeps in expiresAt; openEditor looks
                    // members up that way.
                    members?.forEach { groupMembers.put(it.groupId, it) }
                    adapter?.notifyDataSetChanged()
                }
        }
        DbOperations.AdvancedAutoConversationOps
            .observeAdvancedConversations(contact.contactId, applicationContext)
            .observe(this) { configs ->
                conversations.clear()
                // A null delivery leaves the list empty rather than keeping old rows.
                configs?.let { conversations.addAll(it) }
                adapter?.notifyDataSetChanged()
                // Example: if rows 4, 7 and 9 are shown when add is pressed, addedAfterId is 9,
                // and the delivery that holds row 10 opens it. Deliveries that arrive before the
                // insert lands find nothing and keep waiting.
                val afterId = addedAfterId
                // Rows come in id order, so the new reply is the first one above the old highest id.
                val added = if (afterId == null) null else conversations.firstOrNull {
                    (it.advancedEntity?.entityId ?: 0L) > afterId
                }
                if (added != null) {
                    // Cleared before opening, so later deliveries, such as the one after an edit,
                    // do not open the editor again.
                    addedAfterId = null
                    openEditor(added)
                }
            }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // A default entity is a text reply; the heart differs only in its type.
            R.id.ivAdd -> addConversation(AdvancedAutoConversationEntity())
            R.id.btFavourite -> addConversation(AdvancedAutoConversationEntity().apply { type = MessageType.FAVOURITE })
            // The picked media comes back through onActivityResult or onMediaCleared, and both end
            // in addMediaConversation.
            R.id.btAttach -> openContactMediaPicker(contact?.contactId.toString(), true)
            R.id.rlRoot -> (v.tag as? AutoConversationConfig)?.let { openEditor(it) }
            R.id.ibDeleteConversation -> (v.tag as? AutoConversationConfig)?.let {
                // Only the stored row is removed here; the list drops it when the observer
                // delivers again.
                DbOperations.AdvancedAutoConversationOps.deleteAdvancedConversation(applicationContext, it.advancedEntity)
            }
        }
    }

    private fun addConversation(conversation: AdvancedAutoConversationEntity) {
        val contactId = contact?.contactId ?: return
        // An empty list gives 0, so any stored id above 0 counts as the new row. With no contact,
        // the return above leaves addedAfterId as it was.
        addedAfterId = conversations.maxOfOrNull { it.advancedEntity?.entityId ?: 0L } ?: 0L
        // The contact id goes in lastActivityTime, which is how the reply is tied to this contact.
        conversation.lastActivityTime = contactId
        DbOperations.AdvancedAutoConversationOps.insertAdvancedConversation(applicationContext, conversation)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 5002 is the permission request the first picker call may raise. Once it is answered, the
        // picker is opened again, passing false this time.
        if (requestCode == 5002) openContactMediaPicker(contact?.contactId.toString(), false)
    }

    /** body holds the media name and lastMessage the caption. */
    private fun addMediaConversation(mediaName: String?, caption: String?, mediaType: MediaType?) {
        // Without a file name or a known media type there is nothing to store.
        if (mediaName == null || mediaType == null) return
        val conversation = AdvancedAutoConversationEntity()
        conversation.type = MessageType.fromMediaType(mediaType)
        conversation.body = mediaName
        conversation.lastMessage = caption
        addConversation(conversation)
    }

    override fun onMediaCleared(mediaData: MediaData?) {
        // The reply is built from mediaData before the base class handles the clear.
        mediaData?.let { addMediaConversation(it.imageName, it.imageCaption, it.mediaType) }
        super.onMediaCleared(mediaData)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // media picked from camera or gallery
        if ((requestCode == 6003 || requestCode == 6001) && resultCode == Activity.RESULT_OK && data != null) {
            // Camera and gallery report name, caption and type in the same extras. A missing name
            // or an unreadable type is dropped in addMediaConversation.
            addMediaConversation(data.getStringExtra("IMAGE_NAME"), data.getStringExtra("IMAGE_CAPTION"),
                data.getSerializableExtra("MEDIA_TYPE") as? MediaType)
        }
    }

    /** Sends the extras EditAdvancedAutoConversationActivity reads. */
    private fun openEditor(config: AutoConversationConfig) {
        val entity = config.advancedEntity ?: return
        val isGroup = contact?.isVerified == true
        val intent = Intent(this, EditAdvancedAutoConversationActivity::class.java)
        intent.putExtra("CONVERSATION_ID", entity.entityId)
        // Null trigger words become an empty list, so the editor always gets the extra.
        intent.putParcelableArrayListExtra("TRIGGER_WORDS_LIST", ArrayList(config.triggerWords ?: emptyList()))
        intent.putExtra("IS_GROUP", isGroup)
        intent.putExtra("IS_AUTO_CONVERSATION", true)
        // The member is looked up by the reply's expiresAt; for a non-group contact or an unknown
        // id, no GROUP_MEMBER is sent.
        val member = if (isGroup) groupMembers.get(entity.expiresAt) else null
        if (member != null) {
            intent.putExtra("GROUP_MEMBER", member)
        }
        startActivity(intent)
    }
}
