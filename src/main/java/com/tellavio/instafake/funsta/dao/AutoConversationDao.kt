/*
 * Declares storage operations for auto-conversation entities: single and batch insert, update and
 * delete, deletion by id, and LiveData reads of one entity by id or of all entities for a
 * conversation id. Of the writes, only insert returns a value, a Long.
 */
package com.tellavio.instafake.funsta.dao

import androidx.lifecycle.LiveData
import com.tellavio.instafake.funsta.room.entities.AutoConversationEntity

interface AutoConversationDao {
    fun insert(autoConversationEntity: AutoConversationEntity): Long

    fun insertAll(autoConversationEntities: List<AutoConversationEntity>)

    fun deleteAll(autoConversationEntities: List<AutoConversationEntity>)

    fun getAllByConversationId(conversationId: Long): LiveData<List<AutoConversationEntity>>

    fun update(autoConversationEntity: AutoConversationEntity)

    fun updateAll(autoConversationEntities: List<AutoConversationEntity>)

    fun getById(id: Long): LiveData<AutoConversationEntity>

    fun delete(autoConversationEntity: AutoConversationEntity)

    fun deleteById(id: Long)
}
