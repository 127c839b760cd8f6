package se.elvivel.android.db;

import androidx.camera.core.impl.utils.a_2;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.elvivel.android.db.dao.LocalDataDbDao;
import se.elvivel.android.db.dao.LocalDataDbDao_Impl;

@SuppressWarnings({"deprecation", "all"})
public final class LocalPersistentDb_Impl extends LocalPersistentDb {
  // Volatile so the unlocked read in getLocalDataDao never sees a partly built DAO from another
  // thread.
  public volatile LocalDataDbDao_Impl _localDataDbDao;

  @Override
  public SupportSQLiteOpenHelper g(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void a(FrameworkSQLiteDatabase db) {
        // Fresh-install schema at version 4. The identity hash written to room_master_table is the
        // same string passed as the first hash to RoomOpenHelper below, so change both together.
        a_2.y(db, "CREATE TABLE IF NOT EXISTS `chat_local_data` (`chat_id` INTEGER NOT NULL, `chat_hide_before_message_id` INTEGER NOT NULL, `chat_hide_event_timestamp` INTEGER NOT NULL, `chat_draft` TEXT, `chat_marked_unread` INTEGER NOT NULL, `chat_pinned` INTEGER NOT NULL, PRIMARY KEY(`chat_id`))", "CREATE UNIQUE INDEX IF NOT EXISTS `index_chat_local_data_chat_id` ON `chat_local_data` (`chat_id`)", "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)", "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '053f02644e1dccf8a7ae3c4aff898d50')");
      }

      @Override
      public void b(FrameworkSQLiteDatabase db) {
        // Dropping the table discards every row, and nothing is copied out first.
        db.A("DROP TABLE IF EXISTS `chat_local_data`");
        final List<? extends RoomDatabase.Callback> _callbacks = LocalPersistentDb_Impl.this.g;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).getClass();
          }
        }
      }

      @Override
      public void c(FrameworkSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = LocalPersistentDb_Impl.this.g;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).getClass();
          }
        }
      }

      @Override
      public void d(FrameworkSQLiteDatabase db) {
        LocalPersistentDb_Impl.this.a = db;
        LocalPersistentDb_Impl.this.n(db);
        final List<? extends RoomDatabase.Callback> _callbacks = LocalPersistentDb_Impl.this.g;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).a(db);
          }
        }
      }

      @Override
      public void e(FrameworkSQLiteDatabase db) {
      }

      @Override
      public void f(FrameworkSQLiteDatabase db) {
        DBUtil.a(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult g(FrameworkSQLiteDatabase db) {
        // Expected shape of chat_local_data. If any column, index or foreign key differs from what
        // TableInfo reads from disk, the result is marked invalid and carries an Expected/Found
        // dump.
        final HashMap<String, TableInfo.Column> _columnsChatLocalData = new HashMap<String, TableInfo.Column>(6);
        _columnsChatLocalData.put("chat_id", new TableInfo.Column(1, 1, "chat_id", "INTEGER", null, true));
        _columnsChatLocalData.put("chat_hide_before_message_id", new TableInfo.Column(0, 1, "chat_hide_before_message_id", "INTEGER", null, true));
        _columnsChatLocalData.put("chat_hide_event_timestamp", new TableInfo.Column(0, 1, "chat_hide_event_timestamp", "INTEGER", null, true));
        _columnsChatLocalData.put("chat_draft", new TableInfo.Column(0, 1, "chat_draft", "TEXT", null, false));
        _columnsChatLocalData.put("chat_marked_unread", new TableInfo.Column(0, 1, "chat_marked_unread", "INTEGER", null, true));
        final HashSet _foreignKeysChatLocalData = a_2.u(_columnsChatLocalData, "chat_pinned", new TableInfo.Column(0, 1, "chat_pinned", "INTEGER", null, true), 0);
        final HashSet<TableInfo.Index> _indicesChatLocalData = new HashSet<TableInfo.Index>(1);
        // Must mirror the CREATE UNIQUE INDEX in the create step, name included, or validation
        // reports a mismatch.
        _indicesChatLocalData.add(new TableInfo.Index("index_chat_local_data_chat_id", true, Arrays.asList("chat_id"), Arrays.asList("ASC")));
        final TableInfo _infoChatLocalData = new TableInfo("chat_local_data", _columnsChatLocalData, _foreignKeysChatLocalData, _indicesChatLocalData);
        final TableInfo _existingChatLocalData = TableInfo.a(db, "chat_local_data");
        if (!_infoChatLocalData.equals(_existingChatLocalData)) {
          return new RoomOpenHelper.ValidationResult(false, a_2.p("chat_local_data(se.elvivel.android.db.entity.ChatLocalPersistentDataDbEntity).\n Expected:\n",
                  _infoChatLocalData, "\n Found:\n", _existingChatLocalData));
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "053f02644e1dccf8a7ae3c4aff898d50", "cedca9223aa1bed43f4632ddd14ff9fc");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.Companion.a(configuration.a);
    _sqliteConfigBuilder.b = configuration.b;
    _sqliteConfigBuilder.c = _openCallback;
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.a();
    final SupportSQLiteOpenHelper _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker f() {
    // There are no shadow tables or views, so invalidation tracks chat_local_data alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "chat_local_data");
  }

  @Override
  public void d() {
    // Clears every row in one transaction. The WAL checkpoint and VACUUM sit in finally, so space
    // is released even when the delete throws. SQLite refuses VACUUM inside an open transaction.
    a();
    final SupportSQLiteDatabase _db = j().getWritableDatabase();
    try {
      c();
      _db.A("DELETE FROM `chat_local_data`");
      r();
    } finally {
      h();
      // Only the checkpoint's side effect matters, and its result is closed immediately.
      _db.y0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.b1()) {
        _db.A("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> i(LinkedHashMap autoMigrationSpecs) {
    // This database declares no auto-migrations.
    return Arrays.asList();
  }

  @Override
  public Set k() {
    final Set _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> l() {
    // The DAO needs no type converters.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LocalDataDbDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public LocalDataDbDao getLocalDataDao() {
    // The second null check under the lock stops two threads that both passed the first check from
    // building two DAOs.
    if (_localDataDbDao != null) {
      return _localDataDbDao;
    } else {
      synchronized(this) {
        if(_localDataDbDao == null) {
          _localDataDbDao = new LocalDataDbDao_Impl(this);
        }
        return _localDataDbDao;
      }
    }
  }
}
