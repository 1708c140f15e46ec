/*
 * Persists highlights and their entries through Room and exposes all highlights as live data.
 * Writes go through adapters built once in the constructor, and each write runs inside its own
 * transaction. getAllLive reads highlights joined with their user and collects the highlight ids.
 * It then calls loadEntries to fetch every matching entry in batches of at most 999 ids before
 * assembling Highlight models. The two converters are shared by the binding code and the reading
 * code, so a date or type is stored and read back through the same mapping.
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
import com.tellavio.instafake.funsta.models.Highlight;
import com.tellavio.instafake.funsta.room.entities.HighlightEntity;
import com.tellavio.instafake.funsta.room.entities.HighlightEntryEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class HighlightDaoImpl implements HighlightDao
{
    /**
     * Database on which every adapter below is created and through which all transactions run.
     */
    private final RoomDatabase database;

    /**
     * Converts a Date to and from the long stored in the highlight time column and the entry time
     * column.
     */
    private final DateConverter dateConverter = new DateConverter();
    /**
     * Maps HighlightEntryEntity.HighlightType to and from the integer in the entry type column; a
     * null converter result is bound as SQL NULL.
     */
    private final EnumConverter typeConverter = new EnumConverter();

    /**
     * Inserts one highlight per call; a row that conflicts with an existing one is skipped rather
     * than replaced.
     */
    private final EntityInsertionAdapter<HighlightEntity> highlightInsertionAdapter;

	/**
	 * Inserts entries and replaces any existing entry that conflicts, so re-inserting an entry
	 * with a known id overwrites it.
	 */
	private final EntityInsertionAdapter<HighlightEntryEntity> highlightEntryInsertionAdapter;

	/**
	 * Deletes a highlight by highlightId alone; the other fields of the entity are not read.
	 */
	private final EntityDeletionOrUpdateAdapter<HighlightEntity> highlightDeletionAdapter;

    public HighlightDaoImpl(RoomDatabase __db) {
        this.database = __db;

        this.highlightInsertionAdapter = new EntityInsertionAdapter<HighlightEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so an entity whose id is still 0 is not
                // stored with a literal key of 0. Example: highlightId 0 binds NULL, highlightId 7
                // binds 7.
                return "INSERT OR IGNORE INTO `highlight` (`highlightId`,`highlightText`,`coverImage`,`time`,`refUserId`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HighlightEntity value) {
                // Parameter indexes follow the column list in the query; the id is a primitive
                // long, so this parameter is never NULL.
                stmt.bindLong(1, value.getHighlightId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }

                if (value.getCoverUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCoverUrl());
                }

                // When the converter yields null, the time column is left NULL.
                Long _tmp;
                _tmp = dateConverter.dateToLong(value.getCreatedAt());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp);
                }

                // The refUserId column receives getCoverStoryId(); getAllLive reads refUserId back
                // into the same fifth constructor argument.
                if (value.getCoverStoryId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getCoverStoryId());
                }
            }
        };

        this.highlightEntryInsertionAdapter = new EntityInsertionAdapter<HighlightEntryEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `highlight_entry` (`highlightEntryId`,`refHighlightId`,`data`,`imageUrl`,`fontPath`,`type`,`viewCount`,`bgColor`,`isSeen`,`time`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HighlightEntryEntity value) {
                // There is no nullif here: an entry id of 0 is inserted as 0, and only a null id
                // becomes NULL.
                if (value.getHighlightEntryId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getHighlightEntryId());
                }

                if (value.getRefHighlightId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getRefHighlightId());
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

                Integer _tmp;
                _tmp = typeConverter.highlightTypeToInt(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp);
                }

                stmt.bindLong(7, value.getViewCount());
                stmt.bindLong(8, value.getBgColor());

                // isSeen is stored as 1 or 0; loadEntries reads any non-zero value back as true.
                stmt.bindLong(9, value.isSeen() ? 1 : 0);

                Long _tmp1;
                _tmp1 = dateConverter.dateToLong(value.getTime());
                if (_tmp1 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, _tmp1);
                }
            }
        };

        this.highlightDeletionAdapter = new EntityDeletionOrUpdateAdapter<HighlightEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `highlight` WHERE `highlightId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HighlightEntity value) {
                stmt.bindLong(1, value.getHighlightId());
            }
        };

		// The following statements are created but not kept; no method here uses them.
		new EntityDeletionOrUpdateAdapter<HighlightEntryEntity>(__db) {
			@Override
			public String createQuery() {
				return "DELETE FROM `highlight_entry` WHERE `highlightEntryId` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, HighlightEntryEntity value) {
				if (value.getHighlightEntryId() == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindLong(1, value.getHighlightEntryId());
				}
			}
		};

        // Full-row update keyed by highlightEntryId; OR ABORT makes a constraint violation fail
        // the statement.
        new EntityDeletionOrUpdateAdapter<HighlightEntryEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `highlight_entry` SET `highlightEntryId` = ?,`refHighlightId` = ?,`data` = ?,`imageUrl` = ?,`fontPath` = ?,`type` = ?,`viewCount` = ?,`bgColor` = ?,`isSeen` = ?,`time` = ? WHERE `highlightEntryId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HighlightEntryEntity value) {
                if (value.getHighlightEntryId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getHighlightEntryId());
                }

                if (value.getRefHighlightId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getRefHighlightId());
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

                Integer _tmp;
                _tmp = typeConverter.highlightTypeToInt(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp);
                }

                stmt.bindLong(7, value.getViewCount());
                stmt.bindLong(8, value.getBgColor());

                stmt.bindLong(9, value.isSeen() ? 1 : 0);

                Long _tmp1;
                _tmp1 = dateConverter.dateToLong(value.getTime());
                if (_tmp1 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, _tmp1);
                }

                if (value.getHighlightEntryId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, value.getHighlightEntryId());
                }
            }
        };

        // Removes only highlights that have a refUserId; rows with a NULL refUserId would stay.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM highlight WHERE refUserId IS NOT NULL";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM highlight_entry";
            }
        };
    }

    @Override
    public void delete(HighlightEntity highlight)
    {
        // Room check that throws if the call is made inside a suspending transaction, before any
        // work is done.
        database.assertNotSuspendingTransaction();
        // The change commits only after setTransactionSuccessful; an exception from handle skips
        // that call, so endTransaction rolls the delete back.
        database.beginTransaction();
        try
        {
            // Removes the row whose highlightId matches; entries of that highlight are not touched
            // by this method.
            highlightDeletionAdapter.handle(highlight);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public long insert(HighlightEntity highlight)
    {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();

        long rowId;
        try
        {
            // Returns the new row id, or -1 when INSERT OR IGNORE skipped a conflicting row, so
            // callers must check for -1 before using the id.
            rowId = highlightInsertionAdapter.insertAndReturnId(highlight);
            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }
        // This line runs only when the try block finished, because an exception leaves the method
        // before it.
        return rowId;
    }

    @Override
    public void insertEntries(List<HighlightEntryEntity> list) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try
        {
            // All entries of the list go in one transaction, so either every row is written or, on
            // an exception, none are.
            highlightEntryInsertionAdapter.insert(list);
            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }
    }

	/**
	 * Get all items from table which
	 * is live data
	 */
	@Override
	public LiveData<List<Highlight>> getAllLive() {
		// Takes no arguments; the LEFT JOIN keeps highlights without a matching user, with uname
		// and userImage NULL.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT highlight.*,user.name as uname, user.profilePic as userImage FROM highlight LEFT JOIN user ON highlight.refUserId=user.userId /*WHERE highlight.refUserId IS NOT NULL*/", 0);

		// The query re-runs whenever highlight_entry, highlight or user changes, because the
		// entries come from a second query; true asks Room to run the callable in a transaction.
		return database.getInvalidationTracker().createLiveData(new String[]{"highlight_entry", "highlight", "user"}, true, new Callable<List<Highlight>>() {
			@Override
			public List<Highlight> call() throws Exception {
				// One transaction spans the highlight query and the entry queries in loadEntries,
				// so both read the same state of the database.
				database.beginTransaction();
				try {
					Cursor cursor = DBUtil.query(database, _statement, true, null);
					try {
						int cursorIndexOfHighlightId = CursorUtil.getColumnIndexOrThrow(cursor, "highlightId");
						int cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "highlightText");
						int cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(cursor, "coverImage");
						int cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "time");
						// refUserId is read as the cover story id, matching the insert binding.
						int cursorIndexOfCoverStoryId = CursorUtil.getColumnIndexOrThrow(cursor, "refUserId");
						int cursorIndexOfUname = CursorUtil.getColumnIndexOrThrow(cursor, "uname");
						int cursorIndexOfUimage = CursorUtil.getColumnIndexOrThrow(cursor, "userImage");

						// First pass: one empty list for each distinct non-null highlightId, so
						// rows sharing an id share a single list.
						LongSparseArray<ArrayList<HighlightEntryEntity>> _collectionHighlightEntries = new LongSparseArray<>();
						while (cursor.moveToNext()) {
							if (!cursor.isNull(cursorIndexOfHighlightId)) {
								final long _tmpKey = cursor.getLong(cursorIndexOfHighlightId);
								ArrayList<HighlightEntryEntity> _tmpRelation = _collectionHighlightEntries.get(_tmpKey);
								if (_tmpRelation == null) {
									_tmpRelation = new ArrayList<>();
									_collectionHighlightEntries.put(_tmpKey, _tmpRelation);
								}
							}
						}
						// Rewinds to before the first row so the second loop starts again at row
						// one.
						cursor.moveToPosition(-1);
						// Fills the lists in place; the second pass reads them back by the same id
						// key.
						loadEntries(_collectionHighlightEntries);

						final List<Highlight> _result = new ArrayList<>(cursor.getCount());
						while (cursor.moveToNext()) {
							final HighlightEntity _item;
							// The entity is built if any highlight column is non-null; only a row
							// with all five columns NULL gives a null entity.
							if (!cursor.isNull(cursorIndexOfHighlightId) || !cursor.isNull(cursorIndexOfTitle) || !cursor.isNull(cursorIndexOfCoverUrl) || !cursor.isNull(cursorIndexOfCreatedAt) || !cursor.isNull(cursorIndexOfCoverStoryId)) {
								final long _tmpHighlightId = cursor.getLong(cursorIndexOfHighlightId);
								final String _tmpTitle = cursor.getString(cursorIndexOfTitle);
								final String _tmpCoverUrl = cursor.getString(cursorIndexOfCoverUrl);
								final Long _tmp;
								if (cursor.isNull(cursorIndexOfCreatedAt)) {
									_tmp = null;
								} else {
									_tmp = cursor.getLong(cursorIndexOfCreatedAt);
								}
								final Date _tmpCreatedAt = dateConverter.longToDate(_tmp);
								final Long _tmp_1;
								if (cursor.isNull(cursorIndexOfCoverStoryId)) {
									_tmp_1 = null;
								} else {
									_tmp_1 = cursor.getLong(cursorIndexOfCoverStoryId);
								}
								_item = new HighlightEntity(_tmpHighlightId, _tmpTitle, _tmpCoverUrl, _tmpCreatedAt, _tmp_1);
							} else {
								_item = null;
							}
							ArrayList<HighlightEntryEntity> _tmpHighlightEntriesCollection = null;
							if (!cursor.isNull(cursorIndexOfHighlightId)) {
								final long _tmpKey_1 = cursor.getLong(cursorIndexOfHighlightId);
								_tmpHighlightEntriesCollection = _collectionHighlightEntries.get(_tmpKey_1);
							}
							// A highlight with no entries, or a row with a NULL id, gets an empty
							// list and never null.
							if (_tmpHighlightEntriesCollection == null) {
								_tmpHighlightEntriesCollection = new ArrayList<>();
							}
							Highlight temp = new Highlight();
							// Title is taken from the joined user name and label from the user
							// image, so both are null when no user matched.
							temp.setTitle(cursor.getString(cursorIndexOfUname));
							temp.setLabel(cursor.getString(cursorIndexOfUimage));

							temp.setEntity(_item);
							temp.setEntries(_tmpHighlightEntriesCollection);
							_result.add(temp);
						}
						// Reached only after every row is mapped; an exception skips it and
						// endTransaction ends the transaction without marking it successful.
						database.setTransactionSuccessful();

						return _result;
					} finally {
						cursor.close();
					}
				} finally {
					database.endTransaction();
				}
			}

			@Override
			protected void finalize() {
				// Releases the pooled query once the callable is garbage collected; until then
				// every re-run reuses the same statement.
				_statement.release();
			}
		});
	}

	/**
	 * Fills the entry list of each highlight id in the map, querying at most 999 ids at a time.
	 */
	private void loadEntries(LongSparseArray<ArrayList<HighlightEntryEntity>> _map) {
		// No ids means no query, and the lists stay empty.
		if (_map.isEmpty()) {
			return;
		}
		// 999 is SQLite's traditional limit on bound parameters per statement, so larger maps are
		// split. Example: 2500 ids run three queries of 999, 999 and 502 ids.
		if(_map.size() > 999) {
			LongSparseArray<ArrayList<HighlightEntryEntity>> _tmpInnerMap = new LongSparseArray<>(999);
			int _mapIndex = 0;
			int _tmpIndex = 0;
			while(_mapIndex < _map.size()) {
				// The inner map holds the same list objects as _map, so filling a chunk fills the
				// caller's lists.
				_tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
				_mapIndex++;
				_tmpIndex++;
				if(_tmpIndex == 999) {
					loadEntries(_tmpInnerMap);
					_tmpInnerMap = new LongSparseArray<>(999);
					_tmpIndex = 0;
				}
			}
			// Flushes the last partial chunk; when the size is a multiple of 999 the counter is 0
			// and nothing is left to send.
			if(_tmpIndex > 0) {
				loadEntries(_tmpInnerMap);
			}
			return;
		}
		final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
		_stringBuilder.append("SELECT `highlightEntryId`,`refHighlightId`,`data`,`imageUrl`,`fontPath`,`type`,`viewCount`,`bgColor`,`isSeen`,`time` FROM `highlight_entry` WHERE `refHighlightId` IN (");
		final int _inputSize = _map.size();
		StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
		_stringBuilder.append(")");
		final String _sql = _stringBuilder.toString();
		// One parameter per id, bound in key order starting at index 1.
		final int _argCount = 0 + _inputSize;
		final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
		int _argIndex = 1;
		for (int i = 0; i < _map.size(); i++) {
			final long _item = _map.keyAt(i);
			_stmt.bindLong(_argIndex, _item);
			_argIndex++;
		}
		final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
		try {
			final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "refHighlightId");
			// Without the key column no row can be matched to a highlight, so nothing is added.
			if (_itemKeyIndex == -1) {
				return;
			}
			final int _cursorIndexOfHighlightEntryId = CursorUtil.getColumnIndex(_cursor, "highlightEntryId");
			final int _cursorIndexOfRefHighlightId = CursorUtil.getColumnIndex(_cursor, "refHighlightId");
			final int _cursorIndexOfData = CursorUtil.getColumnIndex(_cursor, "data");
			final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndex(_cursor, "imageUrl");
			final int _cursorIndexOfFontPath = CursorUtil.getColumnIndex(_cursor, "fontPath");
			final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
			final int _cursorIndexOfViewCount = CursorUtil.getColumnIndex(_cursor, "viewCount");
			final int _cursorIndexOfBgColor = CursorUtil.getColumnIndex(_cursor, "bgColor");
			final int _cursorIndexOfIsSeen = CursorUtil.getColumnIndex(_cursor, "isSeen");
			final int _cursorIndexOfTime = CursorUtil.getColumnIndex(_cursor, "time");
			while(_cursor.moveToNext()) {
				final long _tmpKey;
				// Entries without a highlight reference are skipped.
				if (_cursor.isNull(_itemKeyIndex)) {
					continue;
				} else {
					_tmpKey = _cursor.getLong(_itemKeyIndex);
				}
				ArrayList<HighlightEntryEntity> _tmpRelation = _map.get(_tmpKey);
				// A row is added only when its key has a list in the map.
				if (_tmpRelation != null) {
					Long _tmpHighlightEntryId = null;
					// Each column is optional: a missing column leaves the field at null, 0 or
					// false instead of throwing.
					if (_cursorIndexOfHighlightEntryId != -1)
					{
						final Long _tmp;
						if (_cursor.isNull(_cursorIndexOfHighlightEntryId))
						{
							_tmp = null;
						}
						else
						{
							_tmp = _cursor.getLong(_cursorIndexOfHighlightEntryId);
						}
						_tmpHighlightEntryId = _tmp;
					}
					Long _tmpRefHighlightId = null;
					if (_cursorIndexOfRefHighlightId != -1)
					{
						final Long _tmp_1;
						if (_cursor.isNull(_cursorIndexOfRefHighlightId))
						{
							_tmp_1 = null;
						}
						else
						{
							_tmp_1 = _cursor.getLong(_cursorIndexOfRefHighlightId);
						}
						_tmpRefHighlightId = _tmp_1;
					}
					String _tmpData = null;
					if (_cursorIndexOfData != -1)
					{
						_tmpData = _cursor.getString(_cursorIndexOfData);
					}
					String _tmpImageUrl = null;
					if (_cursorIndexOfImageUrl != -1)
					{
						_tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
					}
					String _tmpFontPath = null;
					if (_cursorIndexOfFontPath != -1)
					{
						_tmpFontPath = _cursor.getString(_cursorIndexOfFontPath);
					}
					HighlightEntryEntity.HighlightType _tmpType = null;
					if (_cursorIndexOfType != -1)
					{
						final Integer _tmp_2;
						if(_cursor.isNull(_cursorIndexOfType))
						{
							_tmp_2 = null;
						}
						else {
							_tmp_2 = _cursor.getInt(_cursorIndexOfType);
						}
						_tmpType = typeConverter.toHighlightType(_tmp_2);
					}
					int _tmpViewCount = 0;
					if (_cursorIndexOfViewCount != -1)
					{
						_tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
					}
					int _tmpBgColor = 0;
					if (_cursorIndexOfBgColor != -1)
					{
						_tmpBgColor = _cursor.getInt(_cursorIndexOfBgColor);
					}
					boolean _tmpIsSeen = false;
					if (_cursorIndexOfIsSeen != -1)
					{
						final int _tmp_3;
						_tmp_3 = _cursor.getInt(_cursorIndexOfIsSeen);
						_tmpIsSeen = _tmp_3 != 0;
					}
					Date _tmpTime = null;
					if (_cursorIndexOfTime != -1)
					{
						final Long _tmp_4;
						if (_cursor.isNull(_cursorIndexOfTime))
						{
							_tmp_4 = null;
						}
						else
						{
							_tmp_4 = _cursor.getLong(_cursorIndexOfTime);
						}
						_tmpTime = dateConverter.longToDate(_tmp_4);
					}
					// Entries are appended in cursor order; the query has no ORDER BY, so this
					// code does not fix their order.
					_tmpRelation.add(new HighlightEntryEntity(_tmpHighlightEntryId, _tmpRefHighlightId, _tmpData, _tmpImageUrl, _tmpFontPath, _tmpType, _tmpViewCount, _tmpBgColor, _tmpIsSeen, _tmpTime));
				}
			}
		} finally {
			_cursor.close();
		}
	}
}
