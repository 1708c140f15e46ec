/*
 * Reads and writes two related tables through Room: status rows, each optionally tied to a contact
 * by refContactId, and status_entry rows that point back to a status by refStatusId. The
 * constructor prepares one adapter or shared statement per kind of write, and each write method
 * runs it inside its own transaction that commits only when the adapter returns without throwing.
 * Read methods query status rows (joined to contact for the list and by-id lookups), collect every
 * statusId into a LongSparseArray, fill that map with entries through
 * __fetchRelationshipStatusEntries, and then build Status objects from the same cursor on a second
 * pass. One DateConverter and one EnumConverter are shared by the binds and the readers to move
 * Date and enum values to and from stored numbers.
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
import com.tellavio.instafake.funsta.models.Status;
import com.tellavio.instafake.funsta.room.entities.StatusEntity;
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class StatusDaoImpl implements StatusDao {
  /**
   * Database that every adapter, shared statement and query in this class runs against; it also
   * supplies the transaction calls and the invalidation tracker that drives the LiveData readers.
   */
  private final RoomDatabase __db;

  /**
   * Writes a status with INSERT OR IGNORE, so inserting a status whose key already exists leaves
   * the stored row untouched instead of failing or overwriting it.
   */
  private final EntityInsertionAdapter<StatusEntity> __insertionAdapterOfStatusEntity;

  /**
   * Writes an entry with INSERT OR REPLACE, so an entry whose statusEntryId already exists
   * overwrites the stored row; insertEntry and insertEntries therefore also act as overwrites.
   */
  private final EntityInsertionAdapter<StatusEntryEntity> __insertionAdapterOfStatusEntryEntity;

  /**
   * Deletes an entry matched by statusEntryId alone; every other field of the passed entity is
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter<StatusEntryEntity> __deletionAdapterOfStatusEntryEntity;

  /**
   * Deletes a status matched by statusId alone; time and refContactId of the passed entity play no
   * part.
   */
  private final EntityDeletionOrUpdateAdapter<StatusEntity> __deletionAdapterOfStatusEntity;

  /**
   * Rewrites all three status columns for the row matched by statusId, aborting the statement if a
   * constraint conflict occurs.
   */
  private final EntityDeletionOrUpdateAdapter<StatusEntity> __updateAdapterOfStatusEntity;

  /**
   * Rewrites all ten entry columns for the row matched by statusEntryId, aborting the statement on
   * a constraint conflict.
   */
  private final EntityDeletionOrUpdateAdapter<StatusEntryEntity> __updateAdapterOfStatusEntryEntity;

  /**
   * Shared statement behind clear(); acquired and released around each call instead of being
   * prepared again each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteContactStatuses;

  /**
   * Shared statement behind deleteAll(), handled the same way as the one behind clear().
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEntries;

  /**
   * Converts between Date values and the longs kept in both time columns; every status and entry
   * bind and every reader goes through this one instance.
   */
  private final DateConverter __dateConverter = new DateConverter();

  /**
   * Maps the entry type and the contact onlineStatus column between enum values and stored
   * integers.
   */
  private final EnumConverter __typeConverter = new EnumConverter();

  public StatusDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Bind indexes must follow the column order in the query text: 1 is statusId, 2 is time, 3 is
    // refContactId.
    this.__insertionAdapterOfStatusEntity = new EntityInsertionAdapter<StatusEntity>(__db) {
      // nullif(?, 0) turns a bound statusId of 0 into NULL, so an entity whose statusId is 0 is
      // written with a NULL key instead of the literal 0; any other value is stored as given.
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `status` (`statusId`,`time`,`refContactId`) VALUES (nullif(?, 0),?,?)";
      }

      // statusId is bound with no null check, while time (after conversion) and refContactId fall
      // back to SQL NULL when absent.
      @Override
      public void bind(SupportSQLiteStatement stmt, StatusEntity value) {
        stmt.bindLong(1, value.getStatusId());
        final Long _tmp;
        _tmp = __dateConverter.dateToLong(value.getTime());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getRefContactId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getRefContactId());
        }
      }
    };
    // Entry writes bind ten values, and each index must match the column list below: for example,
    // index 6 is type and index 10 is time.
    this.__insertionAdapterOfStatusEntryEntity = new EntityInsertionAdapter<StatusEntryEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `status_entry` (`statusEntryId`,`refStatusId`,`data`,`imageUrl`,`fontPath`,`type`,`viewCount`,`bgColor`,`isSeen`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Nullable object fields become SQL NULL; viewCount and bgColor are bound as plain numbers,
      // and isSeen as 1 or 0, the same encoding that __fetchRelationshipStatusEntries reads back
      // as nonzero-is-true.
      @Override
      public void bind(SupportSQLiteStatement stmt, StatusEntryEntity value) {
        if (value.getStatusEntryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getStatusEntryId());
        }
        if (value.getRefStatusId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getRefStatusId());
        }
        if (value.getData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getData());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageUrl());
        }
        if (value.getFontPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFontPath());
        }
        final Integer _tmp;
        // The type enum is stored as whatever integer statusTypeToInt returns; a null result from
        // the converter is written as NULL.
        _tmp = __typeConverter.statusTypeToInt(value.getType());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        stmt.bindLong(7, value.getViewCount());
        stmt.bindLong(8, value.getBgColor());
        final int _tmp_1;
        // A seen entry writes 1 at index 9 and an unseen one writes 0.
        _tmp_1 = value.isSeen() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final Long _tmp_2;
        _tmp_2 = __dateConverter.dateToLong(value.getTime());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_2);
        }
      }
    };
    // Only index 1 is bound because the WHERE clause matches on the key alone; an entity with a
    // null statusEntryId binds NULL, and since `= NULL` is never true in SQL, such a delete
    // removes no row.
    this.__deletionAdapterOfStatusEntryEntity = new EntityDeletionOrUpdateAdapter<StatusEntryEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `status_entry` WHERE `statusEntryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusEntryEntity value) {
        if (value.getStatusEntryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getStatusEntryId());
        }
      }
    };
    this.__deletionAdapterOfStatusEntity = new EntityDeletionOrUpdateAdapter<StatusEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `status` WHERE `statusId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusEntity value) {
        stmt.bindLong(1, value.getStatusId());
      }
    };
    // The key is bound twice: index 1 sets statusId and index 4 selects the row in WHERE, so the
    // row keeps the same key while its other columns are rewritten.
    this.__updateAdapterOfStatusEntity = new EntityDeletionOrUpdateAdapter<StatusEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `status` SET `statusId` = ?,`time` = ?,`refContactId` = ? WHERE `statusId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusEntity value) {
        stmt.bindLong(1, value.getStatusId());
        final Long _tmp = __dateConverter.dateToLong(value.getTime());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getRefContactId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getRefContactId());
        }
        // Parameter 4 feeds the WHERE clause; for a status with id 7 the statement becomes SET
        // statusId = 7, … WHERE statusId = 7.
        stmt.bindLong(4, value.getStatusId());
      }
    };
    // Binds the same ten values in the same order as the entry insert adapter, then the key again
    // for the WHERE clause.
    this.__updateAdapterOfStatusEntryEntity = new EntityDeletionOrUpdateAdapter<StatusEntryEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `status_entry` SET `statusEntryId` = ?,`refStatusId` = ?,`data` = ?,`imageUrl` = ?,`fontPath` = ?,`type` = ?,`viewCount` = ?,`bgColor` = ?,`isSeen` = ?,`time` = ? WHERE `statusEntryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatusEntryEntity value) {
        if (value.getStatusEntryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getStatusEntryId());
        }
        if (value.getRefStatusId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getRefStatusId());
        }
        if (value.getData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getData());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageUrl());
        }
        if (value.getFontPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFontPath());
        }
        final Integer _tmp;
        _tmp = __typeConverter.statusTypeToInt(value.getType());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        stmt.bindLong(7, value.getViewCount());
        stmt.bindLong(8, value.getBgColor());
        final int _tmp_1;
        _tmp_1 = value.isSeen() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final Long _tmp_2;
        _tmp_2 = __dateConverter.dateToLong(value.getTime());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_2);
        }
        // Index 11 repeats the key for WHERE; a null statusEntryId binds NULL here, so the update
        // matches and touches no row.
        if (value.getStatusEntryId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getStatusEntryId());
        }
      }
    };
    this.__preparedStmtOfDeleteContactStatuses = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // refContactId IS NOT NULL keeps every status without a contact link, and getCurrent and
        // getCurrentLive read exactly those rows.
        final String _query = "DELETE FROM status WHERE refContactId IS NOT NULL";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllEntries = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes entries only; status rows survive, so after deleteAll every status reads back
        // with an empty entries list.
        final String _query = "DELETE FROM status_entry";
        return _query;
      }
    };
  }

  /**
   * Runs the replace-insert in its own transaction and returns the row id the insert reports; an
   * exception from the adapter skips setTransactionSuccessful, so endTransaction rolls the write
   * back.
   */
  @Override
  public long insertEntry(final StatusEntryEntity entryEntity) {
    // Rejects starting this blocking transaction while a suspending Room transaction is open;
    // every write method and getCurrent opens with the same guard.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfStatusEntryEntity.insertAndReturnId(entryEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Because the insert uses OR IGNORE, a status whose key already exists is not written, and the
   * returned value is then -1 instead of the existing key.
   */
  @Override
  public long insertStatus(final StatusEntity statusEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfStatusEntity.insertAndReturnId(statusEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes one entry matched by its statusEntryId inside a transaction; a key with no row deletes
   * nothing and raises no error.
   */
  @Override
  public void deleteEntry(final StatusEntryEntity vararg) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfStatusEntryEntity.handle(vararg);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the whole list in one transaction, so if any delete throws, the earlier ones roll back
   * as well; the removed-row count from handleMultiple is discarded.
   */
  @Override
  public void deleteStatusEntries(final List<StatusEntryEntity> entryEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfStatusEntryEntity.handleMultiple(entryEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites every column of the entry with the matching statusEntryId; a key not in the table
   * updates nothing and raises no error.
   */
  @Override
  public void updateEntry(final StatusEntryEntity statusEntryEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfStatusEntryEntity.handle(statusEntryEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes only the status row keyed by the entity's statusId; this method issues no statement
   * against status_entry.
   */
  @Override
  public void deleteStatus(final StatusEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfStatusEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes contact-linked statuses in one transaction; the number of deleted rows from
   * executeUpdateDelete is not returned.
   */
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in the finally block
    // after endTransaction, so it returns to the shared slot whether the delete succeeds or
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteContactStatuses.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteContactStatuses.release(_stmt);
    }
  }

  /**
   * Empties status_entry in one transaction, with the same acquire, run and release order as
   * clear().
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEntries.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllEntries.release(_stmt);
    }
  }

  /**
   * Returns a LiveData that reruns the joined query whenever status_entry, status or contact
   * changes while it is observed, producing one Status per status row with its contact's name,
   * picture and online state and its entries.
   */
  @Override
  public LiveData<List<Status>> getAllLive() {
    // The LEFT JOIN keeps statuses with no matching contact, including those with a NULL
    // refContactId, and their three contact columns come back NULL; the WHERE text sits inside a
    // SQL comment and has no effect, so every status is returned.
    final String _sql = "SELECT status.*,contact.name as contactName, contact.profilePic as contactImage, contact.onlineStatus as contactOnlineStatus FROM status LEFT JOIN contact ON status.refContactId=contact.contactId /*WHERE status.refContactId IS NOT NULL*/";
    final int _argCount = 0;
    // This one statement is reused on every rerun of call() and released only in the callable's
    // finalize, so it must not be released inside call().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // The table array decides which changes trigger a rerun; true asks the tracker to run call()
    // on the transaction executor, matching the transaction call() opens.
    return __db.getInvalidationTracker().createLiveData(new String[]{"status_entry","status","contact"}, true, new Callable<List<Status>>() {
      @Override
      public List<Status> call() throws Exception {
        // The status query and the entry lookup run in one transaction so both reads see the same
        // database state.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
            final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "contactImage");
            final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "contactOnlineStatus");
            // Maps each statusId to the list that will receive its entries; LongSparseArray holds
            // one value per key, so rows that repeat a statusId share a single list.
            final LongSparseArray<ArrayList<StatusEntryEntity>> _collectionStatusEntries = new LongSparseArray<ArrayList<StatusEntryEntity>>();
            // First pass only collects keys; rows with a NULL statusId get no list here and later
            // receive an empty one.
            while(_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
                ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection = _collectionStatusEntries.get(_tmpKey);
                if (_tmpStatusEntriesCollection == null) {
                  _tmpStatusEntriesCollection = new ArrayList<StatusEntryEntity>();
                  _collectionStatusEntries.put(_tmpKey, _tmpStatusEntriesCollection);
                }
              }
            }
            // Rewinds to before the first row so the second loop's moveToNext starts at row 0;
            // without it the build loop would find no rows left.
            _cursor.moveToPosition(-1);
            // Fills the lists in the map in place, and the second pass then looks up those same
            // list objects by key.
            __fetchRelationshipStatusEntries(_collectionStatusEntries);
            // Sized to the row count because each row adds exactly one Status.
            final List<Status> _result = new ArrayList<Status>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final StatusEntity _item;
              // The entity is null only when statusId, time and refContactId are all NULL; any
              // other row builds a StatusEntity, with a NULL time passed to longToDate as null and
              // a NULL refContactId kept as null.
              if (! (_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfRefContactId))) {
                final long _tmpStatusId;
                _tmpStatusId = _cursor.getLong(_cursorIndexOfStatusId);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfTime)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getLong(_cursorIndexOfTime);
                }
                final Date _tmpTime;
                _tmpTime = __dateConverter.longToDate(_tmp);
                final Long _tmpRefContactId;
                if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                  _tmpRefContactId = null;
                } else {
                  _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
                }
                _item = new StatusEntity(_tmpStatusId,_tmpTime,_tmpRefContactId);
              }  else  {
                _item = null;
              }
              final ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection_1;
              if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                final long _tmpKey_1;
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfStatusId);
                _tmpStatusEntriesCollection_1 = _collectionStatusEntries.get(_tmpKey_1);
              }  else  {
                _tmpStatusEntriesCollection_1 = null;
              }
              // A row without a list in the map still gets a fresh empty list, so setEntries
              // always receives a list, never null.
              final ArrayList<StatusEntryEntity> _tmpStatusEntries;
              if (_tmpStatusEntriesCollection_1 != null) {
                _tmpStatusEntries = _tmpStatusEntriesCollection_1;
              }  else  {
                _tmpStatusEntries = new ArrayList<StatusEntryEntity>();
              }
              final Status _tmpTemp;
              _tmpTemp = new Status();
              // title takes the contact name and caption the contact profilePic value; both are
              // null when the LEFT JOIN found no contact.
              _tmpTemp.setTitle(_cursor.getString(_cursorIndexOfName));
              _tmpTemp.setCaption(_cursor.getString(_cursorIndexOfProfilePic));
              // A NULL onlineStatus reaches toContactType as null instead of 0, so the converter
              // decides the presence of a status with no contact.
              final Integer _tmp_1;
              if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfOnlineStatus);
              }
              _tmpTemp.setPresence(__typeConverter.toContactType(_tmp_1));
              _tmpTemp.setEntity(_item);
              _tmpTemp.setEntries(_tmpStatusEntries);
              _result.add(_tmpTemp);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Releases the shared statement when the callable is finalized, after which no rerun can use
      // it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Synchronous read of the status whose refContactId is NULL, without contact columns; returns
   * null when no such row exists, and if several exist it builds only the first, though entries
   * are fetched for all of them.
   */
  @Override
  public Status getCurrent() {
    final String _sql = "SELECT * FROM status WHERE refContactId IS NULL";
    final int _argCount = 0;
    // Unlike the LiveData readers, this statement serves a single run and is released in the
    // finally block right after it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
        final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
        final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
        final LongSparseArray<ArrayList<StatusEntryEntity>> _collectionStatusEntries = new LongSparseArray<ArrayList<StatusEntryEntity>>();
        // Same two-pass scheme as getAllLive: collect keys, rewind, fetch entries, then build from
        // the cursor.
        while(_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfStatusId)) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
            ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection = _collectionStatusEntries.get(_tmpKey);
            if (_tmpStatusEntriesCollection == null) {
              _tmpStatusEntriesCollection = new ArrayList<StatusEntryEntity>();
              _collectionStatusEntries.put(_tmpKey, _tmpStatusEntriesCollection);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipStatusEntries(_collectionStatusEntries);
        final Status _result;
        // moveToFirst selects whichever row SQLite returns first, since the query has no ORDER BY;
        // an empty cursor makes it return false and the result null.
        if(_cursor.moveToFirst()) {
          final StatusEntity _item;
          if (! (_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfRefContactId))) {
            final long _tmpStatusId;
            _tmpStatusId = _cursor.getLong(_cursorIndexOfStatusId);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfTime);
            }
            final Date _tmpTime;
            _tmpTime = __dateConverter.longToDate(_tmp);
            final Long _tmpRefContactId;
            if (_cursor.isNull(_cursorIndexOfRefContactId)) {
              _tmpRefContactId = null;
            } else {
              _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            }
            _item = new StatusEntity(_tmpStatusId,_tmpTime,_tmpRefContactId);
          }  else  {
            _item = null;
          }
          final ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection_1;
          if (!_cursor.isNull(_cursorIndexOfStatusId)) {
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfStatusId);
            _tmpStatusEntriesCollection_1 = _collectionStatusEntries.get(_tmpKey_1);
          }  else  {
            _tmpStatusEntriesCollection_1 = null;
          }
          final ArrayList<StatusEntryEntity> _tmpStatusEntries;
          if (_tmpStatusEntriesCollection_1 != null) {
            _tmpStatusEntries = _tmpStatusEntriesCollection_1;
          }  else  {
            _tmpStatusEntries = new ArrayList<StatusEntryEntity>();
          }
          // No title, caption or presence is set because this query selects no contact columns, so
          // those fields keep whatever Status starts with.
          _result = new Status();
          _result.setEntity(_item);
          _result.setEntries(_tmpStatusEntries);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * LiveData form of getCurrent; it watches status_entry and status but not contact, since no
   * contact column is read.
   */
  @Override
  public LiveData<Status> getCurrentLive() {
    final String _sql = "SELECT * FROM status WHERE refContactId IS NULL";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Each change to either table reruns call(); the emitted value is null while no status without
    // a contact link exists.
    return __db.getInvalidationTracker().createLiveData(new String[]{"status_entry","status"}, true, new Callable<Status>() {
      @Override
      public Status call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
            final LongSparseArray<ArrayList<StatusEntryEntity>> _collectionStatusEntries = new LongSparseArray<ArrayList<StatusEntryEntity>>();
            while(_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
                ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection = _collectionStatusEntries.get(_tmpKey);
                if (_tmpStatusEntriesCollection == null) {
                  _tmpStatusEntriesCollection = new ArrayList<StatusEntryEntity>();
                  _collectionStatusEntries.put(_tmpKey, _tmpStatusEntriesCollection);
                }
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipStatusEntries(_collectionStatusEntries);
            final Status _result;
            // Only the first row becomes the result; the rest were used just to load their
            // entries.
            if(_cursor.moveToFirst()) {
              final StatusEntity _item;
              if (! (_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfRefContactId))) {
                final long _tmpStatusId;
                _tmpStatusId = _cursor.getLong(_cursorIndexOfStatusId);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfTime)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getLong(_cursorIndexOfTime);
                }
                final Date _tmpTime;
                _tmpTime = __dateConverter.longToDate(_tmp);
                final Long _tmpRefContactId;
                if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                  _tmpRefContactId = null;
                } else {
                  _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
                }
                _item = new StatusEntity(_tmpStatusId,_tmpTime,_tmpRefContactId);
              }  else  {
                _item = null;
              }
              final ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection_1;
              if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                final long _tmpKey_1;
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfStatusId);
                _tmpStatusEntriesCollection_1 = _collectionStatusEntries.get(_tmpKey_1);
              }  else  {
                _tmpStatusEntriesCollection_1 = null;
              }
              final ArrayList<StatusEntryEntity> _tmpStatusEntries;
              if (_tmpStatusEntriesCollection_1 != null) {
                _tmpStatusEntries = _tmpStatusEntriesCollection_1;
              }  else  {
                _tmpStatusEntries = new ArrayList<StatusEntryEntity>();
              }
              _result = new Status();
              _result.setEntity(_item);
              _result.setEntries(_tmpStatusEntries);
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * LiveData of the joined Status whose statusId equals the argument, or null when no row matches.
   */
  @Override
  public LiveData<Status> getByIdLive(final Long statusId) {
    final String _sql = "SELECT status.*,contact.name as contactName, contact.profilePic as contactImage, contact.onlineStatus as contactOnlineStatus FROM status LEFT JOIN contact ON status.refContactId=contact.contactId WHERE statusId = ?";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // A null statusId binds SQL NULL, and `statusId = NULL` is never true, so every run then finds
    // no row and emits null.
    if (statusId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, statusId);
    }
    // Watching contact means a change to the linked contact's name, picture or onlineStatus also
    // pushes a new Status.
    return __db.getInvalidationTracker().createLiveData(new String[]{"status_entry","status","contact"}, true, new Callable<Status>() {
      @Override
      public Status call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
            final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "contactImage");
            final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "contactOnlineStatus");
            final LongSparseArray<ArrayList<StatusEntryEntity>> _collectionStatusEntries = new LongSparseArray<ArrayList<StatusEntryEntity>>();
            while(_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                final long _tmpKey;
                _tmpKey = _cursor.getLong(_cursorIndexOfStatusId);
                ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection = _collectionStatusEntries.get(_tmpKey);
                if (_tmpStatusEntriesCollection == null) {
                  _tmpStatusEntriesCollection = new ArrayList<StatusEntryEntity>();
                  _collectionStatusEntries.put(_tmpKey, _tmpStatusEntriesCollection);
                }
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipStatusEntries(_collectionStatusEntries);
            final Status _result;
            // Only the first matching row is used; an empty cursor yields null.
            if(_cursor.moveToFirst()) {
              final StatusEntity _item;
              if (! (_cursor.isNull(_cursorIndexOfStatusId) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfRefContactId))) {
                final long _tmpStatusId;
                _tmpStatusId = _cursor.getLong(_cursorIndexOfStatusId);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfTime)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getLong(_cursorIndexOfTime);
                }
                final Date _tmpTime;
                _tmpTime = __dateConverter.longToDate(_tmp);
                final Long _tmpRefContactId;
                if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                  _tmpRefContactId = null;
                } else {
                  _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
                }
                _item = new StatusEntity(_tmpStatusId,_tmpTime,_tmpRefContactId);
              }  else  {
                _item = null;
              }
              final ArrayList<StatusEntryEntity> _tmpStatusEntriesCollection_1;
              if (!_cursor.isNull(_cursorIndexOfStatusId)) {
                final long _tmpKey_1;
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfStatusId);
                _tmpStatusEntriesCollection_1 = _collectionStatusEntries.get(_tmpKey_1);
              }  else  {
                _tmpStatusEntriesCollection_1 = null;
              }
              final ArrayList<StatusEntryEntity> _tmpStatusEntries;
              if (_tmpStatusEntriesCollection_1 != null) {
                _tmpStatusEntries = _tmpStatusEntriesCollection_1;
              }  else  {
                _tmpStatusEntries = new ArrayList<StatusEntryEntity>();
              }
              _result = new Status();
              // Same contact mapping as getAllLive: name to title, profilePic to caption, and
              // onlineStatus through toContactType.
              _result.setTitle(_cursor.getString(_cursorIndexOfName));
              _result.setCaption(_cursor.getString(_cursorIndexOfProfilePic));
              final Integer _tmp_1;
              if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfOnlineStatus);
              }
              _result.setPresence(__typeConverter.toContactType(_tmp_1));
              _result.setEntity(_item);
              _result.setEntries(_tmpStatusEntries);
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Fills each list in _map with the status_entry rows whose refStatusId equals that list's key;
   * the lists are changed in place, so callers see the results through the map they passed. An
   * empty map returns at once without querying.
   */
  private void __fetchRelationshipStatusEntries(final LongSparseArray<ArrayList<StatusEntryEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Too many keys for one query: load the entries in batches of 999 keys
    if(_map.size() > 999) {
      // Each batch holds the caller's own list objects, so entries added while handling a batch
      // land in _map. With 2500 keys the loop calls itself with 999, 999 and then 502 keys; no
      // batch exceeds 999, so each recursive call skips this branch.
      LongSparseArray<ArrayList<StatusEntryEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<StatusEntryEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full batch is sent, then replaced by a new map so the following keys start a fresh
        // batch.
        if(_tmpIndex == 999) {
          __fetchRelationshipStatusEntries(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<StatusEntryEntity>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial batch; when the key count is an exact multiple of 999 this is
      // skipped because _tmpIndex was just reset to 0.
      if(_tmpIndex > 0) {
        __fetchRelationshipStatusEntries(_tmpInnerMap);
      }
      // Returns so the batched keys are not queried again by the single-query code below.
      return;
    }
    // Builds a SELECT of the ten entry columns with one placeholder per key inside IN (…); for 3
    // keys the tail reads IN (?,?,?).
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("`statusEntryId`");
    _stringBuilder.append(",");
    _stringBuilder.append("`refStatusId`");
    _stringBuilder.append(",");
    _stringBuilder.append("`data`");
    _stringBuilder.append(",");
    _stringBuilder.append("`imageUrl`");
    _stringBuilder.append(",");
    _stringBuilder.append("`fontPath`");
    _stringBuilder.append(",");
    _stringBuilder.append("`type`");
    _stringBuilder.append(",");
    _stringBuilder.append("`viewCount`");
    _stringBuilder.append(",");
    _stringBuilder.append("`bgColor`");
    _stringBuilder.append(",");
    _stringBuilder.append("`isSeen`");
    _stringBuilder.append(",");
    _stringBuilder.append("`time`");
    _stringBuilder.append(" FROM `status_entry` WHERE `refStatusId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order from parameter 1, matching the placeholders one to
    // one.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // false skips copying the result into a separate cursor, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 for an absent column instead of throwing; without a refStatusId
      // column no row can be matched to a key, so nothing is added.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "refStatusId");
      if(_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfStatusEntryId = CursorUtil.getColumnIndex(_cursor, "statusEntryId");
      final int _cursorIndexOfRefStatusId = CursorUtil.getColumnIndex(_cursor, "refStatusId");
      final int _cursorIndexOfData = CursorUtil.getColumnIndex(_cursor, "data");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndex(_cursor, "imageUrl");
      final int _cursorIndexOfFontPath = CursorUtil.getColumnIndex(_cursor, "fontPath");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfViewCount = CursorUtil.getColumnIndex(_cursor, "viewCount");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndex(_cursor, "bgColor");
      final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndex(_cursor, "isSeen");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndex(_cursor, "time");
      // Each row is added to the list of its refStatusId; rows with a NULL refStatusId or a key
      // not in _map are skipped.
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<StatusEntryEntity> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final StatusEntryEntity _item_1;
            // Each field is set only when its column was found, so an absent column leaves the
            // value the new entity already has.
            _item_1 = new StatusEntryEntity();
            if (_cursorIndexOfStatusEntryId != -1) {
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfStatusEntryId)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfStatusEntryId);
              }
              _item_1.setStatusEntryId(_tmp);
            }
            if (_cursorIndexOfRefStatusId != -1) {
              final Long _tmp_1;
              if (_cursor.isNull(_cursorIndexOfRefStatusId)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getLong(_cursorIndexOfRefStatusId);
              }
              _item_1.setRefStatusId(_tmp_1);
            }
            // Text columns use getString, which yields null for a NULL cell, so they need no
            // separate null check.
            if (_cursorIndexOfData != -1) {
              final String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfData);
              _item_1.setData(_tmp_2);
            }
            if (_cursorIndexOfImageUrl != -1) {
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfImageUrl);
              _item_1.setImageUrl(_tmp_3);
            }
            if (_cursorIndexOfFontPath != -1) {
              final String _tmp_4;
              _tmp_4 = _cursor.getString(_cursorIndexOfFontPath);
              _item_1.setFontPath(_tmp_4);
            }
            if (_cursorIndexOfType != -1) {
              final Integer _tmp_5;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getInt(_cursorIndexOfType);
              }
              _item_1.setType(__typeConverter.toStatusType(_tmp_5));
            }
            // viewCount and bgColor are read as ints without the NULL check used for the nullable
            // columns.
            if (_cursorIndexOfViewCount != -1) {
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfViewCount);
              _item_1.setViewCount(_tmp_7);
            }
            if (_cursorIndexOfBgColor != -1) {
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfBgColor);
              _item_1.setBgColor(_tmp_8);
            }
            // Any nonzero isSeen counts as seen: 1 and 2 both give true, and 0 gives false.
            if (_cursorIndexOfIsSeen != -1) {
              final boolean _tmp_9;
              final int _tmp_10;
              _tmp_10 = _cursor.getInt(_cursorIndexOfIsSeen);
              _tmp_9 = _tmp_10 != 0;
              _item_1.setSeen(_tmp_9);
            }
            // time goes through longToDate, with a NULL cell passed on as null.
            if (_cursorIndexOfTime != -1) {
              final Long _tmp_11;
              if (_cursor.isNull(_cursorIndexOfTime)) {
                _tmp_11 = null;
              } else {
                _tmp_11 = _cursor.getLong(_cursorIndexOfTime);
              }
              final Date _tmp_12;
              _tmp_12 = __dateConverter.longToDate(_tmp_11);
              _item_1.setTime(_tmp_12);
            }
            // Entries append in cursor order; the query has no ORDER BY, so that order is whatever
            // SQLite returns.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The cursor is closed even when building an entry throws, and lists filled before the throw
      // keep their entries.
      _cursor.close();
    }
  }

  /**
   * Inserts the whole list in one transaction under the replace rule: an entry whose key exists is
   * overwritten, and an exception on any item rolls back the whole list. No row ids are returned.
   */
  @Override
  public void insertEntries(final List<StatusEntryEntity> statusEntryEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfStatusEntryEntity.insert(statusEntryEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates the status row whose statusId matches the entity, in its own transaction; an unknown
   * key changes nothing and raises no error.
   */
  @Override
  public void updateStatus(final StatusEntity status) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfStatusEntity.handle(status);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
