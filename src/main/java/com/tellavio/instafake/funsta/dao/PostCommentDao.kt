/*
 * Declares comment writes on PostCommentsEntity and a LiveData read that returns PostComment
 * models for one post id; deleteAll takes no arguments.
 */
package com.tellavio.instafake.funsta.dao

import androidx.lifecycle.LiveData
import com.tellavio.instafake.funsta.models.PostComment
import com.tellavio.instafake.funsta.room.entities.PostCommentsEntity

interface PostCommentDao {
    fun insert(postCommentsEntity: PostCommentsEntity)

    fun getByPostLive(postId: Long): LiveData<List<PostComment>>

    fun update(postCommentsEntity: PostCommentsEntity)

    fun delete(postCommentsEntity: PostCommentsEntity)

    fun deleteAll()
}
