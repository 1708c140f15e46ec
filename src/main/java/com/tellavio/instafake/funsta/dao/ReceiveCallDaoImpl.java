/*
 * Implements SettingsDao with a single operation, setValue, which deletes the receive_call rows
 * that have a given scheduleCode inside a transaction. The only state kept is the database and one
 * reusable delete statement, built in the constructor.
 */
package com.tellavio.instafake.funsta.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tellavio.instafake.funsta.converters.EnumConverter;
import com.tellavio.instafake.funsta.room.entities.ReceiveCallEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReceiveCallDaoImpl implements SettingsDao {
  // Supplies the transactions and the connection for the shared delete statement.
  private final RoomDatabase database;

  private final EnumConverter enumTypeConverter = new EnumConverter();

  private final SharedSQLiteStatement deleteByScheduleCodeStatement;

  public ReceiveCallDaoImpl(RoomDatabase database) {
    this.database = database;
    // The following adapters and the delete-by-id statement are created but never kept.
    new EntityInsertionAdapter<ReceiveCallEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `receive_call` (`receiveCallId`,`callDate`,`refContactId`,`scheduleCode`,`callType`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiveCallEntity value) {
        stmt.bindLong(1, value.getReceiveCallId());
        stmt.bindLong(2, value.getCallDate());
        stmt.bindLong(3, value.getRefContactId());
        stmt.bindLong(4, value.getScheduleCode());
        final Integer _tmp = enumTypeConverter.callTypeToInt(value.getCallType());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<ReceiveCallEntity>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `receive_call` WHERE `receiveCallId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiveCallEntity value) {
        stmt.bindLong(1, value.getReceiveCallId());
      }
    };
    new EntityDeletionOrUpdateAdapter<ReceiveCallEntity>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `receive_call` SET `receiveCallId` = ?,`callDate` = ?,`refContactId` = ?,`scheduleCode` = ?,`callType` = ? WHERE `receiveCallId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceiveCallEntity value) {
        stmt.bindLong(1, value.getReceiveCallId());
        stmt.bindLong(2, value.getCallDate());
        stmt.bindLong(3, value.getRefContactId());
        stmt.bindLong(4, value.getScheduleCode());
        final Integer _tmp = enumTypeConverter.callTypeToInt(value.getCallType());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        stmt.bindLong(6, value.getReceiveCallId());
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM receive_call WHERE receiveCallId = ?";
        return _query;
      }
    };
    // Compiled on first acquire and reused afterwards; while one caller holds the cached
    // statement, another caller gets a separate one.
    this.deleteByScheduleCodeStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM receive_call WHERE scheduleCode=?";
        return _query;
      }
    };
  }

  // Removes all receive_call rows whose scheduleCode equals id; no value is written. The statement
  // from acquire() goes back through release(_stmt) after endTransaction() in the finally block, so
  // it is returned even if the delete throws.
  @Override
  public void setValue(int id) {
    // Throws if this blocking call is made from inside a suspending transaction.
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteByScheduleCodeStatement.acquire();
    int _argIndex = 1;
    // The int id widens to a long; with id 42 the statement removes every row whose scheduleCode
    // is 42, or none.
    _stmt.bindLong(_argIndex, id);
    this.database.beginTransaction();
    try {
      // The deleted row count is discarded, so a code that matched no rows goes unreported.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByScheduleCodeStatement.release(_stmt);
    }
  }
}
