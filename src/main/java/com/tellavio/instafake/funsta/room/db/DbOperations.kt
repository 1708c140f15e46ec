/*
 * Routes app data reads and writes to the AppDataRepository singleton. Every observe method
 * returns the repository's LiveData straight away on the calling thread. Most insert, update and
 * delete methods queue a task on one shared ThreadPoolExecutor, which is created on first use and
 * created again if it has been shut down. Conversation rows go to ConversationIntentService
 * instead. updateConversationFlags is the one place with real logic: on the pool it works out a
 * flag for each message from its neighbour and sends only the rows whose flag changed to that
 * service.
 */
package com.tellavio.instafake.funsta.room.db

import androidx.collection.LongSparseArray
import android.content.Context
import androidx.lifecycle.LiveData
import com.tellavio.instafake.funsta.models.AutoConversationConfig
import com.tellavio.instafake.funsta.models.ConversationInfo
import com.tellavio.instafake.funsta.models.Highlight
import com.tellavio.instafake.funsta.models.Post
import com.tellavio.instafake.funsta.models.PostComment
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.AutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.AutoConversationTriggerWordEntity
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity
import com.tellavio.instafake.funsta.room.entities.HighlightEntity
import com.tellavio.instafake.funsta.room.entities.PostCommentsEntity
import com.tellavio.instafake.funsta.room.entities.PostEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity
import com.tellavio.instafake.funsta.room.entities.UserEntity
import com.tellavio.instafake.funsta.room.entities.VideoCallLibraryEntity
import com.tellavio.instafake.funsta.service.ConversationIntentService
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The object's only state is dbThreadPool. The nested objects are part of this singleton, so every
 * write queued from any of them lands in the same executor.
 */
object DbOperations {
    /**
     * Only obtainThreadPool reads or replaces this pool. Reading it directly before the first
     * write throws UninitializedPropertyAccessException, because the property is lateinit.
     */
    lateinit var dbThreadPool: ThreadPoolExecutor
    /**
     * None of the observe methods use the pool. If getInstance returns null, the !! throws a
     * NullPointerException on the caller's thread.
     */
    internal fun observeConversations(context: Context): LiveData<List<ConversationInfo>> {
        return AppDataRepository.getInstance(context)!!.getConversationSummariesLive()
    }

    internal fun observeContacts(context: Context): LiveData<List<ContactEntity>> {
        return AppDataRepository.getInstance(context)!!.getContactsLive()
    }

    /**
     * The pool has one core thread, a maximum of four threads and an unbounded
     * LinkedBlockingDeque. ThreadPoolExecutor only adds threads beyond the core size when the
     * queue refuses a task, and this queue never refuses. In practice one worker runs the queued
     * writes one at a time, in the order they were submitted. Each submit returns a Future that no
     * caller keeps. An exception thrown inside a task is stored in that Future and is never
     * reported to the caller.
     */
    private fun obtainThreadPool(): ThreadPoolExecutor {
        // The pool is rebuilt both when it was never assigned and when it has been shut down.
        // Without the second check, submit on a shut-down executor would throw
        // RejectedExecutionException.
        if (!::dbThreadPool.isInitialized || dbThreadPool.isShutdown) {
            dbThreadPool = ThreadPoolExecutor(
                1, 4, 60,
                TimeUnit.SECONDS, LinkedBlockingDeque()
            )
        }
        return dbThreadPool
    }

