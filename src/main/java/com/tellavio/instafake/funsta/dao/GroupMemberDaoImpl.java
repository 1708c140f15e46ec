/*
 * Stores and loads GroupMemberEntity rows in the Room table `group_member` through an insert
 * adapter and a delete and an update adapter keyed on groupMemberId. Each write method asserts
 * that no suspending transaction is active, then runs one adapter call inside a transaction that
 * commits only if the call returns. getMembersLive rebuilds entities through the six-argument
 * GroupMemberEntity constructor and re-runs its query when the table changes. Entity getters map
 * to columns as follows: getGroupId to groupMemberId, getUserId to refContactId, getDisplayName to
 * name, getRole to color, getNickname to profilePic, and getLastSeen to memberFromContactId.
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

import com.tellavio.instafake.funsta.room.entities.GroupMemberEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class GroupMemberDaoImpl implements GroupMemberDao {
    private final RoomDatabase db;

    /**
     * Used by insert and insertAll. It binds the six columns in the order of the column list in
     * its SQL.
     */
    private final EntityInsertionAdapter<GroupMemberEntity> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<GroupMemberEntity> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<GroupMemberEntity> updateAdapter;

    public GroupMemberDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<GroupMemberEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores a getGroupId() of 0 as NULL rather than 0. OR IGNORE skips a
                // row that breaks a constraint instead of throwing.
                return "INSERT OR IGNORE INTO `group_member` (`groupMemberId`,`refContactId`,`name`,`color`,`profilePic`,`memberFromContactId`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GroupMemberEntity value) {
                stmt.bindLong(1, value.getGroupId());
                stmt.bindLong(2, value.getUserId());
                if (value.getDisplayName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDisplayName());
                }
                // getRole() is stored in the `color` column as a plain long. It cannot be null, so
                // it is never bound as NULL.
                stmt.bindLong(4, value.getRole());
                if (value.getNickname() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getNickname());
                }
                // getLastSeen() is a nullable Long. It is null-checked here so a null becomes SQL
                // NULL instead of failing on unboxing.
                if (value.getLastSeen() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.getLastSeen());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<GroupMemberEntity>(__db) {
            @Override
            public String createQuery() {
                // Only getGroupId() is bound, so the other fields of the entity passed to delete()
                // do not affect which row goes.
                return "DELETE FROM `group_member` WHERE `groupMemberId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GroupMemberEntity value) {
                stmt.bindLong(1, value.getGroupId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<GroupMemberEntity>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict throw. The surrounding transaction is then
                // not marked successful and is rolled back.
                return "UPDATE OR ABORT `group_member` SET `groupMemberId` = ?,`refContactId` = ?,`name` = ?,`color` = ?,`profilePic` = ?,`memberFromContactId` = ? WHERE `groupMemberId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GroupMemberEntity value) {
                stmt.bindLong(1, value.getGroupId());
                stmt.bindLong(2, value.getUserId());
                if (value.getDisplayName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDisplayName());
                }
                stmt.bindLong(4, value.getRole());
                if (value.getNickname() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getNickname());
                }
                if (value.getLastSeen() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.getLastSeen());
                }
                // Position 7 fills the WHERE clause with the same id bound at position 1, so the
                // key column keeps its value.
                stmt.bindLong(7, value.getGroupId());
            }
        };
        // Created but never kept; no method runs this statement.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM group_member where refContactId = ?";
                return _query;
            }
        };
    }

    @Override
    public void updateAll(final List<GroupMemberEntity> stories) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // One transaction covers the whole list. An OR ABORT conflict on any member throws and
            // undoes the updates already made in this call.
            this.updateAdapter.handleMultiple(stories);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void insert(final GroupMemberEntity status) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // The insert runs without returning an id. A row skipped by OR IGNORE leaves no sign
            // of it to the caller.
            this.insertionAdapter.insert(status);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void delete(final GroupMemberEntity status) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.deleteAdapter.handle(status);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<GroupMemberEntity> stories) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // All members are inserted in one transaction. Conflicting ones are skipped, and the
            // rest are still committed.
            this.insertionAdapter.insert(stories);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public LiveData<List<GroupMemberEntity>> getMembersLive(final long id) {
        // Rows are filtered on refContactId, which holds getUserId(). They come back sorted by
        // groupMemberId ascending, so the list order is stable across re-runs.
        final String _sql = "SELECT * FROM group_member where refContactId = ? ORDER BY groupMemberId ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // Room re-runs call() after writes to `group_member` while the LiveData is observed. The
        // statement bound above is reused each time and released only in finalize().
        return this.db.getInvalidationTracker().createLiveData(new String[] {"group_member"}, false, new Callable<List<GroupMemberEntity>>() {
            @Override
            public List<GroupMemberEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
                    final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                    final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
                    final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "memberFromContactId");
                    final List<GroupMemberEntity> _result = new ArrayList<GroupMemberEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final GroupMemberEntity _item;
                        final long _tmpGroupId;
                        _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                        final long _tmpUserId;
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                        final String _tmpDisplayName;
                        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                        final int _tmpRole;
                        // `color` is read with getInt, so a NULL there becomes role 0.
                        _tmpRole = _cursor.getInt(_cursorIndexOfRole);
                        final String _tmpNickname;
                        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                        final Long _tmpLastSeen;
                        // `memberFromContactId` is checked with isNull so that a NULL reads back
                        // as a null lastSeen rather than 0.
                        if (_cursor.isNull(_cursorIndexOfLastSeen)) {
                            _tmpLastSeen = null;
                        } else {
                            _tmpLastSeen = _cursor.getLong(_cursorIndexOfLastSeen);
                        }
                        // Argument order must match the constructor's parameters: groupId, userId,
                        // displayName, role, nickname, lastSeen. Swapping two values of the same
                        // type would not fail at compile time.
                        _item = new GroupMemberEntity(_tmpGroupId,_tmpUserId,_tmpDisplayName,_tmpRole,_tmpNickname,_tmpLastSeen);
                        _result.add(_item);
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

}
