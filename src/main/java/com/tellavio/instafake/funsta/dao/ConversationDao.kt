/*
 * Declares conversation entity storage. getByIdLive returns a LiveData list rather than one
 * entity, deleteConversationsForContact removes by a contact id, and getByType returns a plain
 * list directly instead of LiveData.
 */
package com.tellavio.instafake.funsta.dao

import androidx.lifecycle.LiveData
import com.tellavio.instafake.funsta.room.entities.ConversationEntity

interface ConversationDao {
    fun insert(conversationEntity: ConversationEntity): Long

    fun insertAll(conversationEntities: List<ConversationEntity>)

    fun deleteAll(conversationEntities: List<ConversationEntity>)

    fun getByIdLive(id: Long): LiveData<List<ConversationEntity>>

    fun deleteConversationsForContact(id: Long)

    fun getByType(type: Int): List<ConversationEntity>

    fun update(conversationEntity: ConversationEntity)

    fun updateAll(conversationEntities: List<ConversationEntity>)

    fun deleteById(id: Long)
}
