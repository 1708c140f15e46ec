/*
 * Shows a chat thread of ConversationEntity rows in a RecyclerView. getItemViewType turns each
 * entity's type and direction into a view-type int: plain messages use their MessageDirection
 * ordinal, and media, favourite and typing rows use the constants 50 to 54. onCreateViewHolder
 * inflates the matching layout and wraps it in a holder, and onBindViewHolder fills it. The bind
 * first fills the parts shared by every MessageViewHolder (avatar, group member name, like row,
 * seen label) and then the parts that depend on the holder type. State set by bindContact
 * (contactId, groupChat, statusText) and the groupMembers lookup decide how avatars and likes are
 * drawn. Each root view is tagged with its entity and position so the shared click listeners can
 * tell which row was touched.
 */
package com.tellavio.instafake.funsta.adapters

import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.LongSparseArray
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.MediaFiles
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

/**
 * A null items list is treated as empty. The contact is only read through bindContact and is not
 * kept, so later changes to that object are not seen.
 */
class ConversationAdapter(private val items: MutableList<ConversationEntity>?, contact: ContactEntity?,
                          private val groupMembers: LongSparseArray<GroupMemberEntity>?,
                          private val clickListener: View.OnClickListener,
                          private val longClickListener: View.OnLongClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Set from contact.isVerified. It switches the avatar source for incoming rows, enables member
     * names and group likes, and turns off the seen label.
     */
    private var groupChat: Boolean = false
    /**
     * Passed as the image source to MediaFiles.loadImage for incoming avatars in one-to-one chats
     * and for the avatar of a row with isBlocked set.
     */
    private var statusText: String? = null
    /**
     * Turned into a string and passed to MediaFiles.getImagePath when media bodies are resolved.
     * It stays 0 until a non-null contact is bound.
     */
    private var contactId: Long = 0
    /**
     * Square size for media thumbnails, at 65% of the screen width. For example, a width of 1080
     * gives 702f, and toInt makes it a 702 px Glide override.
     */
    private val mediaSize: Float = FormatUtils.screenWidth * 0.65f

    init {
        FormatUtils.screenHeight

        // Runs before any bind, so a null contact leaves the defaults: groupChat false, statusText
        // null and contactId 0.
        bindContact(contact)
    }

    /**
     * The direction ordinals are tested before the constants, so a media, favourite or typing type
     * that equalled an ordinal would get a text layout. Every root view gets the adapter's click
     * and long-click listeners.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view: View
        if (i == ConversationEntity.MessageDirection.INCOMING.ordinal) {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_conversation_incoming, null)
        } else if (i == ConversationEntity.MessageDirection.OUTGOING.ordinal) {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_conversation_outgoing, null)
        } else {
            // Non-text types return early with their own holder. Only the two direction ordinals
            // reach the TextMessageViewHolder at the bottom.
            if (i == INCOMING_MEDIA_MESSAGE_VIEW_TYPE) {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_conversation_incoming_media, null)
                view.setOnLongClickListener(longClickListener)
                view.setOnClickListener(clickListener)
                return MediaMessageViewHolder(view, clickListener, longClickListener)
            }

            if (i == OUTGOING_MEDIA_MESSAGE_VIEW_TYPE) {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_conversation_outgoing_media, null)
                view.setOnLongClickListener(longClickListener)
                view.setOnClickListener(clickListener)
                return MediaMessageViewHolder(view, clickListener, longClickListener)
            }

            if (i == INCOMING_FAVOURITE_MESSAGE_VIEW_TYPE) {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_conversation_incoming_favourite, null)
                view.setOnLongClickListener(longClickListener)
                view.setOnClickListener(clickListener)
                return FavouriteViewHolder(view)
            }

            if (i == OUTGOING_FAVOURITE_MESSAGE_VIEW_TYPE) {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_conversation_outgoing_favourite, null)
                view.setOnLongClickListener(longClickListener)
                view.setOnClickListener(clickListener)
                return FavouriteViewHolder(view)
            }

            if (i == MESSAGE_TYPE_TYPING) {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_conversation_typing, null)
                view.setOnLongClickListener(longClickListener)
                view.setOnClickListener(clickListener)
                return TypingViewHolder(view)
            }

            // Fallback for any other view-type int. ConversationViewHolder is not a
            // MessageViewHolder, so binding skips all avatar and like logic for it.
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_conversation_date, null)
            view.setOnClickListener(clickListener)
            view.setOnLongClickListener(longClickListener)
            return ConversationViewHolder(view)
        }

        view.setOnClickListener(clickListener)
        view.setOnLongClickListener(longClickListener)
        return TextMessageViewHolder(view, clickListener, longClickListener)
    }

    /**
     * Can be called again to switch contacts, but a null contact keeps the previous values. It
     * does not notify the adapter, so rows already on screen keep their old look until they are
     * bound again.
     */
    fun bindContact(contact: ContactEntity?) {
        if (contact != null) {
            contactId = contact.contactId
            groupChat = contact.isVerified
            statusText = contact.statusText
            contact.name
        }
    }

    /**
     * Maps an avatar slot to a view: slot 0 is likeProfile1 and slot 1 is likeProfile2, and any
     * other slot does nothing. The chosen view is made visible and loaded with default_user as the
     * fallback. A holder whose layout lacks that view is skipped.
     */
    private fun loadMemberImage(holder: MessageViewHolder, position: Int, image: String?) {

        when (position) {
            0 -> {
                val likeProfile1 = holder.getLikeProfile1()
                if (likeProfile1 != null) {
                    likeProfile1.visibility = View.VISIBLE
                    MediaFiles.loadImage(image, null, MediaFiles.MediaCache.ImageType.PROFILE,
                            R.drawable.default_user, likeProfile1, true)

                }
            }

            1 -> {
                val likeProfile2 = holder.getLikeProfile2()
                if (likeProfile2 != null) {
                    likeProfile2.visibility = View.VISIBLE
                    MediaFiles.loadImage(image, null, MediaFiles.MediaCache.ImageType.PROFILE,
                            R.drawable.default_user, likeProfile2, true)

                }
            }
        }
    }

    override fun getItemCount(): Int {
        return if (items != null) items!!.size else 0
    }

    /**
     * Examples of the mapping: incoming IMAGE gives 51, outgoing VIDEO gives 50, incoming
     * FAVOURITE gives 53, and TYPING gives 54 whatever its direction. Other types return the
     * direction ordinal, or 0 when the direction is null or the list is null.
     */
    override fun getItemViewType(position: Int): Int {
        if (items != null) {
            val conversation = items[position]
            return if (conversation.type == ConversationEntity.MessageType.IMAGE || conversation.type == ConversationEntity.MessageType.VIDEO) {
                if (conversation.direction == ConversationEntity.MessageDirection.INCOMING)
                    INCOMING_MEDIA_MESSAGE_VIEW_TYPE
                else
                    OUTGOING_MEDIA_MESSAGE_VIEW_TYPE
            } else if (conversation.type == ConversationEntity.MessageType.FAVOURITE) {
                if (conversation.direction == ConversationEntity.MessageDirection.INCOMING)
                    INCOMING_FAVOURITE_MESSAGE_VIEW_TYPE
                else
                    OUTGOING_FAVOURITE_MESSAGE_VIEW_TYPE
            } else if (conversation.type == ConversationEntity.MessageType.TYPING) {
                MESSAGE_TYPE_TYPING
            } else {
                if (conversation.direction != null) conversation.direction!!.ordinal else 0
            }

        }
        return 0
    }

    /**
     * Holders are recycled, so every optional view is reset before it is shown again. The whole
     * fill runs inside one try: an exception is printed, and the row is still tagged below.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (items != null) {
            val conversation = items[position]
            try {

                val context = holder.itemView.context

                // Shared part for the text, media, favourite and typing holders.
                if (holder is MessageViewHolder) {
                    val messageViewHolder: MessageViewHolder? = holder
                    var seenText = messageViewHolder!!.getSeenText()
                    if (seenText != null)
                        seenText.visibility = View.GONE

                    var groupMemberName = messageViewHolder.getGroupMemberName()
                    if (groupMemberName != null)
                        groupMemberName.visibility = View.GONE

                    // Only incoming rows touch the avatar. Outgoing rows leave profilePic as their
                    // layout or an earlier bind left it.
                    if (conversation.direction == ConversationEntity.MessageDirection.INCOMING) {
                        if (!groupChat)
                            MediaFiles.loadImage(statusText, null, MediaFiles.MediaCache.ImageType.PROFILE,
                                    R.drawable.default_user, messageViewHolder.getProfilePic(), true)
                        else {
                            // Reset first, so a recycled holder does not keep another member's
                            // picture when the lookup below finds nothing.
                            var profilePic = messageViewHolder.getProfilePic()
                            if (profilePic != null)
                                profilePic.setImageResource(R.drawable.default_user)


                            // The row's expiresAt is used as the key into groupMembers. The
                            // member's nickname is passed as the image source.
                            val member = groupMembers?.get(conversation.expiresAt)
                            if (member != null)
                                MediaFiles.loadImage(member.nickname, null, MediaFiles.MediaCache.ImageType.PROFILE,
                                        R.drawable.default_user, messageViewHolder.getProfilePic(), true)

                            // The name is shown when the previous row is not incoming or came from
                            // a different key. For example, rows 2 and 3 both incoming with key 7
                            // means row 3 hides the name, but an outgoing row 2 makes row 3 show
                            // it. Because the test is position > 1, rows 0 and 1 always show it.
                            var displayMemberName = false
                            val userId = conversation.expiresAt
                            if (position > 1) {
                                val priorConversation = items[position - 1]
                                if (priorConversation.direction == ConversationEntity.MessageDirection.INCOMING) {
                                    if (priorConversation.expiresAt != userId)
                                        displayMemberName = true
                                } else
                                    displayMemberName = true
                            } else if (conversation.direction == ConversationEntity.MessageDirection.INCOMING)
                                displayMemberName = true

                            if (displayMemberName) {
                                var memberName = member?.displayName
                                // A missing or empty displayName keeps the label hidden, as it was
                                // reset above.
                                if (!TextUtils.isEmpty(memberName)) {
                                    groupMemberName = messageViewHolder.getGroupMemberName()
                                    groupMemberName?.visibility = View.VISIBLE

                                    groupMemberName = messageViewHolder.getGroupMemberName()
                                    groupMemberName?.text = memberName
                                }
                            }
                        }

                        // INVISIBLE keeps the avatar's space so the bubbles stay aligned. The
                        // avatar is hidden when the next row isUnread, and the last row always
                        // shows it.
                        if (position + 1 < items.size && items[position + 1].isUnread) {
                            messageViewHolder.getProfilePic()?.visibility = View.INVISIBLE

                        } else {
                            messageViewHolder.getProfilePic()?.visibility = View.VISIBLE

                        }

                    }

                    // Reset like views before deciding what this row shows.
                    messageViewHolder.getLikeProfile1()?.visibility = View.GONE
                    messageViewHolder.getLikeProfile2()?.visibility = View.GONE
                    messageViewHolder.getLikeCount()?.visibility = View.GONE

                    // && binds tighter than ||, so messageCount only counts in group chats.
                    // isHidden or isBlocked show the like row in any chat.
                    val showLike = conversation.isHidden || conversation.isBlocked ||
                                    groupChat && conversation.messageCount > 0

                    messageViewHolder.getLikeProfile1()?.setImageResource(R.drawable.default_user)
                    messageViewHolder.getLikeProfile2()?.setImageResource(R.drawable.default_user)

                    if (showLike) {

                        messageViewHolder.getLikeContainer()?.visibility = View.VISIBLE

                        // Counts avatar slots already filled. Only the isHidden branch advances
                        // it, so isBlocked alone still leaves it at 0.
                        var mainLikeMember = 0
                        // isHidden gives a red filled heart, with the value of
                        // UserProfileManager's getUserId used as the image source for slot 0.
                        // Otherwise the heart is a black outline.
                        if (conversation.isHidden) {

                            messageViewHolder.getLikeButton()?.setImageResource(R.drawable.ic_favorite_black_24dp)
                            messageViewHolder.getLikeButton()?.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_IN)


                            loadMemberImage(messageViewHolder, mainLikeMember++, UserProfileManager.getInstance().getUserId())
                        } else {
                            messageViewHolder.getLikeButton()?.setImageResource(R.drawable.ic_border_favourite_32dp)
                            messageViewHolder.getLikeButton()?.setColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.SRC_IN)

                        }
                        if (conversation.isBlocked) {

                            // Goes to slot 1 when isHidden took slot 0, and to slot 0 otherwise.
                            loadMemberImage(messageViewHolder, mainLikeMember, statusText)
                        }

                        if (groupChat && conversation.messageCount > 0) {

                            // Likes shown are messageCount plus the avatar slots already used.
                            // Above two, both avatars are shown with "+N" where N = that total -
                            // 2. For example, messageCount 5 with isHidden set gives a total of 6
                            // and the label "+4". With slot 0 taken, only the first member's image
                            // lands; the second call goes to slot 2, which loadMemberImage
                            // ignores.
                            if (conversation.messageCount + mainLikeMember > 2) {
                                messageViewHolder.getLikeProfile1()?.visibility = View.VISIBLE
                                messageViewHolder.getLikeProfile2()?.visibility = View.VISIBLE

                                messageViewHolder.getLikeCount()?.text = "+" + FormatUtils.formatNumber(conversation.messageCount + mainLikeMember - 2)
                                messageViewHolder.getLikeCount()?.visibility = View.VISIBLE

                                // Takes the first two members in LongSparseArray key order, which
                                // is ascending. A missing member gives a null image source, so
                                // default_user stays. Nothing loads when groupMembers is null.
                                var groupMember:GroupMemberEntity? = null
                                var nextMember:GroupMemberEntity? = null
                                if (groupMembers != null) {
                                    if (groupMembers.size() > 0)
                                        groupMember = groupMembers.get(groupMembers.keyAt(0))
                                    var nextMemberName: String? = groupMember?.nickname
                                    if (groupMembers.size() > 1) {
                                        nextMember = groupMembers.get(groupMembers.keyAt(1))
                                    }
                                    var nextMemberImagePath: String? = nextMember?.nickname

                                    loadMemberImage(messageViewHolder, mainLikeMember++, nextMemberName)
                                    loadMemberImage(messageViewHolder, mainLikeMember++, nextMemberImagePath)
                                }
                            } else if (conversation.messageCount + mainLikeMember > 1) {
                                // The total is exactly 2 here. Members load only when no slot is
                                // used. For example, messageCount 1 with isHidden gives
                                // mainLikeMember 1, so slot 1 stays visible with the default
                                // image. messageCount 2 without isHidden loads the first two
                                // members.
                                messageViewHolder.getLikeProfile1()?.visibility = View.VISIBLE
                                messageViewHolder.getLikeProfile2()?.visibility = View.VISIBLE

                                if (mainLikeMember == 0) {
                                    var groupMember:GroupMemberEntity? = null
                                    var nextMember:GroupMemberEntity? = null

                                    if (groupMembers != null) {

                                        if (groupMembers.size() > 0)
                                            groupMember = groupMembers.get(groupMembers.keyAt(0))
                                        var nextMemberName: String? = groupMember?.nickname
                                        if (groupMembers.size() > 1) {
                                            nextMember = groupMembers.get(groupMembers.keyAt(1))
                                        }
                                        var nextMemberImagePath: String? = nextMember?.nickname

                                        loadMemberImage(messageViewHolder, mainLikeMember++, nextMemberName)
                                        loadMemberImage(messageViewHolder, mainLikeMember++, nextMemberImagePath)
                                    }
                                }


                            } else if (conversation.messageCount + mainLikeMember > 0) {
                                // The total is exactly 1: only the first slot is made visible,
                                // with whatever image it already holds.
                                messageViewHolder.getLikeProfile1()?.visibility = View.VISIBLE

                            }

                        }
                    } else {
                        // No likes: hide the row and put the button back to the black outline,
                        // since recycled holders may carry the red state.
                        messageViewHolder.getLikeContainer()?.visibility = View.GONE

                        messageViewHolder.getLikeButton()?.setImageResource(R.drawable.ic_border_favourite_32dp)
                        messageViewHolder.getLikeButton()?.setColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.SRC_IN)

                    }

                    // Shown only in one-to-one chats, on the last row, for outgoing messages whose
                    // deliveryStatus is SEEN.
                    if (!groupChat && position == items.size - 1) {
                        if (conversation.direction == ConversationEntity.MessageDirection.OUTGOING &&
                                conversation.deliveryStatus == ConversationEntity.DeliveryStatus.SEEN) {

                            seenText = messageViewHolder.getSeenText()
                            if (seenText != null)
                                seenText.visibility = View.VISIBLE

                        }
                    }

                    // The like button has its own click listener, so it carries its own tags. The
                    // position is the bind-time value and goes stale if rows shift without a
                    // rebind.
                    messageViewHolder.getLikeButton()?.setTag(R.id.conversation, conversation)
                    messageViewHolder.getLikeButton()?.setTag(R.id.position, position)


                }


                // Text rows show lastMessage as the bubble text.
                if (holder is TextMessageViewHolder) {
                    val messageText = holder.getMessageText()
                    messageText?.text = conversation.lastMessage

                } else if (holder is MediaMessageViewHolder) {
                    // The play button is hidden only for IMAGE. Every other media type, meaning
                    // VIDEO here, shows it.
                    val playButton = holder.getPlayButton()
                    if (conversation.type == ConversationEntity.MessageType.IMAGE)
                        playButton?.visibility = View.GONE
                    else
                        playButton?.visibility = View.VISIBLE


                    if (conversation.body != null) {

                        val image = holder.getImage()
                        if (image != null) {

                            try {
                                // body names a media file found through getImagePath under the
                                // contact's id. Glide caches both source and result and resizes to
                                // the mediaSize square. Any exception from the path lookup or the
                                // request is swallowed so the rest of the bind continues.
                                val imagePath = MediaFiles.getImagePath(conversation.body,
                                        contactId.toString(), MediaFiles.MediaCache.ImageType.MEDIA, false)
                                Glide.with(context)
                                        .load(File(imagePath))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .apply(RequestOptions()
                                                .placeholder(R.drawable.conversation_placeholder)
                                                .override(mediaSize.toInt(), mediaSize.toInt())).into(image)


                            } catch (e: Exception) {

                            }

                        }
                    } else {
                        // Without a body the placeholder is shown directly.
                        val image = holder.getImage()
                        image?.setImageResource(R.drawable.conversation_placeholder)
                    }

                    val image = holder.getImage()
                    // The image has its own listeners from the holder, so clicks on it arrive with
                    // this tag rather than the root view's.
                    image?.setTag(R.id.conversation, conversation)
                } else if (holder is ConversationViewHolder) {
                    // DATE rows format their timestamp, and any other type shows lastMessage as
                    // the separator text.
                    var date: String? = null
                    if (conversation.type == ConversationEntity.MessageType.DATE)
                        date = FormatUtils.formatDateTime(context, conversation.timestamp)
                    else
                        date = conversation.lastMessage

                    val dateText = holder.getDateText()
                    dateText?.text = date
                }

            } catch (e: Exception) {
                e.printStackTrace()

            }

            // Outside the try, so the tags are set even when filling the views failed.
            holder.itemView.setTag(R.id.conversation, conversation)

            holder.itemView.setTag(R.id.position, position)
        }
    }

    /**
     * Inner class so it can reach the adapter's clickListener. Every view is nullable because the
     * layouts differ, and a missing id yields null that the bind skips with ?. calls.
     */
    abstract inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val profilePic: CircleImageView?
        private val likeProfile1: CircleImageView?
        private val likeProfile2: CircleImageView?
        private val likeCount: TextView?
        private val likeButton: ImageButton?
        private val replyText: TextView?
        private val likeContainer: LinearLayout?
        private val seenText: TextView?
        private val groupMemberName: TextView?

        init {
            profilePic = itemView.findViewById(R.id.civProfilePic)
            likeProfile1 = itemView.findViewById(R.id.civLikeProfile1)
            likeProfile2 = itemView.findViewById(R.id.civLikeProfile2)
            likeCount = itemView.findViewById(R.id.tvLikeCount)
            likeButton = itemView.findViewById(R.id.ibLike)
            replyText = itemView.findViewById(R.id.tvReply)
            likeContainer = itemView.findViewById(R.id.llLikeContainer)
            seenText = itemView.findViewById(R.id.tvSeen)
            groupMemberName = itemView.findViewById(R.id.tvGroupMemberName)

            likeButton?.setOnClickListener(clickListener)
            // The reply text is wired to the click listener but is not filled by the bind.
            replyText?.setOnClickListener(clickListener)
        }

        fun getLikeProfile1(): CircleImageView? {
            return likeProfile1
        }

        fun getLikeProfile2(): CircleImageView? {
            return likeProfile2
        }

        fun getProfilePic(): CircleImageView? {
            return profilePic
        }

        fun getLikeButton(): ImageButton? {
            return likeButton
        }

        fun getLikeContainer(): LinearLayout? {
            return likeContainer
        }

        fun getGroupMemberName(): TextView? {
            return groupMemberName
        }

        fun getLikeCount(): TextView? {
            return likeCount
        }

        fun getSeenText(): TextView? {
            return seenText
        }
    }

    /**
     * Adds only the tvMessage text view. The bind sets it from lastMessage.
     */
    inner class TextMessageViewHolder(itemView: View, onClickListener: View.OnClickListener,
                                      onLongClickListener: View.OnLongClickListener) : MessageViewHolder(itemView) {
        private val messageText: TextView?

        init {
            messageText = itemView.findViewById(R.id.tvMessage)
        }

        fun getMessageText(): TextView? {
            return messageText
        }
    }

    /**
     * Favourite and typing rows use only the shared base views.
     */
    inner class FavouriteViewHolder(itemView: View) : MessageViewHolder(itemView)

    inner class TypingViewHolder(itemView: View) : MessageViewHolder(itemView)

    /**
     * Adds the media image and play button. The image gets the click and long-click listeners
     * directly.
     */
    inner class MediaMessageViewHolder(itemView: View, onClickListener: View.OnClickListener, onLongClickListener: View.OnLongClickListener) : MessageViewHolder(itemView) {
        private val image:ImageView?
        private val playButton: ImageView?

        init {
            image = itemView.findViewById(R.id.ivImage)
            playButton = itemView.findViewById(R.id.ibPlayVideo)

            if (image != null) {
                image.setOnClickListener(onClickListener)
                image.setOnLongClickListener(onLongClickListener)

                // Every media image gets the same transition name, so a screen that starts a
                // shared-element transition from one of them uses this fixed string.
                ViewCompat.setTransitionName(image, "transition_name_conversation_image")
            }
        }

        fun getPlayButton(): ImageView? {
            return playButton
        }

        fun getImage(): ImageView? {
            return image
        }
    }


    /**
     * Date or separator row, with a single text view and no avatar or like views.
     */
    inner class ConversationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val dateText: TextView?

        init {
            dateText = itemView.findViewById(R.id.tvDate)
        }

        fun getDateText(): TextView? {
            return dateText
        }
    }

    /**
     * These must differ from every MessageDirection ordinal. onCreateViewHolder tests the ordinals
     * first, so a collision would inflate a text layout instead.
     */
    companion object {

        const val INCOMING_MEDIA_MESSAGE_VIEW_TYPE = 51
        const val OUTGOING_MEDIA_MESSAGE_VIEW_TYPE = 50
        const val MESSAGE_TYPE_TYPING = 54
        const val INCOMING_FAVOURITE_MESSAGE_VIEW_TYPE = 53
        const val OUTGOING_FAVOURITE_MESSAGE_VIEW_TYPE = 52
    }
}
