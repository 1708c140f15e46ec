/*
 * Declares highlight storage: inserting a HighlightEntity returns a Long, its HighlightEntryEntity
 * rows are inserted separately as a batch, and reads come back as combined Highlight models
 * through LiveData.
 */
package com.tellavio.instafake.funsta.dao

import androidx.lifecycle.LiveData
import com.tellavio.instafake.funsta.models.Highlight
import com.tellavio.instafake.funsta.room.entities.HighlightEntity
import com.tellavio.instafake.funsta.room.entities.HighlightEntryEntity

interface HighlightDao {
    fun insert(highlightEntity: HighlightEntity): Long

    fun getAllLive(): LiveData<List<Highlight>>

    fun insertEntries(highlightEntryEntities: List<HighlightEntryEntity>)

    fun delete(highlightEntity: HighlightEntity)
}
