/*
 * Stores post comments through Room and streams the comments of one post as live data. The
 * constructor builds an insert adapter, a delete adapter, an update adapter and a reusable
 * delete-all statement. Each write method wraps its statement in its own transaction.
 * getByPostLive joins each comment with its contact and returns PostComment models that carry the
 * entity plus the contact's name and picture. The DateConverter maps the date column both when
 * binding and when reading, so both sides use the same long form.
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
import com.tellavio.instafake.funsta.models.PostComment;
import com.tellavio.instafake.funsta.room.entities.PostCommentsEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PostCommentDaoImpl implements PostCommentDao
{
	/**
	 * Database on which every adapter and statement below is created and through which all
	 * transactions run.
	 */
	private final RoomDatabase database;

	private final DateConverter dateConverter = new DateConverter();

	/**
	 * Inserts a comment, skipping it when it conflicts with an existing row.
	 */
	private final EntityInsertionAdapter<PostCommentsEntity> postCommentInsertionAdapter;

	private final EntityDeletionOrUpdateAdapter<PostCommentsEntity> postCommentDeletionAdapter;

	/**
	 * Rewrites every column of the row matching the entity's postCommentId; OR IGNORE makes a
	 * conflicting update do nothing instead of failing.
	 */
	private final EntityDeletionOrUpdateAdapter<PostCommentsEntity> postCommentUpdateAdapter;

	/**
	 * Compiled once and reused by deleteAll through acquire and release.
	 */
	private final SharedSQLiteStatement deleteAllCommentsStatement;

	public PostCommentDaoImpl(RoomDatabase __db)
	{
		this.database = __db;
		this.postCommentInsertionAdapter = new EntityInsertionAdapter<PostCommentsEntity>(__db) {
			@Override
			public String createQuery() {
				// nullif stores an id of 0 as NULL, so a new comment whose id is still 0 is not
				// inserted with key 0.
				return "INSERT OR IGNORE INTO `post_comment` (`postCommentId`,`refPostId`,`refContactId`,`parentCommentId`,`comment`,`likes`,`date`,`youLiked`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, PostCommentsEntity value) {
				// postCommentId, refPostId and likes come from primitives and are bound directly;
				// the nullable ids and the text become NULL when absent.
				stmt.bindLong(1, value.getPostCommentId());
				stmt.bindLong(2, value.getRefPostId());
				if (value.getRefContactId() == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindLong(3, value.getRefContactId());
				}

				if (value.getParentCommentId() == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindLong(4, value.getParentCommentId());
				}

				if (value.getComment() == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.getComment());
				}

				stmt.bindLong(6, value.getLikes());
				Long _tmp;
				_tmp = dateConverter.dateToLong(value.getDate());
				if (_tmp == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindLong(7, _tmp);
				}

				// youLiked is stored as 1 or 0 and read back as true for any non-zero value.
				stmt.bindLong(8, value.isYouLiked() ? 1 : 0);
			}
		};

		this.postCommentDeletionAdapter = new EntityDeletionOrUpdateAdapter<PostCommentsEntity>(__db) {
			@Override
			public String createQuery() {
				return "DELETE FROM `post_comment` WHERE `postCommentId` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, PostCommentsEntity value) {
				stmt.bindLong(1, value.getPostCommentId());
			}
		};

		this.postCommentUpdateAdapter = new EntityDeletionOrUpdateAdapter<PostCommentsEntity>(__db) {
			@Override
			public String createQuery() {
				return "UPDATE OR IGNORE `post_comment` SET `postCommentId` = ?,`refPostId` = ?,`refContactId` = ?,`parentCommentId` = ?,`comment` = ?,`likes` = ?,`date` = ?,`youLiked` = ? WHERE `postCommentId` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, PostCommentsEntity value) {
				stmt.bindLong(1, value.getPostCommentId());
				stmt.bindLong(2, value.getRefPostId());
				if (value.getRefContactId() == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindLong(3, value.getRefContactId());
				}

				if (value.getParentCommentId() == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindLong(4, value.getParentCommentId());
				}

				if (value.getComment() == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindString(5, value.getComment());
				}

				stmt.bindLong(6, value.getLikes());
				Long _tmp;
				_tmp = dateConverter.dateToLong(value.getDate());
				if (_tmp == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindLong(7, _tmp);
				}

				stmt.bindLong(8, value.isYouLiked() ? 1 : 0);
				// Parameter 9 is the WHERE key; it holds the same id as parameter 1, so this
				// update never changes a row's key.
				stmt.bindLong(9, value.getPostCommentId());
			}
		};

		this.deleteAllCommentsStatement = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				// WHERE 1 is always true, so every comment row is removed.
				return "DELETE FROM post_comment WHERE 1";
			}
		};
	}

	@Override
	public void delete(PostCommentsEntity t) {
		database.assertNotSuspendingTransaction();
		// The delete commits only if handle returns; an exception skips setTransactionSuccessful
		// and the delete is rolled back.
		database.beginTransaction();
		try {
			postCommentDeletionAdapter.handle(t);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void insert(PostCommentsEntity t) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// A conflicting comment is silently ignored, and this method returns nothing that
			// shows whether a row was added.
			postCommentInsertionAdapter.insert(t);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void update(PostCommentsEntity t) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// No row changes when no comment has this id.
			postCommentUpdateAdapter.handle(t);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void deleteAll() {
		database.assertNotSuspendingTransaction();
		// The shared statement is acquired before the transaction and released in finally after it
		// ends, so it goes back to the pool even on failure.
		final SupportSQLiteStatement _stmt = deleteAllCommentsStatement.acquire();
		database.beginTransaction();
		try {
			_stmt.executeUpdateDelete();
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			deleteAllCommentsStatement.release(_stmt);
		}
	}

	@Override
	public LiveData<List<PostComment>> getByPostLive(long id) {
		// The LEFT JOIN keeps comments without a matching contact; for those, contactName and
		// contactImage are NULL.
		final String _sql = "SELECT post_comment.*, contact.name as contactName, contact.profilePic as contactImage FROM post_comment LEFT JOIN contact ON post_comment.refContactId=contact.contactId WHERE post_comment.refPostId=?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);

		int _argIndex = 1;
		// The id is bound once here, so every re-run of the live query reads the same post.
		_statement.bindLong(_argIndex, id);
		// Re-runs on changes to post_comment or contact; false means the callable is not wrapped
		// in a transaction, and its single query needs none.
		return database.getInvalidationTracker().createLiveData(new String[]{"post_comment","contact"}, false, new Callable<List<PostComment>>() {
			@Override
			public List<PostComment> call() throws Exception {
				Cursor _cursor = DBUtil.query(database, _statement, false, null);
				try {
					int _cursorIndexOfPostCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "postCommentId");
					int _cursorIndexOfRefPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "refPostId");
					int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
					int _cursorIndexOfParentCommentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentCommentId");
					int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
					int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
					int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
					int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
					int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
					int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "contactImage");
					final List<PostComment> _result = new ArrayList<>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final PostCommentsEntity _itemComment;
						// The entity is null only when all eight comment columns are NULL;
						// otherwise it is built column by column.
						if (!(_cursor.isNull(_cursorIndexOfPostCommentId) && _cursor.isNull(_cursorIndexOfRefPostId)
								&& _cursor.isNull(_cursorIndexOfRefContactId) && _cursor.isNull(_cursorIndexOfParentCommentId)
								&& _cursor.isNull(_cursorIndexOfComment) && _cursor.isNull(_cursorIndexOfLikes)
								&& _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfYouLiked))) {
							_itemComment = new PostCommentsEntity();
							final long _tmpPostCommentId;
							_tmpPostCommentId = _cursor.getLong(_cursorIndexOfPostCommentId);
							_itemComment.setPostCommentId(_tmpPostCommentId);
							final long _tmpRefPostId;
							_tmpRefPostId = _cursor.getLong(_cursorIndexOfRefPostId);
							_itemComment.setRefPostId(_tmpRefPostId);
							final Long _tmpRefContactId;
							if (_cursor.isNull(_cursorIndexOfRefContactId)) {
								_tmpRefContactId = null;
							} else {
								_tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
							}
							_itemComment.setRefContactId(_tmpRefContactId);
							final Long _tmpParentCommentId;
							if (_cursor.isNull(_cursorIndexOfParentCommentId)) {
								_tmpParentCommentId = null;
							} else {
								_tmpParentCommentId = _cursor.getLong(_cursorIndexOfParentCommentId);
							}
							_itemComment.setParentCommentId(_tmpParentCommentId);
							final String _tmpComment;
							_tmpComment = _cursor.getString(_cursorIndexOfComment);
							_itemComment.setComment(_tmpComment);
							final long _tmpLikes;
							_tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
							_itemComment.setLikes(_tmpLikes);
							final Long _tmpDate;
							if (_cursor.isNull(_cursorIndexOfDate)) {
								_tmpDate = null;
							} else {
								_tmpDate = _cursor.getLong(_cursorIndexOfDate);
							}
							_itemComment.setDate(dateConverter.longToDate(_tmpDate));
							final boolean _tmpYouLiked;
							final int _tmp;
							_tmp = _cursor.getInt(_cursorIndexOfYouLiked);
							_tmpYouLiked = _tmp != 0;
							_itemComment.setYouLiked(_tmpYouLiked);
						}
						else {
							_itemComment = null;
						}

						// Author and footer are filled from the contact name and picture even when
						// the entity is null.
						PostComment item = new PostComment();
						final String _itemContactName;
						_itemContactName = _cursor.getString(_cursorIndexOfName);
						item.setAuthor(_itemContactName);
						final String _itemContactImage;
						_itemContactImage = _cursor.getString(_cursorIndexOfImage);
						item.setFooter(_itemContactImage);

						item.setEntity(_itemComment);
						_result.add(item);
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				// Releases the pooled query when the callable is garbage collected, since every
				// re-run reuses it until then.
				_statement.release();
			}
		});
	}
}
