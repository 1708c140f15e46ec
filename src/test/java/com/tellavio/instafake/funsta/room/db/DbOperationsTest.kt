package com.tellavio.instafake.funsta.room.db

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.tellavio.instafake.funsta.await
import com.tellavio.instafake.funsta.drainDb
import com.tellavio.instafake.funsta.resetRepository
import com.tellavio.instafake.funsta.runConversationService
import com.tellavio.instafake.funsta.models.AutoConversationConfig
import com.tellavio.instafake.funsta.models.Highlight
import com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.AutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.AutoConversationTriggerWordEntity
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.room.entities.HighlightEntity
import com.tellavio.instafake.funsta.room.entities.HighlightEntryEntity
import com.tellavio.instafake.funsta.room.entities.MatchType
import com.tellavio.instafake.funsta.room.entities.PostCommentsEntity
import com.tellavio.instafake.funsta.room.entities.PostEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity
import com.tellavio.instafake.funsta.room.entities.UserEntity
import com.tellavio.instafake.funsta.room.entities.VideoCallLibraryEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DbOperationsTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetRepository()

    private fun addContact(name: String, isGroup: Boolean = false): Long {
        DbOperations.insertContact(context, ContactEntity(name = name, username = name.lowercase(), isVerified = isGroup))
        drainDb()
        return DbOperations.observeContacts(context).await { it?.any { c -> c.name == name } == true }!!
            .first { it.name == name }.contactId
    }

    private fun message(contactId: Long, text: String, direction: ConversationEntity.MessageDirection) =
        ConversationEntity(lastMessage = text, direction = direction, timestamp = Date(), lastActivityTime = contactId)

    @Test
    fun contactsWithConversations_storeReadBackAndCascade() {
        val id = addContact("Ann")
        DbOperations.sendConversation(context, message(id, "hi Ann", ConversationEntity.MessageDirection.OUTGOING))
        runConversationService()

        val thread = DbOperations.observeConversationsByContact(id, context).await { it?.size == 2 }!!
        // adding a contact stores a divider first; the sent message follows
        assertEquals(ConversationEntity.MessageDirection.DIVIDER, thread[0].direction)
        assertEquals("hi Ann", thread[1].lastMessage)
        val inbox = DbOperations.observeConversations(context).await { it?.any { i -> i.title == "hi Ann" } == true }!!
        assertEquals("Ann", inbox.single().contact!!.name)

        DbOperations.deleteContact(context, inbox.single().contact)
        drainDb()
        assertTrue(DbOperations.observeConversationsByContact(id, context).await { it?.isEmpty() == true }!!.isEmpty())
    }

    @Test
    fun sendingAMessageWithAnIdUpdatesIt() {
        val id = addContact("Bo")
        DbOperations.sendConversation(context, message(id, "first", ConversationEntity.MessageDirection.INCOMING))
        runConversationService()
        val stored = DbOperations.observeConversationsByContact(id, context).await { it?.size == 2 }!![1]
        stored.lastMessage = "edited"
        DbOperations.sendConversation(context, stored)
        runConversationService()
        val thread = DbOperations.observeConversationsByContact(id, context).await { it?.getOrNull(1)?.lastMessage == "edited" }!!
        assertEquals(2, thread.size)
        assertEquals("edited", thread[1].lastMessage)
    }

    @Test
    fun sendingAListThroughTheServiceRemovesThoseMessages() {
        val id = addContact("Hal")
        DbOperations.sendConversation(context, message(id, "gone", ConversationEntity.MessageDirection.INCOMING))
        runConversationService()
        val thread = DbOperations.observeConversationsByContact(id, context).await { it?.size == 2 }!!
        DbOperations.sendConversations(context, arrayListOf(thread[1]))
        runConversationService()
        assertEquals(listOf(ConversationEntity.MessageDirection.DIVIDER),
            DbOperations.observeConversationsByContact(id, context).await { it?.size == 1 }!!.map { it.direction })
    }

    @Test
    fun postsWithComments_storeReadBackAndCascade() {
        val id = addContact("Cy")
        DbOperations.PostOps.insertPost(context, PostEntity().apply { refContactId = id; description = "sunset"; likes = 120 })
        drainDb()
        val post = DbOperations.PostOps.observePosts(context).await { it?.isNotEmpty() == true }!!.single()
        assertEquals("sunset", post.entity!!.description)
        assertEquals(120L, post.entity!!.likes)
        assertEquals("Cy", post.title)

        val postId = post.entity!!.postId
        DbOperations.PostCommentOps.insertPostComment(context, PostCommentsEntity().apply { refPostId = postId; refContactId = id; comment = "nice" })
        drainDb()
        val comments = DbOperations.PostCommentOps.observePostComments(context, postId).await { it?.isNotEmpty() == true }!!
        assertEquals("nice", comments.single().entity!!.comment)
        assertEquals("Cy", comments.single().author)

        DbOperations.PostOps.deletePost(context, post.entity)
        drainDb()
        assertTrue(DbOperations.PostCommentOps.observePostComments(context, postId).await { it?.isEmpty() == true }!!.isEmpty())
    }

    @Test
    fun statusesWithEntries_defaultStatusEntriesAndClear() {
        DbOperations.StatusOps.ensureDefaultStatus(context)
        drainDb()
        val own = DbOperations.StatusOps.observeCurrentStatus(context).await()!!
        val statusId = own.entity!!.statusId
        DbOperations.StatusOps.insertStatusEntry(context, StatusEntryEntity().apply {
            refStatusId = statusId; imageUrl = "a.jpg"; type = StatusEntryEntity.EntryType.IMAGE; time = Date()
        })
        drainDb()
        val entry = DbOperations.StatusOps.observeCurrentStatus(context).await { it?.entries?.size == 1 }!!.entries!!.single()
        entry.viewCount = 42
        DbOperations.StatusOps.updateStatusEntry(context, entry)
        drainDb()
        assertEquals(42, DbOperations.StatusOps.observeCurrentStatus(context).await { it?.entries?.singleOrNull()?.viewCount == 42 }!!.entries!!.single().viewCount)

        // a second default is not added while one exists
        DbOperations.StatusOps.ensureDefaultStatus(context)
        DbOperations.StatusOps.clearStatusEntries(context)
        drainDb()
        val cleared = DbOperations.StatusOps.observeStatuses(context).await { it?.singleOrNull()?.entries?.isEmpty() == true }!!
        assertEquals(1, cleared.size)
    }

    @Test
    fun highlightsWithEntries_saveAndDelete() {
        DbOperations.UserOps.insertUser(context, UserEntity(userId = 1, name = "Me", currentUser = true))
        val entry = HighlightEntryEntity(null, null, null, "x.jpg", null, HighlightEntryEntity.HighlightType.IMAGE, 0, 0, true, Date())
        DbOperations.HighlightOps.insertHighlight(context, Highlight(HighlightEntity(0, "Trip", "x.jpg", Date(), 1L), listOf(entry)))
        drainDb()
        val highlight = DbOperations.HighlightOps.observeHighlights(context).await { it?.isNotEmpty() == true }!!.single()
        assertEquals("Trip", highlight.entity!!.title)
        assertEquals("x.jpg", highlight.entries!!.single().imageUrl)

        DbOperations.HighlightOps.deleteHighlight(context, highlight.entity)
        drainDb()
        assertTrue(DbOperations.HighlightOps.observeHighlights(context).await { it?.isEmpty() == true }!!.isEmpty())
    }

    @Test
    fun groupsWithMembers_insertUpdateAndRead() {
        val group = ContactEntity(name = "Friends", isVerified = true)
        val typed = GroupMemberEntity().apply { displayName = "Dee"; role = 1 }
        DbOperations.insertContactWithMembers(context, group, listOf(typed))
        drainDb()
        val groupId = DbOperations.observeContacts(context).await { it?.isNotEmpty() == true }!!.single().contactId
        val member = DbOperations.GroupMemberOps.observeGroupMembers(context, groupId).await { it?.isNotEmpty() == true }!!.single()
        assertEquals("Dee", member.displayName)

        member.displayName = "Dee Dee"
        DbOperations.GroupMemberOps.updateGroupMember(context, member)
        drainDb()
        assertEquals("Dee Dee", DbOperations.GroupMemberOps.observeGroupMembers(context, groupId)
            .await { it?.singleOrNull()?.displayName == "Dee Dee" }!!.single().displayName)
    }

    @Test
    fun editingAGroupKeepsItAndAddsNewMembers() {
        DbOperations.insertContactWithMembers(context, ContactEntity(name = "Team", isVerified = true), emptyList())
        drainDb()
        val group = DbOperations.observeContacts(context).await { it?.isNotEmpty() == true }!!.single()
        group.name = "Team B"
        DbOperations.insertContactWithMembers(context, group, listOf(GroupMemberEntity().apply { displayName = "Eve" }))
        drainDb()
        assertEquals("Team B", DbOperations.observeContacts(context).await { it?.singleOrNull()?.name == "Team B" }!!.single().name)
        assertEquals("Eve", DbOperations.GroupMemberOps.observeGroupMembers(context, group.contactId).await { it?.isNotEmpty() == true }!!.single().displayName)
    }

    @Test
    fun scriptedAndAdvancedAutoConversations_withTriggerWords() {
        val id = addContact("Fay")
        DbOperations.AutoConversationOps.insertAutoConversation(context, AutoConversationEntity().apply {
            lastMessage = "scripted"; lastActivityTime = id; direction = ConversationEntity.MessageDirection.INCOMING
        })
        drainDb()
        assertEquals("scripted", DbOperations.AutoConversationOps.observeAutoConversations(id, context).await { it?.isNotEmpty() == true }!!.single().lastMessage)

        val config = AutoConversationConfig().apply {
            advancedEntity = AdvancedAutoConversationEntity(triggerType = AdvancedAutoConversationEntity.TriggerType.WORD).apply {
                lastMessage = "hello back"; lastActivityTime = id
            }
            triggerWords = listOf(AutoConversationTriggerWordEntity(phrase = "hello", wordType = MatchType.SINGLE_WORD))
        }
        DbOperations.AdvancedAutoConversationOps.insertAdvancedConversationModel(context, config)
        drainDb()
        val byWord = DbOperations.AdvancedAutoConversationOps.observeAdvancedConversationsByWord(id, "hello", context).await { it?.isNotEmpty() == true }!!
        assertEquals("hello back", byWord.single().lastMessage)
        assertTrue(DbOperations.AdvancedAutoConversationOps.observeAdvancedConversationsByWord(id, "bye", context).await { it != null }!!.isEmpty())
        val summary = DbOperations.AdvancedAutoConversationOps.observeAdvancedConversations(id, context).await { it?.isNotEmpty() == true }!!.single()
        assertEquals("hello", summary.triggerWords!!.single().phrase)

        DbOperations.AdvancedAutoConversationOps.deleteAdvancedConversationById(context, byWord.single().entityId)
        drainDb()
        assertTrue(DbOperations.AdvancedAutoConversationOps.observeAdvancedConversations(id, context).await { it?.isEmpty() == true }!!.isEmpty())
    }

    @Test
    fun videoCallLibrary_insertAndDelete() {
        DbOperations.VideoCallLibraryOps.insertVideoCall(context, VideoCallLibraryEntity().apply { videoUri = "clip.mp4"; videoName = "Clip" })
        drainDb()
        val clip = DbOperations.VideoCallLibraryOps.observeVideoCallLibrary(context).await { it?.isNotEmpty() == true }!!.single()
        assertEquals("clip.mp4", clip.videoUri)
        DbOperations.VideoCallLibraryOps.deleteVideoCall(context, clip)
        drainDb()
        assertTrue(DbOperations.VideoCallLibraryOps.observeVideoCallLibrary(context).await { it?.isEmpty() == true }!!.isEmpty())
    }

    @Test
    fun user_insertThenUpdate() {
        DbOperations.UserOps.insertUser(context, UserEntity(name = "Me", userName = "me", currentUser = true))
        drainDb()
        val user = DbOperations.UserOps.observeUsers(context).await { it?.isNotEmpty() == true }!!.single()
        user.followers = 12500
        DbOperations.UserOps.updateUser(context, user)
        drainDb()
        assertEquals(12500L, DbOperations.UserOps.observeUsers(context).await { it?.singleOrNull()?.followers == 12500L }!!.single().followers)
    }

    @Test
    fun messageGroupingFlags_markRunsOfTheSameDirection() {
        val id = addContact("Gus")
        val contact = DbOperations.observeContactById(context, id).await()!!
        val msgs = listOf(
            message(id, "a", ConversationEntity.MessageDirection.INCOMING),
            message(id, "b", ConversationEntity.MessageDirection.INCOMING),
            message(id, "c", ConversationEntity.MessageDirection.OUTGOING)
        )
        msgs.forEach { DbOperations.sendConversation(context, it) }
        runConversationService()
        val stored = DbOperations.observeConversationsByContact(id, context).await { it?.size == 4 }!!.drop(1)
        DbOperations.updateConversationFlags(context, stored, contact, null)
        drainDb()
        runConversationService()
        val flags = DbOperations.observeConversationsByContact(id, context).await { it?.getOrNull(2)?.isUnread == true }!!.drop(1).map { it.isUnread }
        assertEquals(listOf(false, true, false), flags)
        assertFalse(contact.isVerified)
        assertNull(DbOperations.observeContactById(context, id + 100).await { true })
    }
}
