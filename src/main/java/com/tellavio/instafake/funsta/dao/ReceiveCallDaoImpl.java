package com.tellavio.instafake.funsta.dao;

import com.tellavio.instafake.funsta.converters.EnumConverter;
import com.tellavio.instafake.funsta.room.entities.ReceiveCallEntity;

/**
 * Only deleteByScheduleCodeStatement is kept as a field, and it is the one statement setValue
 * runs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReceiveCallDaoImpl implements SettingsDao {
  private final androidx.room.j database;

  private final EnumConverter enumTypeConverter = new EnumConverter();

  private final androidx.room.q deleteByScheduleCodeStatement;

  public ReceiveCallDaoImpl(androidx.room.j database) {
    this.database = database;
    // The following adapters and the delete-by-id statement are created but never kept.
    new androidx.room.c_2<ReceiveCallEntity>(database) {
      @Override
      public String c() {
        return "INSERT OR IGNORE INTO `receive_call` (`receiveCallId`,`callDate`,`refContactId`,`scheduleCode`,`callType`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void a(a.h.a.f_2 stmt, ReceiveCallEntity value) {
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
    new androidx.room.b_2<ReceiveCallEntity>(database) {
      @Override
      public String c() {
        return "DELETE FROM `receive_call` WHERE `receiveCallId` = ?";
      }

      @Override
      public void a(a.h.a.f_2 stmt, ReceiveCallEntity value) {
        stmt.bindLong(1, value.getReceiveCallId());
      }
    };
    new androidx.room.b_2<ReceiveCallEntity>(database) {
      @Override
      public String c() {
        return "UPDATE OR ABORT `receive_call` SET `receiveCallId` = ?,`callDate` = ?,`refContactId` = ?,`scheduleCode` = ?,`callType` = ? WHERE `receiveCallId` = ?";
      }

      @Override
      public void a(a.h.a.f_2 stmt, ReceiveCallEntity value) {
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
    new androidx.room.q(database) {
      @Override
      public String c() {
        final String _query = "DELETE FROM receive_call WHERE receiveCallId = ?";
        return _query;
      }
    };
    // Matches on scheduleCode, not receiveCallId, so every row with that code is removed. A code
    // with no rows deletes nothing.
    this.deleteByScheduleCodeStatement = new androidx.room.q(database) {
      @Override
      public String c() {
        final String _query = "DELETE FROM receive_call WHERE scheduleCode=?";
        return _query;
      }
    };
  }

  // Removes all receive_call rows whose scheduleCode equals id; no value is written. The statement
  // from a() goes back through a(_stmt) after e() in the finally block, so it is returned even if
  // the delete throws.
  @Override
  public void setValue(int id) {
    this.database.b();
    final a.h.a.f_2 _stmt = this.deleteByScheduleCodeStatement.a();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    this.database.c();
    try {
      _stmt.executeUpdateDelete();
      this.database.m();
    } finally {
      this.database.e();
      this.deleteByScheduleCodeStatement.a(_stmt);
    }
  }
}
