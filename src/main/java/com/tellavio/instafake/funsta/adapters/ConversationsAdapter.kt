/*
 * Renders ConversationInfo entries, each a contact plus its latest message data, as inbox rows in
 * the same list-item layout the contact list uses. onBindViewHolder derives the look of each row
 * from its contact: bold text and a black camera tint when there are unread messages, an online
 * dot for ACTIVE_NOW presence, a badge for starred contacts, a two-picture cluster for contacts
 * flagged isVerified, and a split border when pinned. The preview text comes from the message type
 * and direction, and formatLastActive turns the date into a short relative age. Only position 0
 * shows the top layout. replaceConversations refills the list in place without notifying the
 * adapter.
 */
package com.tellavio.instafake.funsta.adapters

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.models.ConversationInfo
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.utils.ViewUtils
import de.hdodenhof.circleimageview.CircleImageView
import com.tellavio.instafake.funsta.views.SplitBorderLayout
import java.util.Calendar
import java.util.Date

class ConversationsAdapter(
    private val conversations: MutableList<ConversationInfo>?,
    private val clickListener: View.OnClickListener,
    private val longClickListener: View.OnLongClickListener
) : RecyclerView.Adapter<ConversationsAdapter.ConversationViewHolder>() {

    override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {
        try {
            // visuals starts as the conversation title. It is replaced for non-text messages and
            // for rows that have no real message.
            var visuals: String?
            if (conversations != null) {
                // The top block is shown for the first row and explicitly hidden for all others,
                // since a recycled holder may still have it visible.
                if (position == 0) {
                    holder.topLayout.visibility = View.VISIBLE
                } else {
                    holder.topLayout.visibility = View.GONE
                }
                val conversationInfo: ConversationInfo = conversations.get(position)
                val contact: ContactEntity? = conversationInfo.contact

                holder.nameView.text = contact?.name
                val itemView: View = holder.itemView
                val context: Context = itemView.context
                visuals = conversationInfo.title
                holder.mediaButton.visibility = View.GONE
                holder.deliveryStatusButton.visibility = View.GONE
                // A null contact counts as zero unread.
                val unreadCount = contact?.unreadCount ?: 0
                val hasUnread = unreadCount != 0
                itemView.findViewById<RelativeLayout>(R.id.rlUnreadIndicator)
                    .visibility = if (hasUnread) View.VISIBLE else View.GONE

                // Passing a null typeface with NORMAL drops any bold left over from a recycled
                // row. The BOLD branch instead builds on the typeface the view currently has.
                if (!hasUnread) {
                    holder.nameView.setTypeface(null, Typeface.NORMAL)
                    holder.lastMessageView.setTypeface(null, Typeface.NORMAL)
                    ViewUtils.setTint(
                        holder.cameraIcon,
                        ContextCompat.getColor(context, R.color.light_grey)
                    )
                } else {
                    holder.nameView.setTypeface(holder.nameView.typeface, Typeface.BOLD)
                    holder.lastMessageView.setTypeface(holder.lastMessageView.typeface, Typeface.BOLD)
                    ViewUtils.setTint(
                        holder.cameraIcon,
                        ContextCompat.getColor(context, R.color.black)
                    )
                }

                if (contact?.presence == ContactEntity.PresenceStatus.ACTIVE_NOW) {
                    holder.onlineIndicatorView.visibility = View.VISIBLE
                } else {
                    holder.onlineIndicatorView.visibility = View.GONE
                }
                // setCompoundDrawables draws nothing sensible without bounds, so the badge is
                // sized to 17 dp converted to pixels. The padding of 10 is in pixels.
                if (contact != null && contact.isStarred) {
                    val intrinsicSize =
                        ViewUtils.dpToPx(context, 17f).toInt()
                    val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.verified)
                    drawable?.setBounds(0, 0, intrinsicSize, intrinsicSize)
                    holder.nameView.setCompoundDrawables(null, null, drawable, null)
                    holder.nameView.compoundDrawablePadding = 10
                } else {
                    holder.nameView.setCompoundDrawables(null, null, null, null)
                }
                val formatLastActive: String =
                    formatLastActive(context, conversationInfo.date)
                // A row with no mode, or a DIVIDER entry, shows R.string.tap_to_chat and an empty
                // time. Otherwise any non-text message is summarised by direction: INCOMING gives
                // R.string.sent_a_message and every other direction gives
                // R.string.you_sent_a_message, while text messages keep the title.
                if (conversationInfo.mode != null && conversationInfo.type != ConversationEntity.MessageDirection.DIVIDER) {
                    if (conversationInfo.mode !== ConversationEntity.MessageType.TEXT) {
                        visuals =
                            if (conversationInfo.type === ConversationEntity.MessageDirection.INCOMING) {
                                context.getString(R.string.sent_a_message)
                            } else {
                                context.getString(R.string.you_sent_a_message)
                            }
                    }
                    holder.timeView.text = formatLastActive
                } else {
                    visuals = context.getString(R.string.tap_to_chat)
                    holder.timeView.text = ""
                }
                holder.lastMessageView.text = visuals

                // Contacts flagged isVerified get the group cluster instead of the single picture,
                // with statusText and bio as the two image sources. All other rows load one
                // picture from statusText. default_user is passed as the placeholder every time.
                if (contact != null && contact.isVerified) {
                    holder.groupContainer.visibility = View.VISIBLE
                    holder.profileImageView.visibility = View.GONE
                    ViewUtils.loadProfileImage(
                        holder.groupProfileImage1,
                        contact.statusText,
                        R.drawable.default_user
                    )
                    ViewUtils.loadProfileImage(
                        holder.groupProfileImage2,
                        contact.bio,
                        R.drawable.default_user
                    )
                } else {
                    holder.groupContainer.visibility = View.GONE
                    holder.profileImageView.visibility = View.VISIBLE
                    ViewUtils.loadProfileImage(
                        holder.profileImageView,
                        contact?.statusText,
                        R.drawable.default_user
                    )
                }

                // isPinned toggles the split border; a null contact clears it.
                holder.splitBorderLayout.setShowBorder(contact?.isPinned ?: false)
                // The ConversationInfo is stored under R.id.contact on both the row and its
                // picture, so code handed either view can recover the conversation.
                holder.itemView.setTag(R.id.contact, conversationInfo)
                holder.profileImageView.setTag(R.id.contact, conversationInfo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationViewHolder {
        // Inflating with a null parent means the root layout params in the XML are not applied to
        // the row.
        val convertView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_contacts_list_item, null)
        convertView.setOnClickListener(clickListener)
        convertView.setOnLongClickListener(longClickListener)
        return ConversationViewHolder(convertView, clickListener)
    }

    /**
     * Returns the dot string followed by a relative age. It returns "" for a null date, a date not
     * in the past, or an age of 7 days or more. Ages under 1 minute give R.string.now, and ages up
     * to and including 60 minutes give whole minutes, so exactly 60 minutes reads "60 m". Under 24
     * hours the result is in whole hours, for example 90 minutes gives "1 h", and under 7 days it
     * is in whole days, for example 50 hours gives "2 d".
     */
    private fun formatLastActive(context: Context, date: Date?): String {
        var str: String? = null
        if (date != null) {
            val now: Long = Calendar.getInstance().timeInMillis
            val timeInMillis: Long = date.time
            if (now > timeInMillis) {
                val elapsed: Long = now - timeInMillis
                // Each threshold is an Int product in milliseconds; the largest, 604,800,000 for 7
                // days, still fits in an Int.
                if (elapsed < 1 * 60 * 1000) {
                    str = context.getString(R.string.now)
                } else if (elapsed <= 60 * 60 * 1000) {
                    str = "${(elapsed / (1 * 60 * 1000))} m"
                } else if (elapsed < 24 * 60 * 60 * 1000) {
                    str = "${(elapsed / (60 * 60 * 1000))} h"
                } else if (elapsed < 7 * 24 * 60 * 60 * 1000) {
                    str = "${(elapsed / (24 * 60 * 60 * 1000))} d"
                }
            }
        }
        return if (str == null) "" else "${context.getString(R.string.dot)} $str"
    }

    override fun getItemCount(): Int {
        return conversations?.size ?: 0
    }

    /**
     * A null argument keeps the current contents. Otherwise the same list object is cleared and
     * refilled, so the caller's list is changed too, and the caller has to notify the adapter.
     */
    fun replaceConversations(convs: List<ConversationInfo>?) {
        if (convs != null) {
            conversations?.clear()
            conversations?.addAll(convs)
        }
    }

    /**
     * Looks up each view once per inflated row. Every property has a non-null type, so a layout
     * lacking one of these ids fails while the holder is being constructed.
     */
    inner class ConversationViewHolder(
        itemView: View,
        clickListener: View.OnClickListener
    ) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tvName)
        val lastMessageView: TextView = itemView.findViewById(R.id.tvLastMessage)
        val timeView: TextView = itemView.findViewById(R.id.tvTime)
        val profileImageView: CircleImageView = itemView.findViewById(R.id.civProfilePic)
        val groupProfileImage1: CircleImageView = itemView.findViewById(R.id.civProfilePicGroup1)
        val groupProfileImage2: CircleImageView = itemView.findViewById(R.id.civProfilePicGroup2)
        val deliveryStatusButton: ImageButton = itemView.findViewById(R.id.ibDeliveryStatus)
        val mediaButton: ImageButton = itemView.findViewById(R.id.ibMedia)
        val cameraIcon: ImageView

        init {
            // Looked up but not kept; a layout without these views fails here
            val unreadIndicator: RelativeLayout = itemView.findViewById(R.id.rlUnreadIndicator)
            val verifiedIcon: ImageView = itemView.findViewById(R.id.ivVerified)
            // cameraIcon is assigned in init. The properties declared after the init block are
            // initialized after it, in source order.
            cameraIcon = itemView.findViewById(R.id.ivCamera)
        }

        val topLayout: RelativeLayout = itemView.findViewById(R.id.rlTopLayout)
        val splitBorderLayout: SplitBorderLayout = itemView.findViewById(R.id.splitBorderLayout)
        val onlineIndicatorView: View = itemView.findViewById(R.id.onlineIndicator)
        val groupContainer: RelativeLayout = itemView.findViewById(R.id.rlGroupProfilePicContainer)
    }
}
