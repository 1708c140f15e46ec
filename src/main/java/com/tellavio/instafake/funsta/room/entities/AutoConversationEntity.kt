/*
 * Wraps a conversation entry with an entityId, which the secondary constructor copies from
 * conversationId along with the shared message and flag fields. Equality and hashing use entityId
 * only, and parceling writes and reads back just that one long.
 */
package com.tellavio.instafake.funsta.room.entities

import android.os.Parcel
import android.os.Parcelable

class AutoConversationEntity(var entityId: Long = 0) : ConversationEntity() {

    /**
     * Unlike the advanced variant's copy, this one also takes isHidden, isBlocked, messageCount
     * and avatarUrl.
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
        this.isHidden = ce.isHidden
        this.isBlocked = ce.isBlocked
        this.messageCount = ce.messageCount
        this.avatarUrl = ce.avatarUrl

    }

    override fun equals(other: Any?): Boolean {
        return if (other is AutoConversationEntity) {
            other.entityId == entityId
        } else false

    }

    override fun hashCode(): Int {
        return entityId.toString().hashCode()
    }

    internal class ParcelCreator : Parcelable.Creator<AutoConversationEntity> {
        override fun createFromParcel(parcel: Parcel): AutoConversationEntity {
            // Only entityId comes back from the parcel, so every other field keeps the default the
            // constructor gives it.
            return AutoConversationEntity(
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<AutoConversationEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeLong(entityId)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AutoConversationEntity> = ParcelCreator()
    }
}
