/*
 * Extends a conversation entry with rule settings: delays, a word limit, text, an enabled flag and
 * a trigger type. It can be built from a plain ConversationEntity, compares and hashes by entityId
 * alone, and parcels only its own fields through writeToParcel and ParcelCreator. The companion
 * also joins trigger words into one string.
 */
package com.tellavio.instafake.funsta.room.entities

import android.os.Parcel
import android.os.Parcelable

class AdvancedAutoConversationEntity(
    var entityId: Long = 0,
    var timeDelay: Long = 3,
    var wordLimit: Long = 3,
    var text: String? = null,
    var minDelay: Long = 0,
    var maxDelay: Long = 0,
    var isEnabled: Boolean = false,
    var triggerType: TriggerType? = TriggerType.UNDEFINED
) : ConversationEntity() {

    enum class TriggerType {
        TIME,
        WORD,
        IMAGE,
        VIDEO,
        AUDIO,
        MUSIC,
        UNDEFINED;

        companion object Factory {
            // Returns the type with the given ordinal, or TIME if none matches
            fun fromOrdinal(integer: Int?): TriggerType {
                // fromOrdinal(2) gives IMAGE and fromOrdinal(6) gives UNDEFINED, while null,
                // negative or 7 and above fall back to TIME, not to UNDEFINED, which is the
                // constructor's default.
                var result = TriggerType.TIME
                for (value in TriggerType.values()) {
                    val i = value.ordinal
                    if (integer != null && i == integer) {
                        result = value
                        break
                    }
                }
                return result
            }
        }
    }

    /**
     * Copies entityId from conversationId plus the shared message and flag fields; the rule fields
     * keep their defaults: timeDelay and wordLimit 3, delays 0, disabled, trigger UNDEFINED.
     */
    constructor(ce: ConversationEntity) : this() {
        this.entityId = ce.conversationId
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

    }

    override fun equals(other: Any?): Boolean {
        return if (other is AdvancedAutoConversationEntity) {
            other.entityId == entityId
        } else false

    }

    override fun hashCode(): Int {
        // Hashes the decimal text of entityId, so entityId 42 hashes as "42": 52 * 31 + 50 = 1662.
        // Equal ids always give equal hashes, matching equals.
        return entityId.toString().hashCode()
    }

    internal class ParcelCreator : Parcelable.Creator<AdvancedAutoConversationEntity> {
        override fun createFromParcel(parcel: Parcel): AdvancedAutoConversationEntity {
            // Reads values in the order writeToParcel writes them; the int before the trigger name
            // says whether a name follows, and a name TriggerType lacks makes valueOf throw.
            return AdvancedAutoConversationEntity(
                parcel.readLong(),
                parcel.readLong(), parcel.readLong(),
                parcel.readString(),
                parcel.readLong(), parcel.readLong(),
                parcel.readInt() != 0,
                if (parcel.readInt() != 0)
                    TriggerType.valueOf(parcel.readString()!!)
                else null
            )
        }

        override fun newArray(size: Int): Array<AdvancedAutoConversationEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Only fields declared in this class are written; changing this order means changing
     * createFromParcel to match.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeLong(entityId)
        parcel.writeLong(this.timeDelay)
        parcel.writeLong(this.wordLimit)
        parcel.writeString(text)
        parcel.writeLong(minDelay)
        parcel.writeLong(maxDelay)
        parcel.writeInt(if (isEnabled) 1 else 0)
        if (triggerType != null) {
            parcel.writeInt(1)
            parcel.writeString(triggerType!!.name)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object Factory {
        private var DEFAULT_TRIGGER_COUNT = 5

        @JvmField
        val CREATOR: Parcelable.Creator<AdvancedAutoConversationEntity> = ParcelCreator()

        // Joins the words with ", " after each one; null for a null or empty list
        fun joinTriggerWords(list: List<AutoConversationTriggerWordEntity>?): String? {
            var result: String? = null
            if (list != null && !list.isEmpty()) {
                val sb = StringBuilder()
                // Each entity is appended through its toString, which gives its phrase or an empty
                // string, and the separator stays after the last one, so "hi" and "bye" give "hi,
                // bye, ".
                for (entity in list) {
                    sb.append(entity)
                    sb.append(", ")
                }
                result = sb.toString()
            }
            return result
        }

        fun getDefaultTriggerCount(): Int {
            return DEFAULT_TRIGGER_COUNT
        }
    }

}
