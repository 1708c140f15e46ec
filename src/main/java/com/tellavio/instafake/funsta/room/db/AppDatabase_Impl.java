/*
 * Implements the app's Room database over one SQLite file: it hands out a single object per DAO
 * type, empties all tables on request, and defines, creates, validates and opens schema version 6
 * with its 15 tables. Room sets it up by calling createOpenHelper and createInvalidationTracker,
 * and the open helper's delegate then creates the tables on a new file, drops them for a
 * destructive migration, and checks the file on disk against the expected schema. On every open
 * the delegate stores the connection, turns foreign keys on and starts change tracking before it
 * runs the registered callbacks. Each DAO getter builds its implementation once and passes this
 * database in, so all DAOs run their queries through the same connection and tracker. The table
 * list appears in createAllTables, dropAllTables, clearAllTables, the tracker and
 * onValidateSchema, and a schema change must be made the same way in each of them.
 */
package com.tellavio.instafake.funsta.room.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tellavio.instafake.funsta.dao.AdvancedAutoConversationDao;
import com.tellavio.instafake.funsta.dao.AdvancedAutoConversationDaoImpl;
import com.tellavio.instafake.funsta.dao.AutoConversationDao;
import com.tellavio.instafake.funsta.dao.AutoConversationDaoImpl;
import com.tellavio.instafake.funsta.dao.AutoConversationTriggerWordDao;
import com.tellavio.instafake.funsta.dao.AutoConversationTriggerWordDaoImpl;
import com.tellavio.instafake.funsta.dao.ContactDao;
import com.tellavio.instafake.funsta.dao.ContactDaoImpl;
import com.tellavio.instafake.funsta.dao.ConversationDao;
import com.tellavio.instafake.funsta.dao.ConversationDaoImpl;
import com.tellavio.instafake.funsta.dao.GroupMemberDao;
import com.tellavio.instafake.funsta.dao.GroupMemberDaoImpl;
import com.tellavio.instafake.funsta.dao.HighlightDao;
import com.tellavio.instafake.funsta.dao.HighlightDaoImpl;
import com.tellavio.instafake.funsta.dao.PostCommentDao;
import com.tellavio.instafake.funsta.dao.PostCommentDaoImpl;
import com.tellavio.instafake.funsta.dao.PostDao;
import com.tellavio.instafake.funsta.dao.PostDaoImpl;
import com.tellavio.instafake.funsta.dao.ReceiveCallDaoImpl;
import com.tellavio.instafake.funsta.dao.SettingsDao;
import com.tellavio.instafake.funsta.dao.StatusDao;
import com.tellavio.instafake.funsta.dao.StatusDaoImpl;
import com.tellavio.instafake.funsta.dao.UserDao;
import com.tellavio.instafake.funsta.dao.UserDaoImpl;
import com.tellavio.instafake.funsta.dao.VideoCallLibraryDao;
import com.tellavio.instafake.funsta.dao.VideoCallLibraryDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Overrides the abstract DAO accessors of AppDatabase and uses members it inherits: mDatabase,
 * mCallbacks, the transaction methods, getOpenHelper, assertNotMainThread and
 * internalInitInvalidationTracker.
 */
