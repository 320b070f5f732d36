/*
 * Implements CountDownDao on a RoomDatabase for two tables: countDown_table rows map to
 * CountDownModel and widget_table rows map to WidgetTableModel. The constructor builds the insert
 * and delete adapters and three reusable update statements once. Each write method binds its
 * values, runs inside its own transaction and marks it successful before ending it, so an
 * exception rolls the write back. Each read method takes a pooled RoomSQLiteQuery, reads the
 * cursor by column name into model objects, and closes the cursor and releases the query in a
 * finally block. Every method runs synchronously on the calling thread.
 */
package com.lorronia.calendarwidget.datalayers.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class CountDownDao_Impl implements CountDownDao {
  /**
   * The database that every adapter and statement below is bound to; it also supplies the
   * transactions and the thread check used by each method.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CountDownModel> __insertionAdapterOfCountDownModel;

  private final EntityInsertionAdapter<WidgetTableModel> __insertionAdapterOfWidgetTableModel;

  private final EntityDeletionOrUpdateAdapter<CountDownModel> __deletionAdapterOfCountDownModel;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCountdown;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDate;

  public CountDownDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCountDownModel = new EntityInsertionAdapter<CountDownModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a countDownId of 0 into NULL, so SQLite's AUTOINCREMENT assigns the
        // next id. A nonzero id such as 5 is stored as given, and OR ABORT makes the insert fail
        // if row 5 already exists.
        return "INSERT OR ABORT INTO `countDown_table` (`countDownId`,`name`,`dateTime`,`backgroundColor`,`textColor`,`isSelect`,`opacityOfBackgroundColor`,`opacityOfTextColor`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CountDownModel value) {
        // Placeholder indexes must follow the column list in createQuery: 1 is countDownId, 2 is
        // name, and so on through 8 for opacityOfTextColor.
        stmt.bindLong(1, value.getCountDownId());
        // A null name binds NULL, which the NOT NULL name column created in CountDownDatabase_Impl
        // rejects, so the insert then throws.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getDateTime());
        stmt.bindLong(4, value.getBackgroundColor());
        stmt.bindLong(5, value.getTextColor());
        final int _tmp;
        // The boolean is stored as 1 or 0 in the INTEGER isSelect column, and reads turn any
        // nonzero value back into true.
        _tmp = value.isSelect() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getOpacityOfBackgroundColor());
        stmt.bindLong(8, value.getOpacityOfTextColor());
      }
    };
    this.__insertionAdapterOfWidgetTableModel = new EntityInsertionAdapter<WidgetTableModel>(__db) {
      @Override
      public String createQuery() {
        // The same nullif rule applies to id: an id of 0 lets SQLite pick a new one.
        return "INSERT OR ABORT INTO `widget_table` (`id`,`widgettId`,`type`,`jsonString`,`datee`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WidgetTableModel value) {
        stmt.bindLong(1, value.getId());
        // widgettId is a nullable Integer, matching the one widget_table column created without
        // NOT NULL. The three strings below also bind NULL when absent, but their columns reject
        // it.
        if (value.getWidgettId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getWidgettId());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getJsonString() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getJsonString());
        }
        if (value.getDatee() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDatee());
        }
      }
    };
    this.__deletionAdapterOfCountDownModel = new EntityDeletionOrUpdateAdapter<CountDownModel>(__db) {
      @Override
      public String createQuery() {
        // Deletes by primary key only, so the other fields of the passed model are ignored, and an
        // id that matches no row deletes nothing.
        return "DELETE FROM `countDown_table` WHERE `countDownId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CountDownModel value) {
        stmt.bindLong(1, value.getCountDownId());
      }
    };
    // A shared statement compiles its SQL once and hands the compiled statement out through
    // acquire and release, so every caller must release it after use.
    this.__preparedStmtOfUpdateCountdown = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 7 are the new values and 8 is the countDownId in the WHERE clause;
        // updateCountdown binds them in that order.
        final String _query = "UPDATE countDown_table SET name=? ,dateTime=?,  backgroundColor=?, textColor=?,isSelect=? ,opacityOfBackgroundColor=?,opacityOfTextColor=? WHERE countDownId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Writes jsonString on every row whose widgettId matches; if no row matches, nothing
        // changes and no error is raised.
        final String _query = "UPDATE widget_table SET jsonString=? WHERE widgettId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE widget_table SET datee=? WHERE widgettId=?";
        return _query;
      }
    };
  }

  @Override
  public void delete(final CountDownModel countDown) {
    // Room's guard that throws if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCountDownModel.handle(countDown);
      // Without this mark, endTransaction rolls the delete back. An exception from handle skips
      // the mark, which is how a failed delete is undone.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final CountDownModel countDown) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the model through bind above and runs the INSERT OR ABORT; a conflict
      // throws, and the transaction then rolls back.
      __insertionAdapterOfCountDownModel.insert(countDown);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertToWidgetTable(final WidgetTableModel widget) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWidgetTableModel.insert(widget);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCountdown(final int countDownId, final String name, final long dateTime,
      final int backgroundColor, final int textColor, final boolean isSelect,
      final int opacityOfBackgroundColor, final int opacityOfTextColor) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction opens and released in the finally block even
    // when execution throws, so the shared statement is returned after every call.
    SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCountdown.acquire();
    if (name == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, name);
    }
    _stmt.bindLong(2, dateTime);
    _stmt.bindLong(3, backgroundColor);
    _stmt.bindLong(4, textColor);
    final int _tmp;
    _tmp = isSelect ? 1 : 0;
    _stmt.bindLong(5, _tmp);
    _stmt.bindLong(6, opacityOfBackgroundColor);
    _stmt.bindLong(7, opacityOfTextColor);
    // countDownId goes last because it fills the WHERE placeholder; an id that matches no row
    // updates nothing, without error.
    _stmt.bindLong(8, countDownId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCountdown.release(_stmt);
    }
  }

  @Override
  public void update(final String value, final int id) {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    if (value == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, value);
    }
    // The id fills the widgettId placeholder, so it must be the widgettId to match.
    _stmt.bindLong(2, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public void updateMonth(final String value, final int id) {
    __db.assertNotSuspendingTransaction();
    // Acquires the same shared statement as update, so this also writes the jsonString column of
    // rows whose widgettId equals id.
    SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    if (value == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, value);
    }
    _stmt.bindLong(2, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  /**
   * Writes the datee column.
   */
  @Override
  public void updateDate(final String value, final int id) {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDate.acquire();
    if (value == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, value);
    }
    // id is compared with widgettId, not with the id primary key.
    _stmt.bindLong(2, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDate.release(_stmt);
    }
  }

  @Override
  public List<CountDownModel> getAllCountDownEvents() {
    final String _sql = "SELECT * FROM countDown_table";
    // The query takes no arguments; the pooled query is released in the finally block so that it
    // can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false and null mean the cursor is not copied into memory first and no cancellation signal is
    // attached.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, so the order of columns in the table does not matter,
      // and a missing column throws before any row is read.
      final int _cursorIndexOfCountDownId = CursorUtil.getColumnIndexOrThrow(_cursor, "countDownId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
      final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "textColor");
      final int _cursorIndexOfIsSelect = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelect");
      final int _cursorIndexOfOpacityOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "opacityOfBackgroundColor");
      final int _cursorIndexOfOpacityOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "opacityOfTextColor");
      // getCount sizes the list; an empty table returns an empty list, never null.
      final List<CountDownModel> _result = new ArrayList<CountDownModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CountDownModel _item;
        final int _tmpCountDownId;
        _tmpCountDownId = _cursor.getInt(_cursorIndexOfCountDownId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final long _tmpDateTime;
        _tmpDateTime = _cursor.getLong(_cursorIndexOfDateTime);
        final int _tmpBackgroundColor;
        _tmpBackgroundColor = _cursor.getInt(_cursorIndexOfBackgroundColor);
        final int _tmpTextColor;
        _tmpTextColor = _cursor.getInt(_cursorIndexOfTextColor);
        final boolean _tmpIsSelect;
        final int _tmp;
        // 0 reads as false and any other value as true, the reverse of the 1 or 0 written on
        // insert.
        _tmp = _cursor.getInt(_cursorIndexOfIsSelect);
        _tmpIsSelect = _tmp != 0;
        final int _tmpOpacityOfBackgroundColor;
        _tmpOpacityOfBackgroundColor = _cursor.getInt(_cursorIndexOfOpacityOfBackgroundColor);
        final int _tmpOpacityOfTextColor;
        _tmpOpacityOfTextColor = _cursor.getInt(_cursorIndexOfOpacityOfTextColor);
        _item = new CountDownModel(_tmpCountDownId,_tmpName,_tmpDateTime,_tmpBackgroundColor,_tmpTextColor,_tmpIsSelect,_tmpOpacityOfBackgroundColor,_tmpOpacityOfTextColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WidgetTableModel getWidgetDetailFromId(final int id) {
    final String _sql = "SELECT * FROM widget_table WHERE widgettId=?";
    // One argument slot, filled with the widget id on the next lines.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWidgettId = CursorUtil.getColumnIndexOrThrow(_cursor, "widgettId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonString");
      final int _cursorIndexOfDatee = CursorUtil.getColumnIndexOrThrow(_cursor, "datee");
      final WidgetTableModel _result;
      // Only the first matching row is read: if several rows share a widgettId the rest are
      // ignored, and if none match the method returns null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Integer _tmpWidgettId;
        // isNull is checked first because getInt reads NULL as 0, which would make a missing
        // widget id look like id 0.
        if (_cursor.isNull(_cursorIndexOfWidgettId)) {
          _tmpWidgettId = null;
        } else {
          _tmpWidgettId = _cursor.getInt(_cursorIndexOfWidgettId);
        }
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpJsonString;
        _tmpJsonString = _cursor.getString(_cursorIndexOfJsonString);
        final String _tmpDatee;
        _tmpDatee = _cursor.getString(_cursorIndexOfDatee);
        _result = new WidgetTableModel(_tmpId,_tmpWidgettId,_tmpType,_tmpJsonString,_tmpDatee);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteWidget(final int[] ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM widget_table WHERE widgettId IN (");
    // The placeholder count follows the array length. For example, ids {3, 7} give IN (?,?) with 3
    // bound at index 1 and 7 at index 2. An empty array gives IN (), which SQLite accepts and
    // which deletes nothing.
    StringUtil.appendPlaceholders(_stringBuilder, ids.length);
    _stringBuilder.append(")");
    String _sql = _stringBuilder.toString();
    // Compiled fresh on each call because the SQL text changes with the array length, unlike the
    // shared statements built in the constructor.
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public WidgetTableModel getWidgetByType(final String type) {
    final String _sql = "SELECT * FROM widget_table WHERE type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null type binds NULL, and type=NULL is never true in SQL, so the call then returns null.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWidgettId = CursorUtil.getColumnIndexOrThrow(_cursor, "widgettId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonString");
      final int _cursorIndexOfDatee = CursorUtil.getColumnIndexOrThrow(_cursor, "datee");
      final WidgetTableModel _result;
      // As in getWidgetDetailFromId, only the first row of a matching type is returned, and null
      // is returned when no row matches.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Integer _tmpWidgettId;
        if (_cursor.isNull(_cursorIndexOfWidgettId)) {
          _tmpWidgettId = null;
        } else {
          _tmpWidgettId = _cursor.getInt(_cursorIndexOfWidgettId);
        }
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpJsonString;
        _tmpJsonString = _cursor.getString(_cursorIndexOfJsonString);
        final String _tmpDatee;
        _tmpDatee = _cursor.getString(_cursorIndexOfDatee);
        _result = new WidgetTableModel(_tmpId,_tmpWidgettId,_tmpType,_tmpJsonString,_tmpDatee);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WidgetTableModel> getAllWidgetData() {
    final String _sql = "SELECT * FROM widget_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWidgettId = CursorUtil.getColumnIndexOrThrow(_cursor, "widgettId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfJsonString = CursorUtil.getColumnIndexOrThrow(_cursor, "jsonString");
      final int _cursorIndexOfDatee = CursorUtil.getColumnIndexOrThrow(_cursor, "datee");
      // An empty table yields an empty list; widgettId stays null when its column is NULL instead
      // of being read as 0.
      final List<WidgetTableModel> _result = new ArrayList<WidgetTableModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WidgetTableModel _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Integer _tmpWidgettId;
        if (_cursor.isNull(_cursorIndexOfWidgettId)) {
          _tmpWidgettId = null;
        } else {
          _tmpWidgettId = _cursor.getInt(_cursorIndexOfWidgettId);
        }
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpJsonString;
        _tmpJsonString = _cursor.getString(_cursorIndexOfJsonString);
        final String _tmpDatee;
        _tmpDatee = _cursor.getString(_cursorIndexOfDatee);
        _item = new WidgetTableModel(_tmpId,_tmpWidgettId,_tmpType,_tmpJsonString,_tmpDatee);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
