/*
 * Lists advanced auto-conversation configurations in a RecyclerView, one row per
 * AutoConversationConfig, with the row content taken from its advancedEntity and triggerWords. The
 * contact given at construction, or later through bindContact, sets contactId, which updateIcon
 * passes to the media cache, and groupChat, which decides whether rows look up a group member.
 * onBindViewHolder builds the message text, delays and trigger section, and calls updateIcon for
 * the thumbnail. Each row and its delete button share one click listener and carry the config as
 * their tag, the row also carrying its position, so the listener can tell which item was hit.
 * onCheckedChanged writes a changed trigger type back through DbOperations.
 */
package com.tellavio.instafake.funsta.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.RecyclerView

import com.tellavio.instafake.funsta.models.AutoConversationConfig
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageType
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.MediaFiles

/**
 * items is kept as given, so a null list gives zero rows and onBindViewHolder does nothing.
 */
class AdvancedAutoConversationAdapter(private val items: List<AutoConversationConfig>?, contact: ContactEntity?, private val groupMembers: LongSparseArray<GroupMemberEntity>?, private val clickListener: View.OnClickListener, longClickListener: View.OnLongClickListener?) : RecyclerView.Adapter<AdvancedAutoConversationAdapter.AdvancedViewHolder>() {

    /**
     * Stays 0 until a non-null contact is bound; updateIcon turns it into a string for
     * MediaCache.loadImage.
     */
    private var contactId: Long = 0
    /**
     * Copied from contact.isVerified and checked in onBindViewHolder before any group member
     * lookup.
     */
    private var groupChat: Boolean = false

    init {

        bindContact(contact)
    }

    /**
     * A null contact leaves the previous contactId and groupChat in place. Nothing here tells the
     * adapter to rebind, so rows already shown keep their old state until they are bound again.
     */
    fun bindContact(contact: ContactEntity?) {
        if (contact != null) {
            contactId = contact.contactId
            groupChat = contact.isVerified
            val statusText = contact.statusText
        }
    }

