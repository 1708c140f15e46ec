/*
 * Declares group member writes (single and batch insert, batch update, single delete) and a
 * LiveData list of the members for one group id.
 */
package com.tellavio.instafake.funsta.dao

import androidx.lifecycle.LiveData
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity

interface GroupMemberDao {
    fun insert(groupMemberEntity: GroupMemberEntity)

    fun insertAll(groupMemberEntities: List<GroupMemberEntity>)

    fun delete(groupMemberEntity: GroupMemberEntity)

    fun updateAll(groupMemberEntities: List<GroupMemberEntity>)

    fun getMembersLive(groupId: Long): LiveData<List<GroupMemberEntity>>
}
