/*
 * Defines the SQLite schema for the marketing_chat and marketing_message tables and connects it to
 * Room's open, validation, change-tracking and clearing lifecycle. createOpenHelper wraps a
 * delegate in a RoomOpenHelper at schema version 2. On a fresh file the delegate creates the
 * tables and indices and writes the identity hash; on each later open it compares the live schema
 * against the expected one. onOpen stores the database and starts the invalidation tracker built
 * by createInvalidationTracker, which watches both tables. The single DAO is built on first
 * request and shared by every later caller.
 */
package se.elvivel.android.db.onesignal;

import androidx.annotation.NonNull;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OneSignalDb_Impl extends OneSignalDb {
  // Holds the one DAO instance. It is volatile so that a thread reading it as non-null outside the
  // lock in oneSignalDao also sees a fully constructed object.
  public volatile OneSignalDbDao_Impl _oneSignalDbDaoImpl;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(2) sets the schema version. The two hash strings after the delegate are what
    // RoomOpenHelper compares with the hash stored in room_master_table to decide whether the file
    // already holds this schema. Changing any table here, or in validation below, without also
    // changing the version and hashes makes opening fail.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // chat_typetag_id is the text primary key, so two rows with the same chat_id but different
        // typetag values are separate chats. Every NOT NULL column lacks a default, so each insert
        // must supply a value for it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `marketing_chat` (`chat_typetag_id` TEXT NOT NULL, `chat_id` INTEGER NOT NULL, `chat_name` TEXT, `chat_lastmessage_message_id` TEXT, `chat_avatar_url` TEXT, `chat_avatar_url_thumb` TEXT, `chat_last_read_message_id` INTEGER NOT NULL, `chat_unread_counter` INTEGER NOT NULL, `chat_time_last_update` INTEGER NOT NULL, `chat_muted_start` INTEGER NOT NULL, `chat_muted_end` INTEGER NOT NULL, `chat_is_pinned` INTEGER NOT NULL, `chat_opt_n1` INTEGER NOT NULL, `chat_opt_n2` INTEGER NOT NULL, `chat_opt_s1` TEXT, `chat_opt_s2` TEXT, PRIMARY KEY(`chat_typetag_id`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_marketing_chat_chat_typetag_id` ON `marketing_chat` (`chat_typetag_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_marketing_chat_chat_time_last_update` ON `marketing_chat` (`chat_time_last_update`)");
        // message_id_row is assigned by SQLite when an insert omits it, and AUTOINCREMENT keeps
        // ids of deleted rows from being reused. No foreign key ties message_chat_id to
        // marketing_chat, so messages can exist for chats that have no row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `marketing_message` (`message_id_row` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_server_id` TEXT, `message_chat_id` INTEGER NOT NULL, `message_chat_tagtype_id` TEXT, `message_text` TEXT, `message_time_received_at` INTEGER NOT NULL, `message_attachment_type` TEXT, `message_attachment_id` INTEGER NOT NULL, `message_attachment_url_full` TEXT, `message_attachment_url_thumb` TEXT, `message_attachment_reference_id` INTEGER NOT NULL, `message_attachment_duration` INTEGER NOT NULL, `message_attachment_width` INTEGER NOT NULL, `message_attachment_height` INTEGER NOT NULL, `message_opt_n1` INTEGER NOT NULL, `message_opt_n2` INTEGER NOT NULL, `message_opt_s1` TEXT, `message_opt_s2` TEXT)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_marketing_message_message_id_row` ON `marketing_message` (`message_id_row`)");
        // A second message with the same chat id and server id violates this index. Rows with a
        // null message_server_id never conflict, because SQLite treats NULLs as distinct in unique
        // indices; for example, two messages in chat 7 with no server id both insert.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_marketing_message_message_chat_id_message_server_id` ON `marketing_message` (`message_chat_id`, `message_server_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_marketing_message_message_time_received_at` ON `marketing_message` (`message_time_received_at`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_marketing_message_message_server_id` ON `marketing_message` (`message_server_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_marketing_message_message_chat_id` ON `marketing_message` (`message_chat_id`)");
        // room_master_table holds a single row whose identity_hash must equal the first hash
        // passed to RoomOpenHelper. INSERT OR REPLACE keeps it at one row if this runs again.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0e14162c46d9564f70b8961e73d56bc3')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the two data tables are dropped; room_master_table survives and is overwritten when
        // createAllTables runs after a destructive migration.
        db.execSQL("DROP TABLE IF EXISTS `marketing_chat`");
        db.execSQL("DROP TABLE IF EXISTS `marketing_message`");
        // mCallbacks is read once into a local so the null check and the loop see the same list.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set and the tracker initialised before user callbacks run, so a query
        // issued from a callback's onOpen finds an open database with change tracking in place.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Drops any FTS content-sync triggers after a migration. Neither table here is an FTS
        // table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Builds the expected shape of marketing_chat. The map is keyed by column name, so
        // insertion order is irrelevant. Each Column gives type affinity, the not-null flag and
        // the primary-key position, which is 1 only for chat_typetag_id.
        final HashMap<String, TableInfo.Column> _columnsMarketingChat = new HashMap<String, TableInfo.Column>(16);
        _columnsMarketingChat.put("chat_typetag_id", new TableInfo.Column("chat_typetag_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_id", new TableInfo.Column("chat_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_name", new TableInfo.Column("chat_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_lastmessage_message_id", new TableInfo.Column("chat_lastmessage_message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_avatar_url", new TableInfo.Column("chat_avatar_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_avatar_url_thumb", new TableInfo.Column("chat_avatar_url_thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_last_read_message_id", new TableInfo.Column("chat_last_read_message_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_unread_counter", new TableInfo.Column("chat_unread_counter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_time_last_update", new TableInfo.Column("chat_time_last_update", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_muted_start", new TableInfo.Column("chat_muted_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_muted_end", new TableInfo.Column("chat_muted_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_is_pinned", new TableInfo.Column("chat_is_pinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_opt_n1", new TableInfo.Column("chat_opt_n1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_opt_n2", new TableInfo.Column("chat_opt_n2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_opt_s1", new TableInfo.Column("chat_opt_s1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingChat.put("chat_opt_s2", new TableInfo.Column("chat_opt_s2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMarketingChat = new HashSet<TableInfo.ForeignKey>(0);
        // Both indices must exist on disk with these exact names, uniqueness and columns. An index
        // added only in createAllTables, or only here, fails validation on the next open.
        final HashSet<TableInfo.Index> _indicesMarketingChat = new HashSet<TableInfo.Index>(2);
        _indicesMarketingChat.add(new TableInfo.Index("index_marketing_chat_chat_typetag_id", true, Arrays.asList("chat_typetag_id"), Arrays.asList("ASC")));
        _indicesMarketingChat.add(new TableInfo.Index("index_marketing_chat_chat_time_last_update", false, Arrays.asList("chat_time_last_update"), Arrays.asList("ASC")));
        final TableInfo _infoMarketingChat = new TableInfo("marketing_chat", _columnsMarketingChat, _foreignKeysMarketingChat, _indicesMarketingChat);
        final TableInfo _existingMarketingChat = TableInfo.read(db, "marketing_chat");
        // TableInfo.equals compares columns, foreign keys and indices. On a mismatch the result
        // carries expected and found dumps, so the open is rejected with a readable diff, and
        // marketing_message is never checked.
        if (!_infoMarketingChat.equals(_existingMarketingChat)) {
          return new RoomOpenHelper.ValidationResult(false, "marketing_chat(se.elvivel.android.db.onesignal.entity.OneSignalChatDbEntity).\n"
                  + " Expected:\n" + _infoMarketingChat + "\n"
                  + " Found:\n" + _existingMarketingChat);
        }
        // Same construction for marketing_message: 18 columns, with message_id_row as primary key
        // position 1 and every other column at position 0.
        final HashMap<String, TableInfo.Column> _columnsMarketingMessage = new HashMap<String, TableInfo.Column>(18);
        _columnsMarketingMessage.put("message_id_row", new TableInfo.Column("message_id_row", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_server_id", new TableInfo.Column("message_server_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_chat_id", new TableInfo.Column("message_chat_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_chat_tagtype_id", new TableInfo.Column("message_chat_tagtype_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_text", new TableInfo.Column("message_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_time_received_at", new TableInfo.Column("message_time_received_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_attachment_type", new TableInfo.Column("message_attachment_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_attachment_id", new TableInfo.Column("message_attachment_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_attachment_url_full", new TableInfo.Column("message_attachment_url_full", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_attachment_url_thumb", new TableInfo.Column("message_attachment_url_thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_attachment_reference_id", new TableInfo.Column("message_attachment_reference_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_attachment_duration", new TableInfo.Column("message_attachment_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_attachment_width", new TableInfo.Column("message_attachment_width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_attachment_height", new TableInfo.Column("message_attachment_height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_opt_n1", new TableInfo.Column("message_opt_n1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_opt_n2", new TableInfo.Column("message_opt_n2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_opt_s1", new TableInfo.Column("message_opt_s1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketingMessage.put("message_opt_s2", new TableInfo.Column("message_opt_s2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMarketingMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMarketingMessage = new HashSet<TableInfo.Index>(5);
        _indicesMarketingMessage.add(new TableInfo.Index("index_marketing_message_message_id_row", true, Arrays.asList("message_id_row"), Arrays.asList("ASC")));
        // Order within the set does not matter, but the column list order does: the on-disk index
        // must be on (message_chat_id, message_server_id) in exactly that order.
        _indicesMarketingMessage.add(new TableInfo.Index("index_marketing_message_message_chat_id_message_server_id", true, Arrays.asList("message_chat_id", "message_server_id"), Arrays.asList("ASC", "ASC")));
        _indicesMarketingMessage.add(new TableInfo.Index("index_marketing_message_message_time_received_at", false, Arrays.asList("message_time_received_at"), Arrays.asList("ASC")));
        _indicesMarketingMessage.add(new TableInfo.Index("index_marketing_message_message_server_id", false, Arrays.asList("message_server_id"), Arrays.asList("ASC")));
        _indicesMarketingMessage.add(new TableInfo.Index("index_marketing_message_message_chat_id", false, Arrays.asList("message_chat_id"), Arrays.asList("ASC")));
        final TableInfo _infoMarketingMessage = new TableInfo("marketing_message", _columnsMarketingMessage, _foreignKeysMarketingMessage, _indicesMarketingMessage);
        final TableInfo _existingMarketingMessage = TableInfo.read(db, "marketing_message");
        if (!_infoMarketingMessage.equals(_existingMarketingMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "marketing_message(se.elvivel.android.db.onesignal.entity.OneSignalMessageDbEntity).\n"
                  + " Expected:\n" + _infoMarketingMessage + "\n"
                  + " Found:\n" + _existingMarketingMessage);
        }
        // Reached only when both tables match their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0e14162c46d9564f70b8961e73d56bc3", "1fdd89d9393e496a3efed6b9e025b646");
    // The helper gets the configured context, file name and the callback above. The factory in the
    // configuration decides which SQLite implementation actually opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // With no FTS shadow tables and no views, both maps are empty and only the two named tables
    // are tracked. A write to either table notifies observers registered for it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "marketing_chat","marketing_message");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread, since the deletes, checkpoint and VACUUM all run
    // synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction; if either throws, the transaction is never marked
      // successful and endTransaction rolls back both.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `marketing_chat`");
      _db.execSQL("DELETE FROM `marketing_message`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Because this sits in finally, the checkpoint runs even when a delete threw. A FULL
      // checkpoint moves write-ahead-log content into the main file before VACUUM rewrites it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller already had one open, the nested
      // endTransaction leaves it active and this step is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters, so its entry maps to an empty list.
    _typeConvertersMap.put(OneSignalDbDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns an empty set: no auto-migration spec classes are required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations exist. Moving from an older version depends on migrations or
    // fallback settings supplied through the database configuration.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public OneSignalDbDao oneSignalDao() {
    // Fast path without locking once the DAO has been built.
    if (_oneSignalDbDaoImpl != null) {
      return _oneSignalDbDaoImpl;
    } else {
      synchronized(this) {
        // A second check inside the lock stops two threads that both saw null from each building a
        // DAO.
        if(_oneSignalDbDaoImpl == null) {
          _oneSignalDbDaoImpl = new OneSignalDbDao_Impl(this);
        }
        return _oneSignalDbDaoImpl;
      }
    }
  }
}
