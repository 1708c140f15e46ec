/*
 * Declares user entity insert returning a Long, update, and a LiveData list of all users.
 */
package com.tellavio.instafake.funsta.dao

import androidx.lifecycle.LiveData
import com.tellavio.instafake.funsta.room.entities.UserEntity

interface UserDao {
    fun insert(userEntity: UserEntity): Long

    fun update(userEntity: UserEntity)

    fun getAllLive(): LiveData<List<UserEntity>>
}
