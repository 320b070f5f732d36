/*
 * Defines the Room database that holds countDown_table and widget_table and hands out its single
 * CountDownDao. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens and
 * validates the schema at version 1, then builds the platform open helper from the supplied
 * configuration. The invalidation tracker watches both tables, clearAllTables empties them, and
 * countDownDao lazily builds one CountDownDao_Impl over this database.
 */
package com.lorronia.calendarwidget.datalayers.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CountDownDatabase_Impl extends CountDownDatabase {
  // volatile so that a DAO assigned under the lock in countDownDao is seen fully built by threads
  // that read the field without locking.
  private volatile CountDownDao _countDownDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version. The two strings after the delegate are
    // identity values that RoomOpenHelper checks; the first one is the value written to
    // room_master_table below.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `countDown_table` (`countDownId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `dateTime` INTEGER NOT NULL, `backgroundColor` INTEGER NOT NULL, `textColor` INTEGER NOT NULL, `isSelect` INTEGER NOT NULL, `opacityOfBackgroundColor` INTEGER NOT NULL, `opacityOfTextColor` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `widget_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `widgettId` INTEGER, `type` TEXT NOT NULL, `jsonString` TEXT NOT NULL, `datee` TEXT NOT NULL)");
        // room_master_table stores the identity string that later opens compare against, and IF
        // NOT EXISTS with OR REPLACE let these statements run again without error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd2159c9e15929771f689ec70c7de918c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two data tables, then tells each registered callback that its data was
        // destroyed.
        _db.execSQL("DROP TABLE IF EXISTS `countDown_table`");
        _db.execSQL("DROP TABLE IF EXISTS `widget_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker is initialised before user callbacks run,
        // so the callbacks already see a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCountDownTable = new HashMap<String, TableInfo.Column>(8);
        // Arguments: column name, declared type, NOT NULL flag, position in the primary key (1 for
        // the key, 0 for other columns) and default value.
        _columnsCountDownTable.put("countDownId", new TableInfo.Column("countDownId", "INTEGER", true, 1, null, 1));
        _columnsCountDownTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsCountDownTable.put("dateTime", new TableInfo.Column("dateTime", "INTEGER", true, 0, null, 1));
        _columnsCountDownTable.put("backgroundColor", new TableInfo.Column("backgroundColor", "INTEGER", true, 0, null, 1));
        _columnsCountDownTable.put("textColor", new TableInfo.Column("textColor", "INTEGER", true, 0, null, 1));
        _columnsCountDownTable.put("isSelect", new TableInfo.Column("isSelect", "INTEGER", true, 0, null, 1));
        _columnsCountDownTable.put("opacityOfBackgroundColor", new TableInfo.Column("opacityOfBackgroundColor", "INTEGER", true, 0, null, 1));
        _columnsCountDownTable.put("opacityOfTextColor", new TableInfo.Column("opacityOfTextColor", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCountDownTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCountDownTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCountDownTable = new TableInfo("countDown_table", _columnsCountDownTable, _foreignKeysCountDownTable, _indicesCountDownTable);
        // Reads the table as it exists on disk; any difference in columns, types, nullability,
        // keys or indices fails validation, with both descriptions in the message.
        final TableInfo _existingCountDownTable = TableInfo.read(_db, "countDown_table");
        if (! _infoCountDownTable.equals(_existingCountDownTable)) {
          return new RoomOpenHelper.ValidationResult(false, "countDown_table(com.lorronia.calendarwidget.datalayers.database.CountDownModel).\n"
                  + " Expected:\n" + _infoCountDownTable + "\n"
                  + " Found:\n" + _existingCountDownTable);
        }
        final HashMap<String, TableInfo.Column> _columnsWidgetTable = new HashMap<String, TableInfo.Column>(5);
        _columnsWidgetTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // widgettId is the only nullable column here, matching its CREATE TABLE statement;
        // validation fails if the two disagree.
        _columnsWidgetTable.put("widgettId", new TableInfo.Column("widgettId", "INTEGER", false, 0, null, 1));
        _columnsWidgetTable.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsWidgetTable.put("jsonString", new TableInfo.Column("jsonString", "TEXT", true, 0, null, 1));
        _columnsWidgetTable.put("datee", new TableInfo.Column("datee", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWidgetTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWidgetTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWidgetTable = new TableInfo("widget_table", _columnsWidgetTable, _foreignKeysWidgetTable, _indicesWidgetTable);
        final TableInfo _existingWidgetTable = TableInfo.read(_db, "widget_table");
        if (! _infoWidgetTable.equals(_existingWidgetTable)) {
          return new RoomOpenHelper.ValidationResult(false, "widget_table(com.lorronia.calendarwidget.datalayers.database.WidgetTableModel).\n"
                  + " Expected:\n" + _infoWidgetTable + "\n"
                  + " Found:\n" + _existingWidgetTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "d2159c9e15929771f689ec70c7de918c", "19608760fd888f89b6a93d01afca4265");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are observed, and there are no shadow or view tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "countDown_table","widget_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes and the VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `countDown_table`");
      _db.execSQL("DELETE FROM `widget_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file.
      // VACUUM then shrinks the file, but only when no outer transaction is still open, because
      // SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CountDownDao countDownDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check inside the lock stops two threads from each building one.
    if (_countDownDao != null) {
      return _countDownDao;
    } else {
      synchronized(this) {
        if(_countDownDao == null) {
          _countDownDao = new CountDownDao_Impl(this);
        }
        return _countDownDao;
      }
    }
  }
}
