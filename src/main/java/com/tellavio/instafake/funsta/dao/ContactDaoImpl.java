/*
 * Stores, reads and watches rows of the `contact` table in the Room database passed to the
 * constructor, converting each row to and from a ContactEntity. The four write methods each open
 * their own transaction and run one of the statement objects built in the constructor and kept in
 * fields. The read methods run a fixed SQL query, look up every column index by name, and copy
 * each row field by field into a new entity through its setters. The LiveData methods hand that
 * same mapping work to the database's invalidation tracker, which reruns it whenever a listed
 * table changes. getModelsLive also pairs each contact with its newest row in the `conversation`
 * table.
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
import com.tellavio.instafake.funsta.models.ConversationInfo;
import com.tellavio.instafake.funsta.room.entities.ContactEntity;
import com.tellavio.instafake.funsta.room.entities.ConversationEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ContactDaoImpl implements ContactDao {
  /**
   * Database that every statement in this class runs against; the LiveData methods also get their
   * invalidation tracker from it.
   */
  private final RoomDatabase __db;

  /**
   * Binds all fifteen contact columns by position for the INSERT OR IGNORE statement; only insert
   * uses it.
   */
  private final EntityInsertionAdapter<ContactEntity> __insertionAdapterOfContactEntity;

  /**
   * Binds only the key, so every other field of the entity passed to delete is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<ContactEntity> __deletionAdapterOfContactEntity;

  /**
   * Binds the fifteen SET values plus a sixteenth WHERE value for UPDATE OR ABORT; only update
   * uses it.
   */
  private final EntityDeletionOrUpdateAdapter<ContactEntity> __updateAdapterOfContactEntity;

  /**
   * Reusable statement that deletes every contact row; clearAll acquires it and must release it
   * again after each run.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Turns the presence value into the integer stored in `onlineStatus` and back; getModelsLive
   * also uses it for three conversation columns.
   */
  private final EnumConverter __enumConverter = new EnumConverter();

  /**
   * Used only by getModelsLive, to turn the conversation `time` column into the date given to
   * setTimestamp.
   */
  private final DateConverter __dateConverter = new DateConverter();

  /**
   * Builds the three entity adapters and the shared delete statement once; every method below
   * reuses them through the fields rather than building SQL per call.
   */
  public ContactDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactEntity = new EntityInsertionAdapter<ContactEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
        // Position 1 feeds nullif(?, 0) in the INSERT, so a contactId of 0 is stored as NULL while
        // 42 is stored as 42; with an integer primary key, SQLite then picks the key for the 0
        // case.
        stmt.bindLong(1, value.getContactId());
        // bindString does not take null, so each nullable string is checked first and a null
        // becomes an explicit SQL NULL.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUsername());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0; the starred flag lands in the `verified` column, position
        // 4.
        _tmp = value.isStarred() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getEmail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmail());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhoneNumber());
        }
        // The timestamp goes to `lastUpdated`, the column that getAll and getModelsLive sort on.
        stmt.bindLong(7, value.getTimestamp());
        final Integer _tmp_1;
        // The converter may return null for the presence value; that case binds SQL NULL at
        // position 8, and reads turn a NULL back into a null Integer before calling toContactType.
        _tmp_1 = __enumConverter.contactTypeToInt(value.getPresence());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        if (value.getStatusText() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStatusText());
        }
        if (value.getBio() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBio());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPhotoUrl());
        }
        if (value.getStatusMessage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStatusMessage());
        }
        // Position 13 is `messageUnread`, read back through setUnreadCount.
        stmt.bindLong(13, value.getUnreadCount());
        final int _tmp_2;
        // The verified flag is written to the `isGroup` column, so the isGroup = 0 filters in
        // getUnreadAll, getFeedLive and getContactsLive select entities whose verified flag is
        // false.
        _tmp_2 = value.isVerified() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        // updatedAt is written to `videoCallVideoId`, position 15, the last column of the INSERT.
        stmt.bindLong(15, value.getUpdatedAt());
      }

      @Override
      public String createQuery() {
        // The column list must stay in the same order as positions 1 to 15 bound above. OR IGNORE
        // means that a row breaking a constraint, such as an existing contactId, is skipped
        // without an error instead of replacing the stored row.
        return "INSERT OR IGNORE INTO `contact` (`contactId`,`name`,`number`,`verified`,`about`,`aboutDate`,`lastUpdated`,`onlineStatus`,`profilePic`,`profilePic2`,`wallpaper`,`customStatus`,`messageUnread`,`isGroup`,`videoCallVideoId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfContactEntity = new EntityDeletionOrUpdateAdapter<ContactEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
        // Position 1 is the only placeholder in the DELETE.
        stmt.bindLong(1, value.getContactId());
      }

      @Override
      public String createQuery() {
        // A contactId with no matching row deletes nothing and raises no error.
        return "DELETE FROM `contact` WHERE `contactId` = ?";
      }
    };
    this.__updateAdapterOfContactEntity = new EntityDeletionOrUpdateAdapter<ContactEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
        // Position 1 sets contactId to the value it already has; the row is found by position 16.
        stmt.bindLong(1, value.getContactId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUsername());
        }
        // Positions 2 to 15 use the same column order and conversions as the insertion adapter, so
        // a change to one binding has to be made in both.
        final int _tmp;
        _tmp = value.isStarred() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getEmail() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmail());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhoneNumber());
        }
        stmt.bindLong(7, value.getTimestamp());
        final Integer _tmp_1;
        _tmp_1 = __enumConverter.contactTypeToInt(value.getPresence());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        if (value.getStatusText() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStatusText());
        }
        if (value.getBio() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBio());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPhotoUrl());
        }
        if (value.getStatusMessage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStatusMessage());
        }
        stmt.bindLong(13, value.getUnreadCount());
        final int _tmp_2;
        _tmp_2 = value.isVerified() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        stmt.bindLong(15, value.getUpdatedAt());
        // The WHERE key is the same id bound at position 1, so for id 5 the statement runs SET
        // contactId = 5, ... WHERE contactId = 5 and the key never changes.
        stmt.bindLong(16, value.getContactId());
      }

      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement; the exception then
        // leaves update before setTransactionSuccessful, so the transaction rolls back.
        return "UPDATE OR ABORT `contact` SET `contactId` = ?,`name` = ?,`number` = ?,`verified` = ?,`about` = ?,`aboutDate` = ?,`lastUpdated` = ?,`onlineStatus` = ?,`profilePic` = ?,`profilePic2` = ?,`wallpaper` = ?,`customStatus` = ?,`messageUnread` = ?,`isGroup` = ?,`videoCallVideoId` = ? WHERE `contactId` = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row of `contact` is removed in one statement.
        final String _query = "DELETE FROM contact";
        return _query;
      }
    };
  }

  @Override
  public void clearAll() {
    // Room throws here if the calling thread is inside a suspending transaction, because this
    // method blocks while waiting for the database.
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released in the finally block, so
    // later calls can reuse it even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is discarded; an empty table is not an error.
      _stmt.executeUpdateDelete();
      // Without this call, endTransaction rolls the delete back, which is what happens when
      // executeUpdateDelete throws.
      __db.setTransactionSuccessful();
    } finally {
      // The transaction ends before the statement is released, so the statement is never handed
      // back while still in use.
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public long insert(ContactEntity contact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the new row; when OR IGNORE skips the row, SQLite reports no insert
      // and the value is -1, so callers can tell a skipped insert from a stored one.
      long _result = __insertionAdapterOfContactEntity.insertAndReturnId(contact);
      __db.setTransactionSuccessful();
      // The return runs inside try, so the finally block still ends the transaction, and commits
      // it because the success flag is already set.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ContactEntity contact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of deleted rows, which this method drops.
      __deletionAdapterOfContactEntity.handle(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ContactEntity contact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If no row has this contactId, the UPDATE matches nothing and the method returns normally
      // with no change.
      __updateAdapterOfContactEntity.handle(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ContactEntity> getUnreadAll() {
    // No ORDER BY, so the order of the list is whatever order SQLite returns.
    final String _sql = "SELECT * FROM contact WHERE isGroup = 0";
    // The query has no placeholders, so it is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query at once on the calling thread and returns an open cursor that the finally
    // block must close.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up by column name and throws if the column is missing, so renaming a
      // column fails here rather than giving wrong data.
      final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
      final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfContactVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
      final int _cursorIndexOfContactAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
      final int _cursorIndexOfAboutDate = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
      final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
      final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
      final int _cursorIndexOfProfilePic2 = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic2");
      final int _cursorIndexOfWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
      final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
      final int _cursorIndexOfMessageUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "messageUnread");
      final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
      final int _cursorIndexOfVideoCallVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCallVideoId");
      // The list is sized from the row count; an empty table returns an empty list, never null.
      final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactEntity _item;
        _item = new ContactEntity();
        final long _tmpContactId;
        _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
        _item.setContactId(_tmpContactId);
        final String _tmpContactName;
        _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
        _item.setName(_tmpContactName);
        final String _tmpContactNumber;
        _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
        // The `number` column is read into the username, matching position 3 of the insertion
        // adapter.
        _item.setUsername(_tmpContactNumber);
        final boolean _tmpContactVerified;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfContactVerified);
        // Any nonzero value counts as true: 0 gives false, while 1 or 2 give true.
        _tmpContactVerified = _tmp != 0;
        _item.setStarred(_tmpContactVerified);
        final String _tmpContactAbout;
        _tmpContactAbout = _cursor.getString(_cursorIndexOfContactAbout);
        _item.setEmail(_tmpContactAbout);
        final String _tmpAboutDate;
        _tmpAboutDate = _cursor.getString(_cursorIndexOfAboutDate);
        // The `aboutDate` column holds the phone number string written at position 6, read back
        // with getString.
        _item.setPhoneNumber(_tmpAboutDate);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _item.setTimestamp(_tmpLastUpdated);
        final Integer _tmpOnlineStatus;
        // isNull is checked first so that a NULL column reaches the converter as null rather than
        // as 0.
        if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
          _tmpOnlineStatus = null;
        } else {
          _tmpOnlineStatus = _cursor.getInt(_cursorIndexOfOnlineStatus);
        }
        // toContactType is the inverse of contactTypeToInt in the adapters; both must change
        // together.
        _item.setPresence(__enumConverter.toContactType(_tmpOnlineStatus));
        final String _tmpProfilePic;
        _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
        _item.setStatusText(_tmpProfilePic);
        final String _tmpProfilePic2;
        _tmpProfilePic2 = _cursor.getString(_cursorIndexOfProfilePic2);
        _item.setBio(_tmpProfilePic2);
        final String _tmpWallpaper;
        _tmpWallpaper = _cursor.getString(_cursorIndexOfWallpaper);
        _item.setPhotoUrl(_tmpWallpaper);
        final String _tmpCustomStatus;
        _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
        _item.setStatusMessage(_tmpCustomStatus);
        final int _tmpMessageUnread;
        _tmpMessageUnread = _cursor.getInt(_cursorIndexOfMessageUnread);
        _item.setUnreadCount(_tmpMessageUnread);
        final boolean _tmpIsGroup;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsGroup);
        _tmpIsGroup = _tmp_2 != 0;
        // The `isGroup` column is read into the verified flag, the reverse of position 14 in the
        // adapters.
        _item.setVerified(_tmpIsGroup);
        final long _tmpVideoCallVideoId;
        _tmpVideoCallVideoId = _cursor.getLong(_cursorIndexOfVideoCallVideoId);
        // `videoCallVideoId` holds the updatedAt value written at position 15.
        _item.setUpdatedAt(_tmpVideoCallVideoId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when mapping throws; after
      // release, _statement must not be used again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ContactEntity> getAll() {
    // Descending order: lastUpdated values 300, 100 and 200 come back as 300, 200, 100.
    final String _sql = "SELECT * FROM contact ORDER BY lastUpdated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Like getUnreadAll, this blocks the caller until the whole result has been mapped.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
      final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfContactVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
      final int _cursorIndexOfContactAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
      final int _cursorIndexOfAboutDate = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
      final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
      final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
      final int _cursorIndexOfProfilePic2 = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic2");
      final int _cursorIndexOfWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
      final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
      final int _cursorIndexOfMessageUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "messageUnread");
      final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
      final int _cursorIndexOfVideoCallVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCallVideoId");
      // Each row becomes its own new ContactEntity; the list holds no shared instances.
      final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactEntity _item;
        _item = new ContactEntity();
        final long _tmpContactId;
        _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
        _item.setContactId(_tmpContactId);
        final String _tmpContactName;
        _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
        _item.setName(_tmpContactName);
        final String _tmpContactNumber;
        _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
        _item.setUsername(_tmpContactNumber);
        final boolean _tmpContactVerified;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfContactVerified);
        _tmpContactVerified = _tmp != 0;
        _item.setStarred(_tmpContactVerified);
        final String _tmpContactAbout;
        _tmpContactAbout = _cursor.getString(_cursorIndexOfContactAbout);
        _item.setEmail(_tmpContactAbout);
        final String _tmpAboutDate;
        _tmpAboutDate = _cursor.getString(_cursorIndexOfAboutDate);
        _item.setPhoneNumber(_tmpAboutDate);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        // lastUpdated fills the timestamp, the same value the ORDER BY above sorted on.
        _item.setTimestamp(_tmpLastUpdated);
        final Integer _tmpOnlineStatus;
        if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
          _tmpOnlineStatus = null;
        } else {
          _tmpOnlineStatus = _cursor.getInt(_cursorIndexOfOnlineStatus);
        }
        // A null presence is passed on to toContactType unchanged.
        _item.setPresence(__enumConverter.toContactType(_tmpOnlineStatus));
        final String _tmpProfilePic;
        _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
        _item.setStatusText(_tmpProfilePic);
        final String _tmpProfilePic2;
        _tmpProfilePic2 = _cursor.getString(_cursorIndexOfProfilePic2);
        _item.setBio(_tmpProfilePic2);
        final String _tmpWallpaper;
        _tmpWallpaper = _cursor.getString(_cursorIndexOfWallpaper);
        _item.setPhotoUrl(_tmpWallpaper);
        final String _tmpCustomStatus;
        _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
        _item.setStatusMessage(_tmpCustomStatus);
        final int _tmpMessageUnread;
        _tmpMessageUnread = _cursor.getInt(_cursorIndexOfMessageUnread);
        _item.setUnreadCount(_tmpMessageUnread);
        final boolean _tmpIsGroup;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsGroup);
        _tmpIsGroup = _tmp_2 != 0;
        _item.setVerified(_tmpIsGroup);
        final long _tmpVideoCallVideoId;
        _tmpVideoCallVideoId = _cursor.getLong(_cursorIndexOfVideoCallVideoId);
        _item.setUpdatedAt(_tmpVideoCallVideoId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the statement to Room's pool, so it must come after the cursor is done.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ContactEntity>> getAllLive() {
    // NOCASE compares letters without case: names bob, Alice and carl sort as Alice, bob, carl.
    final String _sql = "SELECT * FROM contact ORDER BY name COLLATE NOCASE ASC";
    // The statement is acquired once, outside the Callable, and reused for every refresh of this
    // LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The array names the tables whose changes rerun the Callable; false means the query is not
    // wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"contact"}, false, new Callable<List<ContactEntity>>() {
      @Override
      public List<ContactEntity> call() throws Exception {
        // Every refresh runs the same statement again and builds a fresh list, so observers never
        // see a list mutated in place.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfContactVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfContactAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
          final int _cursorIndexOfAboutDate = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfProfilePic2 = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic2");
          final int _cursorIndexOfWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
          final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
          final int _cursorIndexOfMessageUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "messageUnread");
          final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
          final int _cursorIndexOfVideoCallVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCallVideoId");
          final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ContactEntity _item;
            _item = new ContactEntity();
            final long _tmpContactId;
            _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            _item.setContactId(_tmpContactId);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            _item.setName(_tmpContactName);
            final String _tmpContactNumber;
            _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
            _item.setUsername(_tmpContactNumber);
            final boolean _tmpContactVerified;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfContactVerified);
            _tmpContactVerified = _tmp != 0;
            _item.setStarred(_tmpContactVerified);
            final String _tmpContactAbout;
            _tmpContactAbout = _cursor.getString(_cursorIndexOfContactAbout);
            _item.setEmail(_tmpContactAbout);
            final String _tmpAboutDate;
            _tmpAboutDate = _cursor.getString(_cursorIndexOfAboutDate);
            _item.setPhoneNumber(_tmpAboutDate);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item.setTimestamp(_tmpLastUpdated);
            final Integer _tmpOnlineStatus;
            if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
              _tmpOnlineStatus = null;
            } else {
              _tmpOnlineStatus = _cursor.getInt(_cursorIndexOfOnlineStatus);
            }
            _item.setPresence(__enumConverter.toContactType(_tmpOnlineStatus));
            final String _tmpProfilePic;
            _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
            _item.setStatusText(_tmpProfilePic);
            final String _tmpProfilePic2;
            _tmpProfilePic2 = _cursor.getString(_cursorIndexOfProfilePic2);
            _item.setBio(_tmpProfilePic2);
            final String _tmpWallpaper;
            _tmpWallpaper = _cursor.getString(_cursorIndexOfWallpaper);
            _item.setPhotoUrl(_tmpWallpaper);
            final String _tmpCustomStatus;
            _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
            _item.setStatusMessage(_tmpCustomStatus);
            final int _tmpMessageUnread;
            _tmpMessageUnread = _cursor.getInt(_cursorIndexOfMessageUnread);
            _item.setUnreadCount(_tmpMessageUnread);
            final boolean _tmpIsGroup;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsGroup);
            _tmpIsGroup = _tmp_2 != 0;
            _item.setVerified(_tmpIsGroup);
            final long _tmpVideoCallVideoId;
            _tmpVideoCallVideoId = _cursor.getLong(_cursorIndexOfVideoCallVideoId);
            _item.setUpdatedAt(_tmpVideoCallVideoId);
            _result.add(_item);
          }
          // The returned list becomes the LiveData's new value.
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays open for the next refresh.
          _cursor.close();
        }
      }

      // The statement lives as long as this Callable, so it is released only when the Callable is
      // garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ContactEntity>> getFeedLive() {
    // The IS NOT NULL guard matters because NOT IN against a list holding a NULL matches nothing.
    // Example: contacts 1, 2 and 3 all with isGroup 0, and status rows with refContactId 2 and
    // NULL, give contacts 1 and 3.
    final String _sql = "SELECT * FROM contact WHERE isGroup = 0 AND contact.contactId NOT IN (SELECT refContactId FROM status WHERE refContactId IS NOT NULL)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are listed because adding or removing a status row changes which contacts
    // qualify, even when no contact row changes.
    return __db.getInvalidationTracker().createLiveData(new String[]{"contact","status"}, false, new Callable<List<ContactEntity>>() {
      @Override
      public List<ContactEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfContactVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfContactAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
          final int _cursorIndexOfAboutDate = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfProfilePic2 = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic2");
          final int _cursorIndexOfWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
          final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
          final int _cursorIndexOfMessageUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "messageUnread");
          final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
          final int _cursorIndexOfVideoCallVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCallVideoId");
          // An empty result gives an empty list value, not null.
          final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ContactEntity _item;
            _item = new ContactEntity();
            final long _tmpContactId;
            _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            _item.setContactId(_tmpContactId);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            _item.setName(_tmpContactName);
            final String _tmpContactNumber;
            _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
            _item.setUsername(_tmpContactNumber);
            final boolean _tmpContactVerified;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfContactVerified);
            _tmpContactVerified = _tmp != 0;
            _item.setStarred(_tmpContactVerified);
            final String _tmpContactAbout;
            _tmpContactAbout = _cursor.getString(_cursorIndexOfContactAbout);
            _item.setEmail(_tmpContactAbout);
            final String _tmpAboutDate;
            _tmpAboutDate = _cursor.getString(_cursorIndexOfAboutDate);
            _item.setPhoneNumber(_tmpAboutDate);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item.setTimestamp(_tmpLastUpdated);
            final Integer _tmpOnlineStatus;
            if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
              _tmpOnlineStatus = null;
            } else {
              _tmpOnlineStatus = _cursor.getInt(_cursorIndexOfOnlineStatus);
            }
            // Same NULL-safe presence read as in the other queries.
            _item.setPresence(__enumConverter.toContactType(_tmpOnlineStatus));
            final String _tmpProfilePic;
            _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
            _item.setStatusText(_tmpProfilePic);
            final String _tmpProfilePic2;
            _tmpProfilePic2 = _cursor.getString(_cursorIndexOfProfilePic2);
            _item.setBio(_tmpProfilePic2);
            final String _tmpWallpaper;
            _tmpWallpaper = _cursor.getString(_cursorIndexOfWallpaper);
            _item.setPhotoUrl(_tmpWallpaper);
            final String _tmpCustomStatus;
            _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
            _item.setStatusMessage(_tmpCustomStatus);
            final int _tmpMessageUnread;
            _tmpMessageUnread = _cursor.getInt(_cursorIndexOfMessageUnread);
            _item.setUnreadCount(_tmpMessageUnread);
            final boolean _tmpIsGroup;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsGroup);
            _tmpIsGroup = _tmp_2 != 0;
            _item.setVerified(_tmpIsGroup);
            final long _tmpVideoCallVideoId;
            _tmpVideoCallVideoId = _cursor.getLong(_cursorIndexOfVideoCallVideoId);
            _item.setUpdatedAt(_tmpVideoCallVideoId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement stays for reruns and is released in finalize below.
          _cursor.close();
        }
      }

      // Releasing here rather than after each call lets the tracker rerun the same statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ContactEntity>> getContactsLive() {
    // This is getAllLive's ordering with the isGroup filter of getUnreadAll added.
    final String _sql = "SELECT * FROM contact WHERE isGroup=0 ORDER BY name COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only `contact` is observed, because the query reads no other table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"contact"}, false, new Callable<List<ContactEntity>>() {
      @Override
      public List<ContactEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfContactVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfContactAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
          final int _cursorIndexOfAboutDate = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfProfilePic2 = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic2");
          final int _cursorIndexOfWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
          final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
          final int _cursorIndexOfMessageUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "messageUnread");
          final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
          final int _cursorIndexOfVideoCallVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCallVideoId");
          final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ContactEntity _item;
            _item = new ContactEntity();
            final long _tmpContactId;
            _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            _item.setContactId(_tmpContactId);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            _item.setName(_tmpContactName);
            final String _tmpContactNumber;
            _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
            _item.setUsername(_tmpContactNumber);
            final boolean _tmpContactVerified;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfContactVerified);
            _tmpContactVerified = _tmp != 0;
            _item.setStarred(_tmpContactVerified);
            final String _tmpContactAbout;
            _tmpContactAbout = _cursor.getString(_cursorIndexOfContactAbout);
            _item.setEmail(_tmpContactAbout);
            final String _tmpAboutDate;
            _tmpAboutDate = _cursor.getString(_cursorIndexOfAboutDate);
            _item.setPhoneNumber(_tmpAboutDate);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item.setTimestamp(_tmpLastUpdated);
            final Integer _tmpOnlineStatus;
            if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
              _tmpOnlineStatus = null;
            } else {
              _tmpOnlineStatus = _cursor.getInt(_cursorIndexOfOnlineStatus);
            }
            _item.setPresence(__enumConverter.toContactType(_tmpOnlineStatus));
            final String _tmpProfilePic;
            _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
            _item.setStatusText(_tmpProfilePic);
            final String _tmpProfilePic2;
            _tmpProfilePic2 = _cursor.getString(_cursorIndexOfProfilePic2);
            _item.setBio(_tmpProfilePic2);
            final String _tmpWallpaper;
            _tmpWallpaper = _cursor.getString(_cursorIndexOfWallpaper);
            _item.setPhotoUrl(_tmpWallpaper);
            final String _tmpCustomStatus;
            _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
            _item.setStatusMessage(_tmpCustomStatus);
            final int _tmpMessageUnread;
            _tmpMessageUnread = _cursor.getInt(_cursorIndexOfMessageUnread);
            _item.setUnreadCount(_tmpMessageUnread);
            final boolean _tmpIsGroup;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsGroup);
            _tmpIsGroup = _tmp_2 != 0;
            _item.setVerified(_tmpIsGroup);
            final long _tmpVideoCallVideoId;
            _tmpVideoCallVideoId = _cursor.getLong(_cursorIndexOfVideoCallVideoId);
            _item.setUpdatedAt(_tmpVideoCallVideoId);
            // Rows keep the name order from the query, so the list order is the display order.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Same lifetime rule as the other LiveData queries: release only when this Callable is
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<ContactEntity> getByIdLive(long id) {
    final String _sql = "SELECT * FROM contact WHERE contactId=?";
    // One placeholder, so one argument slot is reserved.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once here; every refresh reuses this binding, so the LiveData always follows
    // the same id.
    _statement.bindLong(_argIndex, id);
    // Any change to `contact`, even to other rows, reruns the query for this id.
    return __db.getInvalidationTracker().createLiveData(new String[]{"contact"}, false, new Callable<ContactEntity>() {
      @Override
      public ContactEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfContactVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfContactAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
          final int _cursorIndexOfAboutDate = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfProfilePic2 = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic2");
          final int _cursorIndexOfWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
          final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
          final int _cursorIndexOfMessageUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "messageUnread");
          final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
          final int _cursorIndexOfVideoCallVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCallVideoId");
          final ContactEntity _result;
          // Only the first row is read; contactId is matched exactly, so at most one row is
          // expected.
          if (_cursor.moveToFirst()) {
            _result = new ContactEntity();
            final long _tmpContactId;
            _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            _result.setContactId(_tmpContactId);
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            _result.setName(_tmpContactName);
            final String _tmpContactNumber;
            _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
            _result.setUsername(_tmpContactNumber);
            final boolean _tmpContactVerified;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfContactVerified);
            _tmpContactVerified = _tmp != 0;
            _result.setStarred(_tmpContactVerified);
            final String _tmpContactAbout;
            _tmpContactAbout = _cursor.getString(_cursorIndexOfContactAbout);
            _result.setEmail(_tmpContactAbout);
            final String _tmpAboutDate;
            _tmpAboutDate = _cursor.getString(_cursorIndexOfAboutDate);
            _result.setPhoneNumber(_tmpAboutDate);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _result.setTimestamp(_tmpLastUpdated);
            final Integer _tmpOnlineStatus;
            if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
              _tmpOnlineStatus = null;
            } else {
              _tmpOnlineStatus = _cursor.getInt(_cursorIndexOfOnlineStatus);
            }
            _result.setPresence(__enumConverter.toContactType(_tmpOnlineStatus));
            final String _tmpProfilePic;
            _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
            _result.setStatusText(_tmpProfilePic);
            final String _tmpProfilePic2;
            _tmpProfilePic2 = _cursor.getString(_cursorIndexOfProfilePic2);
            _result.setBio(_tmpProfilePic2);
            final String _tmpWallpaper;
            _tmpWallpaper = _cursor.getString(_cursorIndexOfWallpaper);
            _result.setPhotoUrl(_tmpWallpaper);
            final String _tmpCustomStatus;
            _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
            _result.setStatusMessage(_tmpCustomStatus);
            final int _tmpMessageUnread;
            _tmpMessageUnread = _cursor.getInt(_cursorIndexOfMessageUnread);
            _result.setUnreadCount(_tmpMessageUnread);
            final boolean _tmpIsGroup;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsGroup);
            _tmpIsGroup = _tmp_2 != 0;
            _result.setVerified(_tmpIsGroup);
            final long _tmpVideoCallVideoId;
            _tmpVideoCallVideoId = _cursor.getLong(_cursorIndexOfVideoCallVideoId);
            _result.setUpdatedAt(_tmpVideoCallVideoId);
          } else {
            // No matching row emits null, for example after the contact has been deleted, so
            // observers must handle a null value.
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

  @Override
  public LiveData<List<ConversationInfo>> getModelsLive() {
    // The first branch joins each contact to the conversation with the largest conversationId for
    // its contactId: contact 7 with conversations 10 and 12 pairs with 12. The second branch adds
    // contacts with no conversation, padding conversation.* with NULLs so both branches have equal
    // column counts; a new conversation column needs one more NULL. UNION removes duplicate rows,
    // and the ORDER BY sorts the combined result by lastUpdated, newest first.
    final String _sql = "SELECT contact.*, conversation.* FROM contact INNER JOIN conversation ON (conversation.conversationId IN (SELECT MAX(conversation.conversationId) from conversation WHERE contact.contactId = conversation.refContactId))UNION SELECT contact.*, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL , NULL FROM contact WHERE contact.contactId NOT IN (SELECT DISTINCT(conversation.refContactId) from conversation) ORDER BY contact.lastUpdated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are observed, so a new conversation row refreshes the list and can change which
    // row a contact is paired with.
    return __db.getInvalidationTracker().createLiveData(new String[]{"contact","conversation"}, false, new Callable<List<ConversationInfo>>() {
      @Override
      public List<ConversationInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The contact columns come first in the result, found by the same names as the other
          // queries.
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfContactNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfContactVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfContactAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
          final int _cursorIndexOfAboutDate = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfProfilePic2 = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic2");
          final int _cursorIndexOfWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
          final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
          final int _cursorIndexOfMessageUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "messageUnread");
          final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
          final int _cursorIndexOfVideoCallVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCallVideoId");
          // The eighteen conversation columns are also found by name, which works because none of
          // them shares a name with a contact column.
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMessageDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfIsExtended = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfGroupMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfIsStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final int _cursorIndexOfFriendLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "friendLiked");
          final int _cursorIndexOfLikedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likedCount");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          // One ConversationInfo per result row, so a contact appears once for each distinct row
          // the UNION returns.
          final List<ConversationInfo> _result = new ArrayList<ConversationInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ConversationInfo _item;
            final ContactEntity _tmpContact;
            final boolean _cursorIndexIsNull;
            // The contact is treated as absent only if all fifteen contact columns are NULL; one
            // non-null column is enough to build an entity.
            _cursorIndexIsNull = _cursor.isNull(_cursorIndexOfContactId)
                        &&  _cursor.isNull(_cursorIndexOfContactName)
                        &&  _cursor.isNull(_cursorIndexOfContactNumber)
                        &&  _cursor.isNull(_cursorIndexOfContactVerified)
                        &&  _cursor.isNull(_cursorIndexOfContactAbout)
                        &&  _cursor.isNull(_cursorIndexOfAboutDate)
                        &&  _cursor.isNull(_cursorIndexOfLastUpdated)
                        &&  _cursor.isNull(_cursorIndexOfOnlineStatus)
                        &&  _cursor.isNull(_cursorIndexOfProfilePic)
                        &&  _cursor.isNull(_cursorIndexOfProfilePic2)
                        &&  _cursor.isNull(_cursorIndexOfWallpaper)
                        &&  _cursor.isNull(_cursorIndexOfCustomStatus)
                        &&  _cursor.isNull(_cursorIndexOfMessageUnread)
                        &&  _cursor.isNull(_cursorIndexOfIsGroup)
                        &&  _cursor.isNull(_cursorIndexOfVideoCallVideoId);
            // A null contact is stored in the ConversationInfo as is, not replaced by an empty
            // entity.
            if (_cursorIndexIsNull) {
              _tmpContact = null;
            } else {
              // The contact mapping below is the same one used by every other read in this class.
              _tmpContact = new ContactEntity();
              final long _tmpContactId;
              _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
              _tmpContact.setContactId(_tmpContactId);
              final String _tmpContactName;
              _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
              _tmpContact.setName(_tmpContactName);
              final String _tmpContactNumber;
              _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
              _tmpContact.setUsername(_tmpContactNumber);
              final boolean _tmpContactVerified;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfContactVerified);
              _tmpContactVerified = _tmp != 0;
              _tmpContact.setStarred(_tmpContactVerified);
              final String _tmpContactAbout;
              _tmpContactAbout = _cursor.getString(_cursorIndexOfContactAbout);
              _tmpContact.setEmail(_tmpContactAbout);
              final String _tmpAboutDate;
              _tmpAboutDate = _cursor.getString(_cursorIndexOfAboutDate);
              _tmpContact.setPhoneNumber(_tmpAboutDate);
              final long _tmpLastUpdated;
              _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
              _tmpContact.setTimestamp(_tmpLastUpdated);
              final Integer _tmpOnlineStatus;
              if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
                _tmpOnlineStatus = null;
              } else {
                _tmpOnlineStatus = _cursor.getInt(_cursorIndexOfOnlineStatus);
              }
              _tmpContact.setPresence(__enumConverter.toContactType(_tmpOnlineStatus));
              final String _tmpProfilePic;
              _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
              _tmpContact.setStatusText(_tmpProfilePic);
              final String _tmpProfilePic2;
              _tmpProfilePic2 = _cursor.getString(_cursorIndexOfProfilePic2);
              _tmpContact.setBio(_tmpProfilePic2);
              final String _tmpWallpaper;
              _tmpWallpaper = _cursor.getString(_cursorIndexOfWallpaper);
              _tmpContact.setPhotoUrl(_tmpWallpaper);
              final String _tmpCustomStatus;
              _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
              _tmpContact.setStatusMessage(_tmpCustomStatus);
              final int _tmpMessageUnread;
              _tmpMessageUnread = _cursor.getInt(_cursorIndexOfMessageUnread);
              _tmpContact.setUnreadCount(_tmpMessageUnread);
              final boolean _tmpIsGroup;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsGroup);
              _tmpIsGroup = _tmp_2 != 0;
              _tmpContact.setVerified(_tmpIsGroup);
              final long _tmpVideoCallVideoId;
              _tmpVideoCallVideoId = _cursor.getLong(_cursorIndexOfVideoCallVideoId);
              _tmpContact.setUpdatedAt(_tmpVideoCallVideoId);
            }
            // Contacts without any conversation come back with all conversation columns NULL
            final ConversationEntity _tmpConversation;
            final boolean _cursorIndexIsNull_1;
            // The conversation is treated as absent only if all eighteen conversation columns are
            // NULL, as in the second UNION branch.
            _cursorIndexIsNull_1 = _cursor.isNull(_cursorIndexOfConversationId)
                        &&  _cursor.isNull(_cursorIndexOfData)
                        &&  _cursor.isNull(_cursorIndexOfImageUrl)
                        &&  _cursor.isNull(_cursorIndexOfType)
                        &&  _cursor.isNull(_cursorIndexOfMessageDirection)
                        &&  _cursor.isNull(_cursorIndexOfDeliveryStatus)
                        &&  _cursor.isNull(_cursorIndexOfTime)
                        &&  _cursor.isNull(_cursorIndexOfMediaLength)
                        &&  _cursor.isNull(_cursorIndexOfIsExtended)
                        &&  _cursor.isNull(_cursorIndexOfRefContactId)
                        &&  _cursor.isNull(_cursorIndexOfGroupMemberId)
                        &&  _cursor.isNull(_cursorIndexOfIsDownloaded)
                        &&  _cursor.isNull(_cursorIndexOfIsStarred)
                        &&  _cursor.isNull(_cursorIndexOfIsRemoved)
                        &&  _cursor.isNull(_cursorIndexOfYouLiked)
                        &&  _cursor.isNull(_cursorIndexOfFriendLiked)
                        &&  _cursor.isNull(_cursorIndexOfLikedCount)
                        &&  _cursor.isNull(_cursorIndexOfVideoUri);
            if (_cursorIndexIsNull_1) {
              _tmpConversation = null;
            } else {
              // Built only for rows from the join branch; each column below is copied into a
              // differently named property.
              _tmpConversation = new ConversationEntity();
              final long _tmpConversationId;
              _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
              _tmpConversation.setConversationId(_tmpConversationId);
              final String _tmpData;
              _tmpData = _cursor.getString(_cursorIndexOfData);
              // The `data` column fills lastMessage and the `imageUrl` column fills body.
              _tmpConversation.setLastMessage(_tmpData);
              final String _tmpImageUrl;
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
              _tmpConversation.setBody(_tmpImageUrl);
              final Integer _tmpType;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getInt(_cursorIndexOfType);
              }
              // `type` is read NULL-safely and turned into the kind enum by toConversationKind.
              _tmpConversation.setType(__enumConverter.toConversationKind(_tmpType));
              final Integer _tmpMessageDirection;
              if (_cursor.isNull(_cursorIndexOfMessageDirection)) {
                _tmpMessageDirection = null;
              } else {
                _tmpMessageDirection = _cursor.getInt(_cursorIndexOfMessageDirection);
              }
              // `messageDirection` goes through toConversationState and fills the direction.
              _tmpConversation.setDirection(__enumConverter.toConversationState(_tmpMessageDirection));
              final Integer _tmpDeliveryStatus;
              if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
                _tmpDeliveryStatus = null;
              } else {
                _tmpDeliveryStatus = _cursor.getInt(_cursorIndexOfDeliveryStatus);
              }
              // `deliveryStatus` goes through toConversationType; each of the three enums has its
              // own converter method, and swapping them would misread the stored numbers.
              _tmpConversation.setDeliveryStatus(__enumConverter.toConversationType(_tmpDeliveryStatus));
              final Long _tmpTime;
              if (_cursor.isNull(_cursorIndexOfTime)) {
                _tmpTime = null;
              } else {
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
              }
              // A NULL `time` stays null before longToDate, so 0 is never passed in place of a
              // missing time.
              _tmpConversation.setTimestamp(__dateConverter.longToDate(_tmpTime));
              final String _tmpMediaLength;
              _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
              _tmpConversation.setMediaLength(_tmpMediaLength);
              final boolean _tmpIsExtended;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsExtended);
              _tmpIsExtended = _tmp_7 != 0;
              // `isExtended` fills the unread flag, nonzero meaning true.
              _tmpConversation.setUnread(_tmpIsExtended);
              final long _tmpRefContactId;
              _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
              // `refContactId` is read into lastActivityTime, and `groupMemberId` on the next
              // lines into expiresAt.
              _tmpConversation.setLastActivityTime(_tmpRefContactId);
              final long _tmpGroupMemberId;
              _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
              _tmpConversation.setExpiresAt(_tmpGroupMemberId);
              final boolean _tmpIsDownloaded;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfIsDownloaded);
              _tmpIsDownloaded = _tmp_8 != 0;
              // `isDownloaded` fills the muted flag.
              _tmpConversation.setMuted(_tmpIsDownloaded);
              final boolean _tmpIsStarred;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfIsStarred);
              _tmpIsStarred = _tmp_9 != 0;
              _tmpConversation.setStarred(_tmpIsStarred);
              final boolean _tmpIsRemoved;
              final int _tmp_10;
              _tmp_10 = _cursor.getInt(_cursorIndexOfIsRemoved);
              _tmpIsRemoved = _tmp_10 != 0;
              // `isRemoved` fills archived, and the next two flags read `youLiked` into hidden and
              // `friendLiked` into blocked.
              _tmpConversation.setArchived(_tmpIsRemoved);
              final boolean _tmpYouLiked;
              final int _tmp_11;
              _tmp_11 = _cursor.getInt(_cursorIndexOfYouLiked);
              _tmpYouLiked = _tmp_11 != 0;
              _tmpConversation.setHidden(_tmpYouLiked);
              final boolean _tmpFriendLiked;
              final int _tmp_12;
              _tmp_12 = _cursor.getInt(_cursorIndexOfFriendLiked);
              _tmpFriendLiked = _tmp_12 != 0;
              _tmpConversation.setBlocked(_tmpFriendLiked);
              final int _tmpLikedCount;
              _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
              // `likedCount` fills messageCount and `videoUri` fills avatarUrl.
              _tmpConversation.setMessageCount(_tmpLikedCount);
              final String _tmpVideoUri;
              _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
              _tmpConversation.setAvatarUrl(_tmpVideoUri);
            }
            // Each item gets both parts, either of which may be null as decided above.
            _item = new ConversationInfo();
            _item.setContact(_tmpContact);
            _item.setConversation(_tmpConversation);
            _result.add(_item);
          }
          // An empty join gives an empty list value, never null.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The joined statement is released only when this Callable is garbage-collected, after its
        // last refresh.
        _statement.release();
      }
    });
  }
}
