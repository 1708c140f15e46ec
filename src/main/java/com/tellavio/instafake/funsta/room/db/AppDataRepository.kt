/*
 * Wraps one Room AppDatabase behind a process-wide singleton obtained through Factory.getInstance,
 * which holds only the application context. Each method first calls getDatabase(), which builds,
 * migrates and opens the database on demand, and then hands the work to one of its DAOs.
 * Synchronous reads and writes run on the caller's thread, while the LiveData getters return
 * queries that Room re-runs and delivers itself. Most writes catch and print any exception rather
 * than throwing, so callers get no failure signal. Composite saves such as addContact,
 * saveContactWithGroupMembers, saveHighlight and saveAutoConversationWithTriggers chain single
 * writes, feeding an id from a parent insert into the rows that depend on it, and ContactLoadTask
 * runs contact reads on a background thread.
 */
package com.tellavio.instafake.funsta.room.db

import android.content.Context
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.room.Room
import com.tellavio.instafake.funsta.models.AutoConversationConfig
import com.tellavio.instafake.funsta.models.ConversationInfo
import com.tellavio.instafake.funsta.models.Highlight
import com.tellavio.instafake.funsta.models.Post
import com.tellavio.instafake.funsta.models.PostComment
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.pro.R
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
import com.tellavio.instafake.funsta.utils.FormatUtils
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date

/**
 * The constructor is private, so the only way to get an instance is Factory.getInstance, which
 * passes in the application context rather than whatever context the caller had.
 */
