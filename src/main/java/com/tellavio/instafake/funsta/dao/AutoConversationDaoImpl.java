/*
 * Implements the auto-conversation DAO on a Room database with hand-wired statements against the
 * auto_conversation table. The constructor prepares an insert adapter, a delete adapter, an update
 * adapter and a shared delete-by-id statement. Each write method wraps one of these in its own
 * transaction. The two read methods return LiveData that re-runs a cursor query whenever
 * auto_conversation changes. Entity fields map to columns by position: enum and date fields pass
 * through EnumConverter and DateConverter, and booleans are stored as 0 or 1.
 */
package com.tellavio.instafake.funsta.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tellavio.instafake.funsta.converters.DateConverter;
import com.tellavio.instafake.funsta.converters.EnumConverter;
import com.tellavio.instafake.funsta.room.entities.AutoConversationEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class AutoConversationDaoImpl implements AutoConversationDao {
  /**
   * Every adapter, statement and query in this class runs against this database and inside its
   * transactions.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT for one entity; insert uses it for a single row and insertAll for
   * a list.
   */
  private final EntityInsertionAdapter<AutoConversationEntity> __insertionAdapterOfAutoConversationEntity;

  /**
   * Binds only the id; delete and deleteAll use it.
   */
  private final EntityDeletionOrUpdateAdapter<AutoConversationEntity> __deletionAdapterOfAutoConversationEntity;

  /**
   * Rewrites every column of the row matched by id; update and updateAll use it.
   */
  private final EntityDeletionOrUpdateAdapter<AutoConversationEntity> __updateAdapterOfAutoConversationEntity;

  /**
   * Compiled once and shared across deleteById calls, so each use must pair acquire with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByIdByMyId;

  /**
   * One converter instance serves all adapters and queries in this DAO for enum fields, and the
   * next one does the same for the timestamp.
   */
  private final EnumConverter __enumConverter = new EnumConverter();

  private final DateConverter __dateConverter = new DateConverter();

  /**
   * Only builds the adapters and statements; no SQL runs until a method uses them.
   */
  public AutoConversationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAutoConversationEntity = new EntityInsertionAdapter<AutoConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new entity with id 0 gets a key assigned
        // by the database. OR IGNORE skips a row that would break a uniqueness constraint instead
        // of failing.
        return "INSERT OR IGNORE INTO `auto_conversation` (`autoConversationId`,`conversationId`,`data`,`imageUrl`,`type`,`messageDirection`,`deliveryStatus`,`time`,`mediaLength`,`isExtended`,`refContactId`,`groupMemberId`,`isDownloaded`,`isStarred`,`isRemoved`,`youLiked`,`friendLiked`,`likedCount`,`videoUri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationEntity value) {
        // Positions 1 to 19 follow the column list in createQuery, so getLastMessage fills data,
        // getBody fills imageUrl, isUnread fills isExtended, getLastActivityTime fills
        // refContactId, getExpiresAt fills groupMemberId, getMessageCount fills likedCount and
        // getAvatarUrl fills videoUri. Reordering either side without the other shifts values into
        // the wrong columns.
        stmt.bindLong(1, value.getEntityId());
        stmt.bindLong(2, value.getConversationId());
        // A null string is written as SQL NULL; bindString cannot take null.
        if (value.getLastMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastMessage());
        }
        if (value.getBody() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBody());
        }
        final Integer _tmp;
        // Enum fields are stored as the integer code from EnumConverter; a null code is written as
        // NULL.
        _tmp = __enumConverter.conversationKindToInt(value.getType());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = __enumConverter.messageDirectionToInt(value.getDirection());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        final Integer _tmp_2;
        _tmp_2 = __enumConverter.deliveryStatusToInt(value.getDeliveryStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        final Long _tmp_3;
        // The timestamp is stored as the long that DateConverter returns, or as NULL when it
        // returns null.
        _tmp_3 = __dateConverter.dateToLong(value.getTimestamp());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_3);
        }
        if (value.getMediaLength() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMediaLength());
        }
        final int _tmp_4;
        // Booleans are stored as integers: true binds 1 and false binds 0.
        _tmp_4 = value.isUnread() ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        // Primitive long and int fields are bound directly and are never NULL in the row.
        stmt.bindLong(11, value.getLastActivityTime());
        stmt.bindLong(12, value.getExpiresAt());
        final int _tmp_5;
        _tmp_5 = value.isMuted() ? 1 : 0;
        stmt.bindLong(13, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isStarred() ? 1 : 0;
        stmt.bindLong(14, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isArchived() ? 1 : 0;
        stmt.bindLong(15, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.isHidden() ? 1 : 0;
        stmt.bindLong(16, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.isBlocked() ? 1 : 0;
        stmt.bindLong(17, _tmp_9);
        stmt.bindLong(18, value.getMessageCount());
        if (value.getAvatarUrl() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getAvatarUrl());
        }
      }
    };
    // Matches rows by autoConversationId only; the entity's other fields are ignored, and an id
    // with no row deletes nothing.
    this.__deletionAdapterOfAutoConversationEntity = new EntityDeletionOrUpdateAdapter<AutoConversationEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `auto_conversation` WHERE `autoConversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationEntity value) {
        stmt.bindLong(1, value.getEntityId());
      }
    };
    this.__updateAdapterOfAutoConversationEntity = new EntityDeletionOrUpdateAdapter<AutoConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values collide with a uniqueness constraint on another
        // row, SQLite deletes that other row and the update goes ahead instead of failing.
        return "UPDATE OR REPLACE `auto_conversation` SET `autoConversationId` = ?,`conversationId` = ?,`data` = ?,`imageUrl` = ?,`type` = ?,`messageDirection` = ?,`deliveryStatus` = ?,`time` = ?,`mediaLength` = ?,`isExtended` = ?,`refContactId` = ?,`groupMemberId` = ?,`isDownloaded` = ?,`isStarred` = ?,`isRemoved` = ?,`youLiked` = ?,`friendLiked` = ?,`likedCount` = ?,`videoUri` = ? WHERE `autoConversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationEntity value) {
        // Parameters 1 to 19 use the same field-to-column order as the insert binding.
        stmt.bindLong(1, value.getEntityId());
        stmt.bindLong(2, value.getConversationId());
        if (value.getLastMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastMessage());
        }
        if (value.getBody() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBody());
        }
        final Integer _tmp;
        _tmp = __enumConverter.conversationKindToInt(value.getType());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = __enumConverter.messageDirectionToInt(value.getDirection());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        final Integer _tmp_2;
        _tmp_2 = __enumConverter.deliveryStatusToInt(value.getDeliveryStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = __dateConverter.dateToLong(value.getTimestamp());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_3);
        }
        if (value.getMediaLength() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMediaLength());
        }
        final int _tmp_4;
        _tmp_4 = value.isUnread() ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        stmt.bindLong(11, value.getLastActivityTime());
        stmt.bindLong(12, value.getExpiresAt());
        final int _tmp_5;
        _tmp_5 = value.isMuted() ? 1 : 0;
        stmt.bindLong(13, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isStarred() ? 1 : 0;
        stmt.bindLong(14, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isArchived() ? 1 : 0;
        stmt.bindLong(15, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.isHidden() ? 1 : 0;
        stmt.bindLong(16, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.isBlocked() ? 1 : 0;
        stmt.bindLong(17, _tmp_9);
        stmt.bindLong(18, value.getMessageCount());
        if (value.getAvatarUrl() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getAvatarUrl());
        }
        // Parameter 20 is the WHERE key and takes the same id as parameter 1, so the row keeps its
        // id; an entity whose id matches no row changes nothing and is not inserted.
        stmt.bindLong(20, value.getEntityId());
      }
    };
    // Statement is created but not kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM auto_conversation WHERE groupMemberId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByIdByMyId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM auto_conversation WHERE autoConversationId = ?";
        return _query;
      }
    };
  }

  /**
   * Runs the OR IGNORE insert in its own transaction and returns the new row id, or -1 when SQLite
   * skipped the row because of a conflict.
   */
  @Override
  public long insert(final AutoConversationEntity entity) {
    // Room's check that this blocking call is not made while a suspending transaction is active;
    // it throws in that case.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAutoConversationEntity.insertAndReturnId(entity);
      // Marks success before returning. endTransaction in finally commits only if this line ran,
      // so an exception from the adapter rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies the UPDATE OR REPLACE for the entity's id in its own transaction, with the same
   * commit-or-rollback pattern as insert.
   */
  @Override
  public void update(final AutoConversationEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAutoConversationEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the entity's row by id in its own transaction; a missing id is a no-op.
   */
  @Override
  public void delete(final AutoConversationEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAutoConversationEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each entity in the list by id inside one transaction, so an exception part-way through
   * also undoes the earlier deletes of this call. An empty list changes nothing.
   */
  @Override
  public void deleteAll(final List<AutoConversationEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAutoConversationEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each entity in the list inside one transaction, with the same all-or-nothing rollback
   * on an exception.
   */
  @Override
  public void updateAll(final List<AutoConversationEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAutoConversationEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose autoConversationId equals the argument, using the shared prepared
   * statement instead of an adapter.
   */
  @Override
  public void deleteById(final long conversationId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction begins. The release in
    // finally hands it back even if the delete throws, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByIdByMyId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, conversationId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByIdByMyId.release(_stmt);
    }
  }

  /**
   * The returned LiveData holds the entity with this autoConversationId, or null when no such row
   * exists, and refreshes whenever auto_conversation changes.
   */
  @Override
  public LiveData<AutoConversationEntity> getById(final long conversationId) {
    final String _sql = "SELECT * FROM auto_conversation WHERE autoConversationId = ? LIMIT 1";
    // Takes a pooled query sized for one argument. It stays bound for the life of the LiveData
    // because the callable re-runs it on every change, and it goes back to the pool only in
    // finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, conversationId);
    // The LiveData watches auto_conversation and re-runs call on a background executor whenever
    // Room reports a change to that table while the LiveData has active observers. false means the
    // query does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"auto_conversation"}, false, new Callable<AutoConversationEntity>() {
      @Override
      public AutoConversationEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, and getColumnIndexOrThrow fails the
          // query if any of these columns is missing from the result.
          final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "autoConversationId");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfLastActivityTime = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final int _cursorIndexOfBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "friendLiked");
          final int _cursorIndexOfMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likedCount");
          final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final AutoConversationEntity _result;
          // With LIMIT 1 on the id, moveToFirst either lands on the single match or reports that
          // the result is empty.
          if(_cursor.moveToFirst()) {
            final long _tmpEntityId;
            _tmpEntityId = _cursor.getLong(_cursorIndexOfEntityId);
            // The entity is built from its id, and each other field is set from the same column
            // the insert binding wrote it to, so data goes to setLastMessage and isExtended to
            // setUnread.
            _result = new AutoConversationEntity(_tmpEntityId);
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            _result.setConversationId(_tmpConversationId);
            final String _tmpLastMessage;
            // getString returns null for a NULL text column, so nullable strings come back as
            // null.
            _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
            _result.setLastMessage(_tmpLastMessage);
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            _result.setBody(_tmpBody);
            final Integer _tmp;
            // Enum and date columns are read as boxed values and set to null when the column is
            // NULL, because a plain getInt cannot tell NULL apart from a real code of 0.
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfType);
            }
            _result.setType(__enumConverter.toConversationKind(_tmp));
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfDirection);
            }
            // On read, messageDirection goes through toConversationState and deliveryStatus
            // through toConversationType, so any change to the codes the bind side writes must
            // keep these readers in step.
            _result.setDirection(__enumConverter.toConversationState(_tmp_2));
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            _result.setDeliveryStatus(__enumConverter.toConversationType(_tmp_4));
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _result.setTimestamp(__dateConverter.longToDate(_tmp_6));
            final String _tmpMediaLength;
            _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            _result.setMediaLength(_tmpMediaLength);
            final boolean _tmpUnread;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfUnread);
            // Any nonzero stored value reads as true, and zero reads as false.
            _tmpUnread = _tmp_8 != 0;
            _result.setUnread(_tmpUnread);
            final long _tmpLastActivityTime;
            _tmpLastActivityTime = _cursor.getLong(_cursorIndexOfLastActivityTime);
            _result.setLastActivityTime(_tmpLastActivityTime);
            final long _tmpExpiresAt;
            _tmpExpiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
            _result.setExpiresAt(_tmpExpiresAt);
            final boolean _tmpMuted;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfMuted);
            _tmpMuted = _tmp_9 != 0;
            _result.setMuted(_tmpMuted);
            final boolean _tmpStarred;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfStarred);
            _tmpStarred = _tmp_10 != 0;
            _result.setStarred(_tmpStarred);
            final boolean _tmpArchived;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp_11 != 0;
            _result.setArchived(_tmpArchived);
            final boolean _tmpHidden;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_12 != 0;
            _result.setHidden(_tmpHidden);
            final boolean _tmpBlocked;
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfBlocked);
            _tmpBlocked = _tmp_13 != 0;
            _result.setBlocked(_tmpBlocked);
            final int _tmpMessageCount;
            _tmpMessageCount = _cursor.getInt(_cursorIndexOfMessageCount);
            _result.setMessageCount(_tmpMessageCount);
            final String _tmpAvatarUrl;
            _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
            _result.setAvatarUrl(_tmpAvatarUrl);
          } else {
            // When no row matches, null is the result, and the LiveData delivers it to observers
            // as its value.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed even if mapping throws, so a failed run does not leave it open.
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is garbage-collected, because the
      // LiveData may re-run it at any time until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns a LiveData list of rows for the given id, refreshed whenever auto_conversation
   * changes.
   */
  @Override
  public LiveData<List<AutoConversationEntity>> getAllByConversationId(final long conversationId) {
    // The argument is matched against refContactId, and rows come back in ascending
    // autoConversationId order.
    final String _sql = "SELECT * FROM auto_conversation WHERE refContactId = ? ORDER BY autoConversationId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, conversationId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"auto_conversation"}, false, new Callable<List<AutoConversationEntity>>() {
      @Override
      public List<AutoConversationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "autoConversationId");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfLastActivityTime = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfMuted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final int _cursorIndexOfBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "friendLiked");
          final int _cursorIndexOfMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likedCount");
          final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          // Sized to the row count up front; with no rows the result is an empty list rather than
          // null.
          final List<AutoConversationEntity> _result = new ArrayList<AutoConversationEntity>(_cursor.getCount());
          // Starting before the first row, moveToNext visits each row once, and every row is
          // mapped the same way as in getById.
          while(_cursor.moveToNext()) {
            final AutoConversationEntity _item;
            final long _tmpEntityId;
            _tmpEntityId = _cursor.getLong(_cursorIndexOfEntityId);
            _item = new AutoConversationEntity(_tmpEntityId);
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            _item.setConversationId(_tmpConversationId);
            final String _tmpLastMessage;
            _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
            _item.setLastMessage(_tmpLastMessage);
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            _item.setBody(_tmpBody);
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfType);
            }
            _item.setType(__enumConverter.toConversationKind(_tmp));
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfDirection);
            }
            _item.setDirection(__enumConverter.toConversationState(_tmp_2));
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            _item.setDeliveryStatus(__enumConverter.toConversationType(_tmp_4));
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _item.setTimestamp(__dateConverter.longToDate(_tmp_6));
            final String _tmpMediaLength;
            _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            _item.setMediaLength(_tmpMediaLength);
            final boolean _tmpUnread;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfUnread);
            _tmpUnread = _tmp_8 != 0;
            _item.setUnread(_tmpUnread);
            final long _tmpLastActivityTime;
            _tmpLastActivityTime = _cursor.getLong(_cursorIndexOfLastActivityTime);
            _item.setLastActivityTime(_tmpLastActivityTime);
            final long _tmpExpiresAt;
            _tmpExpiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
            _item.setExpiresAt(_tmpExpiresAt);
            final boolean _tmpMuted;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfMuted);
            _tmpMuted = _tmp_9 != 0;
            _item.setMuted(_tmpMuted);
            final boolean _tmpStarred;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfStarred);
            _tmpStarred = _tmp_10 != 0;
            _item.setStarred(_tmpStarred);
            final boolean _tmpArchived;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp_11 != 0;
            _item.setArchived(_tmpArchived);
            final boolean _tmpHidden;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_12 != 0;
            _item.setHidden(_tmpHidden);
            final boolean _tmpBlocked;
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfBlocked);
            _tmpBlocked = _tmp_13 != 0;
            _item.setBlocked(_tmpBlocked);
            final int _tmpMessageCount;
            _tmpMessageCount = _cursor.getInt(_cursorIndexOfMessageCount);
            _item.setMessageCount(_tmpMessageCount);
            final String _tmpAvatarUrl;
            _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
            _item.setAvatarUrl(_tmpAvatarUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query on garbage collection, for the same reason as in getById.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Inserts every entity with the OR IGNORE statement in one transaction. Conflicting rows are
   * skipped without error, and no ids are returned.
   */
  @Override
  public void insertAll(final List<AutoConversationEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAutoConversationEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