    /**
     * Looks up every row view once per holder, so binding only sets values and visibility.
     */
    inner class AdvancedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), CompoundButton.OnCheckedChangeListener {
        var avatar: ImageView
        /**
         * Nullable, and every use in onBindViewHolder goes through a safe call, so a layout
         * without this view still binds.
         */
        var groupMemberName: TextView?
        var text: TextView
        var triggerType: TextView
        var triggerWords: TextView
        var messageDelay: TextView
        var typingDelay: TextView
        var deleteButton: ImageButton
        var typeIcon: ImageView
        var triggerWordContainer: RelativeLayout
        var triggerTimeContainer: RelativeLayout
        var triggerTime: TextView
        var typingDelayLabel: TextView


        init {
            avatar = itemView.findViewById(R.id.ivImage)
            typeIcon = itemView.findViewById(R.id.ivImageType)
            val textContainer: RelativeLayout = itemView.findViewById(R.id.rlTextContainer)
            groupMemberName = itemView.findViewById(R.id.tvGroupMemberName)
            text = itemView.findViewById(R.id.tvText)
            deleteButton = itemView.findViewById(R.id.ibDeleteConversation)
            val triggerType: RadioGroup = itemView.findViewById(R.id.rgTriggerType)
            triggerWords = itemView.findViewById(R.id.tvTriggerWords)
            messageDelay = itemView.findViewById(R.id.tvMessageDelay)
            typingDelay = itemView.findViewById(R.id.tvTypingDelay)


            triggerTimeContainer = itemView.findViewById<RelativeLayout>(R.id.rlTriggerTimeContainer)
            triggerWordContainer = itemView.findViewById<RelativeLayout>(R.id.rlTriggerWordContainer)
            triggerTime = itemView.findViewById(R.id.tvTriggerTime)
            // this is needed because the local RadioGroup val of the same name declared above
            // shadows the property here.
            this.triggerType = itemView.findViewById(R.id.tvTriggerType)
            typingDelayLabel = itemView.findViewById(R.id.tvTypingDelayLabel)

            // The same listener serves the row and the delete button; onBindViewHolder tags both
            // with the config so the listener can find it.
            itemView.setOnClickListener(clickListener)
            deleteButton.setOnClickListener(clickListener)

        }

        /**
         * Reads the entity from the button's tag and stores the trigger type that matches the
         * checked button id. If the entity already has that type, it returns before the database
         * write, so a repeated check costs nothing. An id other than the two trigger buttons
         * leaves the type unchanged but still reaches the update.
         */
        override fun onCheckedChanged(radioGroup: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                val autoConversationEntity = radioGroup.tag as AdvancedAutoConversationEntity
                if (autoConversationEntity != null) {
                    if (radioGroup.id == R.id.rbTriggerByWord) {
                        if (autoConversationEntity.triggerType == AdvancedAutoConversationEntity.TriggerType.WORD)
                            return
                        autoConversationEntity.triggerType = AdvancedAutoConversationEntity.TriggerType.WORD
                    } else if (radioGroup.id == R.id.rbTriggerByTime) {
                        if (autoConversationEntity.triggerType == AdvancedAutoConversationEntity.TriggerType.TIME)
                            return
                        autoConversationEntity.triggerType = AdvancedAutoConversationEntity.TriggerType.TIME
                    }
                    // Persists the whole entity with the new trigger type.
                    DbOperations.AdvancedAutoConversationOps.updateAdvancedConversation(
                        radioGroup.context,
                        autoConversationEntity
                    )
                }
            }
        }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): AdvancedViewHolder {
        val inflate = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_list_advanced_auto_conversation, null)
        return AdvancedViewHolder(inflate)
    }

    override fun onBindViewHolder(advancedViewHolder: AdvancedViewHolder, i: Int) {
        // With no items nothing is bound, which matches getItemCount returning 0.
        if (items != null) {
            val advancedConversationConfig = items.get(i)
            val entity = advancedConversationConfig.advancedEntity
            // The name is hidden first. In group chats it is made visible again only when get
            // returns a member and the entity is not unread.
            advancedViewHolder.groupMemberName?.visibility = View.GONE
            if (groupChat) {
                if (groupMembers != null) {
                    // A null entity passes 0L to get.
                    val groupMember = groupMembers.get(entity?.expiresAt ?: 0L)
                    if (groupMember != null && advancedViewHolder.groupMemberName != null) {
                        advancedViewHolder.groupMemberName?.text = groupMember.displayName
                        // The member's role value is used directly as the text colour.
                        advancedViewHolder.groupMemberName?.setTextColor(groupMember.role)
                        if (entity != null && !entity.isUnread) {
                            advancedViewHolder.groupMemberName?.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // The text is the message or a type label plus a length suffix. For example, an AUDIO
            // entity with mediaLength 0:12 becomes the audio string followed by " (0:12)". IMAGE
            // and VIDEO show lastMessage when it is not empty and fall back to a label otherwise.
            // FAVOURITE adds no text.
            val stringBuilder = StringBuilder()
            // Enum constants are single instances, so the identity check === compares types
            // correctly.
            if (entity?.type === MessageType.AUDIO) {
                stringBuilder.append(advancedViewHolder.text.context.getString(R.string.audio))
            } else if (entity?.type === MessageType.MUSIC) {
                stringBuilder.append(advancedViewHolder.text.context.getString(R.string.music))
            } else if (entity?.type === MessageType.IMAGE) {
                if (!TextUtils.isEmpty(entity!!.lastMessage)) {
                    stringBuilder.append(entity!!.lastMessage)
                } else {
                    stringBuilder.append(advancedViewHolder.text.context.getString(R.string.image))
                }
            } else if (entity?.type === MessageType.VIDEO) {
                if (!TextUtils.isEmpty(entity!!.lastMessage)) {
                    stringBuilder.append(entity!!.lastMessage)
                } else {
                    stringBuilder.append(advancedViewHolder.text.context.getString(R.string.video))
                }
            } else if (entity?.type !== MessageType.FAVOURITE) {
                stringBuilder.append(entity?.lastMessage)
            }
            updateIcon(entity, advancedViewHolder)
            // Only the three timed media types get the length in brackets, appended after the
            // label chosen above.
            if (entity?.type === MessageType.MUSIC || entity?.type === MessageType.AUDIO || entity?.type === MessageType.VIDEO) {
                stringBuilder.append(" (")
                stringBuilder.append(entity!!.mediaLength)
                stringBuilder.append(")")
            }
            advancedViewHolder.text.text = stringBuilder
            // The trigger time shown is the entity's maxDelay, passed through
            // FormatUtils.formatDuration.
            advancedViewHolder.triggerTime.text = FormatUtils.formatDuration(entity?.maxDelay)
            advancedViewHolder.triggerWords.text = AdvancedAutoConversationEntity.joinTriggerWords(advancedConversationConfig.triggerWords)
            // Set back to the typing label on every bind because holders are reused. Without this,
            // a row that once showed an AUDIO entity would keep the recording label.
            advancedViewHolder.typingDelayLabel.text = advancedViewHolder.typingDelayLabel.context.getString(R.string.typing_delay)
            if (entity?.type === MessageType.AUDIO) {
                advancedViewHolder.typingDelayLabel.text = advancedViewHolder.typingDelayLabel.context.getString(R.string.recording_delay)
            }
            // The message delay comes from wordLimit and the typing delay from timeDelay, both
            // shown with a seconds suffix.
            advancedViewHolder.messageDelay.text = entity?.wordLimit.toString() + " s"
            advancedViewHolder.typingDelay.text = entity?.timeDelay.toString() + " s"
            // Both trigger containers start hidden, and the when below shows at most the one that
            // matches the trigger type.
            advancedViewHolder.triggerWordContainer.visibility = View.GONE
            advancedViewHolder.triggerTimeContainer.visibility = View.GONE
            // TIME and WORD also show their own detail container. The media trigger types only set
            // a label.
            val resId: Int = when (entity?.triggerType) {
                AdvancedAutoConversationEntity.TriggerType.TIME -> {
                    advancedViewHolder.triggerTimeContainer.visibility = View.VISIBLE
                    R.string.trigger_by_time
                }
                AdvancedAutoConversationEntity.TriggerType.WORD -> {
                    advancedViewHolder.triggerWordContainer.visibility = View.VISIBLE
                    R.string.trigger_by_word
                }
                AdvancedAutoConversationEntity.TriggerType.IMAGE -> R.string.trigger_by_image
                AdvancedAutoConversationEntity.TriggerType.VIDEO -> R.string.trigger_by_video
                AdvancedAutoConversationEntity.TriggerType.MUSIC -> R.string.trigger_by_music
                AdvancedAutoConversationEntity.TriggerType.AUDIO -> R.string.trigger_by_audio
                else -> {
                    advancedViewHolder.triggerWordContainer.visibility = View.GONE
                    advancedViewHolder.triggerTimeContainer.visibility = View.GONE
                    R.string.not_set
                }
            }
            advancedViewHolder.triggerType.setText(resId)
            // The click listener reads these tags to find the config and its position.
            advancedViewHolder.itemView.tag = advancedConversationConfig
            advancedViewHolder.itemView.setTag(R.id.position, Integer.valueOf(i))
            advancedViewHolder.deleteButton.tag = advancedConversationConfig
        }
    }

    /**
     * Resets the icon state on each call because holders are reused. IMAGE and VIDEO rows load a
     * thumbnail from body when it is not empty and otherwise keep text_icon. FAVOURITE gets a
     * heart drawable. typeIcon is shown only for VIDEO rows.
     */
    private fun updateIcon(conversationEntity: ConversationEntity?, advancedViewHolder: AdvancedViewHolder?) {
        advancedViewHolder?.typeIcon?.setVisibility(View.GONE)
        advancedViewHolder?.avatar?.setImageResource(R.drawable.text_icon)
        if (conversationEntity?.type === MessageType.IMAGE || conversationEntity?.type === MessageType.VIDEO) {
            if (!TextUtils.isEmpty(conversationEntity!!.body)) {
                // The media is looked up under contactId as a string with ImageType.MEDIA, and
                // loadImage places the result into the avatar view.
                MediaFiles.MediaCache.loadImage(
                    conversationEntity!!.body,
                    contactId.toString(), MediaFiles.MediaCache.ImageType.MEDIA, 0,
                    advancedViewHolder?.avatar, true
                )
            }
        } else if (conversationEntity?.type === MessageType.FAVOURITE) {
            advancedViewHolder?.avatar?.setImageResource(R.drawable.direct_heart)
        } else {
            advancedViewHolder?.avatar?.setImageResource(R.drawable.text_icon)
        }
        if (conversationEntity?.type === MessageType.VIDEO) {
            advancedViewHolder?.typeIcon?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Zero when items is null, so RecyclerView never asks for a row to bind.
     */
    override fun getItemCount(): Int {
        return if (items != null) items.size else 0
    }
}
