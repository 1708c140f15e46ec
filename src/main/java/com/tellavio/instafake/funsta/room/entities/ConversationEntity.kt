/*
 * Models one conversation entry with its last message, enums for type, direction and delivery
 * status, and chat-list flags, and makes it Parcelable. An instance is built directly or copied
 * from an AutoConversationEntity or AdvancedAutoConversationEntity, whose entityId becomes
 * recipientId while conversationId keeps its 0L default. equals and hashCode depend only on
 * conversationId. writeToParcel and CREATOR must stay in the same field order, with each nullable
 * enum sent as a flag plus its name and the timestamp as a Serializable. Each enum's ordinal
 * lookup falls back to its own default constant.
 */
package com.tellavio.instafake.funsta.room.entities

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class ConversationEntity(
    var conversationId: Long = 0L,
    recipientId: Long = 0L,
    var lastMessage: String? = null,
    var body: String? = null,
    var type: MessageType? = MessageType.TEXT,
    var direction: MessageDirection? = MessageDirection.INCOMING,
    var deliveryStatus: DeliveryStatus? = DeliveryStatus.SEEN,
    var timestamp: Date? = null,
    var mediaLength: String? = null,
    var isUnread: Boolean = false,
    var lastActivityTime: Long = 0L,
    var expiresAt: Long = 0L,
    var isMuted: Boolean = false,
    var isStarred: Boolean = false,
    var isArchived: Boolean = false,
    var isGroup: Boolean = false,
    var isHidden: Boolean = false,
    var isBlocked: Boolean = false,
    var messageCount: Int = 0,
    var avatarUrl: String? = null
) : Parcelable {

    /**
     * Initialised from the constructor parameter; the private setter means only code inside this
     * class, such as the two copy constructors, can change it later.
     */
    var recipientId: Long = recipientId
        private set

    // Secondary Constructor (from AutoConversationEntity)
    constructor(ce: AutoConversationEntity) : this() {
        // this() runs first, so conversationId stays 0L because neither copy constructor assigns
        // it.
        this.recipientId = ce.entityId
        this.lastMessage = ce.lastMessage
        this.body = ce.body
        this.type = ce.type
        this.direction = ce.direction
        this.deliveryStatus = ce.deliveryStatus
        this.timestamp = ce.timestamp
        this.mediaLength = ce.mediaLength
        this.isUnread = ce.isUnread
        this.lastActivityTime = ce.lastActivityTime
        this.expiresAt = ce.expiresAt
        this.isMuted = ce.isMuted
        this.isStarred = ce.isStarred
        this.isArchived = ce.isArchived
        this.isGroup = ce.isGroup
        this.isHidden = ce.isHidden
        this.isBlocked = ce.isBlocked
        this.messageCount = ce.messageCount
        this.avatarUrl = ce.avatarUrl
    }

    // Secondary Constructor (from AdvancedAutoConversationEntity)
    constructor(ce: AdvancedAutoConversationEntity) : this() {
        // Copies the same fields as the constructor above, so a property added to the class must
        // be added to both copy constructors and to both parcel methods.
        this.recipientId = ce.entityId
        this.lastMessage = ce.lastMessage
        this.body = ce.body
        this.type = ce.type
        this.direction = ce.direction
        this.deliveryStatus = ce.deliveryStatus
        this.timestamp = ce.timestamp
        this.mediaLength = ce.mediaLength
        this.isUnread = ce.isUnread
        this.lastActivityTime = ce.lastActivityTime
        this.expiresAt = ce.expiresAt
        this.isMuted = ce.isMuted
        this.isStarred = ce.isStarred
        this.isArchived = ce.isArchived
        this.isGroup = ce.isGroup
        this.isHidden = ce.isHidden
        this.isBlocked = ce.isBlocked
        this.messageCount = ce.messageCount
        this.avatarUrl = ce.avatarUrl
    }

    enum class MessageDirection {
        INCOMING, OUTGOING, DIVIDER;

        companion object {
            /**
             * A null or out-of-range ordinal returns INCOMING: fromOrdinal(1) gives OUTGOING,
             * fromOrdinal(5) gives INCOMING.
             */
            fun fromOrdinal(ordinal: Int?): MessageDirection {
                var messageDirection = INCOMING
                for (value in values()) {
                    if (ordinal != null && value.ordinal == ordinal) {
                        messageDirection = value
                        break
                    }
                }
                return messageDirection
            }
        }
    }

    enum class DeliveryStatus {
        SENT, DELIVERED, SEEN, UNSENT;

        companion object {

            /**
             * Falls back to UNSENT, not to the SEEN default the constructor uses: fromOrdinal(2)
             * gives SEEN, fromOrdinal(null) gives UNSENT.
             */
            fun fromOrdinal(ordinal: Int?): DeliveryStatus {
                var deliveryStatus = UNSENT
                for (value in values()) {
                    if (ordinal != null && value.ordinal == ordinal) {
                        deliveryStatus = value
                        break
                    }
                }
                return deliveryStatus
            }
        }
    }

    enum class MessageType {
        TEXT, VIDEO, IMAGE, FAVOURITE, TYPING, MUSIC, AUDIO, DATE;

        companion object {

            fun fromMediaType(
                mediaType: MediaPickerActivity.MediaType?
            ): MessageType? {
                // Only IMAGE and VIDEO map to a message type; null and every other media type give
                // null, so callers must handle a null result.
                return when (mediaType) {
                    null -> null
                    MediaPickerActivity.MediaType.IMAGE -> IMAGE
                    MediaPickerActivity.MediaType.VIDEO -> VIDEO
                    else -> null
                }
            }


            /**
             * Falls back to TEXT: ordinal 7 gives DATE, ordinal 8 gives TEXT.
             */
            fun fromOrdinal(ordinal: Int?): MessageType {
                var messageType = TEXT
                for (value in values()) {
                    if (ordinal != null && value.ordinal == ordinal) {
                        messageType = value
                        break
                    }
                }
                return messageType
            }
        }
    }

    // --- Helper Methods ---

    override fun equals(other: Any?): Boolean {
        // Two entities with different content but the same conversationId are equal; hashCode also
        // uses only that id, so sets and maps treat them consistently.
        var isEqual = false
        if (other is ConversationEntity) {
            isEqual = this.conversationId == other.conversationId
        }
        return isEqual
    }

    // Duration in milliseconds of an "mm:ss" media length, or -1 if absent or unparsable
    fun getMediaDuration(): Long {
        try {
            if (!TextUtils.isEmpty(mediaLength)) {
                // The parsed Date's time includes the formatter's offset from the epoch, and
                // subtracting the parse of "00:00" cancels it, so "01:30" yields 90,000 ms; text
                // the pattern cannot read throws, and the catch turns that into -1.
                val simpleDateFormat = SimpleDateFormat("mm:ss", Locale.getDefault())
                val parse = simpleDateFormat.parse(mediaLength!!)!!
                return parse.time - simpleDateFormat.parse("00:00")!!.time
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    override fun hashCode(): Int {
        // Hashes the decimal string of the id, so 42L hashes "42"; equal ids always give equal
        // hashes.
        return this.conversationId.toString().hashCode()
    }

    // --- Parcelable Implementation ---

    companion object CREATOR : Parcelable.Creator<ConversationEntity> {
        /**
         * Reads mirror writeToParcel: two longs (conversationId, recipientId), two strings, three
         * flag-plus-name enums, the Serializable Date, mediaLength, then flags, counters and
         * avatarUrl; a name matching no constant makes valueOf throw.
         */
        override fun createFromParcel(parcel: Parcel): ConversationEntity {
            return ConversationEntity(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                // Each enum is a flag followed by its name
                if (parcel.readInt() != 0) MessageType.valueOf(parcel.readString()!!) else null,
                if (parcel.readInt() != 0) MessageDirection.valueOf(parcel.readString()!!) else null,
                if (parcel.readInt() != 0) DeliveryStatus.valueOf(parcel.readString()!!) else null,
                parcel.readSerializable() as Date?,
                parcel.readString(),
                parcel.readInt() != 0, // isUnread
                parcel.readLong(), // lastActivityTime
                parcel.readLong(), // expiresAt
                parcel.readInt() != 0, // isMuted
                parcel.readInt() != 0, // isStarred
                parcel.readInt() != 0, // isArchived
                parcel.readInt() != 0, // isGroup
                parcel.readInt() != 0, // isHidden
                parcel.readInt() != 0, // isBlocked
                parcel.readInt(),    // messageCount
                parcel.readString()  // avatarUrl
            )
        }

        override fun newArray(size: Int): Array<ConversationEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(conversationId)
        parcel.writeLong(recipientId)
        parcel.writeString(lastMessage)
        parcel.writeString(body)
        
        val type = this.type
        // A null enum writes only the 0 flag, so the reader never tries to read a name that was
        // not written.
        if (type != null) {
            parcel.writeInt(1)
            parcel.writeString(type.name)
        } else {
            parcel.writeInt(0)
        }
        
        val direction = this.direction
        if (direction != null) {
            parcel.writeInt(1)
            parcel.writeString(direction.name)
        } else {
            parcel.writeInt(0)
        }
        
        val deliveryStatus = this.deliveryStatus
        if (deliveryStatus != null) {
            parcel.writeInt(1)
            parcel.writeString(deliveryStatus.name)
        } else {
            parcel.writeInt(0)
        }
        
        // writeSerializable takes a null Date as well, and readSerializable then hands back null,
        // which the reader's nullable cast allows.
        parcel.writeSerializable(timestamp)
        parcel.writeString(mediaLength)
        parcel.writeInt(if (isUnread) 1 else 0)
        parcel.writeLong(lastActivityTime)
        parcel.writeLong(expiresAt)
        parcel.writeInt(if (isMuted) 1 else 0)
        parcel.writeInt(if (isStarred) 1 else 0)
        parcel.writeInt(if (isArchived) 1 else 0)
        parcel.writeInt(if (isGroup) 1 else 0)
        parcel.writeInt(if (isHidden) 1 else 0)
        parcel.writeInt(if (isBlocked) 1 else 0)
        parcel.writeInt(messageCount)
        parcel.writeString(avatarUrl)
    }
}
