/*
 * Stores and reads rows of the advanced_auto_conversation table for a Room database, implementing
 * AdvancedAutoConversationDao. Writes go through statement adapters built once in the constructor,
 * and each write runs inside its own transaction, so a failure part-way leaves nothing
 * half-applied. Reads are returned as LiveData: the invalidation tracker re-runs the query
 * whenever one of the listed tables changes. getSummariesByContact also attaches each row's
 * trigger words from auto_trigger_words, gathering the row ids first and loading all their words
 * with one IN query, split into batches when there are many ids. The same EnumConverter and
 * DateConverter instances encode fields on write and decode them on read, so enum and date columns
 * hold integers.
 */
package com.tellavio.instafake.funsta.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tellavio.instafake.funsta.converters.DateConverter;
import com.tellavio.instafake.funsta.converters.EnumConverter;
import com.tellavio.instafake.funsta.models.AutoConversationConfig;
import com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity;
import com.tellavio.instafake.funsta.room.entities.AutoConversationTriggerWordEntity;
import com.tellavio.instafake.funsta.room.entities.MatchType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room's cursor and statement helpers are used through raw generic types and deprecated overloads,
 * so those two warning kinds are silenced for the whole class rather than at each call site.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AdvancedAutoConversationDaoImpl implements AdvancedAutoConversationDao {
  // The single database handle shared by every adapter, prepared statement and LiveData query
  // below. Transactions are begun and ended on it, and its invalidation tracker drives the
  // re-querying of LiveData results.
  private final RoomDatabase __db;

  // Binds an entity into the INSERT OR IGNORE statement. Because of OR IGNORE, a row whose key
  // already exists is skipped without an exception; for such a row insertAndReturnId gives -1
  // rather than a row id.
  private final EntityInsertionAdapter<AdvancedAutoConversationEntity> __insertionAdapterOfAdvancedAutoConversationEntity;

  // Deletes one row matched only by its primary key, autoConversationId. The other fields of the
  // passed entity are not looked at.
  private final EntityDeletionOrUpdateAdapter<AdvancedAutoConversationEntity> __deletionAdapterOfAdvancedAutoConversationEntity;

  // Rewrites every column of the row whose autoConversationId equals the entity's id. The
  // statement is UPDATE OR REPLACE, so a constraint clash with another row is resolved by removing
  // that other row.
  private final EntityDeletionOrUpdateAdapter<AdvancedAutoConversationEntity> __updateAdapterOfAdvancedAutoConversationEntity;

  // Prepared DELETE-by-id statement reused across calls. deleteById must take it with acquire and
  // give it back with release, which lets later calls reuse the compiled statement instead of
  // preparing it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Turns enum fields (trigger type, conversation kind, direction, delivery status, word match
  // type) into nullable Integers and back. The bind methods and the read loops share this one
  // instance.
  private final EnumConverter typeConverter = new EnumConverter();

  // Turns the entity's timestamp into a nullable Long for the time column and back. A null date
  // ends up as SQL NULL rather than 0.
  private final DateConverter timestampConverter = new DateConverter();

  // Builds the adapters and shared statements against the given database. Their SQL is supplied
  // through createQuery, and the statements are compiled when they are first acquired, not here.
  public AdvancedAutoConversationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdvancedAutoConversationEntity = new EntityInsertionAdapter<AdvancedAutoConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // Twenty-six columns and twenty-six placeholders, whose positions must stay in step with
        // the bind method below. nullif(?, 0) turns an id of 0 into NULL, which lets SQLite pick
        // the key: an entity with id 0 gets a fresh id (for example 7), while an entity with id 5
        // is stored as 5, or skipped if row 5 already exists.
        return "INSERT OR IGNORE INTO `advanced_auto_conversation` (`autoConversationId`,`typingDuration`,`messageDelay`,`triggerWords`,`triggerDate`,`triggerTime`,`isCanNotify`,`triggerType`,`conversationId`,`data`,`imageUrl`,`type`,`messageDirection`,`deliveryStatus`,`time`,`mediaLength`,`isExtended`,`refContactId`,`groupMemberId`,`isDownloaded`,`isStarred`,`isRemoved`,`youLiked`,`friendLiked`,`likedCount`,`videoUri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AdvancedAutoConversationEntity value) {
        // Each placeholder index decides the column by position, not by name. Here getEntityId
        // fills autoConversationId, getTimeDelay fills typingDuration and getWordLimit fills
        // messageDelay. Reordering either this method or the column list without the other would
        // write values into the wrong columns.
        statement.bindLong(1, value.getEntityId());
        statement.bindLong(2, value.getTimeDelay());
        statement.bindLong(3, value.getWordLimit());
        // Nullable strings must go through bindNull, because SupportSQLiteStatement.bindString
        // does not accept a null value. This same test-then-bind pattern repeats for every String
        // column below.
        if (value.getText() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getText());
        }
        // getMinDelay fills triggerDate and getMaxDelay fills triggerTime. triggerTime is the
        // column that the visitDate overload of getEntitiesByFilter compares and sorts on.
        statement.bindLong(5, value.getMinDelay());
        statement.bindLong(6, value.getMaxDelay());
        final int _tmp;
        // Booleans are stored as 1 or 0. The read side treats any non-zero value as true.
        _tmp = value.isEnabled() ? 1 : 0;
        statement.bindLong(7, _tmp);
        final Integer _tmp_1;
        // The converter may return null for the trigger type. That value is stored as SQL NULL,
        // and a row with a NULL triggerType never matches the triggerType = ? filters further
        // down.
        _tmp_1 = typeConverter.advancedAutoConversationTypeToInt(value.getTriggerType());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_1);
        }
        // conversationId is a primitive, so it is always bound as a number and can never become
        // NULL.
        statement.bindLong(9, value.getConversationId());
        if (value.getLastMessage() == null) {
          statement.bindNull(10);
        } else {
          // getLastMessage fills the data column. The next branch sends getBody into imageUrl.
          statement.bindString(10, value.getLastMessage());
        }
        if (value.getBody() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getBody());
        }
        final Integer _tmp_2;
        // getType, getDirection and getDeliveryStatus fill the type, messageDirection and
        // deliveryStatus columns, in that order. Each is converted to a nullable Integer first and
        // bound as NULL when the converter yields null.
        _tmp_2 = typeConverter.conversationKindToInt(value.getType());
        if (_tmp_2 == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, _tmp_2);
        }
        final Integer _tmp_3;
        _tmp_3 = typeConverter.messageDirectionToInt(value.getDirection());
        if (_tmp_3 == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, _tmp_3);
        }
        final Integer _tmp_4;
        _tmp_4 = typeConverter.deliveryStatusToInt(value.getDeliveryStatus());
        if (_tmp_4 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_4);
        }
        final Long _tmp_5;
        // The timestamp is converted to epoch-style long through the DateConverter before binding.
        // A null result is stored as NULL.
        _tmp_5 = timestampConverter.dateToLong(value.getTimestamp());
        if (_tmp_5 == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, _tmp_5);
        }
        if (value.getMediaLength() == null) {
          statement.bindNull(16);
        } else {
          // mediaLength is kept as text, not as a number, so any string the entity holds is
          // written unchanged.
          statement.bindString(16, value.getMediaLength());
        }
        final int _tmp_6;
        _tmp_6 = value.isUnread() ? 1 : 0;
        // isUnread fills isExtended, so this entity flag is persisted under that column name.
        statement.bindLong(17, _tmp_6);
        // getLastActivityTime fills refContactId and getExpiresAt fills groupMemberId.
        // refContactId is the column that getSummariesByContact and every getEntitiesByFilter
        // overload select on, so the value returned by getLastActivityTime decides which contact's
        // lists a row shows up in.
        statement.bindLong(18, value.getLastActivityTime());
        statement.bindLong(19, value.getExpiresAt());
        final int _tmp_7;
        _tmp_7 = value.isMuted() ? 1 : 0;
        // isMuted, isStarred, isArchived, isHidden and isBlocked fill isDownloaded, isStarred,
        // isRemoved, youLiked and friendLiked, in that order, each as 1 or 0.
        statement.bindLong(20, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.isStarred() ? 1 : 0;
        statement.bindLong(21, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.isArchived() ? 1 : 0;
        statement.bindLong(22, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.isHidden() ? 1 : 0;
        statement.bindLong(23, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.isBlocked() ? 1 : 0;
        statement.bindLong(24, _tmp_11);
        // getMessageCount fills likedCount as a plain integer.
        statement.bindLong(25, value.getMessageCount());
        if (value.getAvatarUrl() == null) {
          statement.bindNull(26);
        } else {
          // The last of the 26 bound values. Any column added to the INSERT needs a matching bind
          // index here.
          statement.bindString(26, value.getAvatarUrl());
        }
      }
    };
    // The DELETE statement has one placeholder, filled from the entity's id. Used by delete and
    // deleteAll.
    this.__deletionAdapterOfAdvancedAutoConversationEntity = new EntityDeletionOrUpdateAdapter<AdvancedAutoConversationEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `advanced_auto_conversation` WHERE `autoConversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AdvancedAutoConversationEntity value) {
        // Only the id takes part, so deleting with a copy of the entity whose other fields are
        // stale still removes the right row.
        statement.bindLong(1, value.getEntityId());
      }
    };
    // Rewrites all columns of an existing row. No row is created when the id is absent, because
    // this is an UPDATE, not an upsert.
    this.__updateAdapterOfAdvancedAutoConversationEntity = new EntityDeletionOrUpdateAdapter<AdvancedAutoConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // Twenty-seven placeholders: twenty-six column values followed by the id used in the WHERE
        // clause. The key column is also set, to the same value it is matched on.
        return "UPDATE OR REPLACE `advanced_auto_conversation` SET `autoConversationId` = ?,`typingDuration` = ?,`messageDelay` = ?,`triggerWords` = ?,`triggerDate` = ?,`triggerTime` = ?,`isCanNotify` = ?,`triggerType` = ?,`conversationId` = ?,`data` = ?,`imageUrl` = ?,`type` = ?,`messageDirection` = ?,`deliveryStatus` = ?,`time` = ?,`mediaLength` = ?,`isExtended` = ?,`refContactId` = ?,`groupMemberId` = ?,`isDownloaded` = ?,`isStarred` = ?,`isRemoved` = ?,`youLiked` = ?,`friendLiked` = ?,`likedCount` = ?,`videoUri` = ? WHERE `autoConversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AdvancedAutoConversationEntity value) {
        // Indexes 1 to 26 copy the insert binding exactly, so the column-to-getter pairing
        // described for the insert applies here too. The two bind bodies must be changed together.
        statement.bindLong(1, value.getEntityId());
        statement.bindLong(2, value.getTimeDelay());
        statement.bindLong(3, value.getWordLimit());
        if (value.getText() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getText());
        }
        statement.bindLong(5, value.getMinDelay());
        statement.bindLong(6, value.getMaxDelay());
        final int _tmp;
        _tmp = value.isEnabled() ? 1 : 0;
        statement.bindLong(7, _tmp);
        final Integer _tmp_1;
        _tmp_1 = typeConverter.advancedAutoConversationTypeToInt(value.getTriggerType());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_1);
        }
        // As in the insert, conversationId cannot become NULL through this path.
        statement.bindLong(9, value.getConversationId());
        if (value.getLastMessage() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getLastMessage());
        }
        if (value.getBody() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getBody());
        }
        final Integer _tmp_2;
        _tmp_2 = typeConverter.conversationKindToInt(value.getType());
        if (_tmp_2 == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, _tmp_2);
        }
        final Integer _tmp_3;
        _tmp_3 = typeConverter.messageDirectionToInt(value.getDirection());
        if (_tmp_3 == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, _tmp_3);
        }
        final Integer _tmp_4;
        _tmp_4 = typeConverter.deliveryStatusToInt(value.getDeliveryStatus());
        if (_tmp_4 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_4);
        }
        final Long _tmp_5;
        _tmp_5 = timestampConverter.dateToLong(value.getTimestamp());
        if (_tmp_5 == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, _tmp_5);
        }
        if (value.getMediaLength() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, value.getMediaLength());
        }
        final int _tmp_6;
        _tmp_6 = value.isUnread() ? 1 : 0;
        statement.bindLong(17, _tmp_6);
        // refContactId and groupMemberId are overwritten on update as well, so changing the
        // entity's last-activity or expiry value moves the row to another contact or group member.
        statement.bindLong(18, value.getLastActivityTime());
        statement.bindLong(19, value.getExpiresAt());
        final int _tmp_7;
        _tmp_7 = value.isMuted() ? 1 : 0;
        statement.bindLong(20, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.isStarred() ? 1 : 0;
        statement.bindLong(21, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.isArchived() ? 1 : 0;
        statement.bindLong(22, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.isHidden() ? 1 : 0;
        statement.bindLong(23, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.isBlocked() ? 1 : 0;
        statement.bindLong(24, _tmp_11);
        statement.bindLong(25, value.getMessageCount());
        if (value.getAvatarUrl() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, value.getAvatarUrl());
        }
        // Index 27 is the WHERE key. Since it repeats the value bound at index 1, an update can
        // never change a row's id; it can only rewrite the other columns of that same row.
        statement.bindLong(27, value.getEntityId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM advanced_auto_conversation WHERE groupMemberId = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM advanced_auto_conversation WHERE advanced_auto_conversation.groupMemberId IN (SELECT group_member.groupMemberId FROM group_member WHERE group_member.memberFromContactId = ?)";
        return _query;
      }
    };
    // Backs deleteById. Taking only a raw id avoids building an entity just to remove a row.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM advanced_auto_conversation WHERE autoConversationId = ?";
        return _query;
      }
    };
  }

  // Removes one row inside its own transaction. The assert guards against running this blocking
  // call inside a suspending Room transaction.
  @Override
  public void delete(final AdvancedAutoConversationEntity autoConversation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A row that does not exist deletes nothing and raises no error.
      __deletionAdapterOfAdvancedAutoConversationEntity.handle(autoConversation);
      // Marking success before endTransaction is what commits the change. If handle throws, this
      // line is skipped and endTransaction in the finally block rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites the stored row with the entity's values in one transaction. An id that is not in
  // the table leaves the table unchanged.
  @Override
  public void update(final AdvancedAutoConversationEntity autoConversation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAdvancedAutoConversationEntity.handle(autoConversation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts one row and returns its row id. With OR IGNORE, a conflicting row is skipped and the
  // returned value is -1 instead of an id.
  @Override
  public long insert(final AdvancedAutoConversationEntity conversation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // For an entity with id 0, the id comes back assigned by SQLite because of the nullif in the
      // insert; otherwise it equals the entity's own id.
      long _result = __insertionAdapterOfAdvancedAutoConversationEntity.insertAndReturnId(conversation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every row for a contact, each wrapped with its trigger words. The cursor is walked
  // twice: first to collect the ids, then, after the words are fetched, to build the results.
  @Override
  public LiveData<List<AutoConversationConfig>> getSummariesByContact(final long userId) {
    // refContactId receives the entity's last-activity value when written, and rows come back in
    // ascending id order, so older ids come first.
    final String _sql = "SELECT * FROM advanced_auto_conversation WHERE refContactId = ? ORDER BY autoConversationId ASC";
    // The statement is borrowed from Room's pool and held for the life of the returned LiveData,
    // because the callable re-runs it after every change. finalize gives it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    // auto_trigger_words is in the watched list because the attached word lists come from that
    // table; an edit to a trigger word alone therefore also makes observers receive a fresh list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"auto_trigger_words","advanced_auto_conversation"}, false, new Callable<List<AutoConversationConfig>>() {
      @Override
      public List<AutoConversationConfig> call() throws Exception {
        // Passes true, allowing Room to copy the cursor; this method moves through the rows twice
        // before closing it.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          // getColumnIndexOrThrow fails at once if a column is missing from the result, so schema
          // drift shows up as an exception instead of silently wrong data.
          final int _cursorIndexOfAutoConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "autoConversationId");
          final int _cursorIndexOfTypingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "typingDuration");
          final int _cursorIndexOfMessageDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDelay");
          final int _cursorIndexOfTriggerWords = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerWords");
          final int _cursorIndexOfTriggerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerDate");
          final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
          final int _cursorIndexOfIsCanNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "isCanNotify");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerType");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfIsExtended = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfRefChatGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfIsStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final int _cursorIndexOfFriendLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "friendLiked");
          final int _cursorIndexOfLikedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likedCount");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          // Maps each conversation id to the list that will hold its words. The lists are created
          // empty here and filled in place by the relation fetch.
          final LongSparseArray<ArrayList<AutoConversationTriggerWordEntity>> _collectionTriggerWords = new LongSparseArray<ArrayList<AutoConversationTriggerWordEntity>>();
          // First pass collects only ids. A NULL id is skipped and a repeated id keeps its first
          // list, so each key appears once.
          while (_cursor.moveToNext()) {
            final Long _tmpKey;
            if (_cursor.isNull(_cursorIndexOfAutoConversationId)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getLong(_cursorIndexOfAutoConversationId);
            }
            if (_tmpKey != null) {
              if (_collectionTriggerWords.get(_tmpKey) == null) {
                _collectionTriggerWords.put(_tmpKey, new ArrayList<AutoConversationTriggerWordEntity>());
              }
            }
          }
          // Rewinds to before the first row, so the second loop's moveToNext starts again at row
          // 0. Without it, the second loop would see no rows and return an empty list.
          _cursor.moveToPosition(-1);
          // Loads every trigger word for the collected ids and appends each one to the matching
          // list in the map.
          __fetchRelationshipautoTriggerWords(_collectionTriggerWords);
          // Sized to the row count, so the list never grows while being filled.
          final List<AutoConversationConfig> _result = new ArrayList<AutoConversationConfig>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AutoConversationConfig _item;
            final AdvancedAutoConversationEntity _tmpAdvanced;
            // The entity is left null only when all 26 columns are NULL. A row with any value at
            // all is built, even if most of its columns are empty.
            if (_cursor.isNull(_cursorIndexOfAutoConversationId) && _cursor.isNull(_cursorIndexOfTypingDuration) && _cursor.isNull(_cursorIndexOfMessageDelay) && _cursor.isNull(_cursorIndexOfTriggerWords) && _cursor.isNull(_cursorIndexOfTriggerDate) && _cursor.isNull(_cursorIndexOfTriggerTime) && _cursor.isNull(_cursorIndexOfIsCanNotify) && _cursor.isNull(_cursorIndexOfTriggerType) && _cursor.isNull(_cursorIndexOfConversationId) && _cursor.isNull(_cursorIndexOfData) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfKind) && _cursor.isNull(_cursorIndexOfState) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfMediaLength) && _cursor.isNull(_cursorIndexOfIsExtended) && _cursor.isNull(_cursorIndexOfRefUserId) && _cursor.isNull(_cursorIndexOfRefChatGroupId) && _cursor.isNull(_cursorIndexOfIsDownloaded) && _cursor.isNull(_cursorIndexOfIsStarred) && _cursor.isNull(_cursorIndexOfIsRemoved) && _cursor.isNull(_cursorIndexOfYouLiked) && _cursor.isNull(_cursorIndexOfFriendLiked) && _cursor.isNull(_cursorIndexOfLikedCount) && _cursor.isNull(_cursorIndexOfVideoUri)) {
              _tmpAdvanced = null;
            } else {
              final long _tmpAutoConversationId;
              // On a NULL value, getLong and getInt read 0 here. Primitive fields of a partly
              // empty row therefore become 0 or false, not null.
              _tmpAutoConversationId = _cursor.getLong(_cursorIndexOfAutoConversationId);
              final long _tmpTypingDuration;
              _tmpTypingDuration = _cursor.getLong(_cursorIndexOfTypingDuration);
              final long _tmpMessageDelay;
              _tmpMessageDelay = _cursor.getLong(_cursorIndexOfMessageDelay);
              final String _tmpTriggerWords;
              _tmpTriggerWords = _cursor.getString(_cursorIndexOfTriggerWords);
              final long _tmpTriggerDate;
              _tmpTriggerDate = _cursor.getLong(_cursorIndexOfTriggerDate);
              final long _tmpTriggerTime;
              _tmpTriggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
              final boolean _tmpIsCanNotify;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsCanNotify);
              // Any non-zero integer counts as true: a stored 2 reads as true, and only 0 reads as
              // false.
              _tmpIsCanNotify = _tmp != 0;
              final Integer _tmpTriggerType;
              // isNull is checked before getInt so that a NULL column becomes a null Integer for
              // the converter, not the value 0.
              if (_cursor.isNull(_cursorIndexOfTriggerType)) {
                _tmpTriggerType = null;
              } else {
                _tmpTriggerType = _cursor.getInt(_cursorIndexOfTriggerType);
              }
              final AdvancedAutoConversationEntity.TriggerType _tmpTriggerType_1;
              _tmpTriggerType_1 = typeConverter.toAdvancedAutoConversationType(_tmpTriggerType);
              // The first eight columns are passed to the constructor in column order. All
              // remaining columns are applied through setters after construction.
              _tmpAdvanced = new AdvancedAutoConversationEntity(_tmpAutoConversationId, _tmpTypingDuration, _tmpMessageDelay, _tmpTriggerWords, _tmpTriggerDate, _tmpTriggerTime, _tmpIsCanNotify, _tmpTriggerType_1);
              _tmpAdvanced.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
              // data goes to setLastMessage and imageUrl to setBody, mirroring getLastMessage and
              // getBody on the write side.
              _tmpAdvanced.setLastMessage(_cursor.getString(_cursorIndexOfData));
              _tmpAdvanced.setBody(_cursor.getString(_cursorIndexOfImageUrl));
              final Integer _tmpKind;
              if (_cursor.isNull(_cursorIndexOfKind)) {
                _tmpKind = null;
              } else {
                _tmpKind = _cursor.getInt(_cursorIndexOfKind);
              }
              _tmpAdvanced.setType(typeConverter.toConversationKind(_tmpKind));
              final Integer _tmpState;
              if (_cursor.isNull(_cursorIndexOfState)) {
                _tmpState = null;
              } else {
                _tmpState = _cursor.getInt(_cursorIndexOfState);
              }
              // messageDirection is read through toConversationState and deliveryStatus through
              // toConversationType. The write side uses messageDirectionToInt and
              // deliveryStatusToInt for these columns.
              _tmpAdvanced.setDirection(typeConverter.toConversationState(_tmpState));
              final Integer _tmpType;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getInt(_cursorIndexOfType);
              }
              _tmpAdvanced.setDeliveryStatus(typeConverter.toConversationType(_tmpType));
              final Long _tmpTimestamp;
              if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                _tmpTimestamp = null;
              } else {
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
              }
              // A NULL time is handed to longToDate as null, not as 0.
              _tmpAdvanced.setTimestamp(timestampConverter.longToDate(_tmpTimestamp));
              final String _tmpMediaLength;
              _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
              _tmpAdvanced.setMediaLength(_tmpMediaLength);
              final boolean _tmpIsExtended;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsExtended);
              _tmpIsExtended = _tmp_1 != 0;
              // isExtended feeds setUnread, refContactId feeds setLastActivityTime and
              // groupMemberId feeds setExpiresAt, pairing with the getters that wrote them.
              _tmpAdvanced.setUnread(_tmpIsExtended);
              final long _tmpRefUserId;
              _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
              _tmpAdvanced.setLastActivityTime(_tmpRefUserId);
              final long _tmpRefChatGroupId;
              _tmpRefChatGroupId = _cursor.getLong(_cursorIndexOfRefChatGroupId);
              _tmpAdvanced.setExpiresAt(_tmpRefChatGroupId);
              final boolean _tmpIsDownloaded;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsDownloaded);
              _tmpIsDownloaded = _tmp_2 != 0;
              // isDownloaded, isStarred, isRemoved, youLiked and friendLiked feed setMuted,
              // setStarred, setArchived, setHidden and setBlocked in turn.
              _tmpAdvanced.setMuted(_tmpIsDownloaded);
              final boolean _tmpIsStarred;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsStarred);
              _tmpIsStarred = _tmp_3 != 0;
              _tmpAdvanced.setStarred(_tmpIsStarred);
              final boolean _tmpIsRemoved;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsRemoved);
              _tmpIsRemoved = _tmp_4 != 0;
              _tmpAdvanced.setArchived(_tmpIsRemoved);
              final boolean _tmpYouLiked;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfYouLiked);
              _tmpYouLiked = _tmp_5 != 0;
              _tmpAdvanced.setHidden(_tmpYouLiked);
              final boolean _tmpFriendLiked;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfFriendLiked);
              _tmpFriendLiked = _tmp_6 != 0;
              _tmpAdvanced.setBlocked(_tmpFriendLiked);
              final int _tmpLikedCount;
              _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
              _tmpAdvanced.setMessageCount(_tmpLikedCount);
              final String _tmpVideoUri;
              _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
              _tmpAdvanced.setAvatarUrl(_tmpVideoUri);
            }
            // The row's id is read again to look up the word list filled earlier.
            ArrayList<AutoConversationTriggerWordEntity> _tmpTrigger_1;
            final Long _tmpKey_1;
            if (_cursor.isNull(_cursorIndexOfAutoConversationId)) {
              _tmpKey_1 = null;
            } else {
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfAutoConversationId);
            }
            if (_tmpKey_1 != null) {
              _tmpTrigger_1 = _collectionTriggerWords.get(_tmpKey_1);
            } else {
              _tmpTrigger_1 = null;
            }
            // When the id is NULL or has no entry, an empty list is used, so setTriggerWords never
            // receives null.
            if (_tmpTrigger_1 == null) {
              _tmpTrigger_1 = new ArrayList<AutoConversationTriggerWordEntity>();
            }
            // Each result pairs the row's entity (null only for an all-NULL row) with its word
            // list.
            _item = new AutoConversationConfig();
            _item.setAdvancedEntity(_tmpAdvanced);
            _item.setTriggerWords(_tmpTrigger_1);
            _result.add(_item);
          }
          // An empty list, never null, is returned when the contact has no rows.
          return _result;
        } finally {
          // The cursor is closed in finally even if mapping throws, while the pooled statement
          // stays open for the next re-run.
          _cursor.close();
        }
      }

      // The borrowed statement goes back to Room's pool only when this callable is
      // garbage-collected, which ties its lifetime to the LiveData.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the row with the given id, or null when none exists. Observers get a new value
  // whenever the table changes.
  @Override
  public LiveData<AdvancedAutoConversationEntity> getById(final long conversationId) {
    // LIMIT 1 keeps at most one row; as the id is the key, there is at most one match anyway.
    final String _sql = "SELECT * FROM advanced_auto_conversation WHERE autoConversationId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, conversationId);
    // Only advanced_auto_conversation is watched, because trigger words are not loaded here.
    return __db.getInvalidationTracker().createLiveData(new String[]{"advanced_auto_conversation"}, false, new Callable<AdvancedAutoConversationEntity>() {
      @Override
      public AdvancedAutoConversationEntity call() throws Exception {
        // false: the cursor is read once, front to back, so it is not copied.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAutoConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "autoConversationId");
          final int _cursorIndexOfTypingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "typingDuration");
          final int _cursorIndexOfMessageDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDelay");
          final int _cursorIndexOfTriggerWords = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerWords");
          final int _cursorIndexOfTriggerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerDate");
          final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
          final int _cursorIndexOfIsCanNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "isCanNotify");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerType");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfIsExtended = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfRefChatGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfIsStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final int _cursorIndexOfFriendLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "friendLiked");
          final int _cursorIndexOfLikedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likedCount");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final AdvancedAutoConversationEntity _result;
          // moveToFirst is false on an empty result, which leads to the null branch.
          if(_cursor.moveToFirst()) {
            final long _tmpAutoConversationId;
            _tmpAutoConversationId = _cursor.getLong(_cursorIndexOfAutoConversationId);
            final long _tmpTypingDuration;
            _tmpTypingDuration = _cursor.getLong(_cursorIndexOfTypingDuration);
            final long _tmpMessageDelay;
            _tmpMessageDelay = _cursor.getLong(_cursorIndexOfMessageDelay);
            final String _tmpTriggerWords;
            _tmpTriggerWords = _cursor.getString(_cursorIndexOfTriggerWords);
            final long _tmpTriggerDate;
            _tmpTriggerDate = _cursor.getLong(_cursorIndexOfTriggerDate);
            final long _tmpTriggerTime;
            _tmpTriggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
            final boolean _tmpIsCanNotify;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCanNotify);
            _tmpIsCanNotify = _tmp != 0;
            final Integer _tmpTriggerType;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmpTriggerType = null;
            } else {
              _tmpTriggerType = _cursor.getInt(_cursorIndexOfTriggerType);
            }
            final AdvancedAutoConversationEntity.TriggerType _tmpTriggerType_1;
            _tmpTriggerType_1 = typeConverter.toAdvancedAutoConversationType(_tmpTriggerType);
            // Same positional constructor call and setter pairing as in getSummariesByContact, so
            // any column change must be made in every read method.
            _result = new AdvancedAutoConversationEntity(_tmpAutoConversationId, _tmpTypingDuration, _tmpMessageDelay, _tmpTriggerWords, _tmpTriggerDate, _tmpTriggerTime, _tmpIsCanNotify, _tmpTriggerType_1);
            _result.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
            _result.setLastMessage(_cursor.getString(_cursorIndexOfData));
            _result.setBody(_cursor.getString(_cursorIndexOfImageUrl));
            final Integer _tmpKind;
            if (_cursor.isNull(_cursorIndexOfKind)) {
              _tmpKind = null;
            } else {
              _tmpKind = _cursor.getInt(_cursorIndexOfKind);
            }
            _result.setType(typeConverter.toConversationKind(_tmpKind));
            final Integer _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getInt(_cursorIndexOfState);
            }
            _result.setDirection(typeConverter.toConversationState(_tmpState));
            final Integer _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getInt(_cursorIndexOfType);
            }
            _result.setDeliveryStatus(typeConverter.toConversationType(_tmpType));
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _result.setTimestamp(timestampConverter.longToDate(_tmpTimestamp));
            final String _tmpMediaLength;
            _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            _result.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsExtended);
            _tmpIsExtended = _tmp_1 != 0;
            _result.setUnread(_tmpIsExtended);
            final long _tmpRefUserId;
            _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
            _result.setLastActivityTime(_tmpRefUserId);
            final long _tmpRefChatGroupId;
            _tmpRefChatGroupId = _cursor.getLong(_cursorIndexOfRefChatGroupId);
            _result.setExpiresAt(_tmpRefChatGroupId);
            final boolean _tmpIsDownloaded;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp_2 != 0;
            _result.setMuted(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsStarred);
            _tmpIsStarred = _tmp_3 != 0;
            _result.setStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_4 != 0;
            _result.setArchived(_tmpIsRemoved);
            final boolean _tmpYouLiked;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfYouLiked);
            _tmpYouLiked = _tmp_5 != 0;
            _result.setHidden(_tmpYouLiked);
            final boolean _tmpFriendLiked;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfFriendLiked);
            _tmpFriendLiked = _tmp_6 != 0;
            _result.setBlocked(_tmpFriendLiked);
            final int _tmpLikedCount;
            _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
            _result.setMessageCount(_tmpLikedCount);
            final String _tmpVideoUri;
            _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
            _result.setAvatarUrl(_tmpVideoUri);
          } else {
            // A missing id gives null, not an exception, so observers must handle null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // All deletions share one transaction: if any one throws, none of them persist. An empty list
  // commits an empty transaction.
  @Override
  public void deleteAll(final List<AdvancedAutoConversationEntity> conversations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is deleted by its id alone. Ids that are not in the table are ignored.
      __deletionAdapterOfAdvancedAutoConversationEntity.handleMultiple(conversations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes a row by key without needing an entity. A missing id deletes nothing.
  @Override
  public void deleteById(final long cId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction opens and is given back only in the
    // finally block, so it is returned even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, cId);
    __db.beginTransaction();
    try {
      // The number of deleted rows is not returned to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release comes after endTransaction so that the statement is reused only once this call has
      // finished with it.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Returns a contact's rows of one trigger type that have at least one trigger word matching
  // text, newest id first.
  @Override
  public LiveData<List<AdvancedAutoConversationEntity>> getEntitiesByFilter(final long userId,
      final String text, final AdvancedAutoConversationEntity.TriggerType triggerType) {
    // The text is used as the LIKE pattern as it stands; no wildcards are added. By SQLite's
    // default ASCII-case-insensitive LIKE, text "hi" matches the word "Hi" but not "high", while
    // "%hi%" matches "high" as well. A NULL text or NULL trigger type makes the comparison
    // unknown, so the result is empty.
    final String _sql = "SELECT * FROM advanced_auto_conversation aac WHERE refContactId = ? AND triggerType = ? AND EXISTS (SELECT * FROM auto_trigger_words WHERE refAutoConversationId = aac.autoConversationId AND word LIKE (?)) ORDER BY autoConversationId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The bind order follows the placeholders: refContactId, then triggerType, then the word
    // pattern.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    final Integer _tmp;
    // The enum is encoded with the same converter the insert uses, so the stored integer and the
    // compared integer agree.
    _tmp = typeConverter.advancedAutoConversationTypeToInt(triggerType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    // Both tables are watched because the EXISTS subquery reads auto_trigger_words; adding a
    // matching word can bring a row into the result.
    return __db.getInvalidationTracker().createLiveData(new String[]{"advanced_auto_conversation","auto_trigger_words"}, false, new Callable<List<AdvancedAutoConversationEntity>>() {
      @Override
      public List<AdvancedAutoConversationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAutoConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "autoConversationId");
          final int _cursorIndexOfTypingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "typingDuration");
          final int _cursorIndexOfMessageDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDelay");
          final int _cursorIndexOfTriggerWords = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerWords");
          final int _cursorIndexOfTriggerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerDate");
          final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
          final int _cursorIndexOfIsCanNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "isCanNotify");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerType");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfIsExtended = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfRefChatGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfIsStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final int _cursorIndexOfFriendLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "friendLiked");
          final int _cursorIndexOfLikedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likedCount");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          // Mapping is the same as getById, repeated for each row. Trigger words are only filtered
          // on here and are not attached to the results.
          final List<AdvancedAutoConversationEntity> _result = new ArrayList<AdvancedAutoConversationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AdvancedAutoConversationEntity _item;
            final long _tmpAutoConversationId;
            _tmpAutoConversationId = _cursor.getLong(_cursorIndexOfAutoConversationId);
            final long _tmpTypingDuration;
            _tmpTypingDuration = _cursor.getLong(_cursorIndexOfTypingDuration);
            final long _tmpMessageDelay;
            _tmpMessageDelay = _cursor.getLong(_cursorIndexOfMessageDelay);
            final String _tmpTriggerWords;
            _tmpTriggerWords = _cursor.getString(_cursorIndexOfTriggerWords);
            final long _tmpTriggerDate;
            _tmpTriggerDate = _cursor.getLong(_cursorIndexOfTriggerDate);
            final long _tmpTriggerTime;
            _tmpTriggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
            final boolean _tmpIsCanNotify;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCanNotify);
            _tmpIsCanNotify = _tmp != 0;
            final Integer _tmpTriggerType;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmpTriggerType = null;
            } else {
              _tmpTriggerType = _cursor.getInt(_cursorIndexOfTriggerType);
            }
            final AdvancedAutoConversationEntity.TriggerType _tmpTriggerType_1;
            _tmpTriggerType_1 = typeConverter.toAdvancedAutoConversationType(_tmpTriggerType);
            _item = new AdvancedAutoConversationEntity(_tmpAutoConversationId, _tmpTypingDuration, _tmpMessageDelay, _tmpTriggerWords, _tmpTriggerDate, _tmpTriggerTime, _tmpIsCanNotify, _tmpTriggerType_1);
            _item.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
            _item.setLastMessage(_cursor.getString(_cursorIndexOfData));
            _item.setBody(_cursor.getString(_cursorIndexOfImageUrl));
            final Integer _tmpKind;
            if (_cursor.isNull(_cursorIndexOfKind)) {
              _tmpKind = null;
            } else {
              _tmpKind = _cursor.getInt(_cursorIndexOfKind);
            }
            _item.setType(typeConverter.toConversationKind(_tmpKind));
            final Integer _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getInt(_cursorIndexOfState);
            }
            _item.setDirection(typeConverter.toConversationState(_tmpState));
            final Integer _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getInt(_cursorIndexOfType);
            }
            _item.setDeliveryStatus(typeConverter.toConversationType(_tmpType));
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _item.setTimestamp(timestampConverter.longToDate(_tmpTimestamp));
            final String _tmpMediaLength;
            _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            _item.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsExtended);
            _tmpIsExtended = _tmp_1 != 0;
            _item.setUnread(_tmpIsExtended);
            final long _tmpRefUserId;
            _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
            _item.setLastActivityTime(_tmpRefUserId);
            final long _tmpRefChatGroupId;
            _tmpRefChatGroupId = _cursor.getLong(_cursorIndexOfRefChatGroupId);
            _item.setExpiresAt(_tmpRefChatGroupId);
            final boolean _tmpIsDownloaded;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp_2 != 0;
            _item.setMuted(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsStarred);
            _tmpIsStarred = _tmp_3 != 0;
            _item.setStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_4 != 0;
            _item.setArchived(_tmpIsRemoved);
            final boolean _tmpYouLiked;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfYouLiked);
            _tmpYouLiked = _tmp_5 != 0;
            _item.setHidden(_tmpYouLiked);
            final boolean _tmpFriendLiked;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfFriendLiked);
            _tmpFriendLiked = _tmp_6 != 0;
            _item.setBlocked(_tmpFriendLiked);
            final int _tmpLikedCount;
            _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
            _item.setMessageCount(_tmpLikedCount);
            final String _tmpVideoUri;
            _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
            _item.setAvatarUrl(_tmpVideoUri);
            _result.add(_item);
          }
          // An empty list is returned when nothing matches.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same filter by contact and trigger type, but without any word condition.
  @Override
  public LiveData<List<AdvancedAutoConversationEntity>> getEntitiesByFilter(final long userId,
      final AdvancedAutoConversationEntity.TriggerType triggerType) {
    // Rows come back in descending id order, so the newest ids come first.
    final String _sql = "SELECT * FROM advanced_auto_conversation aac WHERE refContactId = ? AND triggerType = ? ORDER BY autoConversationId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    final Integer _tmp;
    _tmp = typeConverter.advancedAutoConversationTypeToInt(triggerType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // Only the conversation table is watched, because no other table is read.
    return __db.getInvalidationTracker().createLiveData(new String[]{"advanced_auto_conversation"}, false, new Callable<List<AdvancedAutoConversationEntity>>() {
      @Override
      public List<AdvancedAutoConversationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAutoConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "autoConversationId");
          final int _cursorIndexOfTypingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "typingDuration");
          final int _cursorIndexOfMessageDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDelay");
          final int _cursorIndexOfTriggerWords = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerWords");
          final int _cursorIndexOfTriggerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerDate");
          final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
          final int _cursorIndexOfIsCanNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "isCanNotify");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerType");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfIsExtended = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfRefChatGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfIsStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final int _cursorIndexOfFriendLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "friendLiked");
          final int _cursorIndexOfLikedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likedCount");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final List<AdvancedAutoConversationEntity> _result = new ArrayList<AdvancedAutoConversationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AdvancedAutoConversationEntity _item;
            final long _tmpAutoConversationId;
            _tmpAutoConversationId = _cursor.getLong(_cursorIndexOfAutoConversationId);
            final long _tmpTypingDuration;
            _tmpTypingDuration = _cursor.getLong(_cursorIndexOfTypingDuration);
            final long _tmpMessageDelay;
            _tmpMessageDelay = _cursor.getLong(_cursorIndexOfMessageDelay);
            final String _tmpTriggerWords;
            _tmpTriggerWords = _cursor.getString(_cursorIndexOfTriggerWords);
            final long _tmpTriggerDate;
            _tmpTriggerDate = _cursor.getLong(_cursorIndexOfTriggerDate);
            final long _tmpTriggerTime;
            _tmpTriggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
            final boolean _tmpIsCanNotify;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCanNotify);
            _tmpIsCanNotify = _tmp != 0;
            final Integer _tmpTriggerType;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmpTriggerType = null;
            } else {
              _tmpTriggerType = _cursor.getInt(_cursorIndexOfTriggerType);
            }
            final AdvancedAutoConversationEntity.TriggerType _tmpTriggerType_1;
            _tmpTriggerType_1 = typeConverter.toAdvancedAutoConversationType(_tmpTriggerType);
            _item = new AdvancedAutoConversationEntity(_tmpAutoConversationId, _tmpTypingDuration, _tmpMessageDelay, _tmpTriggerWords, _tmpTriggerDate, _tmpTriggerTime, _tmpIsCanNotify, _tmpTriggerType_1);
            _item.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
            _item.setLastMessage(_cursor.getString(_cursorIndexOfData));
            _item.setBody(_cursor.getString(_cursorIndexOfImageUrl));
            final Integer _tmpKind;
            if (_cursor.isNull(_cursorIndexOfKind)) {
              _tmpKind = null;
            } else {
              _tmpKind = _cursor.getInt(_cursorIndexOfKind);
            }
            _item.setType(typeConverter.toConversationKind(_tmpKind));
            final Integer _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getInt(_cursorIndexOfState);
            }
            _item.setDirection(typeConverter.toConversationState(_tmpState));
            final Integer _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getInt(_cursorIndexOfType);
            }
            _item.setDeliveryStatus(typeConverter.toConversationType(_tmpType));
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _item.setTimestamp(timestampConverter.longToDate(_tmpTimestamp));
            final String _tmpMediaLength;
            _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            _item.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsExtended);
            _tmpIsExtended = _tmp_1 != 0;
            _item.setUnread(_tmpIsExtended);
            final long _tmpRefUserId;
            _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
            _item.setLastActivityTime(_tmpRefUserId);
            final long _tmpRefChatGroupId;
            _tmpRefChatGroupId = _cursor.getLong(_cursorIndexOfRefChatGroupId);
            _item.setExpiresAt(_tmpRefChatGroupId);
            final boolean _tmpIsDownloaded;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp_2 != 0;
            _item.setMuted(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsStarred);
            _tmpIsStarred = _tmp_3 != 0;
            _item.setStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_4 != 0;
            _item.setArchived(_tmpIsRemoved);
            final boolean _tmpYouLiked;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfYouLiked);
            _tmpYouLiked = _tmp_5 != 0;
            _item.setHidden(_tmpYouLiked);
            final boolean _tmpFriendLiked;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfFriendLiked);
            _tmpFriendLiked = _tmp_6 != 0;
            _item.setBlocked(_tmpFriendLiked);
            final int _tmpLikedCount;
            _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
            _item.setMessageCount(_tmpLikedCount);
            final String _tmpVideoUri;
            _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
            _item.setAvatarUrl(_tmpVideoUri);
            _result.add(_item);
          }
          // An empty list is returned when no row matches.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns a contact's rows of one trigger type whose triggerTime is at or after visitDate.
  @Override
  public LiveData<List<AdvancedAutoConversationEntity>> getEntitiesByFilter(final long userId,
      final long visitDate, final AdvancedAutoConversationEntity.TriggerType triggerType) {
    // The bound is inclusive and results run from the latest triggerTime down. With visitDate
    // 1000, rows at 1500 and 1000 are returned in that order, and a row at 999 is left out.
    final String _sql = "SELECT * FROM advanced_auto_conversation WHERE refContactId = ? AND triggerType = ? AND triggerTime >= ? ORDER BY triggerTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    final Integer _tmp;
    _tmp = typeConverter.advancedAutoConversationTypeToInt(triggerType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    // visitDate is compared as a raw long against triggerTime, so it must use the same units as
    // the value written from getMaxDelay.
    _statement.bindLong(_argIndex, visitDate);
    // Only changes to advanced_auto_conversation re-run this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"advanced_auto_conversation"}, false, new Callable<List<AdvancedAutoConversationEntity>>() {
      @Override
      public List<AdvancedAutoConversationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAutoConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "autoConversationId");
          final int _cursorIndexOfTypingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "typingDuration");
          final int _cursorIndexOfMessageDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDelay");
          final int _cursorIndexOfTriggerWords = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerWords");
          final int _cursorIndexOfTriggerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerDate");
          final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
          final int _cursorIndexOfIsCanNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "isCanNotify");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerType");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfIsExtended = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfRefChatGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfIsStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final int _cursorIndexOfFriendLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "friendLiked");
          final int _cursorIndexOfLikedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likedCount");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final List<AdvancedAutoConversationEntity> _result = new ArrayList<AdvancedAutoConversationEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AdvancedAutoConversationEntity _item;
            final long _tmpAutoConversationId;
            _tmpAutoConversationId = _cursor.getLong(_cursorIndexOfAutoConversationId);
            final long _tmpTypingDuration;
            _tmpTypingDuration = _cursor.getLong(_cursorIndexOfTypingDuration);
            final long _tmpMessageDelay;
            _tmpMessageDelay = _cursor.getLong(_cursorIndexOfMessageDelay);
            final String _tmpTriggerWords;
            _tmpTriggerWords = _cursor.getString(_cursorIndexOfTriggerWords);
            final long _tmpTriggerDate;
            _tmpTriggerDate = _cursor.getLong(_cursorIndexOfTriggerDate);
            final long _tmpTriggerTime;
            _tmpTriggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
            final boolean _tmpIsCanNotify;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCanNotify);
            _tmpIsCanNotify = _tmp != 0;
            final Integer _tmpTriggerType;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmpTriggerType = null;
            } else {
              _tmpTriggerType = _cursor.getInt(_cursorIndexOfTriggerType);
            }
            final AdvancedAutoConversationEntity.TriggerType _tmpTriggerType_1;
            _tmpTriggerType_1 = typeConverter.toAdvancedAutoConversationType(_tmpTriggerType);
            _item = new AdvancedAutoConversationEntity(_tmpAutoConversationId, _tmpTypingDuration, _tmpMessageDelay, _tmpTriggerWords, _tmpTriggerDate, _tmpTriggerTime, _tmpIsCanNotify, _tmpTriggerType_1);
            _item.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
            _item.setLastMessage(_cursor.getString(_cursorIndexOfData));
            _item.setBody(_cursor.getString(_cursorIndexOfImageUrl));
            final Integer _tmpKind;
            if (_cursor.isNull(_cursorIndexOfKind)) {
              _tmpKind = null;
            } else {
              _tmpKind = _cursor.getInt(_cursorIndexOfKind);
            }
            _item.setType(typeConverter.toConversationKind(_tmpKind));
            final Integer _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getInt(_cursorIndexOfState);
            }
            _item.setDirection(typeConverter.toConversationState(_tmpState));
            final Integer _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getInt(_cursorIndexOfType);
            }
            _item.setDeliveryStatus(typeConverter.toConversationType(_tmpType));
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _item.setTimestamp(timestampConverter.longToDate(_tmpTimestamp));
            final String _tmpMediaLength;
            _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            _item.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsExtended);
            _tmpIsExtended = _tmp_1 != 0;
            _item.setUnread(_tmpIsExtended);
            final long _tmpRefUserId;
            _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
            _item.setLastActivityTime(_tmpRefUserId);
            final long _tmpRefChatGroupId;
            _tmpRefChatGroupId = _cursor.getLong(_cursorIndexOfRefChatGroupId);
            _item.setExpiresAt(_tmpRefChatGroupId);
            final boolean _tmpIsDownloaded;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp_2 != 0;
            _item.setMuted(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsStarred);
            _tmpIsStarred = _tmp_3 != 0;
            _item.setStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_4 != 0;
            _item.setArchived(_tmpIsRemoved);
            final boolean _tmpYouLiked;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfYouLiked);
            _tmpYouLiked = _tmp_5 != 0;
            _item.setHidden(_tmpYouLiked);
            final boolean _tmpFriendLiked;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfFriendLiked);
            _tmpFriendLiked = _tmp_6 != 0;
            _item.setBlocked(_tmpFriendLiked);
            final int _tmpLikedCount;
            _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
            _item.setMessageCount(_tmpLikedCount);
            final String _tmpVideoUri;
            _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
            _item.setAvatarUrl(_tmpVideoUri);
            _result.add(_item);
          }
          // An empty list is returned when no row is at or after visitDate.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Fills the lists already in _map with the trigger words whose refAutoConversationId equals each
  // key. It returns nothing: the lists are changed in place.
  private void __fetchRelationshipautoTriggerWords(
      final LongSparseArray<ArrayList<AutoConversationTriggerWordEntity>> _map) {
    // An empty map would produce "IN ()", so it returns before building any SQL.
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are loaded in batches of 999 keys
    if (_map.size() > 999) {
      // Each batch map holds the same ArrayList objects as _map, so words added during a recursive
      // call land in the caller's lists. With 2500 keys, the recursion runs batches of 999, 999
      // and 502.
      LongSparseArray<ArrayList<AutoConversationTriggerWordEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<AutoConversationTriggerWordEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // When a batch reaches 999 keys it is fetched at once and a fresh map starts, keeping
        // every query within 999 bound parameters.
        if (_tmpIndex == 999) {
          __fetchRelationshipautoTriggerWords(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<AutoConversationTriggerWordEntity>>(999);
          _tmpIndex = 0;
        }
      }
      // Fetches the final partial batch. With exactly 1998 keys, _tmpIndex is 0 here and no extra
      // query runs.
      if (_tmpIndex > 0) {
        __fetchRelationshipautoTriggerWords(_tmpInnerMap);
      }
      // Returning here keeps this outer call from running one IN query over all keys, which the
      // batches have already covered.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Only the four columns needed to build a trigger word are selected.
    _stringBuilder.append("SELECT `triggerWordId`,`refAutoConversationId`,`word`,`wordType` FROM `auto_trigger_words` WHERE `refAutoConversationId` IN (");
    final int _inputSize = _map.size();
    // Adds one placeholder per key, for example "?,?,?" for three keys.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, which for LongSparseArray is ascending by key.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex gives -1 instead of throwing. If the key column is missing, the lists stay
      // empty rather than the read failing.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "refAutoConversationId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfTriggerWordId = CursorUtil.getColumnIndex(_cursor, "triggerWordId");
      final int _cursorIndexOfAutoConversationId = CursorUtil.getColumnIndex(_cursor, "refAutoConversationId");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndex(_cursor, "word");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "wordType");
      while(_cursor.moveToNext()) {
        final Long _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getLong(_itemKeyIndex);
        }
        // Rows with a NULL key or a key not in this map are skipped, so no list is created on the
        // fly.
        if (_tmpKey != null) {
          final ArrayList<AutoConversationTriggerWordEntity> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final AutoConversationTriggerWordEntity _item_1;
            final long _tmpTriggerWordId;
            // Any missing column falls back to 0 or null for that field, so the word is still
            // built.
            if (_cursorIndexOfTriggerWordId == -1) {
              _tmpTriggerWordId = 0;
            } else {
              _tmpTriggerWordId = _cursor.getLong(_cursorIndexOfTriggerWordId);
            }
            final long _tmpRefAutoConversationId;
            if (_cursorIndexOfAutoConversationId == -1) {
              _tmpRefAutoConversationId = 0;
            } else {
              _tmpRefAutoConversationId = _cursor.getLong(_cursorIndexOfAutoConversationId);
            }
            final String _tmpWord;
            if (_cursorIndexOfWord == -1) {
              _tmpWord = null;
            } else {
              _tmpWord = _cursor.getString(_cursorIndexOfWord);
            }
            final MatchType _tmpType;
            if (_cursorIndexOfType == -1) {
              _tmpType = null;
            } else {
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfType);
              }
              // wordType is decoded with the same shared converter, and a NULL value is passed to
              // it as null.
              _tmpType = typeConverter.toRoomEntityType(_tmp);
            }
            _item_1 = new AutoConversationTriggerWordEntity(_tmpTriggerWordId,_tmpRefAutoConversationId,_tmpWord,_tmpType);
            // Words are appended in the order the cursor returns them. The query has no ORDER BY,
            // so the order within each list is whatever SQLite produces.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closed in finally, including after the early return when the key column is absent.
      _cursor.close();
    }
  }

  // Inserts every entity in one transaction, so a failure rolls back the whole batch. Conflicting
  // rows are skipped by OR IGNORE, and the new ids are not returned.
  @Override
  public void insertAll(final List<AdvancedAutoConversationEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity goes through the same bind as a single insert, so an id of 0 again receives a
      // key assigned by SQLite.
      __insertionAdapterOfAdvancedAutoConversationEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
