/*
 * Declares contact storage: insert returning a Long, update, delete and clearAll, with reads in
 * two forms. The LiveData reads feed observers, getAll and getUnreadAll return plain lists
 * directly, and getModelsLive yields ConversationInfo models rather than entities.
 */
package com.tellavio.instafake.funsta.dao

import androidx.lifecycle.LiveData
import com.tellavio.instafake.funsta.models.ConversationInfo
import com.tellavio.instafake.funsta.room.entities.ContactEntity

interface ContactDao {
    fun insert(contactEntity: ContactEntity): Long

    fun update(contactEntity: ContactEntity)

    fun delete(contactEntity: ContactEntity)

    fun getByIdLive(id: Long): LiveData<ContactEntity>

    fun getAllLive(): LiveData<List<ContactEntity>>

    fun getContactsLive(): LiveData<List<ContactEntity>>

    fun getFeedLive(): LiveData<List<ContactEntity>>

    fun getAll(): List<ContactEntity>

    fun getUnreadAll(): List<ContactEntity>

    fun getModelsLive(): LiveData<List<ConversationInfo>>

    fun clearAll()
}