class AppDataRepository private constructor(
    private val context: Context) {
    /**
     * Cached handle to the database. Methods either reassign it from getDatabase() or call
     * getDatabase() directly, and both paths go through the same null-or-closed check, so nothing
     * outside getDatabase() should read this field without refreshing it first.
     */
    private var database: AppDatabase? = null


    /**
     * Users are written through contactGroupDao(). Unlike most writes in this class, there is no
     * try/catch here, so a failing update reaches the caller.
     */
    fun updateUser(userEntity: UserEntity) {
        database = getDatabase()
        database!!.contactGroupDao().update(userEntity)
    }


    @Synchronized
    fun getDatabase(): AppDatabase {
        // A closed instance counts as missing: the next call builds and opens a fresh one instead
        // of handing back a dead handle.
        if (database == null || !database!!.isOpen) {
            database =
                Room.databaseBuilder(
                    context,
                    AppDatabase::class.java,
                    "my-database"
                )
                    .addMigrations(DatabaseMigrations.MIGRATION_1_2)
                    .addMigrations(DatabaseMigrations.MIGRATION_2_3)
                    .addMigrations(DatabaseMigrations.MIGRATION_3_4)
                    .addMigrations(DatabaseMigrations.MIGRATION_4_5)
                    .addMigrations(DatabaseMigrations.MIGRATION_5_6)
                    .build()
            // Room reports a database open only once its file is, so open it now: until then every
            // call here would build another instance, whose writes the others' LiveData never see.
            database!!.openHelper.writableDatabase
        }
        return database!!
    }

    /**
     * There is no try/catch, so an insert conflict or a main-thread call throws to the caller.
     */
    fun insertUser(userEntity: UserEntity) {
        database = getDatabase()
        database!!.contactGroupDao().insert(userEntity)
    }

    /**
     * Contacts go through messageDao(). Any failure, including a main-thread call, is printed and
     * swallowed.
     */
    fun deleteContact(contactEntity: ContactEntity) {
        try{
            database = getDatabase()
            database!!.messageDao().delete(contactEntity)

        }catch (ignored:Exception){
            ignored.printStackTrace()
        }

    }

    /**
     * Runs messageDao().clearAll(). Errors are printed and swallowed, so callers cannot tell
     * whether anything was deleted.
     */
    fun deleteAllContacts() {
        try{
            database = getDatabase()
            database!!.messageDao().clearAll()

        }catch (ignored:Exception){
            ignored.printStackTrace()
        }
    }


    /**
     * Returns Room-backed LiveData that re-emits whenever the tables behind the query change, so
     * observers need not re-query after writes made through this repository.
     */
    fun getConversationSummariesLive(): LiveData<List<ConversationInfo>> {
        database = getDatabase()
        return database!!.messageDao().getModelsLive()
    }

    fun getContactLive(contactId : Long): LiveData<ContactEntity>{
        database = getDatabase()
        return database!!.messageDao().getByIdLive(contactId)
    }

    /**
     * Conversation rows for one contact come from autoReplyDao(), keyed by the contact id passed
     * in.
     */
    fun getConversationsForContactLive(id: Long): LiveData<List<ConversationEntity>> {
        database = getDatabase()
        return database!!.autoReplyDao().getByIdLive(id)
    }


    fun getUsersLive(): LiveData<List<UserEntity>> {
        database = getDatabase()
        return database!!.contactGroupDao().getAllLive()
    }

    /**
     * Returns messageDao().getUnreadAll() synchronously, whereas getAllContacts uses getAll().
     * ContactLoadTask chooses this method when its allContacts flag is true.
     */
    fun getContactsList(): List<ContactEntity> {
        database = getDatabase()
        return database!!.messageDao().getUnreadAll()
    }

    fun getContactsLive(): LiveData<List<ContactEntity>> {
        database = getDatabase()
        return database!!.messageDao().getAllLive()
    }

    fun getAllContacts(): List<ContactEntity> {
        database = getDatabase()
        return database!!.messageDao().getAll()
    }

    /**
     * Removes every conversation tied to the given contact id. It is wrapped so that a failure is
     * only printed.
     */
    fun deleteConversationsForContact(userId: Long) {
        try {
            database = getDatabase()
            database!!.autoReplyDao().deleteConversationsForContact(userId)
        }catch (ignored:Exception){
            ignored.printStackTrace()
        }
    }


    fun deleteConversationById(conversationId: Long) {
        try {
            database = getDatabase()
            database!!.autoReplyDao().deleteById(conversationId)
        }catch (ignored:Exception){
            ignored.printStackTrace()
        }
    }

    /**
     * Inserts the contact and then saves a DIVIDER conversation stamped with the current time. The
     * two steps have separate try blocks, so a failed contact insert does not stop the divider
     * from being written.
     */
    fun addContact(contactEntity: ContactEntity): Long {
        // Stays 0 if the insert throws. That 0 is both what the divider receives and what this
        // method returns, so callers should treat 0 as failure.
        var contactId: Long = 0
        try {
            database = getDatabase()
            contactId = database!!.messageDao().insert(contactEntity)

        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
        try {
            val conversation = ConversationEntity()
            // The divider stores the new contact's generated row id in lastActivityTime, so the
            // order matters: the contact insert has to run before this line.
            conversation.lastActivityTime = contactId
            // "$1" is a literal here, because Kotlin string templates cannot start with a digit.
            // Every occurrence of it in the today_at resource is replaced by
            // FormatUtils.formatTime of the current moment.
            val message = context.getString(R.string.today_at)
                .replace("$1", FormatUtils.formatTime(
                    Calendar.getInstance().time))
            conversation.lastMessage = message
            conversation.timestamp = Date(System.currentTimeMillis())
            conversation.direction = ConversationEntity.MessageDirection.DIVIDER
            // saveConversation inserts the divider unless its conversationId is already above 0,
            // in which case it updates it.
            saveConversation(conversation)
        }catch (ignored: Exception){
            ignored.printStackTrace()
        }

        return contactId
    }

    /**
     * A synchronous, unguarded read that returns null when reactionDao().getCurrent() finds
     * nothing. It must not run on the main thread.
     */
    fun getStatus(): Status? {
        return getDatabase().reactionDao().getCurrent()
    }

    fun getStatusLive(): LiveData<Status> {
        return getDatabase().reactionDao().getCurrentLive()
    }

    fun getVideoCallLibraryLive(): LiveData<List<VideoCallLibraryEntity>> {
        database = getDatabase()
        return database!!.videoCallLibraryDao().getAll()
    }

    fun updateContact(contactEntity: ContactEntity) {
        try{
            database = getDatabase()
            database!!.messageDao().update(contactEntity)

        }catch (ignored:Exception){
            ignored.printStackTrace()
        }

    }


    fun getAutoConversationLive(autoConversationId: Long): LiveData<AutoConversationEntity> {
        database = getDatabase()
        return database!!.autoConversationEntityDao().getById(autoConversationId)
    }

    /**
     * Calls getDatabase() directly without refreshing the field, which has the same effect, since
     * getDatabase() assigns the field itself.
     */
    fun removeConversations(conversationEntities: List<ConversationEntity>) {
        try{
            getDatabase().autoReplyDao().deleteAll(conversationEntities)
        }catch (ignored:Exception){
            ignored.printStackTrace()
        }
    }

    fun insertConversations(conversationEntities: List<ConversationEntity>) {
        try{
            database = getDatabase()
            database!!.autoReplyDao().insertAll(conversationEntities)

        }catch (ignored:Exception){
            ignored.printStackTrace()
        }

    }


    /**
     * Despite the list being called friends, the rows are written as status entries through
     * reactionDao().insertEntries. Errors are swallowed.
     */
    fun saveFriends(entity: List<StatusEntryEntity>) {
        try {
            getDatabase().reactionDao().insertEntries(entity)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }


    fun deleteAutoConversations(conversationEntities: List<AutoConversationEntity>) {
        try{
            getDatabase().autoConversationEntityDao().deleteAll(conversationEntities)
        }catch (ignored:Exception){
            ignored.printStackTrace()
        }
    }

    fun insertAutoConversations(conversationEntities: List<AutoConversationEntity>) {
        try{
            database = getDatabase()
            database!!.autoConversationEntityDao().insertAll(conversationEntities)

        }catch (ignored:Exception){
            ignored.printStackTrace()
        }

    }

    /**
     * Does nothing when the list is null or empty, which avoids a DAO call with no rows. There is
     * no try/catch, so insert errors reach the caller.
     */
    fun insertTriggerWords(openWords: List<AutoConversationTriggerWordEntity>?) {
        if (openWords != null && openWords.isNotEmpty()) {
            database = getDatabase()
            database!!.autoConversationDao().insertAll(openWords)
        }
    }

    /**
     * Has no empty check and no try/catch, so a null list cannot be passed and a DAO failure
     * propagates.
     */
    fun deleteTriggerWords(words: List<AutoConversationTriggerWordEntity>) {
        database = getDatabase()
        database!!.autoConversationDao().deleteAll(words)
    }

    fun updateConversations(conversationEntities: List<ConversationEntity>) {
        try{
            database = getDatabase()
            database!!.autoReplyDao().updateAll(conversationEntities)

        }catch (ignored:Exception){
            ignored.printStackTrace()
        }

    }


    /**
     * Deletes by id only. If no row matches, the call completes without any signal.
     */
    fun deleteAutoConversation(autoConversationId: Long) {
        try {
            database = getDatabase()
            database!!.autoConversationEntityDao().deleteById(autoConversationId)
        }catch (ignored:Exception){
            ignored.printStackTrace()
        }
    }

    fun updateAutoConversation(conversationEntity: AutoConversationEntity) {
        try{
            database = getDatabase()
            database!!.autoConversationEntityDao().update(conversationEntity)

        }catch (ignored:Exception){
            ignored.printStackTrace()
        }

    }

    /**
     * Summaries come from conversationDao() filtered by contact, as AutoConversationConfig rows
     * that pair an advanced entity with its trigger words.
     */
    fun getAutoConversationSummariesLive(contactId: Long): LiveData<List<AutoConversationConfig>> {
        database = getDatabase()
        return database!!.conversationDao().getSummariesByContact(contactId)
    }

    fun getHighlightsLive(): LiveData<List<Highlight>> {
        return getDatabase().settingsDao().getAllLive()
    }

    fun getStatusesLive(): LiveData<List<Status>> {
        return getDatabase().reactionDao().getAllLive()
    }

    fun insertAdvancedConversations(conversationEntities: List<AdvancedAutoConversationEntity>) {
        try{
            database = getDatabase()
            database!!.conversationDao().insertAll(conversationEntities)

        }catch (ignored:Exception){
            ignored.printStackTrace()

        }

    }

    fun getPostsLive(): LiveData<List<Post>> {
        database = getDatabase()
        return database!!.storyDao().getFeedLive()
    }
    fun updateConversation(conversationEntity: ConversationEntity) {
        try{
            database = getDatabase()
            database!!.autoReplyDao().update(conversationEntity)

        }catch (ignored:Exception){
            ignored.printStackTrace()

        }

    }

    /**
     * Uses the same null-or-empty guard as insertTriggerWords, and the same lack of exception
     * handling. saveAutoConversationWithTriggers calls it right after inserting new words.
     */
    fun updateTriggerWords(triggerList: List<AutoConversationTriggerWordEntity>?) {
        if (triggerList != null && triggerList.isNotEmpty()) {
            database = getDatabase()
            database!!.autoConversationDao().updateAll(triggerList)
        }
    }


    fun getAllPostsLive(): LiveData<List<Post>> {
        database = getDatabase()
        return database!!.storyDao().getAllLive()
    }

    fun getGroupMembersLive(groupId: Long): LiveData<List<GroupMemberEntity>> {
        database = getDatabase()
        return database!!.triggerWordDao().getMembersLive(groupId)
    }

    fun getVideoCallLibraryItemLive(videoLibraryId: Long): LiveData<VideoCallLibraryEntity> {
        database = getDatabase()
        return database!!.videoCallLibraryDao().getById(videoLibraryId)
    }

    fun deleteAdvancedConversation(id: Long) {
        try{
            database = getDatabase()
            database!!.conversationDao().deleteById(id)

        }catch (ignored:Exception){
            ignored.printStackTrace()

        }

    }


    fun updateGroupMembers(groupMemberEntities: List<GroupMemberEntity>) {
        try{
            database = getDatabase()
            database!!.triggerWordDao().updateAll(groupMemberEntities)

        }catch (ignored:Exception){
            ignored.printStackTrace()

        }

    }

    /**
     * Calls clear() and then deleteAll() inside one try, so if clear() throws, deleteAll() is
     * skipped and the exception is only printed.
     */
    fun clearStatuses() {
        try {
            val statusDao = getDatabase().reactionDao()
            statusDao.clear()
            statusDao.deleteAll()
        }catch (ignored:Exception){
            ignored.printStackTrace()

        }
    }

    fun updateAutoConversations(conversationEntities: List<AutoConversationEntity>) {
        try{
            database = getDatabase()
            database!!.autoConversationEntityDao().updateAll(conversationEntities)

        }catch (ignored:Exception){
            ignored.printStackTrace()

        }

    }

    /**
     * A synchronous read, so it must run off the main thread. The int selects a conversation type,
     * matched by autoReplyDao().getByType.
     */
    fun getConversationsByType(conversationAutoReply: Int): List<ConversationEntity> {
        database = getDatabase()
        return database!!.autoReplyDao().getByType(conversationAutoReply)
    }

    fun deleteStatusEntry(entity: StatusEntryEntity) {
        try {
            getDatabase().reactionDao().deleteEntry(entity)
        }catch (ignored: Exception){
            ignored.printStackTrace()
        }
    }

    fun deleteStatusEntries(entities: List<StatusEntryEntity>) {
        try {
            getDatabase().reactionDao().deleteStatusEntries(entities)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    fun deleteStatus(entity: StatusEntity) {
        try {
            getDatabase().reactionDao().deleteStatus(entity)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    fun getAutoConversationsByContactLive(id: Long): LiveData<List<AutoConversationEntity>> {
        database = getDatabase()
        return database!!.autoConversationEntityDao().getAllByConversationId(id)
    }

    /**
     * Saves or updates the contact, then attaches every member to it. A contactId of 0 means the
     * contact is new, so it goes through addContact, which also writes the divider conversation.
     * Because addContact and updateContact swallow their own errors, the outer catch only sees
     * failures in the member handling.
     */
    fun saveContactWithGroupMembers(contactEntity: ContactEntity, members: List<GroupMemberEntity>?) {
        try {
            val contactId: Long
            if (contactEntity.contactId == 0L) {
                contactId = addContact(contactEntity)

            } else {
                contactId = contactEntity.contactId
                updateContact(contactEntity)
            }
            // A null or empty member list leaves the group untouched. Members missing from the
            // list are not deleted here.
            if (members != null && members.isNotEmpty()) {
                val add: MutableList<GroupMemberEntity> = ArrayList()
                val update: MutableList<GroupMemberEntity> = ArrayList()
                for (member in members) {
                    // Every member is re-pointed at the saved contact. If addContact failed, this
                    // is 0.
                    member.userId = contactId
                    // A groupId of 0 marks an unsaved member. For example, members with groupId 0
                    // and 7 produce one insert and one update.
                    if (member.groupId != 0L) {
                        update.add(member)
                    } else {
                        add.add(member)
                    }
                }
                if (add.size > 0) {
                    insertGroupMemberList(add)
                }
                if (update.size > 0) {
                    updateGroupMembers(update)
                }
            }
        }catch (ignored:Exception){
            ignored.printStackTrace()
        }

    }

    fun deleteAutoConversationEntity(conversationEntity: AutoConversationEntity) {
        try {
            database = getDatabase()
            database!!.autoConversationEntityDao().delete(conversationEntity)
        }catch (ignored:Exception){
            ignored.printStackTrace()
        }
    }

    fun deletePost(entity: PostEntity) {
        try {
            getDatabase().storyDao().delete(entity)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }


    fun insertGroupMemberList(groupMemberEntity: List<GroupMemberEntity>) {
        try{
            database = getDatabase()
            database!!.triggerWordDao().insertAll(groupMemberEntity)

        }catch (ignored:Exception){
            ignored.printStackTrace()

        }

    }

    fun insertPostComment(entity: PostCommentsEntity) {
        try {
            getDatabase().mediaDao().insert(entity)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }


    fun updateAdvancedConversation(conversationEntity: AdvancedAutoConversationEntity) {
        try{
            database = getDatabase()
            database!!.conversationDao().update(conversationEntity)

        }catch (ignored:Exception){
            ignored.printStackTrace()

        }

    }

    fun insertGroupMember(groupMemberEntity: GroupMemberEntity) {
        try{
            database = getDatabase()
            database!!.triggerWordDao().insert(groupMemberEntity)

        }catch (ignored:Exception){
            ignored.printStackTrace()

        }

    }

    fun getAdvancedConversationLive(conversationId: Long): LiveData<AdvancedAutoConversationEntity> {
        database = getDatabase()
        return database!!.conversationDao().getById(conversationId)
    }

    fun updateStatusEntry(entity: StatusEntryEntity) {
        try {
            getDatabase().reactionDao().updateEntry(entity)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * true selects messageDao().getFeedLive(), and false selects messageDao().getContactsLive().
     * Both are LiveData, so the choice is fixed for the lifetime of the returned object.
     */
    fun getContactsLiveFiltered(isFeedFilter : Boolean): LiveData<List<ContactEntity>> {
        database = getDatabase()
        if (isFeedFilter) {
            return database!!.messageDao().getFeedLive()
        } else {
            return database!!.messageDao().getContactsLive()
        }
    }

    /**
     * Only the advancedEntity of each config is written. Their triggerWords are ignored here, so
     * words must be saved separately, for example through saveAutoConversationWithTriggers.
     */
    fun insertAdvancedConversationSummaries(advancedConversations: List<AutoConversationConfig>?) {
        try{
            if (advancedConversations != null && advancedConversations.isNotEmpty()) {

                // Collect the conversation entities that are present
                val entityList = java.util.ArrayList<AdvancedAutoConversationEntity>()
                for (advancedConversation in advancedConversations) {
                    val entity = advancedConversation.advancedEntity
                    // Configs without an entity are skipped. If none remain, no insert is issued
                    // at all.
                    if(entity!=null) {
                        entityList.add(entity)
                    }
                }

                // Insert the conversations
                if (entityList.size > 0) {
                    insertAdvancedConversations(entityList)
                }
            }

        }catch (ignored:Exception){
            ignored.printStackTrace()
        }

    }

    fun updateStatus(entity: StatusEntity) {
        try{
            getDatabase().reactionDao().updateStatus(entity)

        }catch (ignored:Exception){
            ignored.printStackTrace()
        }

    }

    /**
     * A null conversation is a no-op. The insert's generated id is discarded, so callers that need
     * it must re-query.
     */
    fun saveConversation(conversation: ConversationEntity?) {
        if(conversation==null){
            return
        }
        try {
            // A conversationId above 0 is taken to mean the row already exists, and 0 or below
            // means it is new.
            if(conversation.conversationId>0){
                updateConversation(conversation)

            }else {
                database = getDatabase()
                database!!.autoReplyDao().insert(conversation)
            }
        }catch (ignored:Exception){
            ignored.printStackTrace()
        }
    }

    fun getPostLive(postId: Long): LiveData<Post> {
        database = getDatabase()
        return database!!.storyDao().getByIdLive(postId)
    }

    fun updatePostEntity(postEntity: PostEntity) {
        database = getDatabase()
        database!!.storyDao().update(postEntity)
    }

    /**
     * Follows the same upsert rule as saveConversation, keyed on entityId > 0. Null does nothing,
     * and failures are printed.
     */
    fun saveAutoConversation(conversationEntity: AutoConversationEntity?) {
        if(conversationEntity==null){
            return
        }
        try {
            if(conversationEntity.entityId>0){
                updateAutoConversation(conversationEntity)
            }else{
                database = getDatabase()
                database!!.autoConversationEntityDao().insert(conversationEntity)
            }
        }catch (ignored: Exception){
            ignored.printStackTrace()
        }

    }

    fun updatePostComment(postEntity: PostCommentsEntity) {
        database = getDatabase()
        database!!.mediaDao().update(postEntity)
    }

    fun deleteGroupMember(groupMemberEntity: GroupMemberEntity) {
        try{
            database = getDatabase()
            database!!.triggerWordDao().delete(groupMemberEntity)

        }catch (ignored:Exception){
            ignored.printStackTrace()

        }

    }

    fun deleteAllPostComments() {
        try {
            getDatabase().mediaDao().deleteAll()
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    fun deleteAdvancedConversationEntity(conversationEntity: AdvancedAutoConversationEntity) {
        try{
            database = getDatabase()
            database!!.conversationDao().delete(conversationEntity)

        }catch (ignored:Exception){
            ignored.printStackTrace()

        }

    }

    /**
     * Returns null instead of LiveData when the id is null, so callers must null-check before
     * observing. The DAO is fetched even in that case.
     */
    fun getStatusLiveById(myStatusId: Long?): LiveData<Status>? {
        val statusDao = getDatabase().reactionDao()
        return if (myStatusId != null) {
            statusDao.getByIdLive(myStatusId)
        } else {
            null
        }
    }

    /**
     * There is no try/catch, so failures reach the caller. The returned value is the new row id,
     * which insertStatusEntry callers can use to reference this status.
     */
    fun insertStatus(entity: StatusEntity): Long {
        return getDatabase().reactionDao().insertStatus(entity)
    }

    fun deleteVideoCallLibrary(entity: VideoCallLibraryEntity) {
        database = getDatabase()
        database!!.videoCallLibraryDao().delete(entity)
    }


    fun insertStatusEntry(entity: StatusEntryEntity): Long {
        return getDatabase().reactionDao().insertEntry(entity)
    }

    /**
     * Saves a highlight and its entries only when the entity is present and the entries are
     * non-empty. Otherwise it writes nothing and returns -1. Exceptions are not caught, and a null
     * element in entries throws at the !! below.
     */
    fun saveHighlight(highlight: Highlight): Long {
        val dao = getDatabase().settingsDao()
        if (highlight.entity != null && highlight.entries != null && highlight.entries!!.isNotEmpty()) {
            // The highlight is inserted first because its generated id is what every entry must
            // reference.
            val id = dao.insert(highlight.entity!!)

            // Link each entry to the saved highlight
            for (entity in highlight.entries!!) {
                // For example, if the insert returns 12, every entry gets refHighlightId 12 before
                // the batch insert.
                entity!!.refHighlightId = id
            }
            dao.insertEntries(highlight.entries!!)
            return id
        }
        return -1
    }

    fun deleteHighlight(entity: HighlightEntity) {
        try {
            getDatabase().settingsDao().delete(entity)
        }catch (ignored: Exception){
            ignored.printStackTrace()

        }
    }

    fun insertPost(entity: PostEntity) {
            try {
                getDatabase().storyDao().insert(entity)
            }catch (ignored: Exception){
                ignored.printStackTrace()
            }
    }

    fun deleteAllPosts() {
        try {
            getDatabase().storyDao().deleteAll()
        }catch (ignored: Exception){
            ignored.printStackTrace()
        }
    }

    fun getPostCommentsLive(postId: Long): LiveData<List<PostComment>> {
        database = getDatabase()
        return database!!.mediaDao().getByPostLive(postId)
    }

    fun deletePostComment(entity: PostCommentsEntity) {
        try {
         getDatabase().mediaDao().delete(entity)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * Returns the new row id only on the insert path. A null entity, an update, or a swallowed
     * exception all return -1, so -1 does not separate failure from a successful update.
     */
    fun saveAdvancedConversation(openAdvancedConversationEntity: AdvancedAutoConversationEntity?): Long {
        try {
            if (openAdvancedConversationEntity == null) {
                return -1
            }
            // An entityId above 0 means the entity already exists, so it is updated in place and
            // no new id exists to return.
            if(openAdvancedConversationEntity.entityId>0){
                updateAdvancedConversation(openAdvancedConversationEntity)
                return -1

            }else {
                database = getDatabase()
                return database!!.conversationDao().insert(openAdvancedConversationEntity)
            }
        }catch (ignored:Exception) {
            ignored.printStackTrace()
            return -1
        }

    }

    /**
     * Filters one contact's advanced conversations by a time value with TriggerType.TIME. The word
     * variant below calls the same DAO method with a string and WORD, and the type variant passes
     * only the type.
     */
    fun getAdvancedConversationsByTimeLive(contactId: Long, time: Long): LiveData<List<AdvancedAutoConversationEntity>> {
        database = getDatabase()
        return database!!.conversationDao().getEntitiesByFilter(contactId, time, AdvancedAutoConversationEntity.TriggerType.TIME)
    }

    fun getAdvancedConversationsByWordLive(contactId: Long, word: String): LiveData<List<AdvancedAutoConversationEntity>> {
        database = getDatabase()
        return database!!.conversationDao().getEntitiesByFilter(contactId, word, AdvancedAutoConversationEntity.TriggerType.WORD)
    }

    fun getAdvancedConversationsByTypeLive(contactId: Long, triggerType: AdvancedAutoConversationEntity.TriggerType): LiveData<List<AdvancedAutoConversationEntity>> {
        database = getDatabase()
        return database!!.conversationDao().getEntitiesByFilter(contactId, triggerType)
    }

    /**
     * Saves the advanced entity and then links its trigger words to it. When the config or its
     * entity is null, nothing is written.
     */
    fun saveAutoConversationWithTriggers(config: AutoConversationConfig?) {
        if (config == null) return
        try {
            val advancedEntity = config.advancedEntity
            if (advancedEntity != null) {
                val id: Long
                // Existing entities are updated here rather than through saveAdvancedConversation,
                // because that method returns -1 after an update, which would fail the id > 0
                // check and skip the trigger words.
                if (advancedEntity.entityId > 0) {
                    updateAdvancedConversation(advancedEntity)
                    id = advancedEntity.entityId
                } else {
                    id = saveAdvancedConversation(advancedEntity)
                }
                // A failed or skipped insert yields -1, and in that case no trigger words are
                // written.
                if (id > 0) {
                    val wordEntities = config.triggerWords
                    if (wordEntities != null && wordEntities.isNotEmpty()) {
                        val add: MutableList<AutoConversationTriggerWordEntity> = ArrayList()
                        val update: MutableList<AutoConversationTriggerWordEntity> = ArrayList()
                        for (autoTriggerWord in wordEntities) {
                            // A position of 0 or below marks a new word, and position is then set
                            // to the owning entity's id. For example, with id 5, words at
                            // positions 0 and 5 lead to one insert and one update.
                            if(autoTriggerWord.position<=0) {
                                autoTriggerWord.position = id
                                add.add(autoTriggerWord)
                            }else{
                                update.add(autoTriggerWord)
                            }
                        }
                        // The insert runs before the update. If the insert throws, the updates are
                        // skipped and the outer catch prints the error.
                        insertTriggerWordList(add)
                        updateTriggerWords(update)
                    }
                }
            }
        }catch (ignored:Exception){
            ignored.printStackTrace()
        }
    }

    /**
     * Does the same as insertTriggerWords: a null or empty list is skipped, and errors propagate.
     */
    fun insertTriggerWordList(autoConversationTriggerWordEntities: List<AutoConversationTriggerWordEntity>?) {
        if (autoConversationTriggerWordEntities != null && autoConversationTriggerWordEntities.isNotEmpty()) {
            database = getDatabase()
            database!!.autoConversationDao().insertAll(autoConversationTriggerWordEntities)
        }
    }

    fun deleteConversationsByType(typeVideoCall: Int) {
        try {
            getDatabase().profileDao().setValue(typeVideoCall)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    fun insertVideoCallLibraryItem(entity: VideoCallLibraryEntity) {
        database = getDatabase()
        database!!.videoCallLibraryDao().insert(entity)
    }


    /**
     * Loads contacts on an AsyncTask background thread and delivers them on the main thread. It
     * keeps only the application context and a weak listener, so a running task does not hold an
     * Activity in memory.
     */
    class ContactLoadTask(appContext: Context, private val allContacts: Boolean, contactLoadListener: ContactLoadListener
    ) : AsyncTask<Void, Void, List<ContactEntity>>() {
        /**
         * Weak, so the listener can be garbage-collected while the query runs. In that case the
         * result is dropped.
         */
        private val contactLoadListenerWeakReference: WeakReference<ContactLoadListener>
        private var context: Context
        init {
            contactLoadListenerWeakReference = WeakReference<ContactLoadListener>(contactLoadListener)
            // Only the application context is stored, because that is what getInstance uses
            // anyway.
            context = appContext.applicationContext
        }

        /**
         * Runs on the worker thread, which satisfies Room's off-main-thread rule for these
         * synchronous reads. allContacts true uses getContactsList(), and false uses
         * getAllContacts().
         */
        override fun doInBackground(vararg params: Void): List<ContactEntity> {
            return if (allContacts) {
                AppDataRepository.getInstance(context).getContactsList()
            } else {
                AppDataRepository.getInstance(context).getAllContacts()
            }
        }

        /**
         * Runs on the main thread. If the listener has already been collected, get() returns null
         * and the result is silently discarded.
         */
        override fun onPostExecute(contactEntities: List<ContactEntity>) {
            super.onPostExecute(contactEntities)
            if (contactLoadListenerWeakReference != null) {
                val contactLoadListener = contactLoadListenerWeakReference.get()
                contactLoadListener?.onContactsLoaded(contactEntities)
            }
        }

        /**
         * Implemented by callers of ContactLoadTask. It is called once per task, on the main
         * thread.
         */
        interface ContactLoadListener {
            fun onContactsLoaded(contactEntities: List<ContactEntity>)
        }
    }
    companion object Factory {
        /**
         * The only instance
         */
        @Volatile
        private var instance: AppDataRepository? = null

        fun getInstance(context: Context): AppDataRepository {
            // This first check avoids taking the lock on every call once the instance exists.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        // A second thread may have created the instance while this one was waiting
                        // for the lock, which is why the check is repeated. The application
                        // context is stored so the singleton never retains a shorter-lived
                        // context.
                        instance = createRepository(context.applicationContext)
                    }
                }
            }
            return instance!!
        }

        private fun createRepository(context: Context): AppDataRepository {
            return AppDataRepository(context = context
            )
        }
    }


}