    internal fun updateContact(
        context: Context?,
        contactEntity: ContactEntity?
    ) {
        // If either argument is null, nothing is queued and no error is raised.
        if (contactEntity == null || context == null) return
        obtainThreadPool().submit {
            // This write catches and prints its own exceptions. Most of the other queued writes
            // rely only on the discarded Future.
            try {
                AppDataRepository.getInstance(context)!!.updateContact(contactEntity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Both parameters are non-null types, so this method has no early return and always queues the
     * insert.
     */
    internal fun insertContact(context: Context, contact: ContactEntity) {
        obtainThreadPool().submit {
            AppDataRepository.getInstance(context)!!.addContact(contact)
        }
    }

    internal fun insertContactWithMembers(
        context: Context,
        contactEntity: ContactEntity?,
        groupMemberEntities: List<GroupMemberEntity>
    ) {
        // A null contact also drops the member list. Otherwise the contact and its members go to
        // the repository in a single call inside one queued task.
        if (contactEntity == null) return
        obtainThreadPool().submit {
            AppDataRepository.getInstance(context)!!.saveContactWithGroupMembers(
                contactEntity,
                groupMemberEntities
            )
        }
    }

    /**
     * This does not use the pool. The rows are handed to the service's update path, so that write
     * is not ordered against the tasks queued here.
     */
    internal fun updateConversationsInService(
        context: Context,
        conversationEntities: ArrayList<ConversationEntity>
    ) {
        ConversationIntentService.startUpdate(context, conversationEntities)
    }

    /**
     * User writes share the same single pool, so an insert followed by an update for the same user
     * runs in that order.
     */
    internal object UserOps {
        internal fun observeUsers(context: Context): LiveData<List<UserEntity>> {
            return AppDataRepository.getInstance(context)!!.getUsersLive()
        }

        internal fun insertUser(context: Context, userEntity: UserEntity) {
            obtainThreadPool().submit {
                AppDataRepository.getInstance(context)!!.insertUser(
                    userEntity
                )
            }
        }

        /**
         * A null user is ignored before anything is queued.
         */
        internal fun updateUser(context: Context, userEntity: UserEntity?) {
            if (userEntity == null) {
                return
            }
            obtainThreadPool().submit {
                AppDataRepository.getInstance(context)!!.updateUser(
                    userEntity
                )
            }
        }

    }

    internal fun deleteContact(context: Context, entity: ContactEntity?) {
        if (entity == null) return
        obtainThreadPool().submit {
            AppDataRepository.getInstance(context)!!.deleteContact(entity)
        }
    }

    /**
     * Despite this method's name, the id goes to the repository's deleteConversationsForContact,
     * not to deleteContact.
     */
    internal fun deleteContactById(context: Context, id: Long) {
        obtainThreadPool().submit {
            AppDataRepository.getInstance(context)!!.deleteConversationsForContact(id)
        }
    }

    /**
     * The parameter is a Long and is passed as the id to deleteConversationById. No ContactEntity
     * is involved.
     */
    internal fun clearContactData(context: Context, contactEntity: Long) {
        obtainThreadPool().submit {
            AppDataRepository.getInstance(context)!!.deleteConversationById(
                contactEntity
            )
        }
    }

    /**
     * Calls deleteAllContacts from a background task. Writes queued earlier still run first, in
     * submission order.
     */
    internal fun clearAllData(c: Context) {
        obtainThreadPool().submit {
            AppDataRepository.getInstance(c)!!.deleteAllContacts()
        }
    }

    /**
     * observePosts and observeFeedPosts call different repository queries, getAllPostsLive and
     * getPostsLive. Which one a screen uses decides which set of posts it sees.
     */
    internal object PostOps {
        internal fun observePost(context: Context, id: Long): LiveData<Post> {
            return AppDataRepository.getInstance(context)!!.getPostLive(id)
        }


        internal fun observePosts(mContext: Context): LiveData<List<Post>> {
            return AppDataRepository.getInstance(mContext)!!.getAllPostsLive()
        }

        internal fun observeFeedPosts(context: Context): LiveData<List<Post>> {
            return AppDataRepository.getInstance(context)!!.getPostsLive()
        }

        /**
         * Either argument being null makes this a no-op, matching deletePost below.
         */
        internal fun insertPost(context: Context?, postEntity: PostEntity?) {
            if (context == null || postEntity == null) {
                return
            }
            obtainThreadPool().submit {
                AppDataRepository.getInstance(context)!!.insertPost(
                    postEntity
                )
            }
        }

        internal fun updatePost(context: Context, postEntity: PostEntity?) {
            if (postEntity == null) {
                return
            }
            obtainThreadPool().submit {
                AppDataRepository.getInstance(context)!!.updatePostEntity(
                    postEntity
                )
            }
        }

        internal fun deletePost(context: Context?, postEntity: PostEntity?) {
            if (context == null || postEntity == null) {
                return
            }
            obtainThreadPool().submit {
                AppDataRepository.getInstance(context)!!.deletePost(
                    postEntity
                )
            }
        }

        /**
         * Both deletes run in one task, comments first and then posts. No other queued write can
         * run between them.
         */
        internal fun clearPosts(context: Context) {
            obtainThreadPool().submit {
                AppDataRepository.getInstance(context)!!.deleteAllPostComments()
                AppDataRepository.getInstance(context)!!.deleteAllPosts()
            }
        }
    }

    /**
     * Comment reads are keyed by the post id passed to observePostComments. Writes ignore a null
     * entity, and the insert and delete also ignore a null context.
     */
    internal object PostCommentOps {
        internal fun observePostComments(context: Context, id: Long): LiveData<List<PostComment>> {
            return AppDataRepository.getInstance(context)!!.getPostCommentsLive(id)
        }

        internal fun updatePostComment(context: Context, postCommentEntity: PostCommentsEntity?) {
            if (postCommentEntity == null) {
                return
            }
            obtainThreadPool().submit {
                AppDataRepository.getInstance(context)!!.updatePostComment(
                    postCommentEntity
                )
            }
        }

        internal fun deletePostComment(context: Context?, postCommentEntity: PostCommentsEntity?) {
            if (context == null || postCommentEntity == null) {
                return
            }
            obtainThreadPool().submit {
                AppDataRepository.getInstance(context)!!.deletePostComment(
                    postCommentEntity
                )
            }
        }

        internal fun insertPostComment(context: Context?, postCommentEntity: PostCommentsEntity?) {
            if (context == null || postCommentEntity == null) {
                return
            }
            obtainThreadPool().submit {
                AppDataRepository.getInstance(context)!!.insertPostComment(
                    postCommentEntity
                )
            }
        }
    }

    /**
     * The Boolean is passed unchanged to getContactsLiveFiltered. Its meaning lies in that query.
     */
    internal fun observeContactsFiltered(context: Context, ge: Boolean): LiveData<List<ContactEntity>> {
        return AppDataRepository.getInstance(context)!!.getContactsLiveFiltered(ge)
    }

    internal fun observeContactById (context: Context, id:Long): LiveData<ContactEntity> {
        return AppDataRepository.getInstance(context)!!.getContactLive(id)
    }

    /**
     * This path does not use the pool. It builds an AppDataRepository.ContactLoadTask with the
     * filter and listener, then calls execute on it.
     */
    internal fun loadContacts(
        context: Context,
        filter: Boolean,
        listener: AppDataRepository.ContactLoadTask.ContactLoadListener
    ) {
        AppDataRepository.ContactLoadTask(context, filter, listener).execute()
    }

    /**
     * Lets the nested objects reach the private obtainThreadPool. It returns the same executor, so
     * nothing differs between the two entry points.
     */
    private fun getThreadPool(ops: DbOperations): ThreadPoolExecutor {
        return ops.obtainThreadPool()
    }


    /**
     * Status writes go through getThreadPool, so they share the queue and its order with every
     * other write in this object.
     */
    internal object StatusOps {
        internal fun observeCurrentStatus(context: Context): LiveData<Status> {
            return AppDataRepository.getInstance(context)!!.getStatusLive()
        }

        /**
         * The id may be null and is forwarded as is. The result is nullable, so callers must
         * handle a missing LiveData.
         */
        internal fun observeStatus(context: Context, id: Long?): LiveData<Status>? {
            return AppDataRepository.getInstance(context)!!.getStatusLiveById(id)
        }

        internal fun observeStatuses(context: Context): LiveData<List<Status>> {
            return AppDataRepository.getInstance(context)!!.getStatusesLive()
        }

        /**
         * The whole list is passed to the repository's saveFriends in one task.
         */
        internal fun insertStatusEntries(context: Context, statusEntryEntity: List<StatusEntryEntity>) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.saveFriends(statusEntryEntity)
            }
        }

        internal fun insertStatus(context: Context, status: StatusEntity) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.insertStatus(status)
            }
        }

        internal fun insertStatusEntry(
            context: Context,
            statusEntryEntity: StatusEntryEntity
        ) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.insertStatusEntry(statusEntryEntity)
            }
        }

        internal fun updateStatusEntry(
            context: Context,
            statusEntryEntity: StatusEntryEntity
        ) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.updateStatusEntry(statusEntryEntity)
            }
        }

        internal fun deleteStatusEntry(
            context: Context,
            statusEntryEntity: StatusEntryEntity
        ) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.deleteStatusEntry(statusEntryEntity)
            }
        }

        internal fun deleteStatusEntries(context: Context, statusEntryEntities: List<StatusEntryEntity>) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.deleteStatusEntries(statusEntryEntities)
            }
        }

        internal fun deleteStatus(context: Context, status: StatusEntity) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.deleteStatus(status)
            }
        }

        internal fun ensureDefaultStatus(context: Context) {
            // The check and the insert run in the same queued task, so the default StatusEntity
            // with statusId 0 (the insert assigns the id) is inserted only when getStatus() returns null at that moment.
            getThreadPool(DbOperations).submit {
                if (AppDataRepository.getInstance(context)!!.getStatus() == null) {
                    val status = StatusEntity()
                    status.statusId = 0L
                    AppDataRepository.getInstance(context)!!.insertStatus(status)
                }
            }
        }

        internal fun clearStatusEntries(context: Context) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.clearStatuses()
            }
        }

        internal fun updateStatus(context: Context, status: StatusEntity) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.updateStatus(status)
            }
        }
    }

    /**
     * A null conversation is dropped. Otherwise it goes to the service's add path, not to the
     * pool.
     */
    internal fun sendConversation(context: Context, conversationEntity: ConversationEntity?) {
        if (conversationEntity != null) {
            ConversationIntentService.startAdd(context, conversationEntity)
        }
    }

    /**
     * The list goes to ConversationIntentService.startRemove, even though this method is called
     * sendConversations.
     */
    internal fun sendConversations(
        context: Context,
        conversationEntities: ArrayList<ConversationEntity>
    ) {
        ConversationIntentService.startRemove(context, conversationEntities)
    }

    internal object ConversationStateOps {
        /**
         * The Int is forwarded unchanged to deleteConversationsByType inside one queued task.
         */
        fun deleteConversationsByType(context: Context, direction: Int) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.deleteConversationsByType(direction)
            }
        }
    }

    /**
     * The first row only seeds the comparison and is never changed. For each later row, the code
     * compares it with the row before and sets isUnread on the passed objects themselves, from the
     * pool thread. It collects only the rows whose value actually changed. If the contact is
     * verified or null and groupMembers is null, no branch runs and nothing is sent.
     */
    internal fun updateConversationFlags(
        context: Context,
        conversations: List<ConversationEntity?>?, contact: ContactEntity?,
        groupMembers: LongSparseArray<GroupMemberEntity>?
    ) {
        if (conversations == null) {
            return
        }
        obtainThreadPool().submit(Runnable {
            // The empty check runs inside the task. An empty list still costs one queued task, but
            // it ends before any indexing.
            if (conversations.size == 0) return@Runnable
            val updatedConversations = ArrayList<ConversationEntity>()
            // conversations[0] may be null. Then previous?.direction is null in the comparisons
            // below, and in the group branch the member lookup uses key 0.
            var previous: ConversationEntity? = conversations[0]
            try {
                if (contact != null && !contact.isVerified) {
                    // Consecutive messages with the same direction are flagged, others cleared
                    for (i in 1 until conversations.size) {
                        // A null element throws here. The catch below ends the loop, but the rows
                        // already collected are still sent afterwards.
                        val current = conversations[i]!!
                        // Example with directions IN, IN, OUT, OUT, OUT: row 1 gets true, row 2
                        // gets false, and rows 3 and 4 get true. Each row is added only if its old
                        // value was the opposite.
                        if (current.direction !== previous?.direction) {
                            if (current.isUnread) {
                                current.isUnread = false
                                updatedConversations.add(current)
                            }
                        } else if (!current.isUnread) {
                            current.isUnread = true
                            updatedConversations.add(current)
                        }
                        previous = current
                    }
                } else if (groupMembers != null) {
                    // In groups, incoming messages are flagged only when sent by the same member
                    var previousMember: GroupMemberEntity? = groupMembers.get(previous?.expiresAt ?: 0L)
                    for (i in 1 until conversations.size) {
                        val current = conversations[i]
                        // Null rows are skipped without updating previous, so the next row is
                        // compared with the last non-null one.
                        if (current != null) {
                            val currentMember: GroupMemberEntity? = groupMembers.get(current.expiresAt)
                            // Two OUTGOING rows in a row always get true, whatever the member
                            // lookup returns.
                            if (current.direction === ConversationEntity.MessageDirection.OUTGOING && previous?.direction === ConversationEntity.MessageDirection.OUTGOING) {
                                if (!current.isUnread) {
                                    current.isUnread = true
                                    updatedConversations.add(current)
                                }
                                previousMember = groupMembers.get(current.expiresAt)
                            } else if (current.direction === previous?.direction && previousMember != null && currentMember != null && currentMember.groupId == previousMember.groupId) {
                                if (!current.isUnread) {
                                    current.isUnread = true
                                    updatedConversations.add(current)
                                }
                                previousMember = groupMembers.get(current.expiresAt)
                            } else {
                                if (current.isUnread) {
                                    current.isUnread = false
                                    updatedConversations.add(current)
                                }
                                previousMember = groupMembers.get(current.expiresAt)
                            }
                            previous = current
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The changed rows are saved through the service's update path, not through the pool.
            // When nothing changed, no service call is made.
            if (updatedConversations.size > 0)
                updateConversationsInService(context, updatedConversations)
        })
    }

    /**
     * Video call library reads are LiveData from the repository. Inserts and deletes are queued on
     * the shared pool and take non-null entities, so they have no early return.
     */
    object VideoCallLibraryOps {

        internal fun observeVideoCallLibrary(context: Context): LiveData<List<VideoCallLibraryEntity>>{
            return AppDataRepository.getInstance(context)!!.getVideoCallLibraryLive()
        }

        internal fun deleteVideoCall(context: Context,videoCallLibraryEntity: VideoCallLibraryEntity) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.deleteVideoCallLibrary(videoCallLibraryEntity)
            }
        }

        internal fun observeVideoCall(context: Context, videoId:Long): LiveData<VideoCallLibraryEntity> {
            return AppDataRepository.getInstance(context)!!.getVideoCallLibraryItemLive(videoId)
        }

        internal fun insertVideoCall(context: Context, videoCallLibraryEntity: VideoCallLibraryEntity) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.insertVideoCallLibraryItem(videoCallLibraryEntity)
            }
        }

    }

    internal fun observeConversationsByContact(
        id: Long,
        context: Context
    ): LiveData<List<ConversationEntity>> {
        return AppDataRepository.getInstance(context)!!.getConversationsForContactLive(id)
    }

    /**
     * These methods reach the pool through DbOperations.getThreadPool. It is the same executor as
     * every other write here.
     */
    object GroupMemberOps {
        fun observeGroupMembers(context: Context, id: Long): LiveData<List<GroupMemberEntity>> {
            return AppDataRepository.getInstance(context)!!.getGroupMembersLive(id)
        }

        /**
         * The single member is wrapped in a one-item list because the repository update takes a
         * list.
         */
        fun updateGroupMember(context: Context, groupMemberEntity: GroupMemberEntity) {
            DbOperations.getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.updateGroupMembers(listOf(groupMemberEntity))
            }
        }

        fun insertGroupMember(context: Context, groupMemberEntity: GroupMemberEntity) {
            DbOperations.getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.insertGroupMember(groupMemberEntity)
            }
        }

        fun deleteGroupMember(context: Context, groupMemberEntity: GroupMemberEntity) {
            DbOperations.getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.deleteGroupMember(groupMemberEntity)
            }
        }

        fun insertGroupMembers(context: Context, groupMemberEntity: List<GroupMemberEntity>) {
            DbOperations.getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.insertGroupMemberList(groupMemberEntity)
            }
        }
    }

    /**
     * The insert takes the Highlight model and passes it to saveHighlight, while the delete takes
     * a HighlightEntity. Only the delete checks for null.
     */
    object HighlightOps {

        fun observeHighlights(mContext: Context): LiveData<List<Highlight>> {
            return AppDataRepository.getInstance(mContext)!!.getHighlightsLive()
        }

        fun insertHighlight(mContext: Context, highlightEntity: Highlight) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(mContext)!!.saveHighlight(highlightEntity)
            }
        }

        fun deleteHighlight(mContext: Context, highlight: HighlightEntity?) {
            if (highlight == null) return
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(mContext)!!.deleteHighlight(highlight)
            }
        }

    }

    /**
     * Each observe method takes the id first and the Context second, the reverse of the write
     * methods. Every write is one queued repository call.
     */
    object AutoConversationOps {
        fun observeAutoConversations(id: Long, context: Context): LiveData<List<AutoConversationEntity>> {
            return AppDataRepository.getInstance(context)!!.getAutoConversationsByContactLive(id)
        }

        fun observeAutoConversation(id: Long, context: Context): LiveData<AutoConversationEntity> {
            return AppDataRepository.getInstance(context)!!.getAutoConversationLive(id)
        }

        fun insertAutoConversation(context: Context, conversationEntity: AutoConversationEntity) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.saveAutoConversation(conversationEntity)
            }
        }

        fun updateAutoConversation(context: Context, conversationEntity: AutoConversationEntity) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.updateAutoConversation(conversationEntity)
            }
        }

        fun insertAutoConversations(
            context: Context,
            conversationEntities: List<AutoConversationEntity>
        ) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.insertAutoConversations(
                    conversationEntities
                )
            }
        }

        fun deleteAutoConversationById(context: Context, id: Long) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.deleteAutoConversation(id)
            }
        }

        fun deleteAutoConversations(
            context: Context,
            conversations: ArrayList<AutoConversationEntity>
        ) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.deleteAutoConversations(
                    conversations
                )
            }
        }
    }

    /**
     * This group mixes AdvancedAutoConversationEntity rows with AutoConversationConfig models. The
     * model inserts go to saveAutoConversationWithTriggers and
     * insertAdvancedConversationSummaries.
     */
    object AdvancedAutoConversationOps {
        fun observeAdvancedConversations(id: Long, context: Context): LiveData<List<AutoConversationConfig>> {
            return AppDataRepository.getInstance(context)!!.getAutoConversationSummariesLive(id)
        }

        fun observeAdvancedConversation(id: Long, context: Context): LiveData<AdvancedAutoConversationEntity> {
            return AppDataRepository.getInstance(context)!!.getAdvancedConversationLive(id)
        }

        fun updateAdvancedConversation(context: Context, conversationEntity: AdvancedAutoConversationEntity) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.updateAdvancedConversation(conversationEntity)
            }
        }

        /**
         * Both Long values are passed unchanged to getAdvancedConversationsByTimeLive. Their
         * meaning lies in that query.
         */
        fun observeAdvancedConversationsByPair(
            first: Long,
            second: Long,
            context: Context
        ): LiveData<List<AdvancedAutoConversationEntity>> {
            return AppDataRepository.getInstance(context)!!.getAdvancedConversationsByTimeLive(first, second)
        }

        /**
         * A null entity returns before anything is queued, unlike the delete by id below.
         */
        fun deleteAdvancedConversation(context: Context, conversationEntity: AdvancedAutoConversationEntity?) {
            if (conversationEntity == null) return
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.deleteAdvancedConversationEntity(conversationEntity)
            }
        }

        fun observeAdvancedConversationsByWord(
            first: Long,
            word: String,
            context: Context
        ): LiveData<List<AdvancedAutoConversationEntity>> {
            return AppDataRepository.getInstance(context)!!.getAdvancedConversationsByWordLive(first, word)
        }

        fun observeAdvancedConversationsByTrigger(
            id: Long,
            triggerType: AdvancedAutoConversationEntity.TriggerType,
            context: Context
        ): LiveData<List<AdvancedAutoConversationEntity>> {
            return AppDataRepository.getInstance(context)!!.getAdvancedConversationsByTypeLive(id, triggerType)
        }

        fun insertAdvancedConversation(context: Context, conversationEntity: AdvancedAutoConversationEntity) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.saveAdvancedConversation(conversationEntity)
            }
        }

        /**
         * One model is saved with its triggers in a single repository call inside one queued task.
         */
        fun insertAdvancedConversationModel(context: Context, conversationEntity: AutoConversationConfig) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.saveAutoConversationWithTriggers(conversationEntity)
            }
        }

        fun insertAdvancedConversationModels(
            context: Context,
            conversationEntities: List<AutoConversationConfig>
        ) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.insertAdvancedConversationSummaries(
                    conversationEntities
                )
            }
        }

        fun deleteAdvancedConversationById(context: Context, id: Long) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.deleteAdvancedConversation(id)
            }
        }
    }

    /**
     * Each list is inserted or deleted as a whole in one queued repository call. Because the pool
     * runs tasks in submission order, a delete queued after an insert sees that insert.
     */
    object AutoConversationTriggerWordOps {
        fun insertTriggerWords(context: Context, wordEntities: List<AutoConversationTriggerWordEntity>) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.insertTriggerWords(wordEntities)
            }
        }

        fun deleteTriggerWords(context: Context, wordEntities: List<AutoConversationTriggerWordEntity>) {
            getThreadPool(DbOperations).submit {
                AppDataRepository.getInstance(context)!!.deleteTriggerWords(wordEntities)
            }
        }
    }

}
