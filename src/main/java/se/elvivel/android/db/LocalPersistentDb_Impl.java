/*
 * Implements the database declared by LocalPersistentDb for Room: it builds the open helper whose
 * delegate creates, validates and drops the chat_local_data table, and it hands out one lazily
 * built dao. Room drives the delegate: createAllTables runs on a fresh file, onPreMigrate and the
 * migrations run on an older version, onValidateSchema compares the live table with the expected
 * shape, and onOpen runs last. onOpen stores the open handle in mDatabase and starts the
 * invalidation tracker, which watches chat_local_data so observers learn of writes. clearAllTables
 * empties that table in a transaction and then compacts the file.
 */
package se.elvivel.android.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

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
  // Written once under the lock in getLocalDataDao; volatile so a thread reading it outside the
  // lock sees a fully built dao.
  public volatile LocalDataDbDao_Impl _localDataDbDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 4 must match the @Database version, and the first string after the
    // delegate is the same identity hash that createAllTables writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The table and its unique index must match what onValidateSchema expects column for
        // column, or opening a freshly created file fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `chat_local_data` (`chat_id` INTEGER NOT NULL, `chat_hide_before_message_id` INTEGER NOT NULL, `chat_hide_event_timestamp` INTEGER NOT NULL, `chat_draft` TEXT, `chat_marked_unread` INTEGER NOT NULL, `chat_pinned` INTEGER NOT NULL, PRIMARY KEY(`chat_id`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_chat_local_data_chat_id` ON `chat_local_data` (`chat_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single identity row even if this runs on a file that already
        // has one.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '053f02644e1dccf8a7ae3c4aff898d50')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Runs when the file is wiped instead of migrated; registered callbacks are told only
        // after the table is gone, each in list order.
        db.execSQL("DROP TABLE IF EXISTS `chat_local_data`");
        final List<? extends RoomDatabase.Callback> _callbacks = LocalPersistentDb_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = LocalPersistentDb_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The handle is stored and the tracker initialised before callbacks run, so a callback
        // that queries through the database finds it usable.
        LocalPersistentDb_Impl.this.mDatabase = db;
        LocalPersistentDb_Impl.this.internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = LocalPersistentDb_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Builds the expected shape column by column with type, NOT NULL flag and primary-key
        // position; only chat_id has position 1, and only chat_draft may be null.
        final HashMap<String, TableInfo.Column> _columnsChatLocalData = new HashMap<String, TableInfo.Column>(6);
        _columnsChatLocalData.put("chat_id", new TableInfo.Column("chat_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatLocalData.put("chat_hide_before_message_id", new TableInfo.Column("chat_hide_before_message_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatLocalData.put("chat_hide_event_timestamp", new TableInfo.Column("chat_hide_event_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatLocalData.put("chat_draft", new TableInfo.Column("chat_draft", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatLocalData.put("chat_marked_unread", new TableInfo.Column("chat_marked_unread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatLocalData.put("chat_pinned", new TableInfo.Column("chat_pinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatLocalData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatLocalData = new HashSet<TableInfo.Index>(1);
        _indicesChatLocalData.add(new TableInfo.Index("index_chat_local_data_chat_id", true, Arrays.asList("chat_id"), Arrays.asList("ASC")));
        final TableInfo _infoChatLocalData = new TableInfo("chat_local_data", _columnsChatLocalData, _foreignKeysChatLocalData, _indicesChatLocalData);
        // TableInfo.read takes the actual layout from the file; any difference, such as a column
        // left out by an incomplete migration, returns false with both layouts in the message and
        // the open fails.
        final TableInfo _existingChatLocalData = TableInfo.read(db, "chat_local_data");
        if (!_infoChatLocalData.equals(_existingChatLocalData)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_local_data(se.elvivel.android.db.entity.ChatLocalPersistentDataDbEntity).\n Expected:\n" + _infoChatLocalData + "\n Found:\n" + _existingChatLocalData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "053f02644e1dccf8a7ae3c4aff898d50", "cedca9223aa1bed43f4632ddd14ff9fc");
    // The helper gets the context, the file name and the callback above; the factory carried in
    // the configuration picks the concrete SQLite implementation.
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
    // Only chat_local_data is tracked; there are no shadow or view tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "chat_local_data");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the delete, checkpoint and vacuum all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `chat_local_data`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even if the delete throws; the checkpoint then writes the WAL back
      // into the main file.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when a caller's outer transaction
      // is still open after endTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations exist, so any upgrade depends on migrations given to the builder,
    // such as migration3to4.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The dao is listed with an empty list, so no type converter has to be supplied for it.
    _typeConvertersMap.put(LocalDataDbDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public LocalDataDbDao getLocalDataDao() {
    // Double-checked locking: the fast path skips the lock once the dao exists, and the second
    // null check under the lock stops two racing threads from building two instances.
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
