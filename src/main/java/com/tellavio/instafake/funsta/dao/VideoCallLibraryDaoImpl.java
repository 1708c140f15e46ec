/*
 * Keeps saved video entries in the `video_call_library` table through Room. insert and delete each
 * run one prepared statement in their own transaction. getAll and getById return LiveData that
 * re-queries the table after every change to it. Rows are mapped to entities through a no-argument
 * constructor followed by setters, and text fields may be null. Insertions never overwrite an
 * existing row, because a clashing row makes the insert be skipped rather than replaced.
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

import com.tellavio.instafake.funsta.room.entities.VideoCallLibraryEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class VideoCallLibraryDaoImpl implements VideoCallLibraryDao {
  /**
   * Database that compiles the statements, opens the transactions and supplies the invalidation
   * tracker behind both LiveData queries.
   */
  private final RoomDatabase __db;

  /**
   * Prepared insert, built once and reused on every insert call.
   */
  private final EntityInsertionAdapter<VideoCallLibraryEntity> __insertionAdapterOfVideoCallLibraryEntity;

  /**
   * Prepared delete that matches only videoLibraryId; the other fields of the entity are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<VideoCallLibraryEntity> __deletionAdapterOfVideoCallLibraryEntity;

  public VideoCallLibraryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoCallLibraryEntity = new EntityInsertionAdapter<VideoCallLibraryEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is sent as NULL, so SQLite assigns a new row id for an integer primary key.
        // OR IGNORE skips a row that clashes with an existing key instead of replacing it.
        return "INSERT OR IGNORE INTO `video_call_library` (`videoLibraryId`,`videoUri`,`thumbUrl`,`videoName`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoCallLibraryEntity value) {
        // Parameter numbers follow the column list: 1 is the id, 2 to 4 are the text columns.
        stmt.bindLong(1, value.getVideoLibraryId());
        // Null text is bound as SQL NULL because bindString does not accept null.
        if (value.getVideoUri() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVideoUri());
        }
        if (value.getThumbUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getThumbUrl());
        }
        if (value.getVideoName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVideoName());
        }
      }
    };
    this.__deletionAdapterOfVideoCallLibraryEntity = new EntityDeletionOrUpdateAdapter<VideoCallLibraryEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `video_call_library` WHERE `videoLibraryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoCallLibraryEntity value) {
        // The only binding; an entity with id 0 deletes nothing unless a row with id 0 exists.
        stmt.bindLong(1, value.getVideoLibraryId());
      }
    };
    // Update adapter, not used by this DAO.
    new EntityDeletionOrUpdateAdapter<VideoCallLibraryEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `video_call_library` SET `videoLibraryId` = ?,`videoUri` = ?,`thumbUrl` = ?,`videoName` = ? WHERE `videoLibraryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoCallLibraryEntity value) {
        stmt.bindLong(1, value.getVideoLibraryId());
        if (value.getVideoUri() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVideoUri());
        }
        if (value.getThumbUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getThumbUrl());
        }
        if (value.getVideoName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVideoName());
        }
        stmt.bindLong(5, value.getVideoLibraryId());
      }
    };
    // Delete-all and delete-by-id statements, not used by this DAO.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM video_call_library";
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM video_call_library WHERE videoLibraryId = ?";
      }
    };
  }

  @Override
  public long insert(final VideoCallLibraryEntity chatRecordEntity) {
    // Blocks this blocking call from running inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Yields the new row id, or -1 when OR IGNORE skipped the row because its id was already
      // taken. For example, inserting id 4 twice returns 4 and then -1.
      long _result = __insertionAdapterOfVideoCallLibraryEntity.insertAndReturnId(chatRecordEntity);
      // If the insert throws, this line is skipped and endTransaction rolls the work back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final VideoCallLibraryEntity chatRecordEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle reports how many rows were deleted, but the count is dropped, so deleting an entry
      // that is absent fails silently.
      __deletionAdapterOfVideoCallLibraryEntity.handle(chatRecordEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<VideoCallLibraryEntity>> getAll() {
    // Highest id first: ids 2, 9 and 4 are emitted as 9, 4, 2.
    final String _sql = "SELECT * FROM video_call_library ORDER BY videoLibraryId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query re-runs after each write to `video_call_library` while the LiveData has active
    // observers, outside a transaction because of the false flag.
    return __db.getInvalidationTracker().createLiveData(new String[]{"video_call_library"}, false, new Callable<List<VideoCallLibraryEntity>>() {
      @Override
      public List<VideoCallLibraryEntity> call() throws Exception {
        // Every emission opens a new cursor from the same pooled statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Name lookups throw if a column is missing rather than reading by position.
          final int _cursorIndexOfVideoLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoLibraryId");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUrl");
          final int _cursorIndexOfVideoName = CursorUtil.getColumnIndexOrThrow(_cursor, "videoName");
          // The list is sized to the row count, and an empty table gives an empty list.
          final List<VideoCallLibraryEntity> _result = new ArrayList<VideoCallLibraryEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoCallLibraryEntity _item;
            // The entity is built empty and filled through setters, so a field without a setter
            // call here stays at its default.
            _item = new VideoCallLibraryEntity();
            final long _tmpVideoLibraryId;
            _tmpVideoLibraryId = _cursor.getLong(_cursorIndexOfVideoLibraryId);
            _item.setVideoLibraryId(_tmpVideoLibraryId);
            final String _tmpVideoUri;
            _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
            _item.setVideoUri(_tmpVideoUri);
            final String _tmpThumbUrl;
            _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
            _item.setThumbUrl(_tmpThumbUrl);
            final String _tmpVideoName;
            _tmpVideoName = _cursor.getString(_cursorIndexOfVideoName);
            _item.setVideoName(_tmpVideoName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so a failed mapping does not leak the cursor.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query returns to the pool only once the callable is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<VideoCallLibraryEntity> getById(final long videoLibraryId) {
    final String _sql = "SELECT * FROM video_call_library WHERE videoLibraryId = ?";
    // Acquired with room for one argument, the id bound next.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once here and stays bound for every later re-query by the LiveData.
    _statement.bindLong(_argIndex, videoLibraryId);
    // Any change anywhere in the table triggers a re-query, even one that does not touch this id.
    return __db.getInvalidationTracker().createLiveData(new String[]{"video_call_library"}, false, new Callable<VideoCallLibraryEntity>() {
      @Override
      public VideoCallLibraryEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfVideoLibraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoLibraryId");
          final int _cursorIndexOfVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUri");
          final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUrl");
          final int _cursorIndexOfVideoName = CursorUtil.getColumnIndexOrThrow(_cursor, "videoName");
          final VideoCallLibraryEntity _result;
          // Only the first matching row is read; with a unique id there is at most one.
          if(_cursor.moveToFirst()) {
            _result = new VideoCallLibraryEntity();
            final long _tmpVideoLibraryId;
            _tmpVideoLibraryId = _cursor.getLong(_cursorIndexOfVideoLibraryId);
            _result.setVideoLibraryId(_tmpVideoLibraryId);
            final String _tmpVideoUri;
            _tmpVideoUri = _cursor.getString(_cursorIndexOfVideoUri);
            _result.setVideoUri(_tmpVideoUri);
            final String _tmpThumbUrl;
            _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
            _result.setThumbUrl(_tmpThumbUrl);
            final String _tmpVideoName;
            _tmpVideoName = _cursor.getString(_cursorIndexOfVideoName);
            _result.setVideoName(_tmpVideoName);
          } else {
            // No matching row, including after that entry is deleted, makes the LiveData emit
            // null, so observers have to handle a null value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query with its bound id once the callable is garbage collected.
        _statement.release();
      }
    });
  }
}
