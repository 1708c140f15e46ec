/*
 * Stores and loads ConversationEntity rows in the Room table `conversation`. The constructor
 * builds one insert adapter, a delete adapter and an update adapter keyed on conversationId, and
 * two reusable delete statements keyed on refContactId and groupMemberId, all tied to the same
 * RoomDatabase. Each write method first asserts that no suspending transaction is active. It then
 * wraps one adapter or statement call in a transaction that is marked successful only if the call
 * returns, so a thrown error rolls the call back. Both readers filter on the refContactId column
 * and rebuild entities through the same converter instances the binders use.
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
import com.tellavio.instafake.funsta.room.entities.ConversationEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ConversationDaoImpl implements ConversationDao {
    /**
     * Every method runs its transactions and queries through this one database. The adapters and
     * shared statements are created against it in the constructor.
     */
    private final RoomDatabase db;

    /**
     * Used by insert and insertAll. Each call compiles or reuses the INSERT OR IGNORE statement
     * and runs bind(...) once per entity.
     */
    private final EntityInsertionAdapter<ConversationEntity> insertionAdapter;

    /**
     * One instance serves both directions. The binders call its ...ToInt methods, and the readers
     * call its toConversation... methods on the same object.
     */
    private final EnumConverter enumConverter = new EnumConverter();

    /**
     * Turns getTimestamp() into the Long stored in `time`, and turns `time` back into a value for
     * setTimestamp() when reading.
     */
    private final DateConverter dateConverter = new DateConverter();

    /**
     * Used only by deleteAll. It deletes by primary key, so only getConversationId() of each
     * entity matters.
     */
    private final EntityDeletionOrUpdateAdapter<ConversationEntity> deleteAdapter;

    /**
     * Used by update and updateAll. It rewrites all 18 columns of the row whose conversationId
     * matches the entity's.
     */
    private final EntityDeletionOrUpdateAdapter<ConversationEntity> updateAdapter;

    /**
     * Backs deleteConversationsForContact. It is acquired, bound and released around each call so
     * the compiled statement can be reused.
     */
    private final SharedSQLiteStatement deleteByRefContactIdQuery;

    /**
     * Backs deleteById, so that method deletes by the groupMemberId column, not by conversationId.
     */
    private final SharedSQLiteStatement deleteByGroupMemberIdQuery;

    /**
     * Each adapter and query below keeps its SQL in createQuery(). Where bind(...) is overridden, it
     * binds the entity's values to the placeholders in that SQL's order.
     */
    public ConversationDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<ConversationEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores a conversationId of 0 as NULL rather than 0. OR IGNORE makes
                // a row that breaks a constraint get skipped instead of throwing, so an insert can
                // silently do nothing.
                return "INSERT OR IGNORE INTO `conversation` (`conversationId`,`data`,`imageUrl`,`type`,`messageDirection`,`deliveryStatus`,`time`,`mediaLength`,`isExtended`,`refContactId`,`groupMemberId`,`isDownloaded`,`isStarred`,`isRemoved`,`youLiked`,`friendLiked`,`likedCount`,`videoUri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ConversationEntity value) {
                // The 18 bindings follow the column list above in order. Position 1 goes through
                // nullif, so an id of 0 never lands in the table as 0.
                stmt.bindLong(1, value.getConversationId());
                // Nullable text fields (positions 2, 3, 8 and 18) bind NULL for a null value,
                // because bindString does not take null.
                if (value.getLastMessage() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getLastMessage());
                }
                if (value.getBody() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBody());
                }

                // The converter may return null, for example for a null type. That becomes a NULL
                // column rather than an exception from unboxing.
                Integer _tmp = enumConverter.conversationKindToInt(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp);
                }

                Integer _tmp_1 = enumConverter.messageDirectionToInt(value.getDirection());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }

                Integer _tmp_2 = enumConverter.deliveryStatusToInt(value.getDeliveryStatus());
                if (_tmp_2 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp_2);
                }

                // A null timestamp, or one the converter maps to null, is stored as NULL in
                // `time`.
                Long _tmp_3 = dateConverter.dateToLong(value.getTimestamp());
                if (_tmp_3 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp_3);
                }
                if (value.getMediaLength() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getMediaLength());
                }
                // Booleans are stored as 1 or 0. The readers map any non-zero value back to true,
                // so 1 becomes true and 0 becomes false.
                final int _tmp_4 = value.isUnread() ? 1 : 0;
                stmt.bindLong(9, _tmp_4);
                // Column 10 (`refContactId`) receives getLastActivityTime() and column 11
                // (`groupMemberId`) receives getExpiresAt(). The readers, getByIdLive and both
                // delete statements filter on these columns, so those values decide which rows
                // they touch.
                stmt.bindLong(10, value.getLastActivityTime());
                stmt.bindLong(11, value.getExpiresAt());
                final int _tmp_5 = value.isMuted() ? 1 : 0;
                stmt.bindLong(12, _tmp_5);
                final int _tmp_6 = value.isStarred() ? 1 : 0;
                stmt.bindLong(13, _tmp_6);
                final int _tmp_7 = value.isArchived() ? 1 : 0;
                stmt.bindLong(14, _tmp_7);
                final int _tmp_8 = value.isHidden() ? 1 : 0;
                stmt.bindLong(15, _tmp_8);
                final int _tmp_9 = value.isBlocked() ? 1 : 0;
                stmt.bindLong(16, _tmp_9);
                // getMessageCount() is stored in `likedCount` and read back by setMessageCount()
                // in the readers.
                stmt.bindLong(17, value.getMessageCount());
                if (value.getAvatarUrl() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getAvatarUrl());
                }
            }

        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ConversationEntity>(__db) {
            @Override
            public String createQuery() {
                // Only the key is bound. If no row has that id, nothing is deleted and no error is
                // raised.
                return "DELETE FROM `conversation` WHERE `conversationId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ConversationEntity value) {
                stmt.bindLong(1, value.getConversationId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ConversationEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means that if the new values collide with another row on a unique
                // constraint, SQLite deletes that other row instead of failing the update.
                return "UPDATE OR REPLACE `conversation` SET `conversationId` = ?,`data` = ?,`imageUrl` = ?,`type` = ?,`messageDirection` = ?,`deliveryStatus` = ?,`time` = ?,`mediaLength` = ?,`isExtended` = ?,`refContactId` = ?,`groupMemberId` = ?,`isDownloaded` = ?,`isStarred` = ?,`isRemoved` = ?,`youLiked` = ?,`friendLiked` = ?,`likedCount` = ?,`videoUri` = ? WHERE `conversationId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ConversationEntity value) {
                // Unlike the insert, position 1 has no nullif. An entity with id 0 binds 0 here,
                // and the WHERE clause then only matches a row whose id is 0.
                stmt.bindLong(1, value.getConversationId());
                if (value.getLastMessage() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getLastMessage());
                }
                if (value.getBody() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getBody());
                }

                Integer _tmp = enumConverter.conversationKindToInt(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp);
                }

                Integer _tmp_1 = enumConverter.messageDirectionToInt(value.getDirection());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }

                Integer _tmp_2 = enumConverter.deliveryStatusToInt(value.getDeliveryStatus());
                if (_tmp_2 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp_2);
                }

                Long _tmp_3 = dateConverter.dateToLong(value.getTimestamp());
                if (_tmp_3 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp_3);
                }
                if (value.getMediaLength() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getMediaLength());
                }
                final int _tmp_4 = value.isUnread() ? 1 : 0;
                stmt.bindLong(9, _tmp_4);
                stmt.bindLong(10, value.getLastActivityTime());
                stmt.bindLong(11, value.getExpiresAt());
                final int _tmp_5 = value.isMuted() ? 1 : 0;
                stmt.bindLong(12, _tmp_5);
                final int _tmp_6 = value.isStarred() ? 1 : 0;
                stmt.bindLong(13, _tmp_6);
                final int _tmp_7 = value.isArchived() ? 1 : 0;
                stmt.bindLong(14, _tmp_7);
                final int _tmp_8 = value.isHidden() ? 1 : 0;
                stmt.bindLong(15, _tmp_8);
                final int _tmp_9 = value.isBlocked() ? 1 : 0;
                stmt.bindLong(16, _tmp_9);
                stmt.bindLong(17, value.getMessageCount());
                if (value.getAvatarUrl() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getAvatarUrl());
                }
                // Position 19 feeds the WHERE clause with the same id as position 1, so the key
                // column is rewritten to its current value.
                stmt.bindLong(19, value.getConversationId());
            }
        };
        this.deleteByRefContactIdQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The value bound at the single placeholder comes from
                // deleteConversationsForContact's refId argument.
                final String _query = "DELETE FROM conversation WHERE refContactId = ?";
                return _query;
            }
        };
        this.deleteByGroupMemberIdQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The value bound at the single placeholder comes from deleteById's id argument.
                final String _query = "DELETE FROM conversation WHERE groupMemberId = ?";
                return _query;
            }
        };
    }

    /**
     * setTransactionSuccessful() is reached only when the adapter call returns without throwing.
     * endTransaction() in finally runs on every path, including exceptions.
     */
    @Override
    public long insert(final ConversationEntity conversation) {
        // Throws if called while a suspending transaction is active. The check runs before any
        // database work starts.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Returns the new row id. When OR IGNORE skips the row, no row is inserted and
            // Android's SQLite returns -1 instead.
            long _result = this.insertionAdapter.insertAndReturnId(conversation);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void updateAll(final List<? extends ConversationEntity> conversations) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // All entities are updated inside one transaction. If any one throws, none of the
            // earlier updates in the list are kept.
            this.updateAdapter.handleMultiple(conversations);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public LiveData<List<ConversationEntity>> getByIdLive(final long id) {
        // Filters on the refContactId column, which the binders fill from getLastActivityTime().
        // The id argument is compared against that value.
        final String _sql = "SELECT * FROM conversation WHERE refContactId = ?";
        // The query is built once with its one argument bound, and is then shared by every later
        // run of call().
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // Room re-runs call() after a write to `conversation` while the LiveData is observed. The
        // false flag means call() is not wrapped in a transaction.
        return this.db.getInvalidationTracker().createLiveData(new String[] {"conversation"}, false, new Callable<List<ConversationEntity>>() {
            @Override
            public List<ConversationEntity> call() throws Exception {
                // Passing false and null means the cursor is not copied into memory and no
                // cancellation signal is used.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Column indexes are looked up by name on each run of call(). A missing column
                    // throws before any row is read, and the finally block still closes the
                    // cursor.
                    final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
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
                    // getCount() is used only as the initial capacity. An empty result yields an
                    // empty list, never null.
                    final List<ConversationEntity> _result = new ArrayList<ConversationEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final ConversationEntity _item;
                        final long _tmpConversationId;
                        _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
                        final String _tmpLastMessage;
                        _tmpLastMessage = _cursor.getString(_cursorIndexOfData);
                        // The entity is built with its no-argument constructor and then filled by
                        // setters, so every setter below must run before the item is added.
                        _item = new ConversationEntity();
                        _item.setConversationId(_tmpConversationId);
                        _item.setLastMessage(_tmpLastMessage);
                        final String _tmpBody;
                        _tmpBody = _cursor.getString(_cursorIndexOfImageUrl);
                        _item.setBody(_tmpBody);
                        final Integer _tmp;
                        // Nullable INTEGER columns are checked with isNull first. This way the
                        // converter gets null instead of the 0 that getInt returns for NULL.
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfType);
                        }
                        // `type` goes to toConversationKind, `messageDirection` to
                        // toConversationState for setDirection, and `deliveryStatus` to
                        // toConversationType for setDeliveryStatus.
                        _item.setType(enumConverter.toConversationKind(_tmp));
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfDirection)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfDirection);
                        }
                        _item.setDirection(enumConverter.toConversationState(_tmp_1));
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
                        }
                        _item.setDeliveryStatus(enumConverter.toConversationType(_tmp_2));
                        final Long _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getLong(_cursorIndexOfTimestamp);
                        }
                        _item.setTimestamp(dateConverter.longToDate(_tmp_3));
                        final String _tmpMediaLength;
                        _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
                        _item.setMediaLength(_tmpMediaLength);
                        // getInt on a NULL column returns 0 on Android's SQLite cursors, so a NULL
                        // flag reads as false. For example, `isExtended` = 1 gives
                        // setUnread(true).
                        final boolean _tmpIsExtended;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfUnread);
                        _tmpIsExtended = _tmp_4 != 0;
                        _item.setUnread(_tmpIsExtended);
                        // `refContactId` is read into setLastActivityTime() and `groupMemberId`
                        // into setExpiresAt(), mirroring positions 10 and 11 of the binders. Each
                        // reads 0 when the column is NULL.
                        final long _tmpRefContactId;
                        _tmpRefContactId = _cursor.getLong(_cursorIndexOfLastActivityTime);
                        _item.setLastActivityTime(_tmpRefContactId);
                        final long _tmpGroupMemberId;
                        _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfExpiresAt);
                        _item.setExpiresAt(_tmpGroupMemberId);
                        final boolean _tmpIsDownloaded;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfMuted);
                        _tmpIsDownloaded = _tmp_5 != 0;
                        _item.setMuted(_tmpIsDownloaded);
                        final boolean _tmpIsStarred;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfStarred);
                        _tmpIsStarred = _tmp_6 != 0;
                        _item.setStarred(_tmpIsStarred);
                        final boolean _tmpIsRemoved;
                        final int _tmp_7;
                        _tmp_7 = _cursor.getInt(_cursorIndexOfArchived);
                        _tmpIsRemoved = _tmp_7 != 0;
                        _item.setArchived(_tmpIsRemoved);
                        final boolean _tmpYouLiked;
                        final int _tmp_8;
                        _tmp_8 = _cursor.getInt(_cursorIndexOfHidden);
                        _tmpYouLiked = _tmp_8 != 0;
                        _item.setHidden(_tmpYouLiked);
                        final boolean _tmpFriendLiked;
                        final int _tmp_9;
                        _tmp_9 = _cursor.getInt(_cursorIndexOfBlocked);
                        _tmpFriendLiked = _tmp_9 != 0;
                        _item.setBlocked(_tmpFriendLiked);
                        final int _tmpLikedCount;
                        _tmpLikedCount = _cursor.getInt(_cursorIndexOfMessageCount);
                        _item.setMessageCount(_tmpLikedCount);
                        // `videoUri` is read into setAvatarUrl(), matching position 18 of the
                        // binders. getString returns null for NULL, so a null URL survives the
                        // round trip.
                        final String _tmpVideoUri;
                        _tmpVideoUri = _cursor.getString(_cursorIndexOfAvatarUrl);
                        _item.setAvatarUrl(_tmpVideoUri);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // release() on the statement is left to finalize, not call(), so the bound statement stays
            // usable across repeated call() runs. When finalize runs depends on garbage
            // collection.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void insertAll(final List<? extends ConversationEntity> conversations) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Every entity goes through the INSERT OR IGNORE statement in one transaction.
            // Conflicting rows are skipped without error, and the generated ids are not returned.
            this.insertionAdapter.insert(conversations);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void update(final ConversationEntity conversation) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handle() returns the number of changed rows, which is dropped here. Updating an
            // entity whose id has no row changes nothing and raises no error.
            this.updateAdapter.handle(conversation);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void deleteById(final long id) {
        this.db.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction starts. The finally block
        // releases it whether or not executeUpdateDelete throws.
        final SupportSQLiteStatement _stmt = this.deleteByGroupMemberIdQuery.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        this.db.beginTransaction();
        try {
            // Deletes every row whose groupMemberId equals id, which may be zero, one or many
            // conversations. The count it returns is discarded.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            // Release comes after endTransaction so the statement is handed back only once the
            // transaction has finished. Skipping it would keep the shared statement marked as in
            // use.
            this.deleteByGroupMemberIdQuery.release(_stmt);
        }
    }

    @Override
    public void deleteConversationsForContact(final long refId) {
        this.db.assertNotSuspendingTransaction();
        // Same acquire, bind, execute and release order as deleteById, here on the refContactId
        // statement.
        final SupportSQLiteStatement _stmt = this.deleteByRefContactIdQuery.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, refId);
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteByRefContactIdQuery.release(_stmt);
        }
    }

    @Override
    public List<ConversationEntity> getByType(final int refId) {
        // Same filter as getByIdLive, but the query is run once and a plain list is returned to
        // the caller.
        final String _sql = "SELECT * FROM conversation WHERE refContactId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The int refId is widened to long for binding, so negative values keep their sign.
        _statement.bindLong(_argIndex, refId);
        this.db.assertNotSuspendingTransaction();
        // The cursor is opened right after db.assertNotSuspendingTransaction(). No transaction wraps
        // this read.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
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
            // The loop below uses the same column-to-setter mapping and NULL handling as
            // getByIdLive's call().
            final List<ConversationEntity> _result = new ArrayList<ConversationEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ConversationEntity _item;
                final long _tmpConversationId;
                _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
                final String _tmpLastMessage;
                _tmpLastMessage = _cursor.getString(_cursorIndexOfData);
                _item = new ConversationEntity();
                _item.setConversationId(_tmpConversationId);
                _item.setLastMessage(_tmpLastMessage);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfImageUrl);
                _item.setBody(_tmpBody);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfType);
                }
                _item.setType(enumConverter.toConversationKind(_tmp));
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfDirection)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfDirection);
                }
                _item.setDirection(enumConverter.toConversationState(_tmp_1));
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
                }
                _item.setDeliveryStatus(enumConverter.toConversationType(_tmp_2));
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                _item.setTimestamp(dateConverter.longToDate(_tmp_3));
                final String _tmpMediaLength;
                _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
                _item.setMediaLength(_tmpMediaLength);
                final boolean _tmpIsExtended;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfUnread);
                _tmpIsExtended = _tmp_4 != 0;
                _item.setUnread(_tmpIsExtended);
                final long _tmpRefContactId;
                _tmpRefContactId = _cursor.getLong(_cursorIndexOfLastActivityTime);
                _item.setLastActivityTime(_tmpRefContactId);
                final long _tmpGroupMemberId;
                _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfExpiresAt);
                _item.setExpiresAt(_tmpGroupMemberId);
                final boolean _tmpIsDownloaded;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfMuted);
                _tmpIsDownloaded = _tmp_5 != 0;
                _item.setMuted(_tmpIsDownloaded);
                final boolean _tmpIsStarred;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfStarred);
                _tmpIsStarred = _tmp_6 != 0;
                _item.setStarred(_tmpIsStarred);
                final boolean _tmpIsRemoved;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfArchived);
                _tmpIsRemoved = _tmp_7 != 0;
                _item.setArchived(_tmpIsRemoved);
                final boolean _tmpYouLiked;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfHidden);
                _tmpYouLiked = _tmp_8 != 0;
                _item.setHidden(_tmpYouLiked);
                final boolean _tmpFriendLiked;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfBlocked);
                _tmpFriendLiked = _tmp_9 != 0;
                _item.setBlocked(_tmpFriendLiked);
                final int _tmpLikedCount;
                _tmpLikedCount = _cursor.getInt(_cursorIndexOfMessageCount);
                _item.setMessageCount(_tmpLikedCount);
                final String _tmpVideoUri;
                _tmpVideoUri = _cursor.getString(_cursorIndexOfAvatarUrl);
                _item.setAvatarUrl(_tmpVideoUri);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // release() on the statement runs after the cursor is closed, on every exit path. That is
            // fine here because the statement is used once only.
            _statement.release();
        }
    }

    @Override
    public void deleteAll(final List<? extends ConversationEntity> conversations) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Deletes each entity by conversationId inside one transaction. Entities with no
            // matching row are ignored, and a failure on any one undoes the whole batch.
            this.deleteAdapter.handleMultiple(conversations);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }
}
