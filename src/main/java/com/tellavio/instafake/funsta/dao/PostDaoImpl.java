/*
 * Maps the post table to and from PostEntity objects through Room and builds Post values that
 * carry each post's comments from the post_comment table. Writes go through three entity adapters
 * and one shared statement built once in the constructor, and each write method opens its own
 * transaction. The three LiveData readers each run a post query and collect the distinct postIds
 * into a LongSparseArray of empty lists. One batched post_comment lookup fills those lists, then a
 * second walk over the same cursor builds the Post objects. Each reader keeps its pooled query for
 * the life of its Callable and reruns it whenever Room reports a change to a table it observes.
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
import com.tellavio.instafake.funsta.models.Post;
import com.tellavio.instafake.funsta.room.entities.PostCommentsEntity;
import com.tellavio.instafake.funsta.room.entities.PostEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PostDaoImpl implements PostDao {
  // Shared by every adapter, statement and query built here; all transactions and LiveData
  // invalidation go through it.
  private final RoomDatabase database;

  // Turns a post type into an Integer column value and back; a null Integer from postTypeToInt is
  // bound as SQL NULL.
  private final EnumConverter postTypeConverter = new EnumConverter();

  // Converts post and comment dates to a Long column value and back; a null Long is bound as NULL,
  // and a NULL column is handed to longToDate as null.
  private final DateConverter dateConverter = new DateConverter();

  // Single-row insert for PostEntity; see the query and its binding order below.
  private final EntityInsertionAdapter<PostEntity> insertAdapter;

  // Deletes the row matching a PostEntity's postId; every other field of the entity is ignored.
  private final EntityDeletionOrUpdateAdapter<PostEntity> deleteAdapter;

  // Rewrites every column of the row whose postId equals the entity's postId.
  private final EntityDeletionOrUpdateAdapter<PostEntity> updateAdapter;

  // Reused statement that empties the post table; acquired and released once per deleteAll call.
  private final SharedSQLiteStatement deleteAllStatement;

  // Builds the SQL for every write up front; the readers instead acquire their queries each time
  // they are called.
  public PostDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<PostEntity>(database) {
      @Override
      public String createQuery() {
        // INSERT OR IGNORE skips a row that breaks a constraint, such as a postId already present,
        // without raising an error. nullif(?, 0) stores NULL in place of a postId of 0, so an
        // entity whose postId is still 0 never writes 0 into that column.
        return "INSERT OR IGNORE INTO `post` (`postId`,`refContactId`,`description`,`image`,`imageHeightRatio`,`postType`,`likes`,`youLiked`,`likedBy`,`views`,`comments`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostEntity value) {
        // Placeholders are bound in the same order as the column list, from 1 for postId to 12 for
        // date. Nullable reference fields become NULL when null, and primitive fields are bound
        // directly.
        stmt.bindLong(1, value.getPostId());
        if (value.getRefContactId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getRefContactId());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImage());
        }
        stmt.bindDouble(5, value.getImageHeightRatio());
        // A null from the converter leaves postType as NULL.
        final Integer _tmp = postTypeConverter.postTypeToInt(value.getPostType());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        stmt.bindLong(7, value.getLikes());
        // youLiked is stored as an integer, 1 for true and 0 for false; the readers treat any
        // non-zero value as true.
        final int _tmp_1 = value.isYouLiked() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        if (value.getLikedBy() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLikedBy());
        }
        stmt.bindLong(10, value.getViews());
        stmt.bindLong(11, value.getComments());
        // The date passes through the converter first; a null Long leaves the column NULL.
        final Long _tmp_2 = dateConverter.dateToLong(value.getDate());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_2);
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<PostEntity>(database) {
      @Override
      public String createQuery() {
        // Only postId is matched, so a stale entity whose other fields differ still deletes the
        // row.
        return "DELETE FROM `post` WHERE `postId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostEntity value) {
        stmt.bindLong(1, value.getPostId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<PostEntity>(database) {
      @Override
      public String createQuery() {
        // UPDATE OR IGNORE skips an update that would break a constraint, and no error is raised.
        // The SET and the WHERE both use the entity's postId, so an update rewrites every column
        // but cannot move a row to another id. An entity whose postId matches no row changes
        // nothing.
        return "UPDATE OR IGNORE `post` SET `postId` = ?,`refContactId` = ?,`description` = ?,`image` = ?,`imageHeightRatio` = ?,`postType` = ?,`likes` = ?,`youLiked` = ?,`likedBy` = ?,`views` = ?,`comments` = ?,`date` = ? WHERE `postId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostEntity value) {
        // Slots 1 to 12 are bound exactly as in the insert adapter; slot 13 is the WHERE key.
        stmt.bindLong(1, value.getPostId());
        if (value.getRefContactId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getRefContactId());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImage());
        }
        stmt.bindDouble(5, value.getImageHeightRatio());
        final Integer _tmp = postTypeConverter.postTypeToInt(value.getPostType());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        stmt.bindLong(7, value.getLikes());
        final int _tmp_1 = value.isYouLiked() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        if (value.getLikedBy() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLikedBy());
        }
        stmt.bindLong(10, value.getViews());
        stmt.bindLong(11, value.getComments());
        final Long _tmp_2 = dateConverter.dateToLong(value.getDate());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_2);
        }
        // The entity's own postId picks the row, so it must already hold the id of an existing row
        // for the update to take effect.
        stmt.bindLong(13, value.getPostId());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // WHERE 1 is true for every row, so the whole post table is cleared.
        final String _query = "DELETE FROM post WHERE 1";
        return _query;
      }
    };
  }

  // setTransactionSuccessful() is reached only after the adapter call returns. The finally block
  // runs endTransaction() whether or not that call threw.
  @Override
  public void update(PostEntity post) {
    // Room's check that this blocking call is not made from inside a suspending transaction; it
    // throws if it is.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The row count that handle() returns is discarded, so a call that matched no row looks the
      // same to the caller as one that did.
      this.updateAdapter.handle(post);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(PostEntity post) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Same ordering as update: a postId with no row deletes nothing, and nothing reports it.
      this.deleteAdapter.handle(post);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insert(PostEntity post) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // insert() returns nothing here, so a row skipped by INSERT OR IGNORE goes unreported and
      // the caller gets no generated id back.
      this.insertAdapter.insert(post);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<List<Post>> getFeedLive() {
    // Feed posts are those with no refContactId, newest date first; SQLite sorts NULL as the
    // smallest value, so posts with a NULL date come last.
    final String _sql = "SELECT post.* FROM post WHERE post.refContactId is NULL ORDER BY post.date DESC";
    // Takes no arguments; this query object lives as long as the returned LiveData's Callable and
    // is released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData reruns call() when post or post_comment changes, because comments are part of
    // each Post. With false, Room does not wrap call() in a transaction, so the post query and the
    // comment lookup are two separate reads.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"post_comment","post"}, false, new Callable<List<Post>>() {
      @Override
      public List<Post> call() throws Exception {
        final Cursor _cursor = DBUtil.query(PostDaoImpl.this.database, _statement, true, null);
        try {
          // Each column is looked up once by name; a missing column throws instead of returning
          // -1.
          final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
          final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfImageHeightRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHeightRatio");
          final int _cursorIndexOfPostType = CursorUtil.getColumnIndexOrThrow(_cursor, "postType");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final int _cursorIndexOfLikedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "likedBy");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
          final int _cursorIndexOfComments = CursorUtil.getColumnIndexOrThrow(_cursor, "comments");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          // Keyed by postId. Each value starts as an empty list that the comment lookup fills in
          // place, which is how comments reach the Post objects built in the second pass.
          final LongSparseArray<ArrayList<PostCommentsEntity>> _collectionPostComments = new LongSparseArray<ArrayList<PostCommentsEntity>>();
          while (_cursor.moveToNext()) {
            // A NULL postId gets no entry, and a repeated postId reuses the list already stored,
            // so two rows with postId 7 share one list.
            if (!_cursor.isNull(_cursorIndexOfPostId)) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfPostId);
              ArrayList<PostCommentsEntity> _tmpPostComments = _collectionPostComments.get(_tmpKey);
              if (_tmpPostComments == null) {
                _tmpPostComments = new ArrayList<PostCommentsEntity>();
                _collectionPostComments.put(_tmpKey, _tmpPostComments);
              }
            }
          }
          // Rewinds to before the first row so that the second loop's moveToNext() starts again at
          // row 0; without it that loop would see no rows.
          _cursor.moveToPosition(-1);
          // Runs one post_comment query for all collected ids, or several of at most 999 ids each,
          // and appends to the lists held in the map.
          __fetchRelationshipPostCommentAscomTellavioInstafakeFunstaRoomEntitiesPostCommentsEntity(_collectionPostComments);
          // Sized to the row count, because each row yields exactly one Post.
          final List<Post> _result = new ArrayList<Post>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Post _item;
            final PostEntity _tmpPost;
            // A PostEntity is built unless every post column is NULL, in which case the Post
            // receives a null entity.
            if (! (_cursor.isNull(_cursorIndexOfPostId) && _cursor.isNull(_cursorIndexOfRefContactId) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfImage) && _cursor.isNull(_cursorIndexOfImageHeightRatio) && _cursor.isNull(_cursorIndexOfPostType) && _cursor.isNull(_cursorIndexOfLikes) && _cursor.isNull(_cursorIndexOfYouLiked) && _cursor.isNull(_cursorIndexOfLikedBy) && _cursor.isNull(_cursorIndexOfViews) && _cursor.isNull(_cursorIndexOfComments) && _cursor.isNull(_cursorIndexOfDate))) {
              _tmpPost = new PostEntity();
              final long _tmpPostId;
              _tmpPostId = _cursor.getLong(_cursorIndexOfPostId);
              _tmpPost.setPostId(_tmpPostId);
              final Long _tmpRefContactId;
              // refContactId stays nullable; NULL becomes null rather than 0.
              if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                _tmpRefContactId = null;
              } else {
                _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
              }
              _tmpPost.setRefContactId(_tmpRefContactId);
              final String _tmpDescription;
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              _tmpPost.setDescription(_tmpDescription);
              final String _tmpImage;
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
              _tmpPost.setImage(_tmpImage);
              final float _tmpImageHeightRatio;
              _tmpImageHeightRatio = _cursor.getFloat(_cursorIndexOfImageHeightRatio);
              _tmpPost.setImageHeightRatio(_tmpImageHeightRatio);
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfPostType)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfPostType);
              }
              // The converter receives null when postType is NULL.
              _tmpPost.setPostType(postTypeConverter.toPostType(_tmp));
              final long _tmpLikes;
              _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
              _tmpPost.setLikes(_tmpLikes);
              final boolean _tmpYouLiked;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfYouLiked);
              // Any non-zero stored value reads as true; for example, both 1 and 2 give true.
              _tmpYouLiked = _tmp_1 != 0;
              _tmpPost.setYouLiked(_tmpYouLiked);
              final String _tmpLikedBy;
              _tmpLikedBy = _cursor.getString(_cursorIndexOfLikedBy);
              _tmpPost.setLikedBy(_tmpLikedBy);
              final long _tmpViews;
              _tmpViews = _cursor.getLong(_cursorIndexOfViews);
              _tmpPost.setViews(_tmpViews);
              final long _tmpComments;
              _tmpComments = _cursor.getLong(_cursorIndexOfComments);
              _tmpPost.setComments(_tmpComments);
              final Long _tmp_2;
              if (_cursor.isNull(_cursorIndexOfDate)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
              }
              // The converter receives null for a NULL date.
              _tmpPost.setDate(dateConverter.longToDate(_tmp_2));
            } else {
              _tmpPost = null;
            }
            // A post whose id has no comments, or whose postId is NULL, gets a fresh empty list,
            // never null.
            ArrayList<PostCommentsEntity> _tmpPostCommentsCollection = null;
            if (!_cursor.isNull(_cursorIndexOfPostId)) {
              _tmpPostCommentsCollection = _collectionPostComments.get(_cursor.getLong(_cursorIndexOfPostId));
            }
            if (_tmpPostCommentsCollection == null) {
              _tmpPostCommentsCollection = new ArrayList<PostCommentsEntity>();
            }
            // Feed rows pass null for the last three Post arguments, whereas getAllLive and
            // getByIdLive fill the third and fifth from the contact join.
            _item = new Post(_tmpPost,_tmpPostCommentsCollection,null,null,null);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed on every path, including when mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned when the Callable is garbage-collected, not when an
        // observer detaches; until then every rerun reuses it.
        _statement.release();
      }
    });
  }

  // The statement taken from acquire() before beginTransaction() is handed back with
  // release(_stmt) after endTransaction() in the finally block, so it is returned even when the
  // delete throws.
  @Override
  public void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      // The number of deleted rows is discarded.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Post>> getAllLive() {
    // The LEFT JOIN keeps posts with no matching contact, and for those contactName and
    // contactImage are NULL. Unlike the feed, this includes posts both with and without a
    // refContactId.
    final String _sql = "SELECT post.*, contact.name as contactName, contact.profilePic as contactImage FROM post LEFT JOIN contact ON post.refContactId=contact.contactId ORDER BY post.date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Also observes contact, so a change to a contact's name or picture refreshes the list. With
    // true, Room runs call() on its transaction executor, which matches the begin and end
    // transaction calls inside call().
    return this.database.getInvalidationTracker().createLiveData(new String[] {"post_comment","post","contact"}, true, new Callable<List<Post>>() {
      @Override
      public List<Post> call() throws Exception {
        // Here both the post query and the comment fetch run between beginTransaction() and
        // endTransaction().
        PostDaoImpl.this.database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(PostDaoImpl.this.database, _statement, true, null);
          try {
            final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
            final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfImageHeightRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHeightRatio");
            final int _cursorIndexOfPostType = CursorUtil.getColumnIndexOrThrow(_cursor, "postType");
            final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
            final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
            final int _cursorIndexOfLikedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "likedBy");
            final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
            final int _cursorIndexOfComments = CursorUtil.getColumnIndexOrThrow(_cursor, "comments");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            // The aliased contact columns are found by the alias names given in the SELECT.
            final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
            final int _cursorIndexOfContactImage = CursorUtil.getColumnIndexOrThrow(_cursor, "contactImage");
            // Same two-pass scheme as getFeedLive: collect ids, fill their comment lists, then map
            // the rows.
            final LongSparseArray<ArrayList<PostCommentsEntity>> _collectionPostComments = new LongSparseArray<ArrayList<PostCommentsEntity>>();
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfPostId)) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfPostId);
                ArrayList<PostCommentsEntity> _tmpPostComments = _collectionPostComments.get(_tmpKey);
                if (_tmpPostComments == null) {
                  _tmpPostComments = new ArrayList<PostCommentsEntity>();
                  _collectionPostComments.put(_tmpKey, _tmpPostComments);
                }
              }
            }
            // The rewind is needed for the second pass, as in getFeedLive.
            _cursor.moveToPosition(-1);
            __fetchRelationshipPostCommentAscomTellavioInstafakeFunstaRoomEntitiesPostCommentsEntity(_collectionPostComments);
            final List<Post> _result = new ArrayList<Post>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Post _item;
              final String _tmpContactName;
              // The contact fields are read before the all-NULL check, so a Post keeps the contact
              // name and picture even when its PostEntity is null.
              _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
              final String _tmpContactImage;
              _tmpContactImage = _cursor.getString(_cursorIndexOfContactImage);
              final PostEntity _tmpPost;
              if (! (_cursor.isNull(_cursorIndexOfPostId) && _cursor.isNull(_cursorIndexOfRefContactId) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfImage) && _cursor.isNull(_cursorIndexOfImageHeightRatio) && _cursor.isNull(_cursorIndexOfPostType) && _cursor.isNull(_cursorIndexOfLikes) && _cursor.isNull(_cursorIndexOfYouLiked) && _cursor.isNull(_cursorIndexOfLikedBy) && _cursor.isNull(_cursorIndexOfViews) && _cursor.isNull(_cursorIndexOfComments) && _cursor.isNull(_cursorIndexOfDate))) {
                _tmpPost = new PostEntity();
                final long _tmpPostId;
                _tmpPostId = _cursor.getLong(_cursorIndexOfPostId);
                _tmpPost.setPostId(_tmpPostId);
                final Long _tmpRefContactId;
                if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                  _tmpRefContactId = null;
                } else {
                  _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
                }
                _tmpPost.setRefContactId(_tmpRefContactId);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _tmpPost.setDescription(_tmpDescription);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _tmpPost.setImage(_tmpImage);
                final float _tmpImageHeightRatio;
                _tmpImageHeightRatio = _cursor.getFloat(_cursorIndexOfImageHeightRatio);
                _tmpPost.setImageHeightRatio(_tmpImageHeightRatio);
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfPostType)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getInt(_cursorIndexOfPostType);
                }
                _tmpPost.setPostType(postTypeConverter.toPostType(_tmp));
                final long _tmpLikes;
                _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
                _tmpPost.setLikes(_tmpLikes);
                final boolean _tmpYouLiked;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfYouLiked);
                _tmpYouLiked = _tmp_1 != 0;
                _tmpPost.setYouLiked(_tmpYouLiked);
                final String _tmpLikedBy;
                _tmpLikedBy = _cursor.getString(_cursorIndexOfLikedBy);
                _tmpPost.setLikedBy(_tmpLikedBy);
                final long _tmpViews;
                _tmpViews = _cursor.getLong(_cursorIndexOfViews);
                _tmpPost.setViews(_tmpViews);
                final long _tmpComments;
                _tmpComments = _cursor.getLong(_cursorIndexOfComments);
                _tmpPost.setComments(_tmpComments);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
                }
                _tmpPost.setDate(dateConverter.longToDate(_tmp_2));
              } else {
                _tmpPost = null;
              }
              ArrayList<PostCommentsEntity> _tmpPostCommentsCollection = null;
              if (!_cursor.isNull(_cursorIndexOfPostId)) {
                _tmpPostCommentsCollection = _collectionPostComments.get(_cursor.getLong(_cursorIndexOfPostId));
              }
              if (_tmpPostCommentsCollection == null) {
                _tmpPostCommentsCollection = new ArrayList<PostCommentsEntity>();
              }
              // The third and fifth arguments take the joined contact name and image; the fourth
              // is always null here.
              _item = new Post(_tmpPost,_tmpPostCommentsCollection,_tmpContactName,null,_tmpContactImage);
              _result.add(_item);
            }
            // setTransactionSuccessful() is reached only when every row was mapped. If mapping
            // throws, it is skipped and the outer finally still runs endTransaction().
            PostDaoImpl.this.database.setTransactionSuccessful();
            return _result;
          } finally {
            // This inner finally closes the cursor before the outer one ends the transaction, so
            // the transaction never ends with the cursor still open.
            _cursor.close();
          }
        } finally {
          PostDaoImpl.this.database.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query on garbage collection, as in getFeedLive.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Post> getByIdLive(long postId) {
    // The postId filter with LIMIT 1 returns at most one row; a postId with no row makes the
    // LiveData emit null.
    final String _sql = "SELECT post.*, contact.name as contactName, contact.profilePic as contactImage FROM post LEFT JOIN contact ON post.refContactId=contact.contactId WHERE post.postId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // postId is bound once here and stays in the pooled query for every rerun, so this LiveData
    // always tracks the same id.
    _statement.bindLong(_argIndex, postId);
    // Observes contact too, so the joined name and picture stay current; call() is not wrapped in
    // a transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"post_comment","post","contact"}, false, new Callable<Post>() {
      @Override
      public Post call() throws Exception {
        final Cursor _cursor = DBUtil.query(PostDaoImpl.this.database, _statement, true, null);
        try {
          final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
          final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfImageHeightRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHeightRatio");
          final int _cursorIndexOfPostType = CursorUtil.getColumnIndexOrThrow(_cursor, "postType");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "youLiked");
          final int _cursorIndexOfLikedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "likedBy");
          final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
          final int _cursorIndexOfComments = CursorUtil.getColumnIndexOrThrow(_cursor, "comments");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
          final int _cursorIndexOfContactImage = CursorUtil.getColumnIndexOrThrow(_cursor, "contactImage");
          // The map gets at most one key, yet it goes through the same batched lookup as the list
          // readers.
          final LongSparseArray<ArrayList<PostCommentsEntity>> _collectionPostComments = new LongSparseArray<ArrayList<PostCommentsEntity>>();
          while (_cursor.moveToNext()) {
            if (!_cursor.isNull(_cursorIndexOfPostId)) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfPostId);
              ArrayList<PostCommentsEntity> _tmpPostComments = _collectionPostComments.get(_tmpKey);
              if (_tmpPostComments == null) {
                _tmpPostComments = new ArrayList<PostCommentsEntity>();
                _collectionPostComments.put(_tmpKey, _tmpPostComments);
              }
            }
          }
          _cursor.moveToPosition(-1);
          __fetchRelationshipPostCommentAscomTellavioInstafakeFunstaRoomEntitiesPostCommentsEntity(_collectionPostComments);
          final Post _result;
          // moveToFirst() is false for an empty cursor, for example when the post has been
          // deleted, and the result is then null.
          if(_cursor.moveToFirst()) {
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpContactImage;
            _tmpContactImage = _cursor.getString(_cursorIndexOfContactImage);
            final PostEntity _tmpPost;
            if (! (_cursor.isNull(_cursorIndexOfPostId) && _cursor.isNull(_cursorIndexOfRefContactId) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfImage) && _cursor.isNull(_cursorIndexOfImageHeightRatio) && _cursor.isNull(_cursorIndexOfPostType) && _cursor.isNull(_cursorIndexOfLikes) && _cursor.isNull(_cursorIndexOfYouLiked) && _cursor.isNull(_cursorIndexOfLikedBy) && _cursor.isNull(_cursorIndexOfViews) && _cursor.isNull(_cursorIndexOfComments) && _cursor.isNull(_cursorIndexOfDate))) {
              _tmpPost = new PostEntity();
              final long _tmpPostId;
              _tmpPostId = _cursor.getLong(_cursorIndexOfPostId);
              _tmpPost.setPostId(_tmpPostId);
              final Long _tmpRefContactId;
              if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                _tmpRefContactId = null;
              } else {
                _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
              }
              _tmpPost.setRefContactId(_tmpRefContactId);
              final String _tmpDescription;
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              _tmpPost.setDescription(_tmpDescription);
              final String _tmpImage;
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
              _tmpPost.setImage(_tmpImage);
              final float _tmpImageHeightRatio;
              _tmpImageHeightRatio = _cursor.getFloat(_cursorIndexOfImageHeightRatio);
              _tmpPost.setImageHeightRatio(_tmpImageHeightRatio);
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfPostType)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfPostType);
              }
              _tmpPost.setPostType(postTypeConverter.toPostType(_tmp));
              final long _tmpLikes;
              _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
              _tmpPost.setLikes(_tmpLikes);
              final boolean _tmpYouLiked;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfYouLiked);
              _tmpYouLiked = _tmp_1 != 0;
              _tmpPost.setYouLiked(_tmpYouLiked);
              final String _tmpLikedBy;
              _tmpLikedBy = _cursor.getString(_cursorIndexOfLikedBy);
              _tmpPost.setLikedBy(_tmpLikedBy);
              final long _tmpViews;
              _tmpViews = _cursor.getLong(_cursorIndexOfViews);
              _tmpPost.setViews(_tmpViews);
              final long _tmpComments;
              _tmpComments = _cursor.getLong(_cursorIndexOfComments);
              _tmpPost.setComments(_tmpComments);
              final Long _tmp_2;
              if (_cursor.isNull(_cursorIndexOfDate)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
              }
              _tmpPost.setDate(dateConverter.longToDate(_tmp_2));
            } else {
              _tmpPost = null;
            }
            ArrayList<PostCommentsEntity> _tmpPostCommentsCollection = null;
            if (!_cursor.isNull(_cursorIndexOfPostId)) {
              _tmpPostCommentsCollection = _collectionPostComments.get(_cursor.getLong(_cursorIndexOfPostId));
            }
            if (_tmpPostCommentsCollection == null) {
              _tmpPostCommentsCollection = new ArrayList<PostCommentsEntity>();
            }
            _result = new Post(_tmpPost,_tmpPostCommentsCollection,_tmpContactName,null,_tmpContactImage);
          } else {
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

  // Fills, in place, the lists already stored in _map with the post_comment rows whose refPostId
  // is one of its keys. The caller must first put an empty list under every key, since rows whose
  // key is absent from the map are dropped.
  private void __fetchRelationshipPostCommentAscomTellavioInstafakeFunstaRoomEntitiesPostCommentsEntity(
      final LongSparseArray<ArrayList<PostCommentsEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are loaded in chunks of at most 999 keys.
    if(_map.size() > 999) {
      // Each chunk map holds the same list objects as _map, so comments added through a chunk
      // reach the caller's lists. With 2,500 keys the loop recurses after 999 and after 1,998
      // keys, and the tail call below handles the last 502.
      LongSparseArray<ArrayList<PostCommentsEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<PostCommentsEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // keyAt and valueAt walk _map in its sorted key order, so each chunk covers a run of
        // consecutive keys.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipPostCommentAscomTellavioInstafakeFunstaRoomEntitiesPostCommentsEntity(_tmpInnerMap);
          // Starts a fresh map for the next chunk, since the previous one has just been queried.
          _tmpInnerMap = new LongSparseArray<ArrayList<PostCommentsEntity>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the leftover keys; skipped when the key count is an exact multiple of 999.
      if (_tmpIndex > 0) {
        __fetchRelationshipPostCommentAscomTellavioInstafakeFunstaRoomEntitiesPostCommentsEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // refPostId links each comment to its post, and it is the column matched against the keys.
    _stringBuilder.append("SELECT `postCommentId`,`refPostId`,`refContactId`,`parentCommentId`,`comment`,`likes`,`date`,`youLiked` FROM `post_comment` WHERE `refPostId` IN (");
    final int _inputSize = _map.size();
    // Appends one comma-separated ? per key; for 3 keys the SQL ends with IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Only the ids are bound, so the argument count equals the key count.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound from index 1 onward in the map's key order.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Runs on the caller's thread; for getAllLive that is inside the caller's open transaction.
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing; if refPostId is absent, no comment can be
      // matched and the lists stay empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "refPostId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfPostCommentId = CursorUtil.getColumnIndex(_cursor, "postCommentId");
      final int _cursorIndexOfRefPostId = CursorUtil.getColumnIndex(_cursor, "refPostId");
      final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndex(_cursor, "refContactId");
      final int _cursorIndexOfParentCommentId = CursorUtil.getColumnIndex(_cursor, "parentCommentId");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndex(_cursor, "comment");
      final int _cursorIndexOfLikes = CursorUtil.getColumnIndex(_cursor, "likes");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndex(_cursor, "date");
      final int _cursorIndexOfYouLiked = CursorUtil.getColumnIndex(_cursor, "youLiked");
      while (_cursor.moveToNext()) {
        // Rows with a NULL refPostId, or with an id not in this map, are skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<PostCommentsEntity> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final PostCommentsEntity _item_1;
            _item_1 = new PostCommentsEntity();
            // Each setter runs only when its column exists; a missing column leaves that field as
            // PostCommentsEntity starts it.
            if (_cursorIndexOfPostCommentId != -1) {
              final long _tmpPostCommentId;
              _tmpPostCommentId = _cursor.getLong(_cursorIndexOfPostCommentId);
              _item_1.setPostCommentId(_tmpPostCommentId);
            }
            if (_cursorIndexOfRefPostId != -1) {
              final long _tmpRefPostId;
              _tmpRefPostId = _cursor.getLong(_cursorIndexOfRefPostId);
              _item_1.setRefPostId(_tmpRefPostId);
            }
            if (_cursorIndexOfRefContactId != -1) {
              final Long _tmpRefContactId;
              // refContactId and parentCommentId stay null for NULL columns rather than becoming
              // 0.
              if (_cursor.isNull(_cursorIndexOfRefContactId)) {
                _tmpRefContactId = null;
              } else {
                _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
              }
              _item_1.setRefContactId(_tmpRefContactId);
            }
            if (_cursorIndexOfParentCommentId != -1) {
              final Long _tmpParentCommentId;
              if (_cursor.isNull(_cursorIndexOfParentCommentId)) {
                _tmpParentCommentId = null;
              } else {
                _tmpParentCommentId = _cursor.getLong(_cursorIndexOfParentCommentId);
              }
              _item_1.setParentCommentId(_tmpParentCommentId);
            }
            if (_cursorIndexOfComment != -1) {
              final String _tmpComment;
              _tmpComment = _cursor.getString(_cursorIndexOfComment);
              _item_1.setComment(_tmpComment);
            }
            if (_cursorIndexOfLikes != -1) {
              final long _tmpLikes;
              _tmpLikes = _cursor.getLong(_cursorIndexOfLikes);
              _item_1.setLikes(_tmpLikes);
            }
            if (_cursorIndexOfDate != -1) {
              final Long _tmp;
              if (_cursor.isNull(_cursorIndexOfDate)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getLong(_cursorIndexOfDate);
              }
              // Converted as in the post readers; a NULL date passes null to longToDate.
              _item_1.setDate(dateConverter.longToDate(_tmp));
            }
            if (_cursorIndexOfYouLiked != -1) {
              final boolean _tmpYouLiked;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfYouLiked);
              _tmpYouLiked = _tmp_1 != 0;
              _item_1.setYouLiked(_tmpYouLiked);
            }
            // Appended in cursor order; the query has no ORDER BY, so the order of comments within
            // a post is whatever SQLite returns.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The finally also runs on the early return when refPostId is missing.
      _cursor.close();
    }
  }
}
