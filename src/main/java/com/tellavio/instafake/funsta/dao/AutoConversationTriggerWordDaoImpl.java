/*
 * Writes trigger word rows for auto conversations to the auto_trigger_words table through Room
 * adapters and has no read methods. Each batch method runs its adapter over the whole list inside
 * one transaction, so an exception rolls back every row of that call. The word type is stored as
 * the integer from EnumConverter.matchTypeToInt, or as NULL when that returns null.
 */
package com.tellavio.instafake.funsta.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tellavio.instafake.funsta.converters.EnumConverter;
import com.tellavio.instafake.funsta.room.entities.AutoConversationTriggerWordEntity;

import java.util.List;

@SuppressWarnings("unchecked")
public final class AutoConversationTriggerWordDaoImpl implements AutoConversationTriggerWordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AutoConversationTriggerWordEntity> __insertionAdapterOfAutoConversationTriggerWordEntity;

  private final EntityDeletionOrUpdateAdapter<AutoConversationTriggerWordEntity> __deletionAdapterOfAutoConversationTriggerWordEntity;

  private final EntityDeletionOrUpdateAdapter<AutoConversationTriggerWordEntity> __updateAdapterOfAutoConversationTriggerWordEntity;

  private final EnumConverter __enumConverter = new EnumConverter();

  public AutoConversationTriggerWordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAutoConversationTriggerWordEntity = new EntityInsertionAdapter<AutoConversationTriggerWordEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new word gets a key from the database. OR
        // REPLACE means a row that conflicts on a unique value replaces the existing row instead
        // of failing.
        return "INSERT OR REPLACE INTO `auto_trigger_words` (`triggerWordId`,`refAutoConversationId`,`word`,`wordType`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationTriggerWordEntity value) {
        // Bind order follows the column list, so getPosition fills refAutoConversationId and
        // getPhrase fills word.
        stmt.bindLong(1, value.getWordId());
        stmt.bindLong(2, value.getPosition());
        if (value.getPhrase() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhrase());
        }
        final Integer _tmp;
        _tmp = __enumConverter.matchTypeToInt(value.getWordType());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
      }
    };
    this.__deletionAdapterOfAutoConversationTriggerWordEntity = new EntityDeletionOrUpdateAdapter<AutoConversationTriggerWordEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches by triggerWordId only; the other fields of each entity are ignored.
        return "DELETE FROM `auto_trigger_words` WHERE `triggerWordId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationTriggerWordEntity value) {
        stmt.bindLong(1, value.getWordId());
      }
    };
    this.__updateAdapterOfAutoConversationTriggerWordEntity = new EntityDeletionOrUpdateAdapter<AutoConversationTriggerWordEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw. Inside updateAll that rolls back the whole
        // batch.
        return "UPDATE OR ABORT `auto_trigger_words` SET `triggerWordId` = ?,`refAutoConversationId` = ?,`word` = ?,`wordType` = ? WHERE `triggerWordId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutoConversationTriggerWordEntity value) {
        stmt.bindLong(1, value.getWordId());
        stmt.bindLong(2, value.getPosition());
        if (value.getPhrase() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhrase());
        }
        final Integer _tmp;
        _tmp = __enumConverter.matchTypeToInt(value.getWordType());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        // Parameter 5 is the WHERE key and repeats the id from parameter 1, so an entity with no
        // matching row changes nothing.
        stmt.bindLong(5, value.getWordId());
      }
    };
    // Statements are created but not kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM auto_trigger_words where triggerWordId = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM auto_trigger_words where refAutoConversationId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces every entity in one transaction; an empty list does nothing.
   */
  @Override
  public void insertAll(final List<AutoConversationTriggerWordEntity> triggers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAutoConversationTriggerWordEntity.insert(triggers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each listed entity by its word id in one transaction; ids with no row are skipped
   * without error.
   */
  @Override
  public void deleteAll(final List<AutoConversationTriggerWordEntity> ids) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAutoConversationTriggerWordEntity.handleMultiple(ids);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each listed entity in one transaction, with all-or-nothing rollback if any update
   * aborts.
   */
  @Override
  public void updateAll(final List<AutoConversationTriggerWordEntity> triggers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAutoConversationTriggerWordEntity.handleMultiple(triggers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
