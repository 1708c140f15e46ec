/*
 * Shows simple auto-conversation entries in a RecyclerView, one row per AutoConversationEntity,
 * with an avatar, the message text and, in group chats, a member name. The contact from
 * construction or bindContact sets contactId for thumbnail lookups and groupChat for the member
 * lookup. onBindViewHolder builds the text and tags the row and its delete button with the entity,
 * and the row also gets its position, for the shared click listener. updateIcon chooses the avatar
 * image from the message type.
 */
package com.tellavio.instafake.funsta.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.RecyclerView

import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.entities.AutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageType
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.utils.MediaFiles

/**
 * A null items list gives zero rows, and each row is bound straight from the entity at its
 * position.
 */
class AutoConversationAdapter(private val items: List<AutoConversationEntity>?, contact: ContactEntity?, private val groupMembers: LongSparseArray<GroupMemberEntity>?, private val clickListener: View.OnClickListener, longClickListener: View.OnLongClickListener?) : RecyclerView.Adapter<AutoConversationAdapter.AutoViewHolder>() {
    /**
     * Stays 0 until a non-null contact is bound; updateIcon passes it as a string to the media
     * cache.
     */
    private var contactId: Long = 0
    private var groupChat: Boolean = false


    init {
        bindContact(contact)
    }

    /**
     * A null contact keeps the earlier values. No rebind is triggered, so rows already shown
     * change only when they are bound again.
     */
    fun bindContact(contact: ContactEntity?) {
        if (contact != null) {
            contactId = contact.contactId
            groupChat = contact.isVerified
            contact.statusText
        }
    }

    /**
     * Every view is nullable and used only through safe calls, so a missing id only leaves that
     * part of the row blank.
     */
    inner class AutoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var avatar: ImageView?
        var text: TextView?
        var groupMemberName: TextView?
        var deleteButton: ImageButton?
        var typeIcon: ImageView?


        init {
            avatar = itemView.findViewById(R.id.ivImage)
            typeIcon = itemView.findViewById(R.id.ivImageType)
            val textContainer = itemView.findViewById<RelativeLayout>(R.id.rlTextContainer)
            text = itemView.findViewById(R.id.tvText)
            groupMemberName = itemView.findViewById(R.id.tvGroupMemberName)
            deleteButton = itemView.findViewById(R.id.ibDeleteConversation)


            // The shared listener finds the clicked entity from the tags set in onBindViewHolder.
            itemView.setOnClickListener(clickListener)
            deleteButton?.setOnClickListener(clickListener)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): AutoViewHolder {
        val inflate = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_list_auto_conversation, null)
        return AutoViewHolder(inflate)
    }

    /**
     * The list elements are non-null, so the entity is used directly without the null checks the
     * advanced adapter needs.
     */
    override fun onBindViewHolder(autoViewHolder: AutoViewHolder, i: Int) {
        if (items != null) {
            val entity = items[i]
            // The name is made visible only when get returns a member for expiresAt and the entity
            // is not unread. Otherwise the view is hidden.
            autoViewHolder.groupMemberName?.visibility = View.GONE
            if (groupChat) {
                if (groupMembers != null) {
                    // Members are looked up by the entity's expiresAt value, and nothing is shown
                    // when there is no match.
                    val groupMember = groupMembers.get(entity.expiresAt)
                    if (groupMember != null && autoViewHolder.groupMemberName != null) {
                        autoViewHolder.groupMemberName?.text = groupMember.displayName
                        autoViewHolder.groupMemberName?.setTextColor(groupMember.role)
                        if (!entity.isUnread) {
                            autoViewHolder.groupMemberName?.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // IMAGE and VIDEO use lastMessage when it is not empty and otherwise fall back to a
            // string resource. FAVOURITE shows the fixed text Heart. Every other type shows
            // lastMessage as it is.
            val stringBuilder = StringBuilder()
            if (entity.type === MessageType.IMAGE) {
                if (!TextUtils.isEmpty(entity.lastMessage)) {
                    stringBuilder.append(entity.lastMessage)
                } else {
                    stringBuilder.append(autoViewHolder.text?.context?.getString(R.string.image))
                }
            } else if (entity.type === MessageType.VIDEO) {
                if (!TextUtils.isEmpty(entity.lastMessage)) {
                    stringBuilder.append(entity.lastMessage)
                } else {
                    stringBuilder.append(autoViewHolder.text?.context?.getString(R.string.video))
                }
            } else if (entity.type === MessageType.FAVOURITE) {
                stringBuilder.append("Heart")
            } else {
                stringBuilder.append(entity.lastMessage)
            }
            // Runs before the text is set. It resets the avatar and the type icon for this holder.
            updateIcon(entity, autoViewHolder)
            autoViewHolder.text?.text = stringBuilder
            autoViewHolder.itemView.tag = entity
            // The position is stored in its own tag so the listener does not need to search the
            // list.
            autoViewHolder.itemView.setTag(R.id.position, i)
            autoViewHolder.deleteButton?.tag = entity
        }
    }

    /**
     * Starts from a hidden type icon and text_icon on each call, so a reused holder keeps no image
     * from its previous row.
     */
    private fun updateIcon(conversationEntity: ConversationEntity, autoViewHolder: AutoViewHolder) {
        autoViewHolder.typeIcon?.visibility = View.GONE
        autoViewHolder.avatar?.setImageResource(R.drawable.text_icon)
        if (conversationEntity.type === MessageType.IMAGE || conversationEntity.type === MessageType.VIDEO) {
            if (!TextUtils.isEmpty(conversationEntity.body)) {
                // Loads the thumbnail from body under contactId as a string with ImageType.MEDIA
                // into the avatar view. An empty body keeps text_icon.
                MediaFiles.MediaCache.loadImage(conversationEntity.body,
                        contactId.toString(), MediaFiles.MediaCache.ImageType.MEDIA, 0,
                        autoViewHolder.avatar, true)
            }
        } else if (conversationEntity.type === MessageType.FAVOURITE) {
            // FAVOURITE uses ic_favorite_black_24dp here, while the advanced adapter uses
            // direct_heart.
            autoViewHolder.avatar?.setImageResource(R.drawable.ic_favorite_black_24dp)
        } else {
            autoViewHolder.avatar?.setImageResource(R.drawable.text_icon)
        }
        // Only VIDEO rows show the extra type icon over the thumbnail.
        if (conversationEntity.type === MessageType.VIDEO) {
            autoViewHolder.typeIcon?.visibility = View.VISIBLE
        }
    }

    /**
     * Zero when items is null, so RecyclerView never calls onBindViewHolder for this adapter.
     */
    override fun getItemCount(): Int {
        return if (items != null) items.size else 0
    }
}
