package com.lorronia.calendarwidget.datalayers.database;

import androidx.room.g_2;
import androidx.room.l;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CountDownDatabase_Impl extends CountDownDatabase {
  private volatile CountDownDao _countDownDao;

  @Override
  protected d.q.a.c createOpenHelper(androidx.room.a configuration) {
    final l _openCallback = new l(configuration, new l.a(1) {
      @Override
      public void createAllTables(d.q.a.b _db) {
        // Column types and NOT NULL flags here must agree with onValidateSchema, or validation
        // fails on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `countDown_table` (`countDownId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `dateTime` INTEGER NOT NULL, `backgroundColor` INTEGER NOT NULL, `textColor` INTEGER NOT NULL, `isSelect` INTEGER NOT NULL, `opacityOfBackgroundColor` INTEGER NOT NULL, `opacityOfTextColor` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `widget_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `widgettId` INTEGER, `type` TEXT NOT NULL, `jsonString` TEXT NOT NULL, `datee` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The same hash string is passed to the open helper below; both must change together with
        // the schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd2159c9e15929771f689ec70c7de918c')");
      }

      @Override
      public void dropAllTables(d.q.a.b _db) {
        _db.execSQL("DROP TABLE IF EXISTS `countDown_table`");
        _db.execSQL("DROP TABLE IF EXISTS `widget_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void onCreate(d.q.a.b _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void onOpen(d.q.a.b _db) {
        // The database is stored before the callbacks are notified.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(d.q.a.b _db) {
        androidx.room.s.c.a(_db);
      }

      @Override
      protected l.b onValidateSchema(d.q.a.b _db) {
        final HashMap<String, androidx.room.s.g_2.a> _columnsCountDownTable = new HashMap<String, androidx.room.s.g_2.a>(8);
        _columnsCountDownTable.put("countDownId", new androidx.room.s.g_2.a("countDownId", "INTEGER", true, 1, null, 1));
        _columnsCountDownTable.put("name", new androidx.room.s.g_2.a("name", "TEXT", true, 0, null, 1));
        _columnsCountDownTable.put("dateTime", new androidx.room.s.g_2.a("dateTime", "INTEGER", true, 0, null, 1));
        _columnsCountDownTable.put("backgroundColor", new androidx.room.s.g_2.a("backgroundColor", "INTEGER", true, 0, null, 1));
        _columnsCountDownTable.put("textColor", new androidx.room.s.g_2.a("textColor", "INTEGER", true, 0, null, 1));
        _columnsCountDownTable.put("isSelect", new androidx.room.s.g_2.a("isSelect", "INTEGER", true, 0, null, 1));
        _columnsCountDownTable.put("opacityOfBackgroundColor", new androidx.room.s.g_2.a("opacityOfBackgroundColor", "INTEGER", true, 0, null, 1));
        _columnsCountDownTable.put("opacityOfTextColor", new androidx.room.s.g_2.a("opacityOfTextColor", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.s.g_2.b> _foreignKeysCountDownTable = new HashSet<androidx.room.s.g_2.b>(0);
        final HashSet<androidx.room.s.g_2.d_2> _indicesCountDownTable = new HashSet<androidx.room.s.g_2.d_2>(0);
        final androidx.room.s.g_2 _infoCountDownTable = new androidx.room.s.g_2("countDown_table", _columnsCountDownTable, _foreignKeysCountDownTable, _indicesCountDownTable);
        final androidx.room.s.g_2 _existingCountDownTable = androidx.room.s.g_2.a(_db, "countDown_table");
        // Any difference returns a failed result carrying both the expected and the found table
        // description.
        if (! _infoCountDownTable.equals(_existingCountDownTable)) {
          return new l.b(false, "countDown_table(com.lorronia.calendarwidget.datalayers.database.CountDownModelll).\n"
                  + " Expected:\n" + _infoCountDownTable + "\n"
                  + " Found:\n" + _existingCountDownTable);
        }
        final HashMap<String, androidx.room.s.g_2.a> _columnsWidgetTable = new HashMap<String, androidx.room.s.g_2.a>(5);
        _columnsWidgetTable.put("id", new androidx.room.s.g_2.a("id", "INTEGER", true, 1, null, 1));
        // widgettId is the only column marked false here, matching the only column without NOT
        // NULL in createAllTables.
        _columnsWidgetTable.put("widgettId", new androidx.room.s.g_2.a("widgettId", "INTEGER", false, 0, null, 1));
        _columnsWidgetTable.put("type", new androidx.room.s.g_2.a("type", "TEXT", true, 0, null, 1));
        _columnsWidgetTable.put("jsonString", new androidx.room.s.g_2.a("jsonString", "TEXT", true, 0, null, 1));
        _columnsWidgetTable.put("datee", new androidx.room.s.g_2.a("datee", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.s.g_2.b> _foreignKeysWidgetTable = new HashSet<androidx.room.s.g_2.b>(0);
        final HashSet<androidx.room.s.g_2.d_2> _indicesWidgetTable = new HashSet<androidx.room.s.g_2.d_2>(0);
        final androidx.room.s.g_2 _infoWidgetTable = new androidx.room.s.g_2("widget_table", _columnsWidgetTable, _foreignKeysWidgetTable, _indicesWidgetTable);
        final androidx.room.s.g_2 _existingWidgetTable = androidx.room.s.g_2.a(_db, "widget_table");
        if (! _infoWidgetTable.equals(_existingWidgetTable)) {
          return new l.b(false, "widget_table(com.lorronia.calendarwidget.datalayers.database.WidgetTableModel).\n"
                  + " Expected:\n" + _infoWidgetTable + "\n"
                  + " Found:\n" + _existingWidgetTable);
        }
        return new l.b(true, null);
      }

      @Override
      public void onPostMigrate(d.q.a.b _db) {
      }
    }, "d2159c9e15929771f689ec70c7de918c", "19608760fd888f89b6a93d01afca4265");
    final d.q.a.c.b.a _sqliteConfigBuilder = d.q.a.c.b.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final d.q.a.c.b _sqliteConfig = _sqliteConfigBuilder.a();
    final d.q.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both tables are tracked, with no shadow tables or views.
    return new g_2(this, _shadowTablesMap, _viewTables, "countDown_table","widget_table");
  }

  @Override
  public void clearAllTables() {
    // Must not be called on the main thread.
    super.assertNotMainThread();
    final d.q.a.b _db = super.getOpenHelper().v();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `countDown_table`");
      _db.execSQL("DELETE FROM `widget_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs after endTransaction whether or not the deletes succeeded; VACUUM is skipped
      // inside an outer transaction because SQLite refuses it there.
      _db.x("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CountDownDao countDownDao() {
    // The volatile field lets this unlocked check see a fully built DAO; the second check under
    // the lock keeps it to one instance.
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
