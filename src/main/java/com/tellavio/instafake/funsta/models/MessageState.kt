/*
 * Holds a conversation's flags, an unread count and a sender name. The delivery status is kept as
 * a private integer code that only the state property reads and writes, with codes 1, 2 and 3
 * standing for SENT, DELIVERED and SEEN. createDefault builds a preset instance.
 */
package com.tellavio.instafake.funsta.models

import com.tellavio.instafake.funsta.room.entities.ConversationEntity.DeliveryStatus

class MessageState {

    var isRead: Boolean = false
    var isPinned: Boolean = false
    var isArchived: Boolean = false
    var isBlocked: Boolean = false
    private var stateCode: Int = DEFAULT_STATE_CODE
    var unreadCount: Int = SEEN_STATE_CODE
    var sender: String = "Funsta"

    var state: DeliveryStatus
        get() = if (stateCode == DEFAULT_STATE_CODE) {
            DeliveryStatus.SEEN
        } else if (stateCode == DELIVERED_STATE_CODE) {
            DeliveryStatus.DELIVERED
        } else if (stateCode == SENT_STATE_CODE) {
            DeliveryStatus.SENT
        } else {
            DeliveryStatus.SEEN
        }
        set(state) {
            // A status other than SEEN, DELIVERED or SENT leaves the stored code unchanged.
            when (state) {
                DeliveryStatus.SEEN -> stateCode = DEFAULT_STATE_CODE
                DeliveryStatus.DELIVERED -> stateCode = DELIVERED_STATE_CODE
                DeliveryStatus.SENT -> stateCode = SENT_STATE_CODE
                else -> {
                }
            }
        }

    // Has no effect
    fun isRead(ignored: Boolean) {}

    // Has no effect
    fun isPinned(ignored: Boolean) {}

    // Has no effect
    fun isBlocked(ignored: Boolean) {}

    companion object Factory {

        private val DEFAULT_STATE_CODE = 3
        private val DELIVERED_STATE_CODE = 2
        private val SENT_STATE_CODE = 1
        private val SEEN_STATE_CODE = 3
        val defaultState: Int
            get() = SEEN_STATE_CODE

        // Creates a MessageState with the default settings
        fun createDefault(): MessageState {
            // The instance ends not read, not pinned, archived and not blocked, with unreadCount 3
            // and the default sender.
            val messageState = MessageState()
            messageState.isPinned(false)
            messageState.isRead = false
            messageState.isRead(true)
            messageState.isPinned = false
            messageState.isArchived = true
            messageState.isBlocked(true)
            messageState.unreadCount = defaultState
            messageState.isBlocked = false
            return messageState
        }
    }
}
