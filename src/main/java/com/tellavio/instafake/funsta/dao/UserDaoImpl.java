/*
 * Stores and reads user rows in the `user` table through Room. insert and update each bind eleven
 * columns of a UserEntity to a prepared statement inside their own transaction. getAllLive maps
 * every row back into a UserEntity and re-runs whenever the table changes. Columns are bound and
 * read by the same names and positions, so a new entity field has to be added to the insert SQL,
 * the update SQL, both full bind methods and the cursor mapping together. Booleans travel as 1 and
 * 0, and null text travels as SQL NULL.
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

import com.tellavio.instafake.funsta.room.entities.UserEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class UserDaoImpl implements UserDao {
  /**
   * Database every statement here is compiled against and every transaction is opened on; it also
   * supplies the invalidation tracker that drives getAllLive.
   */
  private final RoomDatabase __db;

  /**
   * Prepared insert, built once and reused on every insert call.
   */
  private final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

  /**
   * Prepared update that rewrites every column of the row whose userId equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<UserEntity> __updateAdapterOfUserEntity;

  public UserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, which lets SQLite assign a fresh row id for an
        // integer primary key. OR REPLACE means a row that clashes on a unique key is deleted and
        // the new one takes its place, rather than the insert failing.
        return "INSERT OR REPLACE INTO `user` (`userId`,`name`,`userName`,`verified`,`profilePic`,`phoneNumber`,`followers`,`following`,`posts`,`bio`,`currentUser`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        // Parameter numbers follow the column list in createQuery: 1 is userId and 11 is
        // currentUser. Reordering either side silently stores values in the wrong columns.
        stmt.bindLong(1, value.getUserId());
        // Android statements do not accept a null string in bindString, so each nullable text
        // field is bound as SQL NULL instead.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserName());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0; the read path treats any nonzero value as true.
        _tmp = value.getVerified() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getProfilePic() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProfilePic());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhoneNumber());
        }
        stmt.bindLong(7, value.getFollowers());
        stmt.bindLong(8, value.getFollowing());
        stmt.bindLong(9, value.getPosts());
        if (value.getBio() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBio());
        }
        final int _tmp_1;
        _tmp_1 = value.getCurrentUser() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
      }
    };
    // Delete adapter, not used by this DAO.
    new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        stmt.bindLong(1, value.getUserId());
      }
    };
    this.__updateAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement with an exception instead of
        // replacing or skipping rows.
        return "UPDATE OR ABORT `user` SET `userId` = ?,`name` = ?,`userName` = ?,`verified` = ?,`profilePic` = ?,`phoneNumber` = ?,`followers` = ?,`following` = ?,`posts` = ?,`bio` = ?,`currentUser` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        stmt.bindLong(1, value.getUserId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserName());
        }
        final int _tmp;
        _tmp = value.getVerified() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getProfilePic() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProfilePic());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhoneNumber());
        }
        stmt.bindLong(7, value.getFollowers());
        stmt.bindLong(8, value.getFollowing());
        stmt.bindLong(9, value.getPosts());
        if (value.getBio() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBio());
        }
        final int _tmp_1;
        _tmp_1 = value.getCurrentUser() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        // The twelfth parameter fills the WHERE clause with the same id as the first, so the
        // matched row keeps its key. An entity with id 9 updates only row 9.
        stmt.bindLong(12, value.getUserId());
      }
    };
    // Delete-by-id statement, not used by this DAO.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM user where userId = ?";
      }
    };
  }

  @Override
  public long insert(final UserEntity model) {
    // Rejects a blocking call made from inside a suspending Room transaction, where it could
    // deadlock.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the transaction back.
    __db.beginTransaction();
    try {
      // Returns the row id written. An entity with id 0 gets a newly assigned id back; an entity
      // with id 5 replaces any existing row 5, and 5 is returned.
      long _result = __insertionAdapterOfUserEntity.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final UserEntity model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is dropped here. An entity whose id
      // matches no row therefore changes nothing and raises no error.
      __updateAdapterOfUserEntity.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<UserEntity>> getAllLive() {
    // Newest ids come first: rows with ids 3, 7 and 5 are emitted as 7, 5, 3.
    final String _sql = "SELECT * FROM user ORDER BY userId DESC";
    // Takes a query object from Room's shared pool; it has no arguments to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches the `user` table and calls the callable again after each write to it
    // while it has active observers. The false flag runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user"}, false, new Callable<List<UserEntity>>() {
      @Override
      public List<UserEntity> call() throws Exception {
        // Every emission opens a fresh cursor on the same pooled statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name rather than position, so a missing column throws instead
          // of reading the wrong data.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
          final int _cursorIndexOfVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
          final int _cursorIndexOfFollowers = CursorUtil.getColumnIndexOrThrow(_cursor, "followers");
          final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "following");
          final int _cursorIndexOfPosts = CursorUtil.getColumnIndexOrThrow(_cursor, "posts");
          final int _cursorIndexOfBio = CursorUtil.getColumnIndexOrThrow(_cursor, "bio");
          final int _cursorIndexOfCurrentUser = CursorUtil.getColumnIndexOrThrow(_cursor, "currentUser");
          // The list is sized to the row count up front, and an empty table yields an empty list,
          // not null.
          final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserEntity _item;
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            final String _tmpName;
            // getString returns null for a NULL column, which matches the NULL the insert stores
            // for a null field.
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpUserName;
            _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            final boolean _tmpVerified;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfVerified);
            _tmpVerified = _tmp != 0;
            final String _tmpProfilePic;
            _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            final long _tmpFollowers;
            // getLong returns 0 for a NULL column.
            _tmpFollowers = _cursor.getLong(_cursorIndexOfFollowers);
            final long _tmpFollowing;
            _tmpFollowing = _cursor.getLong(_cursorIndexOfFollowing);
            final long _tmpPosts;
            _tmpPosts = _cursor.getLong(_cursorIndexOfPosts);
            final String _tmpBio;
            _tmpBio = _cursor.getString(_cursorIndexOfBio);
            final boolean _tmpCurrentUser;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCurrentUser);
            _tmpCurrentUser = _tmp_1 != 0;
            // Constructor arguments follow the same column order as the insert bindings.
            _item = new UserEntity(_tmpUserId,_tmpName,_tmpUserName,_tmpVerified,_tmpProfilePic,_tmpPhoneNumber,_tmpFollowers,_tmpFollowing,_tmpPosts,_tmpBio,_tmpCurrentUser);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally, so a thrown lookup or mapping error does not leak the cursor.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is handed back only when this callable is garbage collected, since the
        // LiveData may re-run it at any time before that.
        _statement.release();
      }
    });
  }
}
