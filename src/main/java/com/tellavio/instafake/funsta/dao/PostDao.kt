/*
 * Declares post writes on PostEntity and LiveData reads returning Post models: all posts, the
 * feed, or a single post by id.
 */
package com.tellavio.instafake.funsta.dao

import androidx.lifecycle.LiveData
import com.tellavio.instafake.funsta.models.Post
import com.tellavio.instafake.funsta.room.entities.PostEntity

interface PostDao {
    fun getAllLive(): LiveData<List<Post>>

    fun getByIdLive(id: Long): LiveData<Post>

    fun getFeedLive(): LiveData<List<Post>>

    fun insert(postEntity: PostEntity)

    fun update(postEntity: PostEntity)

    fun delete(postEntity: PostEntity)

    fun deleteAll()
}
