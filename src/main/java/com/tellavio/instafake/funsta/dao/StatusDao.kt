/*
 * Declares status storage, where a StatusEntity and its StatusEntryEntity rows are inserted,
 * updated and deleted through separate calls. Reads return Status models; getCurrent returns one
 * directly and may give null, and getByIdLive accepts a nullable id. deleteAll and clear both take
 * no arguments.
 */
package com.tellavio.instafake.funsta.dao

import androidx.lifecycle.LiveData
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.room.entities.StatusEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity

interface StatusDao {
    fun insertEntry(statusEntryEntity: StatusEntryEntity): Long

    fun insertStatus(status: StatusEntity): Long

    fun getByIdLive(id: Long?): LiveData<Status>

    fun getCurrent(): Status?

    fun getCurrentLive(): LiveData<Status>

    fun getAllLive(): LiveData<List<Status>>

    fun insertEntries(statusEntryEntities: List<StatusEntryEntity>)

    fun updateStatus(status: StatusEntity)

    fun updateEntry(statusEntryEntity: StatusEntryEntity)

    fun deleteEntry(statusEntryEntity: StatusEntryEntity)

    fun deleteStatusEntries(statusEntryEntities: List<StatusEntryEntity>)

    fun deleteStatus(status: StatusEntity)

    fun deleteAll()

    fun clear()
}
