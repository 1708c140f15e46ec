/*
 * Declares the database as an abstract RoomDatabase whose thirteen abstract methods each hand out
 * one DAO type, for conversations, auto conversations and trigger words, contacts, group members,
 * highlights, posts and comments, settings, statuses, users and the video call library.
 */
package com.tellavio.instafake.funsta.room.db

import androidx.room.RoomDatabase
import com.tellavio.instafake.funsta.dao.AdvancedAutoConversationDao
import com.tellavio.instafake.funsta.dao.AutoConversationDao
import com.tellavio.instafake.funsta.dao.AutoConversationTriggerWordDao
import com.tellavio.instafake.funsta.dao.ContactDao
import com.tellavio.instafake.funsta.dao.ConversationDao
import com.tellavio.instafake.funsta.dao.GroupMemberDao
import com.tellavio.instafake.funsta.dao.HighlightDao
import com.tellavio.instafake.funsta.dao.PostCommentDao
import com.tellavio.instafake.funsta.dao.PostDao
import com.tellavio.instafake.funsta.dao.SettingsDao
import com.tellavio.instafake.funsta.dao.StatusDao
import com.tellavio.instafake.funsta.dao.UserDao
import com.tellavio.instafake.funsta.dao.VideoCallLibraryDao

abstract class AppDatabase: RoomDatabase() {
    /**
     * Accessor names do not follow the DAO types they return; for example, conversationDao()
     * yields AdvancedAutoConversationDao and messageDao() yields ContactDao, so pick an accessor
     * by its return type.
     */
    abstract fun conversationDao(): AdvancedAutoConversationDao
    abstract fun autoConversationEntityDao(): AutoConversationDao
    abstract fun autoConversationDao(): AutoConversationTriggerWordDao
    abstract fun messageDao(): ContactDao
    abstract fun autoReplyDao(): ConversationDao
    abstract fun triggerWordDao(): GroupMemberDao
    abstract fun settingsDao(): HighlightDao
    abstract fun mediaDao(): PostCommentDao
    abstract fun storyDao(): PostDao
    abstract fun profileDao(): SettingsDao
    abstract fun reactionDao(): StatusDao
    abstract fun contactGroupDao(): UserDao
    abstract fun videoCallLibraryDao(): VideoCallLibraryDao
}