final public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is written at most once, inside its getter's synchronized
   * block. volatile makes that write visible to threads that read the field without taking the
   * lock. Field names and the DAO types they hold differ, so follow each field through the getter
   * that fills it: this one is filled by messageDao() with a ContactDaoImpl.
   */
  private volatile ContactDao contactDao;

  /**
   * Filled by autoReplyDao() with a ConversationDaoImpl.
   */
  private volatile ConversationDao conversationDao;

  /**
   * Filled by triggerWordDao() with a GroupMemberDaoImpl.
   */
  private volatile GroupMemberDao groupMemberDao;

  /**
   * Filled by autoConversationEntityDao() with an AutoConversationDaoImpl.
   */
  private volatile AutoConversationDao autoConversationDao;

  /**
   * Filled by reactionDao() with a StatusDaoImpl.
   */
  private volatile StatusDao postDao;

  /**
   * Filled by storyDao() with a PostDaoImpl.
   */
  private volatile PostDao postCommentDao;

  /**
   * Filled by mediaDao() with a PostCommentDaoImpl.
   */
  private volatile PostCommentDao statusEntryDao;

  /**
   * Filled by conversationDao() with an AdvancedAutoConversationDaoImpl.
   */
  private volatile AdvancedAutoConversationDao statusDao;

  /**
   * Filled by autoConversationDao() with an AutoConversationTriggerWordDaoImpl.
   */
  private volatile AutoConversationTriggerWordDao advancedAutoConversationDao;

  /**
   * Filled by videoCallLibraryDao() with a VideoCallLibraryDaoImpl.
   */
  private volatile VideoCallLibraryDao autoTriggerWordsDao;

  /**
   * Filled by profileDao() with a ReceiveCallDaoImpl, held under the SettingsDao type.
   */
  private volatile SettingsDao videoCallLibraryDao;

  /**
   * Filled by contactGroupDao() with a UserDaoImpl.
   */
  private volatile UserDao receiveCallDao;

  /**
   * Filled by settingsDao() with a HighlightDaoImpl.
   */
  private volatile HighlightDao userDao;

  /**
   * Returns the one AdvancedAutoConversationDaoImpl for this database, built on first use with
   * double-checked locking. The unlocked null check serves every call after creation without
   * taking a lock. The second check inside the lock stops two threads that both saw null from
   * building two instances. The new DAO receives this database and runs its queries through it.
   */
  @Override
  public AdvancedAutoConversationDao conversationDao() {
    // Fast path: after the first creation this read of the volatile field is the only work a call
    // does.
    if (statusDao != null) {
      return statusDao;
    } else {
      // Locks the database object itself, the same monitor every other DAO getter and Room's own
      // synchronized code on this instance use, so building one DAO briefly holds up the others.
      synchronized(this) {
        // Checked again because another thread may have created and stored the instance while this
        // one waited for the lock.
        if(statusDao == null) {
          statusDao = new AdvancedAutoConversationDaoImpl(this);
        }
        // Returned while still holding the lock, so the caller gets the value this block or an
        // earlier lock holder wrote.
        return statusDao;
      }
    }
  }

  /**
   * Same create-once pattern as conversationDao(), storing an AutoConversationDaoImpl in the
   * autoConversationDao field. The method named autoConversationDao() uses a different field, so
   * the two calls never return the same object.
   */
  @Override
  public AutoConversationDao autoConversationEntityDao() {
    if (autoConversationDao != null) {
      return autoConversationDao;
    } else {
      synchronized(this) {
        if(autoConversationDao == null) {
          autoConversationDao = new AutoConversationDaoImpl(this);
        }
        return autoConversationDao;
      }
    }
  }

  /**
   * Returns the AutoConversationTriggerWordDao. The instance is kept in the
   * advancedAutoConversationDao field, not in autoConversationDao, which
   * autoConversationEntityDao() fills.
   */
  @Override
  public AutoConversationTriggerWordDao autoConversationDao() {
    if (advancedAutoConversationDao != null) {
      return advancedAutoConversationDao;
    } else {
      synchronized(this) {
        if(advancedAutoConversationDao == null) {
          advancedAutoConversationDao = new AutoConversationTriggerWordDaoImpl(this);
        }
        return advancedAutoConversationDao;
      }
    }
  }

  /**
   * Lazily creates the ContactDaoImpl and keeps it in contactDao. Concurrent first calls both
   * return that one instance.
   */
  @Override
  public ContactDao messageDao() {
    if (contactDao != null) {
      return contactDao;
    } else {
      synchronized(this) {
        if(contactDao == null) {
          contactDao = new ContactDaoImpl(this);
        }
        return contactDao;
      }
    }
  }

  /**
   * Lazily creates the ConversationDaoImpl and keeps it in the conversationDao field. That field
   * is unrelated to the conversationDao() method, which returns the advanced auto-conversation
   * DAO.
   */
  @Override
  public ConversationDao autoReplyDao() {
    if (conversationDao != null) {
      return conversationDao;
    } else {
      synchronized(this) {
        if(conversationDao == null) {
          conversationDao = new ConversationDaoImpl(this);
        }
        return conversationDao;
      }
    }
  }

  /**
   * Lazily creates the GroupMemberDaoImpl and keeps it in groupMemberDao, using the same double
   * check and lock on this.
   */
  @Override
  public GroupMemberDao triggerWordDao() {
    if (groupMemberDao != null) {
      return groupMemberDao;
    } else {
      synchronized(this) {
        if(groupMemberDao == null) {
          groupMemberDao = new GroupMemberDaoImpl(this);
        }
        return groupMemberDao;
      }
    }
  }

  /**
   * Lazily creates the HighlightDaoImpl and keeps it in the field named userDao. contactGroupDao()
   * returns the UserDao from a different field.
   */
  @Override
  public HighlightDao settingsDao() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new HighlightDaoImpl(this);
        }
        return userDao;
      }
    }
  }

  /**
   * Lazily creates the PostCommentDaoImpl and keeps it in the field named statusEntryDao.
   */
  @Override
  public PostCommentDao mediaDao() {
    if (statusEntryDao != null) {
      return statusEntryDao;
    } else {
      synchronized(this) {
        if(statusEntryDao == null) {
          statusEntryDao = new PostCommentDaoImpl(this);
        }
        return statusEntryDao;
      }
    }
  }

  /**
   * Lazily creates the PostDaoImpl and keeps it in the field named postCommentDao.
   */
  @Override
  public PostDao storyDao() {
    if (postCommentDao != null) {
      return postCommentDao;
    } else {
      synchronized(this) {
        if(postCommentDao == null) {
          postCommentDao = new PostDaoImpl(this);
        }
        return postCommentDao;
      }
    }
  }

  /**
   * Declared to return SettingsDao but constructs a ReceiveCallDaoImpl, so that class must
   * implement SettingsDao for this to compile. The instance is kept in the field named
   * videoCallLibraryDao.
   */
  @Override
  public SettingsDao profileDao() {
    if (videoCallLibraryDao != null) {
      return videoCallLibraryDao;
    } else {
      synchronized(this) {
        if(videoCallLibraryDao == null) {
          videoCallLibraryDao = new ReceiveCallDaoImpl(this);
        }
        return videoCallLibraryDao;
      }
    }
  }

  /**
   * Lazily creates the StatusDaoImpl and keeps it in the field named postDao.
   */
  @Override
  public StatusDao reactionDao() {
    if (postDao != null) {
      return postDao;
    } else {
      synchronized(this) {
        if(postDao == null) {
          postDao = new StatusDaoImpl(this);
        }
        return postDao;
      }
    }
  }

  /**
   * Lazily creates the UserDaoImpl and keeps it in the field named receiveCallDao.
   */
  @Override
  public UserDao contactGroupDao() {
    if (receiveCallDao != null) {
      return receiveCallDao;
    } else {
      synchronized(this) {
        if(receiveCallDao == null) {
          receiveCallDao = new UserDaoImpl(this);
        }
        return receiveCallDao;
      }
    }
  }

  /**
   * Lazily creates the VideoCallLibraryDaoImpl and keeps it in the field named
   * autoTriggerWordsDao.
   */
  @Override
  public VideoCallLibraryDao videoCallLibraryDao() {
    if (autoTriggerWordsDao != null) {
      return autoTriggerWordsDao;
    } else {
      synchronized(this) {
        if(autoTriggerWordsDao == null) {
          autoTriggerWordsDao = new VideoCallLibraryDaoImpl(this);
        }
        return autoTriggerWordsDao;
      }
    }
  }

  /**
   * Empties every table in one transaction, foreign keys off while it runs (children before
   * parents is then not needed).
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the Room builder allowed main-thread queries,
    // because deleting every row of 15 tables blocks the caller.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Runs before the transaction begins because SQLite ignores a foreign_keys change made while
      // a transaction is open. If this line moved below beginTransaction, CASCADE actions and
      // reference checks would stay active during the deletes.
      _db.execSQL("PRAGMA foreign_keys = FALSE");
      // Groups all the deletes, so either every table ends up empty or, if one statement throws,
      // the rows deleted so far are rolled back.
      super.beginTransaction();
      // Same 15 names, in the same order, as the invalidation tracker list. A table added to the
      // schema but not to this array keeps its rows when everything else is cleared.
      // room_master_table is absent, so the stored schema hash survives a clear.
      for (String table : new String[]{"contact","conversation","group_member","auto_conversation","post","post_comment","status_entry","status","advanced_auto_conversation","auto_trigger_words","video_call_library","receive_call","user","highlight","highlight_entry"}) {
        // DELETE without WHERE removes the rows but keeps the table, its indexes and the
        // AUTOINCREMENT counters in sqlite_sequence. Example: if contact ids reached 40 before the
        // clear, the next inserted contact gets 41, not 1. Backticks quote names such as user.
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      // Marks the transaction as successful; without this, endTransaction rolls back every delete.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws, so the transaction is always closed (committed or rolled
      // back) before foreign keys are switched back on.
      super.endTransaction();
      // Re-enables enforcement only after the transaction has ended, for the same reason the
      // disable came first. Skipping it would leave this connection accepting rows that point at
      // missing parents.
      _db.execSQL("PRAGMA foreign_keys = TRUE");
    }
  }

  /**
   * Lists the tables whose writes Room watches so observable queries re-run when data changes. The
   * shadow-table and view maps are passed empty, so each listed name stands only for itself.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Names must match the SQL table names exactly. A query that reads a table left out of this
    // list is not refreshed when that table changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contact","conversation","group_member","auto_conversation","post","post_comment","status_entry","status","advanced_auto_conversation","auto_trigger_words","video_call_library","receive_call","user","highlight","highlight_entry");
  }

  /**
   * Builds the low-level SQLite open helper for the configured database and installs a
   * RoomOpenHelper whose anonymous delegate holds the schema logic: creating and dropping tables,
   * the open hooks and validation. No connection is opened here.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Passes 6 as the schema version. The two strings after the delegate are the expected identity
    // hash and a second hash that is also accepted. RoomOpenHelper compares them with the hash
    // stored in room_master_table when a file is opened, and on a version change it runs the
    // builder's migrations before validating.
    final RoomOpenHelper _room_opentHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // contact is the parent of eight tables through refContactId. AUTOINCREMENT means a
        // deleted contactId is never handed out again. Columns marked NOT NULL, such as verified,
        // messageUnread, isGroup and videoCallVideoId, must always have a value on insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`contactId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `number` TEXT, `verified` INTEGER NOT NULL, `about` TEXT, `aboutDate` TEXT, `lastUpdated` INTEGER NOT NULL, `onlineStatus` INTEGER, `profilePic` TEXT, `profilePic2` TEXT, `wallpaper` TEXT, `customStatus` TEXT, `messageUnread` INTEGER NOT NULL, `isGroup` INTEGER NOT NULL, `videoCallVideoId` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_contact_contactId` ON `contact` (`contactId`)");
        // refContactId is NOT NULL, so each conversation row must name an existing contact while
        // foreign keys are on. ON DELETE CASCADE means that deleting contact 7 also deletes every
        // conversation whose refContactId is 7. This only takes effect on connections where onOpen
        // has turned foreign keys on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `conversation` (`conversationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT, `imageUrl` TEXT, `type` INTEGER, `messageDirection` INTEGER, `deliveryStatus` INTEGER, `time` INTEGER, `mediaLength` TEXT, `isExtended` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `groupMemberId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, `youLiked` INTEGER NOT NULL, `friendLiked` INTEGER NOT NULL, `likedCount` INTEGER NOT NULL, `videoUri` TEXT, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_conversation_conversationId` ON `conversation` (`conversationId`)");
        // Indexes the foreign-key column so cascades and per-contact lookups find child rows
        // without scanning the whole table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_conversation_refContactId` ON `conversation` (`refContactId`)");
        // Only refContactId is a foreign key. memberFromContactId is a plain nullable integer, so
        // deleting the contact it names leaves the member row in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group_member` (`groupMemberId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refContactId` INTEGER NOT NULL, `name` TEXT, `color` INTEGER NOT NULL, `profilePic` TEXT, `memberFromContactId` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_member_groupMemberId` ON `group_member` (`groupMemberId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_member_refContactId` ON `group_member` (`refContactId`)");
        // Repeats the conversation message columns under its own autoConversationId key. Its
        // conversationId column is an ordinary NOT NULL integer, not a foreign key, so it is not
        // checked against conversation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `auto_conversation` (`autoConversationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `conversationId` INTEGER NOT NULL, `data` TEXT, `imageUrl` TEXT, `type` INTEGER, `messageDirection` INTEGER, `deliveryStatus` INTEGER, `time` INTEGER, `mediaLength` TEXT, `isExtended` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `groupMemberId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, `youLiked` INTEGER NOT NULL, `friendLiked` INTEGER NOT NULL, `likedCount` INTEGER NOT NULL, `videoUri` TEXT, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_auto_conversation_autoConversationId` ON `auto_conversation` (`autoConversationId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_auto_conversation_refContactId` ON `auto_conversation` (`refContactId`)");
        // refContactId is nullable here, and SQLite neither checks nor cascades a NULL reference,
        // so a post without a contact is allowed and survives contact deletes. imageHeightRatio is
        // the only REAL column in the schema and is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `post` (`postId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refContactId` INTEGER, `description` TEXT, `image` TEXT, `imageHeightRatio` REAL NOT NULL, `postType` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `youLiked` INTEGER NOT NULL, `likedBy` TEXT, `views` INTEGER NOT NULL, `comments` INTEGER NOT NULL, `date` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_post_postId` ON `post` (`postId`)");
        // Three cascades apply. Deleting a post removes its comments, deleting a contact removes
        // comments whose refContactId names it, and deleting a comment removes its replies through
        // parentCommentId, which in turn removes their replies. Example: post 3 has comment 10 and
        // reply 11 with parent 10; deleting post 3 removes both rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `post_comment` (`postCommentId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refPostId` INTEGER NOT NULL, `refContactId` INTEGER, `parentCommentId` INTEGER, `comment` TEXT, `likes` INTEGER NOT NULL, `date` INTEGER, `youLiked` INTEGER NOT NULL, FOREIGN KEY(`refPostId`) REFERENCES `post`(`postId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`parentCommentId`) REFERENCES `post_comment`(`postCommentId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_post_comment_postCommentId` ON `post_comment` (`postCommentId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_post_comment_refPostId` ON `post_comment` (`refPostId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_post_comment_refContactId` ON `post_comment` (`refContactId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_post_comment_parentCommentId` ON `post_comment` (`parentCommentId`)");
        // Created before the status table it references, which works because SQLite checks foreign
        // keys only when rows are written. statusEntryId is a primary key without NOT NULL, so
        // inserting NULL still produces a new rowid, and the validation below expects this column
        // to be nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `status_entry` (`statusEntryId` INTEGER PRIMARY KEY AUTOINCREMENT, `refStatusId` INTEGER, `data` TEXT, `imageUrl` TEXT, `fontPath` TEXT, `type` INTEGER, `viewCount` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `isSeen` INTEGER NOT NULL, `time` INTEGER, FOREIGN KEY(`refStatusId`) REFERENCES `status`(`statusId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_status_entry_statusEntryId` ON `status_entry` (`statusEntryId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_status_entry_refStatusId` ON `status_entry` (`refStatusId`)");
        // A contact's status rows cascade away with the contact, and their status_entry rows go
        // with them, so one contact delete can clear two levels.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `status` (`statusId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER, `refContactId` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_status_statusId` ON `status` (`statusId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_status_refContactId` ON `status` (`refContactId`)");
        // Carries the full auto_conversation column set plus the typing, delay and trigger
        // columns. Its key is also named autoConversationId, and auto_trigger_words references
        // that key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `advanced_auto_conversation` (`autoConversationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `typingDuration` INTEGER NOT NULL, `messageDelay` INTEGER NOT NULL, `triggerWords` TEXT, `triggerDate` INTEGER NOT NULL, `triggerTime` INTEGER NOT NULL, `isCanNotify` INTEGER NOT NULL, `triggerType` INTEGER, `conversationId` INTEGER NOT NULL, `data` TEXT, `imageUrl` TEXT, `type` INTEGER, `messageDirection` INTEGER, `deliveryStatus` INTEGER, `time` INTEGER, `mediaLength` TEXT, `isExtended` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `groupMemberId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, `youLiked` INTEGER NOT NULL, `friendLiked` INTEGER NOT NULL, `likedCount` INTEGER NOT NULL, `videoUri` TEXT, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_advanced_auto_conversation_autoConversationId` ON `advanced_auto_conversation` (`autoConversationId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_advanced_auto_conversation_refContactId` ON `advanced_auto_conversation` (`refContactId`)");
        // Each word belongs to one advanced_auto_conversation row. Deleting that row, or the
        // contact it cascades from, removes the row's words as a second-level cascade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `auto_trigger_words` (`triggerWordId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refAutoConversationId` INTEGER NOT NULL, `word` TEXT, `wordType` INTEGER NOT NULL, FOREIGN KEY(`refAutoConversationId`) REFERENCES `advanced_auto_conversation`(`autoConversationId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_auto_trigger_words_triggerWordId` ON `auto_trigger_words` (`triggerWordId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_auto_trigger_words_refAutoConversationId` ON `auto_trigger_words` (`refAutoConversationId`)");
        // Has no foreign keys, and no table references it, so no delete elsewhere removes its
        // rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_call_library` (`videoLibraryId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `videoUri` TEXT, `thumbUrl` TEXT, `videoName` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_call_library_videoLibraryId` ON `video_call_library` (`videoLibraryId`)");
        // callDate, refContactId and scheduleCode are required. Rows disappear with their contact
        // through the cascade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `receive_call` (`receiveCallId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callDate` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `scheduleCode` INTEGER NOT NULL, `callType` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_receive_call_receiveCallId` ON `receive_call` (`receiveCallId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_receive_call_refContactId` ON `receive_call` (`refContactId`)");
        // Stands apart from contact; its only child is highlight.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`userId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `userName` TEXT, `verified` INTEGER NOT NULL, `profilePic` TEXT, `phoneNumber` TEXT, `followers` INTEGER NOT NULL, `following` INTEGER NOT NULL, `posts` INTEGER NOT NULL, `bio` TEXT, `currentUser` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_userId` ON `user` (`userId`)");
        // refUserId is nullable, so a highlight may belong to no user. Deleting a user removes
        // that user's highlights and, through them, their highlight_entry rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `highlight` (`highlightId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `highlightText` TEXT, `coverImage` TEXT, `time` INTEGER, `refUserId` INTEGER, FOREIGN KEY(`refUserId`) REFERENCES `user`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_highlight_highlightId` ON `highlight` (`highlightId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_highlight_refUserId` ON `highlight` (`refUserId`)");
        // Uses the same column layout as status_entry, including a primary key without NOT NULL,
        // and cascades from highlight.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `highlight_entry` (`highlightEntryId` INTEGER PRIMARY KEY AUTOINCREMENT, `refHighlightId` INTEGER, `data` TEXT, `imageUrl` TEXT, `fontPath` TEXT, `type` INTEGER, `viewCount` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `isSeen` INTEGER NOT NULL, `time` INTEGER, FOREIGN KEY(`refHighlightId`) REFERENCES `highlight`(`highlightId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_highlight_entry_highlightEntryId` ON `highlight_entry` (`highlightEntryId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_highlight_entry_refHighlightId` ON `highlight_entry` (`refHighlightId`)");
        // Room's own bookkeeping table. It appears in none of the clear, drop or tracker lists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row. It holds the same identity hash
        // passed as the first hash argument to RoomOpenHelper, which is read back on later opens
        // to confirm the file carries this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f8d9342792495fe9b8cf329e1caf49cc')");
      }

      // Used for destructive migration: drops all 15 entity tables and then notifies each
      // registered callback. room_master_table is not dropped here.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `contact`");
        _db.execSQL("DROP TABLE IF EXISTS `conversation`");
        _db.execSQL("DROP TABLE IF EXISTS `group_member`");
        _db.execSQL("DROP TABLE IF EXISTS `auto_conversation`");
        _db.execSQL("DROP TABLE IF EXISTS `post`");
        _db.execSQL("DROP TABLE IF EXISTS `post_comment`");
        _db.execSQL("DROP TABLE IF EXISTS `status_entry`");
        _db.execSQL("DROP TABLE IF EXISTS `status`");
        _db.execSQL("DROP TABLE IF EXISTS `advanced_auto_conversation`");
        _db.execSQL("DROP TABLE IF EXISTS `auto_trigger_words`");
        _db.execSQL("DROP TABLE IF EXISTS `video_call_library`");
        _db.execSQL("DROP TABLE IF EXISTS `receive_call`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `highlight`");
        _db.execSQL("DROP TABLE IF EXISTS `highlight_entry`");
        // mCallbacks is null when no callbacks were registered. The size is read once and
        // callbacks run in list order.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called for a newly created database file, after createAllTables has run. It only forwards
      // to the registered callbacks, which can therefore insert starting rows into existing
      // tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs each time a connection is opened, after any creation, migration and validation have
      // finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection in the inherited field before the other steps, so code those steps
        // and the callbacks reach sees an open database.
        AppDatabase_Impl.this.mDatabase = _db;
        // SQLite starts each connection with foreign keys off. Without this line none of the
        // references or CASCADE rules in the schema take effect, and orphan rows could be written.
        // clearAllTables turns this off and back on around its deletes.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracker from createInvalidationTracker on this connection, so later writes
        // to the listed tables are noticed.
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        // Callbacks run last, once foreign keys and change tracking are already active.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migrations and drops the sync triggers Room keeps for full-text tables. With
      // the shadow-table map empty, it has nothing of this schema's own to remove.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the opened file table by table. For each table it builds the expected columns,
      // foreign keys and indexes, reads the actual ones with TableInfo.read, and compares them.
      // The first mismatch returns a failed result naming the table and entity with Expected and
      // Found text, and later tables are not checked.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map capacity of 15 equals contact's column count. The Column arguments are name, SQL
        // type, not-null flag, primary key position (1 for the single key column, 0 otherwise) and
        // a null default value.
        final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(15);
        _columnsContact.put("contactId", new TableInfo.Column("contactId", "INTEGER", true, 1, null, 1));
        _columnsContact.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsContact.put("number", new TableInfo.Column("number", "TEXT", false, 0, null, 1));
        // verified is declared NOT NULL, hence true. Any column whose flag, type or key position
        // differs from the file on disk fails the comparison.
        _columnsContact.put("verified", new TableInfo.Column("verified", "INTEGER", true, 0, null, 1));
        _columnsContact.put("about", new TableInfo.Column("about", "TEXT", false, 0, null, 1));
        _columnsContact.put("aboutDate", new TableInfo.Column("aboutDate", "TEXT", false, 0, null, 1));
        _columnsContact.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, 1));
        _columnsContact.put("onlineStatus", new TableInfo.Column("onlineStatus", "INTEGER", false, 0, null, 1));
        _columnsContact.put("profilePic", new TableInfo.Column("profilePic", "TEXT", false, 0, null, 1));
        _columnsContact.put("profilePic2", new TableInfo.Column("profilePic2", "TEXT", false, 0, null, 1));
        _columnsContact.put("wallpaper", new TableInfo.Column("wallpaper", "TEXT", false, 0, null, 1));
        _columnsContact.put("customStatus", new TableInfo.Column("customStatus", "TEXT", false, 0, null, 1));
        _columnsContact.put("messageUnread", new TableInfo.Column("messageUnread", "INTEGER", true, 0, null, 1));
        _columnsContact.put("isGroup", new TableInfo.Column("isGroup", "INTEGER", true, 0, null, 1));
        _columnsContact.put("videoCallVideoId", new TableInfo.Column("videoCallVideoId", "INTEGER", true, 0, null, 1));
        // contact declares no foreign keys, and the empty set must still equal what is read from
        // the file. A reference added to the CREATE statement but not here would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag and columns. false matches a CREATE INDEX without
        // UNIQUE.
        _indicesContact.add(new TableInfo.Index("index_contact_contactId", false, Arrays.asList("contactId")));
        final TableInfo _infoContact = new TableInfo("contact", _columnsContact, _foreignKeysContact, _indicesContact);
        // Reads columns, foreign keys and indexes of the existing table from the open file.
        final TableInfo _existingContact = TableInfo.read(_db, "contact");
        // equals compares the columns, foreign keys and indexes built above. A missing or extra
        // column, a different nullability or a renamed index each counts as a mismatch.
        if (! _infoContact.equals(_existingContact)) {
          // Returned at the first failing table. Once RoomOpenHelper sees a false result, the open
          // stops with this message.
          return new RoomOpenHelper.ValidationResult(false, "contact(com.tellavio.instafake.funsta.room.entities.ContactEntity).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        final HashMap<String, TableInfo.Column> _columnsConversation = new HashMap<String, TableInfo.Column>(18);
        _columnsConversation.put("conversationId", new TableInfo.Column("conversationId", "INTEGER", true, 1, null, 1));
        _columnsConversation.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsConversation.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsConversation.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsConversation.put("messageDirection", new TableInfo.Column("messageDirection", "INTEGER", false, 0, null, 1));
        _columnsConversation.put("deliveryStatus", new TableInfo.Column("deliveryStatus", "INTEGER", false, 0, null, 1));
        _columnsConversation.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        _columnsConversation.put("mediaLength", new TableInfo.Column("mediaLength", "TEXT", false, 0, null, 1));
        _columnsConversation.put("isExtended", new TableInfo.Column("isExtended", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("groupMemberId", new TableInfo.Column("groupMemberId", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("isStarred", new TableInfo.Column("isStarred", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("youLiked", new TableInfo.Column("youLiked", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("friendLiked", new TableInfo.Column("friendLiked", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("likedCount", new TableInfo.Column("likedCount", "INTEGER", true, 0, null, 1));
        _columnsConversation.put("videoUri", new TableInfo.Column("videoUri", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConversation = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are referenced table, onDelete, onUpdate, local columns and
        // referenced columns. CASCADE and NO ACTION mirror the ON DELETE and ON UPDATE clauses of
        // the CREATE statement.
        _foreignKeysConversation.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesConversation = new HashSet<TableInfo.Index>(2);
        _indicesConversation.add(new TableInfo.Index("index_conversation_conversationId", false, Arrays.asList("conversationId")));
        _indicesConversation.add(new TableInfo.Index("index_conversation_refContactId", false, Arrays.asList("refContactId")));
        final TableInfo _infoConversation = new TableInfo("conversation", _columnsConversation, _foreignKeysConversation, _indicesConversation);
        final TableInfo _existingConversation = TableInfo.read(_db, "conversation");
        if (! _infoConversation.equals(_existingConversation)) {
          return new RoomOpenHelper.ValidationResult(false, "conversation(com.tellavio.instafake.funsta.room.entities.ConversationEntity).\n"
                  + " Expected:\n" + _infoConversation + "\n"
                  + " Found:\n" + _existingConversation);
        }
        final HashMap<String, TableInfo.Column> _columnsGroupMember = new HashMap<String, TableInfo.Column>(6);
        _columnsGroupMember.put("groupMemberId", new TableInfo.Column("groupMemberId", "INTEGER", true, 1, null, 1));
        _columnsGroupMember.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0, null, 1));
        _columnsGroupMember.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsGroupMember.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, 1));
        _columnsGroupMember.put("profilePic", new TableInfo.Column("profilePic", "TEXT", false, 0, null, 1));
        // Not-null is false and there is no foreign key for this column, matching its plain
        // nullable INTEGER in SQL.
        _columnsGroupMember.put("memberFromContactId", new TableInfo.Column("memberFromContactId", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupMember = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysGroupMember.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesGroupMember = new HashSet<TableInfo.Index>(2);
        _indicesGroupMember.add(new TableInfo.Index("index_group_member_groupMemberId", false, Arrays.asList("groupMemberId")));
        _indicesGroupMember.add(new TableInfo.Index("index_group_member_refContactId", false, Arrays.asList("refContactId")));
        final TableInfo _infoGroupMember = new TableInfo("group_member", _columnsGroupMember, _foreignKeysGroupMember, _indicesGroupMember);
        final TableInfo _existingGroupMember = TableInfo.read(_db, "group_member");
        if (! _infoGroupMember.equals(_existingGroupMember)) {
          return new RoomOpenHelper.ValidationResult(false, "group_member(com.tellavio.instafake.funsta.room.entities.GroupMemberEntity).\n"
                  + " Expected:\n" + _infoGroupMember + "\n"
                  + " Found:\n" + _existingGroupMember);
        }
        final HashMap<String, TableInfo.Column> _columnsAutoConversation = new HashMap<String, TableInfo.Column>(19);
        _columnsAutoConversation.put("autoConversationId", new TableInfo.Column("autoConversationId", "INTEGER", true, 1, null, 1));
        // Required (true) but not a foreign key, which is why only the refContactId reference is
        // listed for this table.
        _columnsAutoConversation.put("conversationId", new TableInfo.Column("conversationId", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsAutoConversation.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsAutoConversation.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsAutoConversation.put("messageDirection", new TableInfo.Column("messageDirection", "INTEGER", false, 0, null, 1));
        _columnsAutoConversation.put("deliveryStatus", new TableInfo.Column("deliveryStatus", "INTEGER", false, 0, null, 1));
        _columnsAutoConversation.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        _columnsAutoConversation.put("mediaLength", new TableInfo.Column("mediaLength", "TEXT", false, 0, null, 1));
        _columnsAutoConversation.put("isExtended", new TableInfo.Column("isExtended", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("groupMemberId", new TableInfo.Column("groupMemberId", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("isStarred", new TableInfo.Column("isStarred", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("youLiked", new TableInfo.Column("youLiked", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("friendLiked", new TableInfo.Column("friendLiked", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("likedCount", new TableInfo.Column("likedCount", "INTEGER", true, 0, null, 1));
        _columnsAutoConversation.put("videoUri", new TableInfo.Column("videoUri", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoConversation = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAutoConversation.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesAutoConversation = new HashSet<TableInfo.Index>(2);
        _indicesAutoConversation.add(new TableInfo.Index("index_auto_conversation_autoConversationId", false, Arrays.asList("autoConversationId")));
        _indicesAutoConversation.add(new TableInfo.Index("index_auto_conversation_refContactId", false, Arrays.asList("refContactId")));
        final TableInfo _infoAutoConversation = new TableInfo("auto_conversation", _columnsAutoConversation, _foreignKeysAutoConversation, _indicesAutoConversation);
        final TableInfo _existingAutoConversation = TableInfo.read(_db, "auto_conversation");
        if (! _infoAutoConversation.equals(_existingAutoConversation)) {
          return new RoomOpenHelper.ValidationResult(false, "auto_conversation(com.tellavio.instafake.funsta.room.entities.AutoConversationEntity).\n"
                  + " Expected:\n" + _infoAutoConversation + "\n"
                  + " Found:\n" + _existingAutoConversation);
        }
        final HashMap<String, TableInfo.Column> _columnsPost = new HashMap<String, TableInfo.Column>(12);
        _columnsPost.put("postId", new TableInfo.Column("postId", "INTEGER", true, 1, null, 1));
        // Not-null is false because post's refContactId is nullable, unlike conversation's.
        _columnsPost.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", false, 0, null, 1));
        _columnsPost.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsPost.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsPost.put("imageHeightRatio", new TableInfo.Column("imageHeightRatio", "REAL", true, 0, null, 1));
        _columnsPost.put("postType", new TableInfo.Column("postType", "INTEGER", true, 0, null, 1));
        _columnsPost.put("likes", new TableInfo.Column("likes", "INTEGER", true, 0, null, 1));
        _columnsPost.put("youLiked", new TableInfo.Column("youLiked", "INTEGER", true, 0, null, 1));
        _columnsPost.put("likedBy", new TableInfo.Column("likedBy", "TEXT", false, 0, null, 1));
        _columnsPost.put("views", new TableInfo.Column("views", "INTEGER", true, 0, null, 1));
        _columnsPost.put("comments", new TableInfo.Column("comments", "INTEGER", true, 0, null, 1));
        _columnsPost.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPost = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPost.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesPost = new HashSet<TableInfo.Index>(1);
        _indicesPost.add(new TableInfo.Index("index_post_postId", false, Arrays.asList("postId")));
        final TableInfo _infoPost = new TableInfo("post", _columnsPost, _foreignKeysPost, _indicesPost);
        final TableInfo _existingPost = TableInfo.read(_db, "post");
        if (! _infoPost.equals(_existingPost)) {
          return new RoomOpenHelper.ValidationResult(false, "post(com.tellavio.instafake.funsta.room.entities.PostEntity).\n"
                  + " Expected:\n" + _infoPost + "\n"
                  + " Found:\n" + _existingPost);
        }
        final HashMap<String, TableInfo.Column> _columnsPostComment = new HashMap<String, TableInfo.Column>(8);
        _columnsPostComment.put("postCommentId", new TableInfo.Column("postCommentId", "INTEGER", true, 1, null, 1));
        _columnsPostComment.put("refPostId", new TableInfo.Column("refPostId", "INTEGER", true, 0, null, 1));
        _columnsPostComment.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", false, 0, null, 1));
        _columnsPostComment.put("parentCommentId", new TableInfo.Column("parentCommentId", "INTEGER", false, 0, null, 1));
        _columnsPostComment.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, 1));
        _columnsPostComment.put("likes", new TableInfo.Column("likes", "INTEGER", true, 0, null, 1));
        _columnsPostComment.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, 1));
        _columnsPostComment.put("youLiked", new TableInfo.Column("youLiked", "INTEGER", true, 0, null, 1));
        // Capacity 3 matches post_comment's three references, one of which points back at
        // post_comment itself.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPostComment = new HashSet<TableInfo.ForeignKey>(3);
        _foreignKeysPostComment.add(new TableInfo.ForeignKey("post", "CASCADE", "NO ACTION",Arrays.asList("refPostId"),Arrays.asList("postId")));
        _foreignKeysPostComment.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        // The self-reference is compared like any other key: referenced table post_comment, local
        // column parentCommentId.
        _foreignKeysPostComment.add(new TableInfo.ForeignKey("post_comment", "CASCADE", "NO ACTION",Arrays.asList("parentCommentId"),Arrays.asList("postCommentId")));
        final HashSet<TableInfo.Index> _indicesPostComment = new HashSet<TableInfo.Index>(4);
        _indicesPostComment.add(new TableInfo.Index("index_post_comment_postCommentId", false, Arrays.asList("postCommentId")));
        _indicesPostComment.add(new TableInfo.Index("index_post_comment_refPostId", false, Arrays.asList("refPostId")));
        _indicesPostComment.add(new TableInfo.Index("index_post_comment_refContactId", false, Arrays.asList("refContactId")));
        _indicesPostComment.add(new TableInfo.Index("index_post_comment_parentCommentId", false, Arrays.asList("parentCommentId")));
        final TableInfo _infoPostComment = new TableInfo("post_comment", _columnsPostComment, _foreignKeysPostComment, _indicesPostComment);
        final TableInfo _existingPostComment = TableInfo.read(_db, "post_comment");
        if (! _infoPostComment.equals(_existingPostComment)) {
          return new RoomOpenHelper.ValidationResult(false, "post_comment(com.tellavio.instafake.funsta.room.entities.PostCommentsEntity).\n"
                  + " Expected:\n" + _infoPostComment + "\n"
                  + " Found:\n" + _existingPostComment);
        }
        final HashMap<String, TableInfo.Column> _columnsStatusEntry = new HashMap<String, TableInfo.Column>(10);
        // The primary key column (position 1) has not-null false here, matching the CREATE
        // statement that omits NOT NULL. Changing this to true would make existing files fail
        // validation unless the table is rebuilt.
        _columnsStatusEntry.put("statusEntryId", new TableInfo.Column("statusEntryId", "INTEGER", false, 1, null, 1));
        _columnsStatusEntry.put("refStatusId", new TableInfo.Column("refStatusId", "INTEGER", false, 0, null, 1));
        _columnsStatusEntry.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsStatusEntry.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsStatusEntry.put("fontPath", new TableInfo.Column("fontPath", "TEXT", false, 0, null, 1));
        _columnsStatusEntry.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsStatusEntry.put("viewCount", new TableInfo.Column("viewCount", "INTEGER", true, 0, null, 1));
        _columnsStatusEntry.put("bgColor", new TableInfo.Column("bgColor", "INTEGER", true, 0, null, 1));
        _columnsStatusEntry.put("isSeen", new TableInfo.Column("isSeen", "INTEGER", true, 0, null, 1));
        _columnsStatusEntry.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatusEntry = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysStatusEntry.add(new TableInfo.ForeignKey("status", "CASCADE", "NO ACTION",Arrays.asList("refStatusId"),Arrays.asList("statusId")));
        final HashSet<TableInfo.Index> _indicesStatusEntry = new HashSet<TableInfo.Index>(2);
        _indicesStatusEntry.add(new TableInfo.Index("index_status_entry_statusEntryId", false, Arrays.asList("statusEntryId")));
        _indicesStatusEntry.add(new TableInfo.Index("index_status_entry_refStatusId", false, Arrays.asList("refStatusId")));
        final TableInfo _infoStatusEntry = new TableInfo("status_entry", _columnsStatusEntry, _foreignKeysStatusEntry, _indicesStatusEntry);
        final TableInfo _existingStatusEntry = TableInfo.read(_db, "status_entry");
        if (! _infoStatusEntry.equals(_existingStatusEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "status_entry(com.tellavio.instafake.funsta.room.entities.StatusEntryEntity).\n"
                  + " Expected:\n" + _infoStatusEntry + "\n"
                  + " Found:\n" + _existingStatusEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsStatus = new HashMap<String, TableInfo.Column>(3);
        _columnsStatus.put("statusId", new TableInfo.Column("statusId", "INTEGER", true, 1, null, 1));
        _columnsStatus.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        _columnsStatus.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatus = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysStatus.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesStatus = new HashSet<TableInfo.Index>(2);
        _indicesStatus.add(new TableInfo.Index("index_status_statusId", false, Arrays.asList("statusId")));
        _indicesStatus.add(new TableInfo.Index("index_status_refContactId", false, Arrays.asList("refContactId")));
        final TableInfo _infoStatus = new TableInfo("status", _columnsStatus, _foreignKeysStatus, _indicesStatus);
        final TableInfo _existingStatus = TableInfo.read(_db, "status");
        if (! _infoStatus.equals(_existingStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "status(com.tellavio.instafake.funsta.room.entities.StatusEntity).\n"
                  + " Expected:\n" + _infoStatus + "\n"
                  + " Found:\n" + _existingStatus);
        }
        // Capacity 26 equals the advanced_auto_conversation column count: the 19 auto_conversation
        // columns plus 7 trigger columns.
        final HashMap<String, TableInfo.Column> _columnsAdvancedAutoConversation = new HashMap<String, TableInfo.Column>(26);
        _columnsAdvancedAutoConversation.put("autoConversationId", new TableInfo.Column("autoConversationId", "INTEGER", true, 1, null, 1));
        _columnsAdvancedAutoConversation.put("typingDuration", new TableInfo.Column("typingDuration", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("messageDelay", new TableInfo.Column("messageDelay", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("triggerWords", new TableInfo.Column("triggerWords", "TEXT", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("triggerDate", new TableInfo.Column("triggerDate", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("triggerTime", new TableInfo.Column("triggerTime", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("isCanNotify", new TableInfo.Column("isCanNotify", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("triggerType", new TableInfo.Column("triggerType", "INTEGER", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("conversationId", new TableInfo.Column("conversationId", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("messageDirection", new TableInfo.Column("messageDirection", "INTEGER", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("deliveryStatus", new TableInfo.Column("deliveryStatus", "INTEGER", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("mediaLength", new TableInfo.Column("mediaLength", "TEXT", false, 0, null, 1));
        _columnsAdvancedAutoConversation.put("isExtended", new TableInfo.Column("isExtended", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("groupMemberId", new TableInfo.Column("groupMemberId", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("isStarred", new TableInfo.Column("isStarred", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("youLiked", new TableInfo.Column("youLiked", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("friendLiked", new TableInfo.Column("friendLiked", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("likedCount", new TableInfo.Column("likedCount", "INTEGER", true, 0, null, 1));
        _columnsAdvancedAutoConversation.put("videoUri", new TableInfo.Column("videoUri", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdvancedAutoConversation = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAdvancedAutoConversation.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesAdvancedAutoConversation = new HashSet<TableInfo.Index>(2);
        _indicesAdvancedAutoConversation.add(new TableInfo.Index("index_advanced_auto_conversation_autoConversationId", false, Arrays.asList("autoConversationId")));
        _indicesAdvancedAutoConversation.add(new TableInfo.Index("index_advanced_auto_conversation_refContactId", false, Arrays.asList("refContactId")));
        final TableInfo _infoAdvancedAutoConversation = new TableInfo("advanced_auto_conversation", _columnsAdvancedAutoConversation, _foreignKeysAdvancedAutoConversation, _indicesAdvancedAutoConversation);
        final TableInfo _existingAdvancedAutoConversation = TableInfo.read(_db, "advanced_auto_conversation");
        if (! _infoAdvancedAutoConversation.equals(_existingAdvancedAutoConversation)) {
          return new RoomOpenHelper.ValidationResult(false, "advanced_auto_conversation(com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity).\n"
                  + " Expected:\n" + _infoAdvancedAutoConversation + "\n"
                  + " Found:\n" + _existingAdvancedAutoConversation);
        }
        final HashMap<String, TableInfo.Column> _columnsAutoTriggerWords = new HashMap<String, TableInfo.Column>(4);
        _columnsAutoTriggerWords.put("triggerWordId", new TableInfo.Column("triggerWordId", "INTEGER", true, 1, null, 1));
        _columnsAutoTriggerWords.put("refAutoConversationId", new TableInfo.Column("refAutoConversationId", "INTEGER", true, 0, null, 1));
        _columnsAutoTriggerWords.put("word", new TableInfo.Column("word", "TEXT", false, 0, null, 1));
        _columnsAutoTriggerWords.put("wordType", new TableInfo.Column("wordType", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoTriggerWords = new HashSet<TableInfo.ForeignKey>(1);
        // The parent table is advanced_auto_conversation, not auto_conversation, even though both
        // have an autoConversationId column.
        _foreignKeysAutoTriggerWords.add(new TableInfo.ForeignKey("advanced_auto_conversation", "CASCADE", "NO ACTION",Arrays.asList("refAutoConversationId"),Arrays.asList("autoConversationId")));
        final HashSet<TableInfo.Index> _indicesAutoTriggerWords = new HashSet<TableInfo.Index>(2);
        _indicesAutoTriggerWords.add(new TableInfo.Index("index_auto_trigger_words_triggerWordId", false, Arrays.asList("triggerWordId")));
        _indicesAutoTriggerWords.add(new TableInfo.Index("index_auto_trigger_words_refAutoConversationId", false, Arrays.asList("refAutoConversationId")));
        final TableInfo _infoAutoTriggerWords = new TableInfo("auto_trigger_words", _columnsAutoTriggerWords, _foreignKeysAutoTriggerWords, _indicesAutoTriggerWords);
        final TableInfo _existingAutoTriggerWords = TableInfo.read(_db, "auto_trigger_words");
        if (! _infoAutoTriggerWords.equals(_existingAutoTriggerWords)) {
          return new RoomOpenHelper.ValidationResult(false, "auto_trigger_words(com.tellavio.instafake.funsta.room.entities.AutoConversationTriggerWordEntity).\n"
                  + " Expected:\n" + _infoAutoTriggerWords + "\n"
                  + " Found:\n" + _existingAutoTriggerWords);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoCallLibrary = new HashMap<String, TableInfo.Column>(4);
        _columnsVideoCallLibrary.put("videoLibraryId", new TableInfo.Column("videoLibraryId", "INTEGER", true, 1, null, 1));
        _columnsVideoCallLibrary.put("videoUri", new TableInfo.Column("videoUri", "TEXT", false, 0, null, 1));
        _columnsVideoCallLibrary.put("thumbUrl", new TableInfo.Column("thumbUrl", "TEXT", false, 0, null, 1));
        _columnsVideoCallLibrary.put("videoName", new TableInfo.Column("videoName", "TEXT", false, 0, null, 1));
        // video_call_library declares no foreign keys, so the expected set is empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoCallLibrary = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoCallLibrary = new HashSet<TableInfo.Index>(1);
        _indicesVideoCallLibrary.add(new TableInfo.Index("index_video_call_library_videoLibraryId", false, Arrays.asList("videoLibraryId")));
        final TableInfo _infoVideoCallLibrary = new TableInfo("video_call_library", _columnsVideoCallLibrary, _foreignKeysVideoCallLibrary, _indicesVideoCallLibrary);
        final TableInfo _existingVideoCallLibrary = TableInfo.read(_db, "video_call_library");
        if (! _infoVideoCallLibrary.equals(_existingVideoCallLibrary)) {
          return new RoomOpenHelper.ValidationResult(false, "video_call_library(com.tellavio.instafake.funsta.room.entities.VideoCallLibraryEntity).\n"
                  + " Expected:\n" + _infoVideoCallLibrary + "\n"
                  + " Found:\n" + _existingVideoCallLibrary);
        }
        final HashMap<String, TableInfo.Column> _columnsReceiveCall = new HashMap<String, TableInfo.Column>(5);
        _columnsReceiveCall.put("receiveCallId", new TableInfo.Column("receiveCallId", "INTEGER", true, 1, null, 1));
        _columnsReceiveCall.put("callDate", new TableInfo.Column("callDate", "INTEGER", true, 0, null, 1));
        _columnsReceiveCall.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0, null, 1));
        _columnsReceiveCall.put("scheduleCode", new TableInfo.Column("scheduleCode", "INTEGER", true, 0, null, 1));
        _columnsReceiveCall.put("callType", new TableInfo.Column("callType", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceiveCall = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysReceiveCall.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION",Arrays.asList("refContactId"),Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesReceiveCall = new HashSet<TableInfo.Index>(2);
        _indicesReceiveCall.add(new TableInfo.Index("index_receive_call_receiveCallId", false, Arrays.asList("receiveCallId")));
        _indicesReceiveCall.add(new TableInfo.Index("index_receive_call_refContactId", false, Arrays.asList("refContactId")));
        final TableInfo _infoReceiveCall = new TableInfo("receive_call", _columnsReceiveCall, _foreignKeysReceiveCall, _indicesReceiveCall);
        final TableInfo _existingReceiveCall = TableInfo.read(_db, "receive_call");
        if (! _infoReceiveCall.equals(_existingReceiveCall)) {
          return new RoomOpenHelper.ValidationResult(false, "receive_call(com.tellavio.instafake.funsta.room.entities.ReceiveCallEntity).\n"
                  + " Expected:\n" + _infoReceiveCall + "\n"
                  + " Found:\n" + _existingReceiveCall);
        }
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(11);
        _columnsUser.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, 1));
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsUser.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, 1));
        _columnsUser.put("verified", new TableInfo.Column("verified", "INTEGER", true, 0, null, 1));
        _columnsUser.put("profilePic", new TableInfo.Column("profilePic", "TEXT", false, 0, null, 1));
        _columnsUser.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0, null, 1));
        _columnsUser.put("followers", new TableInfo.Column("followers", "INTEGER", true, 0, null, 1));
        _columnsUser.put("following", new TableInfo.Column("following", "INTEGER", true, 0, null, 1));
        _columnsUser.put("posts", new TableInfo.Column("posts", "INTEGER", true, 0, null, 1));
        _columnsUser.put("bio", new TableInfo.Column("bio", "TEXT", false, 0, null, 1));
        _columnsUser.put("currentUser", new TableInfo.Column("currentUser", "INTEGER", true, 0, null, 1));
        // user declares no foreign keys, so the expected set is empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(1);
        _indicesUser.add(new TableInfo.Index("index_user_userId", false, Arrays.asList("userId")));
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(com.tellavio.instafake.funsta.room.entities.UserEntity).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsHighlight = new HashMap<String, TableInfo.Column>(5);
        _columnsHighlight.put("highlightId", new TableInfo.Column("highlightId", "INTEGER", true, 1, null, 1));
        _columnsHighlight.put("highlightText", new TableInfo.Column("highlightText", "TEXT", false, 0, null, 1));
        _columnsHighlight.put("coverImage", new TableInfo.Column("coverImage", "TEXT", false, 0, null, 1));
        _columnsHighlight.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        _columnsHighlight.put("refUserId", new TableInfo.Column("refUserId", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHighlight = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysHighlight.add(new TableInfo.ForeignKey("user", "CASCADE", "NO ACTION",Arrays.asList("refUserId"),Arrays.asList("userId")));
        final HashSet<TableInfo.Index> _indicesHighlight = new HashSet<TableInfo.Index>(2);
        _indicesHighlight.add(new TableInfo.Index("index_highlight_highlightId", false, Arrays.asList("highlightId")));
        _indicesHighlight.add(new TableInfo.Index("index_highlight_refUserId", false, Arrays.asList("refUserId")));
        final TableInfo _infoHighlight = new TableInfo("highlight", _columnsHighlight, _foreignKeysHighlight, _indicesHighlight);
        final TableInfo _existingHighlight = TableInfo.read(_db, "highlight");
        if (! _infoHighlight.equals(_existingHighlight)) {
          return new RoomOpenHelper.ValidationResult(false, "highlight(com.tellavio.instafake.funsta.room.entities.HighlightEntity).\n"
                  + " Expected:\n" + _infoHighlight + "\n"
                  + " Found:\n" + _existingHighlight);
        }
        final HashMap<String, TableInfo.Column> _columnsHighlightEntry = new HashMap<String, TableInfo.Column>(10);
        // Like statusEntryId, this primary key is expected to be nullable.
        _columnsHighlightEntry.put("highlightEntryId", new TableInfo.Column("highlightEntryId", "INTEGER", false, 1, null, 1));
        _columnsHighlightEntry.put("refHighlightId", new TableInfo.Column("refHighlightId", "INTEGER", false, 0, null, 1));
        _columnsHighlightEntry.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsHighlightEntry.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsHighlightEntry.put("fontPath", new TableInfo.Column("fontPath", "TEXT", false, 0, null, 1));
        _columnsHighlightEntry.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsHighlightEntry.put("viewCount", new TableInfo.Column("viewCount", "INTEGER", true, 0, null, 1));
        _columnsHighlightEntry.put("bgColor", new TableInfo.Column("bgColor", "INTEGER", true, 0, null, 1));
        _columnsHighlightEntry.put("isSeen", new TableInfo.Column("isSeen", "INTEGER", true, 0, null, 1));
        _columnsHighlightEntry.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHighlightEntry = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysHighlightEntry.add(new TableInfo.ForeignKey("highlight", "CASCADE", "NO ACTION",Arrays.asList("refHighlightId"),Arrays.asList("highlightId")));
        final HashSet<TableInfo.Index> _indicesHighlightEntry = new HashSet<TableInfo.Index>(2);
        _indicesHighlightEntry.add(new TableInfo.Index("index_highlight_entry_highlightEntryId", false, Arrays.asList("highlightEntryId")));
        _indicesHighlightEntry.add(new TableInfo.Index("index_highlight_entry_refHighlightId", false, Arrays.asList("refHighlightId")));
        final TableInfo _infoHighlightEntry = new TableInfo("highlight_entry", _columnsHighlightEntry, _foreignKeysHighlightEntry, _indicesHighlightEntry);
        final TableInfo _existingHighlightEntry = TableInfo.read(_db, "highlight_entry");
        if (! _infoHighlightEntry.equals(_existingHighlightEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "highlight_entry(com.tellavio.instafake.funsta.room.entities.HighlightEntryEntity).\n"
                  + " Expected:\n" + _infoHighlightEntry + "\n"
                  + " Found:\n" + _existingHighlightEntry);
        }
        // Reached only after all 15 tables have matched; a null message marks success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Does nothing after migrations finish.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "f8d9342792495fe9b8cf329e1caf49cc", "67005a1aad488878accd394fb4d18c57");
    // Copies the Android context from Room's configuration into the low-level helper
    // configuration.
    final SupportSQLiteOpenHelper.Configuration.Builder _configBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    // The file name Room was given. A null name, as with an in-memory Room builder, gives a
    // database that lives only in memory.
    _configBuilder.name(configuration.name);
    // Installs RoomOpenHelper as the callback, so the helper's create, upgrade, downgrade and open
    // events reach the delegate above.
    _configBuilder.callback(_room_opentHelper);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _configBuilder.build();
    // The factory comes from Room's configuration. The returned helper opens the file only when a
    // readable or writable database is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
