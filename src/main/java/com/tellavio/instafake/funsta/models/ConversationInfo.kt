/*
 * Pairs a contact with a conversation and exposes the conversation's last message, direction,
 * timestamp and message type as read-only values. Each getter returns null while conversation is
 * unset, and contact is only stored, never read by them.
 */
package com.tellavio.instafake.funsta.models

import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import java.util.Date

class ConversationInfo {

    var contact: ContactEntity? = null
    var conversation: ConversationEntity? = null

    val title: String?
        get() = if (conversation != null) conversation!!.lastMessage else null

    val type: ConversationEntity.MessageDirection?
        get() = if (conversation != null) conversation!!.direction else null

    val date: Date?
        get() = if (conversation != null && conversation!!.timestamp != null) conversation!!.timestamp else null

    val mode: ConversationEntity.MessageType?
        get() = if (conversation != null) conversation!!.type else null

}
