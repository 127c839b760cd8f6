/*
 * Connects the StDb Room database to its SQLite file. createOpenHelper wraps an OpenHelperDelegate
 * in a RoomOpenHelper that carries the identity hash, and the delegate creates, drops, opens and
 * validates the 33 entity tables. TABLES, the CREATE statements, the DROP statements and the
 * validation blocks all name the same tables in the same order, and TABLES also feeds the
 * invalidation tracker and clearAllTables. onOpen turns on foreign-key enforcement before the
 * tracker starts or any callback runs, and the ON DELETE CASCADE clauses depend on it. mainDao
 * builds one MainDao_Impl lazily and shares it, and getAutoMigrations lists the stepwise
 * migrations.
 */
package se.elvivel.android.db;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.elvivel.android.db.dao.MainDao;
import se.elvivel.android.db.dao.MainDao_Impl;

/**
 * Room implementation of StDb, written by hand (no annotation processor runs).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StDb_Impl extends StDb {
  // clearAllTables deletes from these tables in this order, and the invalidation tracker receives
  // the array as its table list, so only names in it can be observed. room_master_table is not
  // listed, so neither clearing nor tracking touches the stored identity hash. A table added to
  // createAllTables must also be added here, or clearAllTables would leave its rows behind.
  static final String[] TABLES = {"app_feature", "app_setting", "chat", "user", "contact", "country", "dlr", "message",
      "sticker", "sticker_pack", "suggestion", "blocked_users", "message_reaction", "message_mentions", "community",
      "user_interests", "member", "community_member", "last_notification_interaction_time", "channel", "channel_member",
      "competition", "competitor", "submission", "competition_competitor_cross_ref", "user_occupation",
      "user_occupation_variant", "certificate", "ai_persona", "community_space", "story_entity",
      "story_user_reaction_entity", "story_metadata_entity"};

  // Null until the first mainDao call. Because the field is volatile, a value written inside the
  // synchronized block is seen by threads that read it on the unlocked fast path.
  private volatile MainDao _mainDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // The same hash is passed twice, once as the identity hash and once as the legacy hash, and it
    // is also the value createAllTables writes into room_master_table. RoomOpenHelper compares the
    // stored row with these when it opens the file. If the schema changes, all three copies must
    // change together, or opening an existing file fails its integrity check.
    RoomOpenHelper helper = new RoomOpenHelper(config, new OpenHelperDelegate(this),
        "12804b9f3ca4e678da7e8f25ae6b2514", "12804b9f3ca4e678da7e8f25ae6b2514");
    // The helper factory from the builder's configuration creates the real open helper. The
    // database name comes from the configuration (a null name gives an in-memory database), and
    // helper receives the create, upgrade and open events.
    return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(helper).build());
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views are declared, so both maps are empty. The tracker knows only
    // the names in TABLES, and an observer that names any other table is rejected.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Clearing runs many DELETEs and a VACUUM, so it is refused on the main thread unless the
    // builder allowed main-thread queries.
    super.assertNotMainThread();
    // The writable database is fetched before the transaction starts because the checkpoint and
    // VACUUM in the finally block run directly on it, outside the transaction.
    SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through RoomDatabase rather than directly through db, so Room's own
      // transaction handling runs around the deletes.
      super.beginTransaction();
      db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      for (String table : TABLES) {
        // Each name comes from the fixed TABLES array and is wrapped in backticks, which keeps
        // names such as user working as identifiers. Deleting a parent row also cascades to its
        // children while foreign keys are on; those child tables are then emptied again later in
        // the loop.
        db.execSQL("DELETE FROM `" + table + "`");
      }
      // Without this mark, endTransaction would roll back and every DELETE would be undone.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is closed even when a DELETE throws. The
      // checkpoint and VACUUM then run in both cases.
      super.endTransaction();
      db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses to VACUUM inside a transaction. The check skips it when an outer
      // transaction opened by the caller is still active, in which case the space freed by the
      // deletes stays in the file.
      if (!db.inTransaction()) {
        db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO class to the converter classes it needs, so the builder's registered
    // converters can be checked against the list. Only MainDao has an entry, and its list comes
    // from MainDao_Impl.
    HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
    map.put(MainDao.class, MainDao_Impl.getRequiredConverters());
    return map;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The specs are built by the auto-migrations themselves; none has to be provided.
    return new HashSet<>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
    // The migrations are added in ascending order of their step. The three built with no arguments
    // take no version numbers here, while the other five receive the pair of numbers that also
    // appears in their class names.
    List<Migration> list = new ArrayList<>();
    list.add(new StDb_AutoMigration_88_89_Impl());
    list.add(new StDb_AutoMigration_89_90_Impl());
    list.add(new StDb_AutoMigration_90_91_Impl(90, 91));
    list.add(new StDb_AutoMigration_91_92_Impl(91, 92));
    list.add(new StDb_AutoMigration_92_93_Impl(92, 93));
    list.add(new StDb_AutoMigration_100_101_Impl(100, 101));
    list.add(new StDb_AutoMigration_101_102_Impl(101, 102));
    list.add(new StDb_AutoMigration_102_103_Impl());
    return list;
  }

  @Override
  public MainDao mainDao() {
    // Fast path: once the DAO exists, callers get it without taking the lock.
    if (_mainDao != null) {
      return _mainDao;
    }
    // Locking on this and checking again inside means that if two threads both pass the null check
    // above, only the first one creates a MainDao_Impl, and the second returns that same instance.
    synchronized (this) {
      if (_mainDao == null) {
        _mainDao = new MainDao_Impl(this);
      }
      return _mainDao;
    }
  }

  // Receives create, drop, open, migrate and validate events from RoomOpenHelper and forwards the
  // ones that matter to the StDb_Impl it holds. Through that reference it reads mCallbacks and
  // writes mDatabase, so it must be built with the database it serves.
  static final class OpenHelperDelegate extends RoomOpenHelper.Delegate {
    // Every hook below reaches the database object through stDbImpl. The reference is final, so it
    // cannot change for the lifetime of this delegate.
    OpenHelperDelegate(StDb_Impl stDbImpl) {
      // Hands 104 to RoomOpenHelper.Delegate as its version. Changing the schema means changing
      // this number and the identity hash.
      super(104);
      this.stDbImpl = stDbImpl;
    }

    public final StDb_Impl stDbImpl;

    // Creates all 33 tables and their indexes, then room_master_table with its one row. Every CREATE
    // uses IF NOT EXISTS, so a table that already exists is left exactly as it is, even if its shape
    // differs from the statement here. Any such difference then shows up as a failure in g. Parent
    // tables (competitor, community, story_entity) are created before the tables whose foreign keys
    // name them.
    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
      // IF NOT EXISTS on every table and index lets this method run against a file that already
      // holds some of them without an error. It also means a changed statement here has no effect on
      // a table that already exists.
      db.execSQL("CREATE TABLE IF NOT EXISTS `app_feature` (`app_feature_name` TEXT NOT NULL, `app_feature_value` INTEGER NOT NULL, PRIMARY KEY(`app_feature_name`))");
      // The primary key already makes app_feature_name unique. g still expects this named index to
      // exist, so removing it from a fails validation.
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_app_feature_app_feature_name` ON `app_feature` (`app_feature_name`)");
      // app_setting has the same shape as app_feature, except that its value column is TEXT NOT
      // NULL rather than INTEGER. A second row with an existing app_setting_name conflicts on the
      // primary key.
      db.execSQL("CREATE TABLE IF NOT EXISTS `app_setting` (`app_setting_name` TEXT NOT NULL, `app_setting_value` TEXT NOT NULL, PRIMARY KEY(`app_setting_name`))");
      // Like the app_feature index above, this repeats the key column as a named unique index, and
      // the validation lists it with the unique flag set.
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_app_setting_app_setting_name` ON `app_setting` (`app_setting_name`)");
      // chat_id is the key. The extra unique index on it and the indexes on chat_time_last_update
      // and chat_type must all appear in g. is_ai defaults to 0. chat_mute_type is NOT NULL with no
      // default, so every insert has to supply it.
      db.execSQL("CREATE TABLE IF NOT EXISTS `chat` (`chat_id` INTEGER NOT NULL, `chat_st_id` TEXT, `chat_owner_user_id` INTEGER NOT NULL, `chat_messages_count` INTEGER, `chat_name_defined` TEXT, `chat_name_generated` TEXT, `chat_contain_messages` INTEGER NOT NULL, `chat_lastmessage_status` INTEGER NOT NULL, `chat_lastmessage_message_id` INTEGER NOT NULL, `chat_avatar_url` TEXT, `chat_avatar_url_thumb` TEXT, `is_deleted` INTEGER NOT NULL, `is_ai` INTEGER NOT NULL DEFAULT 0, `chat_type` INTEGER NOT NULL, `chat_last_read_message_id` INTEGER NOT NULL, `chat_last_read_timestamp` INTEGER NOT NULL, `chat_time_created_at` INTEGER NOT NULL, `chat_unread_counter` INTEGER NOT NULL, `chat_phone_number` TEXT, `chat_admin` INTEGER NOT NULL, `chat_onetoone_user_id` INTEGER NOT NULL, `chat_time_last_update` INTEGER NOT NULL, `chat_last_reported_dlr_delivered_message_id` INTEGER NOT NULL, `chat_last_reported_dlr_read_message_id` INTEGER NOT NULL, `chat_sharing_code` TEXT, `chat_external_name` TEXT, `chat_external_website` TEXT, `chat_external_creator` TEXT, `chat_muted_start` INTEGER NOT NULL, `chat_muted_end` INTEGER NOT NULL, `chat_mute_type` TEXT NOT NULL, `chat_settings_allinvite` INTEGER NOT NULL, `chat_settings_show_numbers_to_all` INTEGER NOT NULL, `chat_settings_user_notifications_to_all` INTEGER NOT NULL, `chat_settings_reply_to` INTEGER NOT NULL, `chat_settings_max_size` INTEGER NOT NULL, `chat_settings_pin_messages_rule` INTEGER NOT NULL, `chat_settings_message_reaction` INTEGER NOT NULL, `chat_flag_global_usernames` INTEGER NOT NULL, `chat_flag_immutable_settings` INTEGER NOT NULL, `chat_flag_dlr_visibility_status` INTEGER NOT NULL, `chat_flag_sendmessage_status` INTEGER NOT NULL, `chat_flag_is_external` INTEGER NOT NULL, `pinned_time` INTEGER NOT NULL, `chat_description` TEXT, `community_id` TEXT, `local_contact_id` INTEGER, `local_contact_name` TEXT, PRIMARY KEY(`chat_id`))");
      // Because chat_id is declared INTEGER and is the whole primary key, SQLite stores it as the
      // rowid. This unique index is a separate structure on the same values, kept so that the
      // validated index set matches.
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_chat_chat_id` ON `chat` (`chat_id`)");
      // Non-unique, so any number of chats may share a chat_time_last_update value. The index lets
      // SQLite filter or sort chats by that column without scanning the whole table.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_chat_time_last_update` ON `chat` (`chat_time_last_update`)");
      // Also non-unique. chat_type values can repeat across any number of rows.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_chat_type` ON `chat` (`chat_type`)");
      // The key is user_in_chat_id. The unique pair index added right after it also allows a given
      // user_user_id only once per user_chat_id, so a second row for the same user in the same chat
      // conflicts even when its user_in_chat_id is different.
      db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`user_user_id` INTEGER NOT NULL, `user_st_id` TEXT, `user_chat_id` INTEGER NOT NULL, `user_in_chat_id` TEXT NOT NULL, `user_nickname` TEXT, `user_phonebook_name` TEXT, `user_email` TEXT, `user_phone_number` TEXT, `user_removed_at` INTEGER NOT NULL, `user_unregistered_at` INTEGER, `user_message_mode` INTEGER NOT NULL, `user_avatar_url_full` TEXT, `user_avatar_url_thumb` TEXT, `chat_avatar_phonebook` TEXT, `user_is_chat_admin` INTEGER NOT NULL, `user_is_ai_bot` INTEGER NOT NULL DEFAULT 0, `user_is_ai_bot_disabled` INTEGER NOT NULL DEFAULT 0, `user_mute_hour_start` INTEGER NOT NULL, `user_mute_hour_end` INTEGER NOT NULL, `user_is_pending_to_join` INTEGER NOT NULL, `user_pending_to_join_timeout` INTEGER NOT NULL, `user_type` INTEGER NOT NULL, PRIMARY KEY(`user_in_chat_id`))");
      // A TEXT primary key is not a rowid alias, so SQLite already keeps an automatic index for
      // user_in_chat_id. This named unique index is a second one on the same column, and the
      // validation lists it.
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_user_in_chat_id` ON `user` (`user_in_chat_id`)");
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_user_chat_id_user_user_id` ON `user` (`user_chat_id`, `user_user_id`)");
      // Non-unique, so any number of user rows may share one user_chat_id. The pair index above
      // still allows each user_user_id only once within that chat.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_user_chat_id` ON `user` (`user_chat_id`)");
      // Non-unique. One user_user_id can appear once for each chat, as the pair index permits, so
      // this index finds all of a user's rows across chats.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_user_user_id` ON `user` (`user_user_id`)");
      // contact_phone is the key. contact_label_type is NOT NULL but defaults to -1, so an insert
      // may leave it out. blocked_status has no default and must always be given.
      db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`contact_phone` TEXT NOT NULL, `contact_name` TEXT, `contact_is_supertext_user` INTEGER NOT NULL, `contact_android_id` INTEGER NOT NULL, `contact_country_iso` TEXT, `contact_phonebook_avatar` TEXT, `contact_label_type` INTEGER NOT NULL DEFAULT -1, `contact_label` TEXT, `contact_user_id` TEXT, `blocked_status` TEXT NOT NULL, PRIMARY KEY(`contact_phone`))");
      // Repeats the contact_phone key as a named unique index. Because contact_phone is TEXT NOT
      // NULL, a contact row cannot be stored without a phone value.
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_contact_contact_phone` ON `contact` (`contact_phone`)");
      // With AUTOINCREMENT, SQLite never reuses a country_id_row, even after the row holding the
      // highest value is deleted. It keeps the last value it handed out in sqlite_sequence. The
      // unique index on country_iso_code allows only one row per code.
      db.execSQL("CREATE TABLE IF NOT EXISTS `country` (`country_iso_code` TEXT NOT NULL, `country_name` TEXT NOT NULL, `country_phone_country_code` TEXT NOT NULL, `country_sim_mmc` TEXT NOT NULL, `country_max_group_members` INTEGER NOT NULL, `country_support` INTEGER NOT NULL, `country_local_validator` TEXT NOT NULL, `country_international_validator` TEXT NOT NULL, `country_local_format_match` TEXT NOT NULL, `country_international_format_match` TEXT NOT NULL, `country_local_format_substitution` TEXT NOT NULL, `country_international_format_substitution` TEXT NOT NULL, `country_endpoint_ws` TEXT NOT NULL, `country_endpoint_api` TEXT NOT NULL, `command_number` TEXT NOT NULL, `country_id_row` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_country_country_iso_code` ON `country` (`country_iso_code`)");
      // One row per (dlr_chat_id, dlr_user_id). The unique index on the same pair and the
      // single-column index on dlr_chat_id are both expected by g, so removing either one fails
      // validation.
      db.execSQL("CREATE TABLE IF NOT EXISTS `dlr` (`dlr_chat_id` INTEGER NOT NULL, `dlr_user_id` INTEGER NOT NULL, `dlr_delivered_message_id` INTEGER NOT NULL, `dlr_delivery_time` INTEGER NOT NULL, `dlr_delivery_channel` INTEGER NOT NULL, `dlr_read_message_id` INTEGER NOT NULL, `dlr_read_time` INTEGER NOT NULL, `dlr_read_channel` INTEGER NOT NULL, PRIMARY KEY(`dlr_chat_id`, `dlr_user_id`))");
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_dlr_dlr_chat_id_dlr_user_id` ON `dlr` (`dlr_chat_id`, `dlr_user_id`)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_dlr_dlr_chat_id` ON `dlr` (`dlr_chat_id`)");
      // message_id_row is the only key. Server, client and chat ids are plain columns, kept distinct
      // by the unique index below rather than by the key. message_show_in_conversation defaults to
      // 1, so a row inserted without it counts as shown. message_quoted_server_id defaults to -1.
      db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`message_id_row` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_chat_id` INTEGER NOT NULL, `message_chat_st_id` TEXT, `message_user_id` INTEGER NOT NULL, `message_user_in_chat_id` TEXT, `message_server_id` INTEGER NOT NULL, `message_stid` TEXT, `message_client_id` INTEGER NOT NULL, `message_replied_msgid` INTEGER NOT NULL, `message_replied_usrid` INTEGER NOT NULL, `message_replied_txt` TEXT, `message_replied_attid` TEXT, `message_replied_atturl` TEXT, `message_replied_atttype` TEXT, `message_remind_at` INTEGER NOT NULL, `message_is_favourite` INTEGER NOT NULL, `message_is_notified` INTEGER NOT NULL, `message_source_client_type` INTEGER NOT NULL, `message_status` INTEGER NOT NULL, `message_text` TEXT, `message_reach_text` TEXT, `message_is_event` INTEGER NOT NULL, `message_is_from_me` INTEGER NOT NULL, `message_time_received_at` INTEGER NOT NULL, `message_time_created_at` INTEGER NOT NULL, `message_attachment_local_file` TEXT, `message_attachment_local_temp_file` TEXT, `message_attachment_mime` TEXT, `message_attachment_type` TEXT, `message_attachment_id` INTEGER NOT NULL, `message_attachment_url_full` TEXT, `message_attachment_url_thumb` TEXT, `message_attachment_url_mini_thumb` TEXT, `message_attachment_url_micro_thumb` TEXT, `message_attachment_reference_id` INTEGER NOT NULL, `message_attachment_duration` INTEGER NOT NULL, `message_attachment_width` INTEGER NOT NULL, `message_attachment_height` INTEGER NOT NULL, `message_attachment_size` INTEGER NOT NULL, `message_attachment_voice` INTEGER NOT NULL DEFAULT 0, `message_attachment_outgoing_quality` INTEGER NOT NULL DEFAULT 0, `message_link_title` TEXT, `message_link_description` TEXT, `message_link_type` TEXT, `message_link` TEXT, `message_random` TEXT, `message_attachment_filename` TEXT, `message_event_type` TEXT, `message_event_performer_user_id` INTEGER NOT NULL, `message_event_target_user_id` INTEGER NOT NULL, `message_event_new_chat_avatar_id` INTEGER NOT NULL, `message_event_old_username` TEXT, `message_event_new_username` TEXT, `message_event_new_chat_name` TEXT, `message_event_new_chat_description` TEXT, `message_event_content` TEXT, `message_event_performer_user_nickname` TEXT, `message_event_target_user_nickname` TEXT, `message_quoted_server_id` INTEGER NOT NULL DEFAULT -1, `message_pinned` INTEGER NOT NULL, `message_pinned_by` INTEGER NOT NULL, `message_pinned_at` INTEGER NOT NULL, `message_audio_title` TEXT, `message_audio_genre` TEXT, `message_audio_album` TEXT, `message_audio_artist` TEXT, `message_location_latitude` REAL NOT NULL, `message_location_longitude` REAL NOT NULL, `message_group_comments_id` INTEGER, `message_group_comments_st_id` TEXT, `message_comments_count` INTEGER, `message_announcement_st_id` TEXT, `message_channel_st_id` TEXT, `message_story_active_till` INTEGER, `message_story_user_stid` TEXT, `message_story_id` TEXT, `attachment_text_fallback` TEXT, `message_show_in_conversation` INTEGER NOT NULL DEFAULT 1, `message_action_for` TEXT DEFAULT '')");
      // message_id_row is INTEGER PRIMARY KEY AUTOINCREMENT, that is, the rowid itself. No
      // constraint needs this unique index on it; it exists so that the validated index list
      // matches.
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_message_message_id_row` ON `message` (`message_id_row`)");
      // Within one chat, a given (message_server_id, message_client_id, message_source_client_type)
      // combination can appear only once. An insert repeating all four values conflicts, while rows
      // that differ in any one of them are allowed.
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_message_message_chat_id_message_server_id_message_client_id_message_source_client_type` ON `message` (`message_chat_id`, `message_server_id`, `message_client_id`, `message_source_client_type`)");
      // Its columns are the first two of the four-column unique index above, but this one is
      // non-unique, has its own name and is checked as a separate entry during validation.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_chat_id_message_server_id` ON `message` (`message_chat_id`, `message_server_id`)");
      // Pairs message_chat_id with message_client_id. The unique index above has message_server_id
      // as its second column, so this pairing is covered only by this index.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_chat_id_message_client_id` ON `message` (`message_chat_id`, `message_client_id`)");
      // Single-column and non-unique. Rows with equal message_time_received_at are allowed.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_time_received_at` ON `message` (`message_time_received_at`)");
      // message_user_in_chat_id is nullable. SQLite stores NULL entries in an ordinary index, and
      // any number of rows may hold NULL.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_user_in_chat_id` ON `message` (`message_user_in_chat_id`)");
      // Non-unique on message_server_id alone. The same server id may appear in different chats,
      // which the unique index also allows because message_chat_id is part of it.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_server_id` ON `message` (`message_server_id`)");
      // Non-unique on message_chat_id alone, so every message of one chat can be reached through
      // this index.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_chat_id` ON `message` (`message_chat_id`)");
      // message_is_favourite is NOT NULL with no default, so every row carries a value that this
      // index can filter on.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_is_favourite` ON `message` (`message_is_favourite`)");
      // Non-unique on message_remind_at. Like message_is_favourite, this column is NOT NULL with
      // no default, so every insert has to supply it.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_remind_at` ON `message` (`message_remind_at`)");
      // sticker_pack_id has a plain index but no foreign key to sticker_pack. A sticker row may name
      // a pack that has no row, and deleting a pack leaves its stickers in place.
      db.execSQL("CREATE TABLE IF NOT EXISTS `sticker` (`sticker_id` INTEGER NOT NULL, `sticker_pack_id` INTEGER NOT NULL, `sticker_url` TEXT, `sticker_url_thumb` TEXT, PRIMARY KEY(`sticker_id`))");
      // sticker_id is an INTEGER key and so the rowid. The unique index repeats it so that the
      // validated index set matches.
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sticker_sticker_id` ON `sticker` (`sticker_id`)");
      // Non-unique, so any number of stickers can carry the same sticker_pack_id.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_sticker_sticker_pack_id` ON `sticker` (`sticker_pack_id`)");
      // stickerpack_order is a nullable INTEGER, so a pack without an order stores NULL.
      // stickerpack_added_at is NOT NULL and must be given on every insert.
      db.execSQL("CREATE TABLE IF NOT EXISTS `sticker_pack` (`stickerpack_id` INTEGER NOT NULL, `stickerpack_name` TEXT, `stickerpack_creator` TEXT, `stickerpack_description` TEXT, `stickerpack_thumbnail` TEXT, `stickerpack_added_at` INTEGER NOT NULL, `stickerpack_order` INTEGER, PRIMARY KEY(`stickerpack_id`))");
      // Repeats the stickerpack_id key as a named unique index. Note that the column is
      // stickerpack_id, while sticker calls its matching column sticker_pack_id.
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sticker_pack_stickerpack_id` ON `sticker_pack` (`stickerpack_id`)");
      // suggested_id_row is an AUTOINCREMENT key, so deleted ids are not handed out again. The
      // unique index on suggested_tag is the only thing that keeps tags from repeating.
      db.execSQL("CREATE TABLE IF NOT EXISTS `suggestion` (`suggested_tag` TEXT, `suggested_name` TEXT, `suggested_image_url` TEXT, `suggested_image_id` INTEGER NOT NULL, `suggested_status` TEXT, `suggested_id_row` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
      // Like message_id_row, the AUTOINCREMENT key of suggestion is repeated as a named unique
      // index, which the validation requires.
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_suggestion_suggested_id_row` ON `suggestion` (`suggested_id_row`)");
      // suggested_tag is nullable yet has a unique index. SQLite treats NULLs as distinct in a
      // UNIQUE index, so any number of rows may have no tag, but two rows with the same non-null tag
      // conflict.
      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_suggestion_suggested_tag` ON `suggestion` (`suggested_tag`)");
      // blocked_users has no extra indexes, and user_id alone is the key. g checks this with empty
      // index and foreign-key sets.
      db.execSQL("CREATE TABLE IF NOT EXISTS `blocked_users` (`user_id` INTEGER NOT NULL, `msisdn` TEXT NOT NULL, PRIMARY KEY(`user_id`))");
      // The key (user_st_id, message_st_id) leaves room for one reaction row per user on each
      // message. A second insert for the same pair conflicts, whatever its reaction_id. chat_st_id
      // is not part of the key.
      db.execSQL("CREATE TABLE IF NOT EXISTS `message_reaction` (`chat_st_id` TEXT NOT NULL, `user_st_id` TEXT NOT NULL, `message_st_id` TEXT NOT NULL, `reaction_id` TEXT NOT NULL, `set_at` INTEGER NOT NULL, `show_notification` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`user_st_id`, `message_st_id`))");
      // The key begins with user_st_id, so its ordering cannot find all reactions on one message
      // by message_st_id alone. This non-unique index covers that lookup.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_reaction_message_st_id` ON `message_reaction` (`message_st_id`)");
      // The key has three parts, so the same user may be mentioned in many messages. A row repeating
      // all three values conflicts.
      db.execSQL("CREATE TABLE IF NOT EXISTS `message_mentions` (`chat_id` INTEGER NOT NULL, `user_st_id` TEXT NOT NULL, `message_server_id` INTEGER NOT NULL, `message_local_id` INTEGER NOT NULL, `user_name` TEXT NOT NULL, PRIMARY KEY(`user_st_id`, `message_server_id`, `message_local_id`))");
      // message_server_id is the second key column, so the key's ordering cannot serve lookups by
      // it alone. This non-unique index covers them, and several users may be mentioned in one
      // message.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_message_mentions_message_server_id` ON `message_mentions` (`message_server_id`)");
      // id is the key. announcement_channel_stid is NOT NULL with a default of '', so a row inserted
      // without it stores the empty string rather than failing.
      db.execSQL("CREATE TABLE IF NOT EXISTS `community` (`id` TEXT NOT NULL, `announcements_conv_id` INTEGER NOT NULL, `announcements_count` INTEGER NOT NULL DEFAULT 0, `description` TEXT NOT NULL, `is_joined` INTEGER NOT NULL, `is_verified` INTEGER NOT NULL DEFAULT 0, `members_count` INTEGER NOT NULL, `comments_count` INTEGER NOT NULL DEFAULT 0, `name` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `url` TEXT NOT NULL, `cover_thumbnail` TEXT NOT NULL, `cover_url` TEXT NOT NULL, `is_system` INTEGER NOT NULL DEFAULT 0, `announcement_channel_stid` TEXT NOT NULL DEFAULT '', `community_competition_id` TEXT, `share_link` TEXT, `is_promoted` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
      // Only a key and a name. The validation checks user_interests with empty index and
      // foreign-key sets, so adding an index here also needs a matching entry there.
      db.execSQL("CREATE TABLE IF NOT EXISTS `user_interests` (`interest_id` TEXT NOT NULL, `interest_name` TEXT NOT NULL, PRIMARY KEY(`interest_id`))");
      // member.id is a TEXT key. msisdn is declared INTEGER and may be NULL, and the four columns
      // after member_name may be NULL as well.
      db.execSQL("CREATE TABLE IF NOT EXISTS `member` (`id` TEXT NOT NULL, `member_name` TEXT NOT NULL, `msisdn` INTEGER, `masked_msisdn` TEXT, `avatar` TEXT, `avatar_thumbnail` TEXT, PRIMARY KEY(`id`))");
      // The key (member_id, community_id) allows one row per member for each community. The
      // permission flags default to 0, so a row inserted without them grants none of them.
      db.execSQL("CREATE TABLE IF NOT EXISTS `community_member` (`member_id` TEXT NOT NULL, `community_id` TEXT NOT NULL, `is_owner` INTEGER NOT NULL, `is_admin` INTEGER NOT NULL, `permission_delete_any_announcement` INTEGER NOT NULL DEFAULT 0, `permission_manage_admins` INTEGER NOT NULL DEFAULT 0, `permission_manage_community_info` INTEGER NOT NULL DEFAULT 0, `permission_post_announcements` INTEGER NOT NULL DEFAULT 0, `permission_delete_comments` INTEGER NOT NULL DEFAULT 0, `permission_manage_channels` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`member_id`, `community_id`))");
      // One row per conversation_id. conversation_st_id may be NULL, while
      // last_notification_interaction_message_time must always be given.
      db.execSQL("CREATE TABLE IF NOT EXISTS `last_notification_interaction_time` (`conversation_id` TEXT NOT NULL, `conversation_st_id` TEXT, `last_notification_interaction_message_time` INTEGER NOT NULL, PRIMARY KEY(`conversation_id`))");
      // chat_mute_type defaults to 'none' here, unlike the column of the same name in chat, which
      // has no default.
      db.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`channel_id` TEXT NOT NULL, `channel_old_id` INTEGER NOT NULL, `channel_community_id` TEXT NOT NULL, `channel_created_by` TEXT NOT NULL, `channel_avatar_url` TEXT NOT NULL, `channel_name` TEXT NOT NULL, `channel_description` TEXT NOT NULL, `channel_members_count` INTEGER NOT NULL, `read_only` INTEGER NOT NULL, `chat_mute_type` TEXT NOT NULL DEFAULT 'none', `channel_is_competition` INTEGER NOT NULL DEFAULT 0, `channel_is_announcement` INTEGER NOT NULL DEFAULT 0, `channel_competition_id` TEXT, `channel_competition_community_id` TEXT, `channel_share_link` TEXT, PRIMARY KEY(`channel_id`))");
      // Like community_member, but keyed on (perm_member_id, perm_channel_id). The permission flags
      // again default to 0.
      db.execSQL("CREATE TABLE IF NOT EXISTS `channel_member` (`perm_member_id` TEXT NOT NULL, `perm_channel_id` TEXT NOT NULL, `is_owner` INTEGER NOT NULL, `is_admin` INTEGER NOT NULL, `permission_delete_any_post` INTEGER NOT NULL DEFAULT 0, `permission_channel_manage_admins` INTEGER NOT NULL DEFAULT 0, `permission_manage_channel_info` INTEGER NOT NULL DEFAULT 0, `permission_write_post` INTEGER NOT NULL DEFAULT 0, `permission_delete_post_comments` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`perm_member_id`, `perm_channel_id`))");
      // competition_finished_at is the only nullable column, so a competition row can be stored
      // before it has a finish time.
      db.execSQL("CREATE TABLE IF NOT EXISTS `competition` (`competition_id` TEXT NOT NULL, `competition_name` TEXT NOT NULL, `competition_started_at` INTEGER NOT NULL, `competition_competitors_count` INTEGER NOT NULL, `competition_active_stage` INTEGER NOT NULL, `competition_finished_at` INTEGER, `submission_type` TEXT NOT NULL, PRIMARY KEY(`competition_id`))");
      // The key is (competitor_id, competition_id), so one competitor_id may appear once in each
      // competition. submission's foreign key refers to this pair, and deleting a row here
      // cascades to matching submissions.
      db.execSQL("CREATE TABLE IF NOT EXISTS `competitor` (`competitor_id` TEXT NOT NULL, `competition_id` TEXT NOT NULL, `competitor_name` TEXT NOT NULL, `competitor_joined_at` INTEGER NOT NULL, `competitor_channel_id` TEXT NOT NULL, `competitor_competition_competitor` TEXT NOT NULL, PRIMARY KEY(`competitor_id`, `competition_id`))");
      // The FOREIGN KEY pairs (submission_competition_id, submission_competitor_id) with
      // competitor(competition_id, competitor_id) by position. Deleting a competitor row removes its
      // submissions once foreign keys are enforced. Updating the parent key columns does nothing to
      // the children.
      db.execSQL("CREATE TABLE IF NOT EXISTS `submission` (`submission_id` TEXT NOT NULL, `submission_url` TEXT NOT NULL, `submission_size` INTEGER NOT NULL, `submission_file_preview` TEXT, `submission_stage` INTEGER NOT NULL, `submission_published_at` INTEGER NOT NULL, `submission_finished_at` INTEGER, `submission_votes` INTEGER NOT NULL, `submission_status` TEXT NOT NULL, `submission_my_vote_count` INTEGER, `submission_last_voted` INTEGER, `submission_next_vote_time` INTEGER, `submission_competitor_id` TEXT NOT NULL, `submission_competition_id` TEXT NOT NULL, `submission_competition_competitor` TEXT NOT NULL, PRIMARY KEY(`submission_id`), FOREIGN KEY(`submission_competition_id`, `submission_competitor_id`) REFERENCES `competitor`(`competition_id`, `competitor_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
      // The key covers both ids, and each id also has its own index. Neither column references
      // competition or competitor, so rows here are not removed when those rows are.
      db.execSQL("CREATE TABLE IF NOT EXISTS `competition_competitor_cross_ref` (`competitor_id_cross_ref` TEXT NOT NULL, `competition_id_cross_ref` TEXT NOT NULL, PRIMARY KEY(`competitor_id_cross_ref`, `competition_id_cross_ref`))");
      // Non-unique index on competitor_id_cross_ref, the first key column. The validation lists it
      // as its own entry even though the key already starts with this column.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_competition_competitor_cross_ref_competitor_id_cross_ref` ON `competition_competitor_cross_ref` (`competitor_id_cross_ref`)");
      // competition_id_cross_ref is second in the key, so the key ordering cannot serve lookups by
      // it alone. This index covers them.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_competition_competitor_cross_ref_competition_id_cross_ref` ON `competition_competitor_cross_ref` (`competition_id_cross_ref`)");
      // A plain TEXT key with a required name. user_occupation_variant refers to it by
      // occupation_id, but only by value.
      db.execSQL("CREATE TABLE IF NOT EXISTS `user_occupation` (`occupation_id` TEXT NOT NULL, `occupation_name` TEXT NOT NULL, PRIMARY KEY(`occupation_id`))");
      // occupation_id holds no foreign key to user_occupation. Variant rows remain when their
      // occupation row is deleted.
      db.execSQL("CREATE TABLE IF NOT EXISTS `user_occupation_variant` (`occupation_variant_id` TEXT NOT NULL, `occupation_variant_name` TEXT NOT NULL, `occupation_id` TEXT NOT NULL, PRIMARY KEY(`occupation_variant_id`))");
      // certificate keeps competition_id and competition_name as plain required text, with no
      // foreign key to competition. Deleting a competition row leaves its certificates in place.
      db.execSQL("CREATE TABLE IF NOT EXISTS `certificate` (`certificate_id` TEXT NOT NULL, `competition_id` TEXT NOT NULL, `competition_name` TEXT NOT NULL, `competition_stage` INTEGER NOT NULL, `competition_total_stages` INTEGER NOT NULL, `type` TEXT NOT NULL, `file_url` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`certificate_id`))");
      // Every ai_persona column is NOT NULL with no default, so each insert must supply all six
      // values.
      db.execSQL("CREATE TABLE IF NOT EXISTS `ai_persona` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `avatar` TEXT NOT NULL, `avatar_thumbnail` TEXT NOT NULL, `join_link` TEXT NOT NULL, PRIMARY KEY(`id`))");
      // `order` is an SQL keyword, so the backticks around it are required here. Deleting a
      // community row removes its community_space rows once foreign keys are enforced. The key is
      // (community_id, type), so each community has at most one row per type.
      db.execSQL("CREATE TABLE IF NOT EXISTS `community_space` (`community_id` TEXT NOT NULL, `type` TEXT NOT NULL, `order` INTEGER NOT NULL, PRIMARY KEY(`community_id`, `type`), FOREIGN KEY(`community_id`) REFERENCES `community`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
      // display_in_feed defaults to 0. viewed_at and views_count may be NULL, unlike viewed_at in
      // story_user_reaction_entity, which is NOT NULL.
      db.execSQL("CREATE TABLE IF NOT EXISTS `story_entity` (`story_id` TEXT NOT NULL, `author_id` TEXT NOT NULL, `content_type` TEXT NOT NULL, `content_url` TEXT NOT NULL, `preview_url` TEXT NOT NULL, `my_reactions` TEXT NOT NULL, `privacy` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `active_till` INTEGER NOT NULL, `viewed_at` INTEGER, `views_count` INTEGER, `display_in_feed` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`story_id`))");
      // The key (story_id, user_id) allows one row per user for each story. The cascade deletes
      // these rows when the story row is deleted.
      db.execSQL("CREATE TABLE IF NOT EXISTS `story_user_reaction_entity` (`story_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `reactions` TEXT NOT NULL, `viewed_at` INTEGER NOT NULL, PRIMARY KEY(`story_id`, `user_id`), FOREIGN KEY(`story_id`) REFERENCES `story_entity`(`story_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
      // The key is link alone, so two rows with the same link conflict even when their story_id is
      // different.
      db.execSQL("CREATE TABLE IF NOT EXISTS `story_metadata_entity` (`link` TEXT NOT NULL, `story_id` TEXT NOT NULL, `bottom_left_corner_x` REAL NOT NULL, `bottom_left_corner_y` REAL NOT NULL, `bottom_right_corner_x` REAL NOT NULL, `bottom_right_corner_y` REAL NOT NULL, `top_left_corner_x` REAL NOT NULL, `top_left_corner_y` REAL NOT NULL, `top_right_corner_x` REAL NOT NULL, `top_right_corner_y` REAL NOT NULL, `layerIndex` INTEGER NOT NULL, PRIMARY KEY(`link`), FOREIGN KEY(`story_id`) REFERENCES `story_entity`(`story_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
      // This table has no backticks, no entity class and no entry in g. It is also the only table b
      // does not drop.
      db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
      // The row is keyed on a fixed id with INSERT OR REPLACE, so room_master_table keeps exactly
      // one row no matter how many times this runs. A second run replaces the value and does not
      // fail on the primary key.
      db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '12804b9f3ca4e678da7e8f25ae6b2514')");
    }

    // Drops the same 33 tables that a creates, each with IF EXISTS, so a table that is already gone
    // is not an error. room_master_table is not in this list. The INSERT OR REPLACE in a overwrites
    // its row rather than adding a second one.
    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
      // The drops run in the same order as TABLES and as the CREATE statements above. Each one
      // empties and removes a table, and the entity data in it is lost.
      db.execSQL("DROP TABLE IF EXISTS `app_feature`");
      db.execSQL("DROP TABLE IF EXISTS `app_setting`");
      db.execSQL("DROP TABLE IF EXISTS `chat`");
      db.execSQL("DROP TABLE IF EXISTS `user`");
      db.execSQL("DROP TABLE IF EXISTS `contact`");
      db.execSQL("DROP TABLE IF EXISTS `country`");
      db.execSQL("DROP TABLE IF EXISTS `dlr`");
      db.execSQL("DROP TABLE IF EXISTS `message`");
      db.execSQL("DROP TABLE IF EXISTS `sticker`");
      db.execSQL("DROP TABLE IF EXISTS `sticker_pack`");
      db.execSQL("DROP TABLE IF EXISTS `suggestion`");
      db.execSQL("DROP TABLE IF EXISTS `blocked_users`");
      db.execSQL("DROP TABLE IF EXISTS `message_reaction`");
      db.execSQL("DROP TABLE IF EXISTS `message_mentions`");
      db.execSQL("DROP TABLE IF EXISTS `community`");
      db.execSQL("DROP TABLE IF EXISTS `user_interests`");
      db.execSQL("DROP TABLE IF EXISTS `member`");
      db.execSQL("DROP TABLE IF EXISTS `community_member`");
      db.execSQL("DROP TABLE IF EXISTS `last_notification_interaction_time`");
      db.execSQL("DROP TABLE IF EXISTS `channel`");
      db.execSQL("DROP TABLE IF EXISTS `channel_member`");
      db.execSQL("DROP TABLE IF EXISTS `competition`");
      // Parents are dropped before their children here: competitor before submission, community
      // before community_space, and story_entity before its two child tables. When foreign keys are
      // enforced, SQLite empties a parent table before dropping it. ON DELETE CASCADE on each child
      // then deletes the dependent rows instead of blocking the drop.
      db.execSQL("DROP TABLE IF EXISTS `competitor`");
      db.execSQL("DROP TABLE IF EXISTS `submission`");
      db.execSQL("DROP TABLE IF EXISTS `competition_competitor_cross_ref`");
      db.execSQL("DROP TABLE IF EXISTS `user_occupation`");
      db.execSQL("DROP TABLE IF EXISTS `user_occupation_variant`");
      db.execSQL("DROP TABLE IF EXISTS `certificate`");
      db.execSQL("DROP TABLE IF EXISTS `ai_persona`");
      db.execSQL("DROP TABLE IF EXISTS `community_space`");
      db.execSQL("DROP TABLE IF EXISTS `story_entity`");
      db.execSQL("DROP TABLE IF EXISTS `story_user_reaction_entity`");
      db.execSQL("DROP TABLE IF EXISTS `story_metadata_entity`");
      // The callbacks run only after every drop above, so at that point none of the 33 entity
      // tables exists and only room_master_table is left.
      List<?> callbacks = stDbImpl.mCallbacks;
      if (callbacks != null) {
        // As in onCreate and onOpen, the size is read once and each element is cast to
        // RoomDatabase.Callback. A list that is null because no callbacks were registered skips
        // the loop.
        int _size = callbacks.size();
        for (int _i = 0; _i < _size; _i++) {
          ((RoomDatabase.Callback) stDbImpl.mCallbacks.get(_i)).onDestructiveMigration(db);
        }
      }
    }

    /**
     * Only forwards the create event to the registered callbacks. It creates no tables itself;
     * that is done in createAllTables.
     */
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
      // Each callback receives db, which already has its tables, so a callback can insert seed
      // rows here.
      List<?> callbacks = stDbImpl.mCallbacks;
      if (callbacks != null) {
        int _size = callbacks.size();
        for (int _i = 0; _i < _size; _i++) {
          ((RoomDatabase.Callback) stDbImpl.mCallbacks.get(_i)).onCreate(db);
        }
      }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
      // This is assigned before anything else in this method, so stDbImpl.a already holds this db
      // when stDbImpl.n and the callbacks run.
      stDbImpl.mDatabase = db;
      db.execSQL("PRAGMA foreign_keys = ON");
      // The invalidation tracker starts on this connection after foreign keys are on and before
      // any callback runs, so changes made by callbacks are tracked.
      stDbImpl.internalInitInvalidationTracker(db);
      // A null list means there are no callbacks, and the loop is skipped. The size is read once, so
      // entries added during the loop are not reached. Each entry is fetched from stDbImpl.mCallbacks again
      // and cast to RoomDatabase.Callback, so an element of another type throws ClassCastException.
      List<?> callbacks = stDbImpl.mCallbacks;
      if (callbacks != null) {
        int _size = callbacks.size();
        for (int _i = 0; _i < _size; _i++) {
          ((RoomDatabase.Callback) stDbImpl.mCallbacks.get(_i)).onOpen(db);
        }
      }
    }

    /**
     * Empty: nothing needs to happen after migrations complete.
     */
    @Override
    public void onPostMigrate(SupportSQLiteDatabase _db) {
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase _db) {
      // Removes any full-text-search sync triggers before migration statements run, so those
      // triggers cannot fire while tables are being changed.
      DBUtil.dropFtsSyncTriggers(_db);
    }

    // Checks the 33 tables one at a time against a TableInfo built here by hand. Each column,
    // DEFAULT text, NOT NULL flag, primary-key place, index and foreign key has to match the CREATE
    // statements in a. Changing one side without the other makes this return false for that table.
    // The first mismatch ends the check: later tables are not compared, and the failure text names
    // only that table and its entity class. True with a null message is returned only when every
    // table matches. room_master_table is not checked here.
    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
      // Every block below takes the same steps: build the expected columns, foreign keys and
      // indexes, read the live table, compare the two, and return early on the first difference.
      // RoomOpenHelper turns a false result into an exception that carries the message text.
      final HashMap<String, TableInfo.Column> _columnsAppFeature = new HashMap<String, TableInfo.Column>(2);
      // In each Column, the first number matches the column's place in the table's PRIMARY KEY
      // clause (1, 2, 3 in clause order) and is 0 for columns outside the key. The string after the
      // type is the DEFAULT clause text exactly as written in SQL, quotes included, or null when
      // there is none. The boolean at the end mirrors NOT NULL.
      _columnsAppFeature.put("app_feature_name", new TableInfo.Column("app_feature_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsAppFeature.put("app_feature_value", new TableInfo.Column("app_feature_value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // app_feature declares no foreign keys, so the expected set is empty and must equal the
      // empty set read back.
      final HashSet<TableInfo.ForeignKey> _foreignKeysAppFeature = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesAppFeature = new HashSet<TableInfo.Index>(1);
      // Each Index is built from its name, the UNIQUE flag, the column list and one sort order per
      // column. The name must be exactly the one used in the CREATE INDEX statement in a.
      _indicesAppFeature.add(new TableInfo.Index("index_app_feature_app_feature_name", true, Arrays.asList("app_feature_name"), Arrays.asList("ASC")));
      // The first argument is the table name. It has to match the name passed to read below, or
      // the two objects cannot be equal.
      final TableInfo _infoAppFeature = new TableInfo("app_feature", _columnsAppFeature, _foreignKeysAppFeature, _indicesAppFeature);
      // read queries the open database for this table's columns, foreign keys and indexes. A table
      // that does not exist comes back with no columns, so the comparison fails and the message's
      // Found part shows an empty table.
      final TableInfo _existingAppFeature = TableInfo.read(db, "app_feature");
      // equals compares the table name, the column map, the foreign-key set and the index set of
      // the expected and live objects.
      if (!_infoAppFeature.equals(_existingAppFeature)) {
        // The entity class name inside the message is plain text. The Expected and Found parts are
        // the string forms of the two TableInfo objects, which show where the two sides differ.
        return new RoomOpenHelper.ValidationResult(false, "app_feature(se.elvivel.android.db.entity.AppFeatureDbEntity).\n"
                + " Expected:\n" + _infoAppFeature + "\n"
                + " Found:\n" + _existingAppFeature);
      }
      // app_setting has two TEXT columns. app_setting_name is the key, with place 1, and
      // app_setting_value is a required value, with place 0.
      final HashMap<String, TableInfo.Column> _columnsAppSetting = new HashMap<String, TableInfo.Column>(2);
      _columnsAppSetting.put("app_setting_name", new TableInfo.Column("app_setting_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsAppSetting.put("app_setting_value", new TableInfo.Column("app_setting_value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysAppSetting = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesAppSetting = new HashSet<TableInfo.Index>(1);
      // The unique flag and the single column match the CREATE UNIQUE INDEX on app_setting_name.
      _indicesAppSetting.add(new TableInfo.Index("index_app_setting_app_setting_name", true, Arrays.asList("app_setting_name"), Arrays.asList("ASC")));
      final TableInfo _infoAppSetting = new TableInfo("app_setting", _columnsAppSetting, _foreignKeysAppSetting, _indicesAppSetting);
      final TableInfo _existingAppSetting = TableInfo.read(db, "app_setting");
      if (!_infoAppSetting.equals(_existingAppSetting)) {
        return new RoomOpenHelper.ValidationResult(false, "app_setting(se.elvivel.android.db.entity.AppSettingsDbEntity).\n"
                + " Expected:\n" + _infoAppSetting + "\n"
                + " Found:\n" + _existingAppSetting);
      }
      // 48 equals the number of columns put below. The argument only sizes the HashMap, so getting
      // the count wrong changes memory growth, not the result of the check.
      final HashMap<String, TableInfo.Column> _columnsChat = new HashMap<String, TableInfo.Column>(48);
      // chat_id is the only key column, so it alone has place 1. Every other chat column has 0.
      _columnsChat.put("chat_id", new TableInfo.Column("chat_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_st_id", new TableInfo.Column("chat_st_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_owner_user_id", new TableInfo.Column("chat_owner_user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_messages_count", new TableInfo.Column("chat_messages_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_name_defined", new TableInfo.Column("chat_name_defined", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_name_generated", new TableInfo.Column("chat_name_generated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_contain_messages", new TableInfo.Column("chat_contain_messages", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_lastmessage_status", new TableInfo.Column("chat_lastmessage_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_lastmessage_message_id", new TableInfo.Column("chat_lastmessage_message_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_avatar_url", new TableInfo.Column("chat_avatar_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_avatar_url_thumb", new TableInfo.Column("chat_avatar_url_thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // is_ai is the only chat column with a default, given as the text "0". All other chat
      // columns pass null as their default.
      _columnsChat.put("is_ai", new TableInfo.Column("is_ai", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_type", new TableInfo.Column("chat_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_last_read_message_id", new TableInfo.Column("chat_last_read_message_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_last_read_timestamp", new TableInfo.Column("chat_last_read_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_time_created_at", new TableInfo.Column("chat_time_created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_unread_counter", new TableInfo.Column("chat_unread_counter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_phone_number", new TableInfo.Column("chat_phone_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_admin", new TableInfo.Column("chat_admin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_onetoone_user_id", new TableInfo.Column("chat_onetoone_user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_time_last_update", new TableInfo.Column("chat_time_last_update", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_last_reported_dlr_delivered_message_id", new TableInfo.Column("chat_last_reported_dlr_delivered_message_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_last_reported_dlr_read_message_id", new TableInfo.Column("chat_last_reported_dlr_read_message_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_sharing_code", new TableInfo.Column("chat_sharing_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_external_name", new TableInfo.Column("chat_external_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_external_website", new TableInfo.Column("chat_external_website", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_external_creator", new TableInfo.Column("chat_external_creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_muted_start", new TableInfo.Column("chat_muted_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_muted_end", new TableInfo.Column("chat_muted_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // NOT NULL with no default, so the expected entry has true and null. The channel table's
      // column of the same name differs, as its own entry shows.
      _columnsChat.put("chat_mute_type", new TableInfo.Column("chat_mute_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_settings_allinvite", new TableInfo.Column("chat_settings_allinvite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_settings_show_numbers_to_all", new TableInfo.Column("chat_settings_show_numbers_to_all", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_settings_user_notifications_to_all", new TableInfo.Column("chat_settings_user_notifications_to_all", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_settings_reply_to", new TableInfo.Column("chat_settings_reply_to", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_settings_max_size", new TableInfo.Column("chat_settings_max_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_settings_pin_messages_rule", new TableInfo.Column("chat_settings_pin_messages_rule", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_settings_message_reaction", new TableInfo.Column("chat_settings_message_reaction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_flag_global_usernames", new TableInfo.Column("chat_flag_global_usernames", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_flag_immutable_settings", new TableInfo.Column("chat_flag_immutable_settings", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_flag_dlr_visibility_status", new TableInfo.Column("chat_flag_dlr_visibility_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_flag_sendmessage_status", new TableInfo.Column("chat_flag_sendmessage_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_flag_is_external", new TableInfo.Column("chat_flag_is_external", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("pinned_time", new TableInfo.Column("pinned_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("chat_description", new TableInfo.Column("chat_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("community_id", new TableInfo.Column("community_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // local_contact_id is a nullable INTEGER, so it gets false. local_contact_name on the next
      // line is a nullable TEXT.
      _columnsChat.put("local_contact_id", new TableInfo.Column("local_contact_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChat.put("local_contact_name", new TableInfo.Column("local_contact_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysChat = new HashSet<TableInfo.ForeignKey>(0);
      // Three indexes, one for each CREATE INDEX on chat. The flags are one unique and two
      // non-unique.
      final HashSet<TableInfo.Index> _indicesChat = new HashSet<TableInfo.Index>(3);
      _indicesChat.add(new TableInfo.Index("index_chat_chat_id", true, Arrays.asList("chat_id"), Arrays.asList("ASC")));
      _indicesChat.add(new TableInfo.Index("index_chat_chat_time_last_update", false, Arrays.asList("chat_time_last_update"), Arrays.asList("ASC")));
      _indicesChat.add(new TableInfo.Index("index_chat_chat_type", false, Arrays.asList("chat_type"), Arrays.asList("ASC")));
      final TableInfo _infoChat = new TableInfo("chat", _columnsChat, _foreignKeysChat, _indicesChat);
      final TableInfo _existingChat = TableInfo.read(db, "chat");
      if (!_infoChat.equals(_existingChat)) {
        return new RoomOpenHelper.ValidationResult(false, "chat(se.elvivel.android.db.entity.ChatDbEntity).\n"
                + " Expected:\n" + _infoChat + "\n"
                + " Found:\n" + _existingChat);
      }
      // Twenty-two user columns follow. user_in_chat_id is the only key column even though it is
      // the fourth column in the CREATE statement.
      final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(22);
      _columnsUser.put("user_user_id", new TableInfo.Column("user_user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_st_id", new TableInfo.Column("user_st_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_chat_id", new TableInfo.Column("user_chat_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // The fourth column in the table, but the sole key column, so its key place is 1.
      _columnsUser.put("user_in_chat_id", new TableInfo.Column("user_in_chat_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_nickname", new TableInfo.Column("user_nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_phonebook_name", new TableInfo.Column("user_phonebook_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_email", new TableInfo.Column("user_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_phone_number", new TableInfo.Column("user_phone_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_removed_at", new TableInfo.Column("user_removed_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_unregistered_at", new TableInfo.Column("user_unregistered_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_message_mode", new TableInfo.Column("user_message_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_avatar_url_full", new TableInfo.Column("user_avatar_url_full", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_avatar_url_thumb", new TableInfo.Column("user_avatar_url_thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("chat_avatar_phonebook", new TableInfo.Column("chat_avatar_phonebook", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_is_chat_admin", new TableInfo.Column("user_is_chat_admin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // user_is_ai_bot and user_is_ai_bot_disabled on the next line are the only user columns with
      // a default, both the text "0".
      _columnsUser.put("user_is_ai_bot", new TableInfo.Column("user_is_ai_bot", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_is_ai_bot_disabled", new TableInfo.Column("user_is_ai_bot_disabled", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_mute_hour_start", new TableInfo.Column("user_mute_hour_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_mute_hour_end", new TableInfo.Column("user_mute_hour_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_is_pending_to_join", new TableInfo.Column("user_is_pending_to_join", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_pending_to_join_timeout", new TableInfo.Column("user_pending_to_join_timeout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUser.put("user_type", new TableInfo.Column("user_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
      // Four indexes: two unique, on user_in_chat_id and on the chat and user pair, and two
      // non-unique single-column ones.
      final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(4);
      _indicesUser.add(new TableInfo.Index("index_user_user_in_chat_id", true, Arrays.asList("user_in_chat_id"), Arrays.asList("ASC")));
      // Two columns, in the order user_chat_id then user_user_id, with one "ASC" for each. This has
      // to match the column order of the CREATE UNIQUE INDEX in a.
      _indicesUser.add(new TableInfo.Index("index_user_user_chat_id_user_user_id", true, Arrays.asList("user_chat_id","user_user_id"), Arrays.asList("ASC","ASC")));
      _indicesUser.add(new TableInfo.Index("index_user_user_chat_id", false, Arrays.asList("user_chat_id"), Arrays.asList("ASC")));
      _indicesUser.add(new TableInfo.Index("index_user_user_user_id", false, Arrays.asList("user_user_id"), Arrays.asList("ASC")));
      final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
      final TableInfo _existingUser = TableInfo.read(db, "user");
      if (!_infoUser.equals(_existingUser)) {
        return new RoomOpenHelper.ValidationResult(false, "user(se.elvivel.android.db.entity.ChatUserDbEntity).\n"
                + " Expected:\n" + _infoUser + "\n"
                + " Found:\n" + _existingUser);
      }
      // contact has ten columns. contact_phone is the key, and blocked_status is NOT NULL with no
      // default.
      final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(10);
      _columnsContact.put("contact_phone", new TableInfo.Column("contact_phone", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsContact.put("contact_name", new TableInfo.Column("contact_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsContact.put("contact_is_supertext_user", new TableInfo.Column("contact_is_supertext_user", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsContact.put("contact_android_id", new TableInfo.Column("contact_android_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsContact.put("contact_country_iso", new TableInfo.Column("contact_country_iso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsContact.put("contact_phonebook_avatar", new TableInfo.Column("contact_phonebook_avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // The default is compared as the text -1, with the same spelling as DEFAULT -1 in a. Writing
      // that default any other way in SQL would change the text read back and fail this check.
      _columnsContact.put("contact_label_type", new TableInfo.Column("contact_label_type", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
      _columnsContact.put("contact_label", new TableInfo.Column("contact_label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsContact.put("contact_user_id", new TableInfo.Column("contact_user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // blocked_status is TEXT, NOT NULL, and has no default, which matches the CREATE statement.
      // An insert must always supply it.
      _columnsContact.put("blocked_status", new TableInfo.Column("blocked_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(1);
      _indicesContact.add(new TableInfo.Index("index_contact_contact_phone", true, Arrays.asList("contact_phone"), Arrays.asList("ASC")));
      final TableInfo _infoContact = new TableInfo("contact", _columnsContact, _foreignKeysContact, _indicesContact);
      final TableInfo _existingContact = TableInfo.read(db, "contact");
      if (!_infoContact.equals(_existingContact)) {
        return new RoomOpenHelper.ValidationResult(false, "contact(se.elvivel.android.db.entity.ContactDbEntity).\n"
                + " Expected:\n" + _infoContact + "\n"
                + " Found:\n" + _existingContact);
      }
      // country has sixteen columns. All of them are NOT NULL, and only the last one belongs to
      // the key.
      final HashMap<String, TableInfo.Column> _columnsCountry = new HashMap<String, TableInfo.Column>(16);
      // country_iso_code has key place 0. Its uniqueness comes from
      // index_country_country_iso_code, not from the key.
      _columnsCountry.put("country_iso_code", new TableInfo.Column("country_iso_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCountry.put("country_name", new TableInfo.Column("country_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCountry.put("country_phone_country_code", new TableInfo.Column("country_phone_country_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCountry.put("country_sim_mmc", new TableInfo.Column("country_sim_mmc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCountry.put("country_max_group_members", new TableInfo.Column("country_max_group_members", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCountry.put("country_support", new TableInfo.Column("country_support", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCountry.put("country_local_validator", new TableInfo.Column("country_local_validator", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCountry.put("country_international_validator", new TableInfo.Column("country_international_validator", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCountry.put("country_local_format_match", new TableInfo.Column("country_local_format_match", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCountry.put("country_international_format_match", new TableInfo.Column("country_international_format_match", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCountry.put("country_local_format_substitution", new TableInfo.Column("country_local_format_substitution", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCountry.put("country_international_format_substitution", new TableInfo.Column("country_international_format_substitution", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCountry.put("country_endpoint_ws", new TableInfo.Column("country_endpoint_ws", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCountry.put("country_endpoint_api", new TableInfo.Column("country_endpoint_api", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCountry.put("command_number", new TableInfo.Column("command_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // country_id_row is the last column in the CREATE statement but the only key column, so it
      // gets 1. The order of puts into the map does not matter. Only the name, type, key place,
      // default and nullability are compared.
      _columnsCountry.put("country_id_row", new TableInfo.Column("country_id_row", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysCountry = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesCountry = new HashSet<TableInfo.Index>(1);
      _indicesCountry.add(new TableInfo.Index("index_country_country_iso_code", true, Arrays.asList("country_iso_code"), Arrays.asList("ASC")));
      final TableInfo _infoCountry = new TableInfo("country", _columnsCountry, _foreignKeysCountry, _indicesCountry);
      final TableInfo _existingCountry = TableInfo.read(db, "country");
      if (!_infoCountry.equals(_existingCountry)) {
        return new RoomOpenHelper.ValidationResult(false, "country(se.elvivel.android.db.entity.CountryDbEntity).\n"
                + " Expected:\n" + _infoCountry + "\n"
                + " Found:\n" + _existingCountry);
      }
      // dlr has eight INTEGER columns, all NOT NULL. Only the first two have key places.
      final HashMap<String, TableInfo.Column> _columnsDlr = new HashMap<String, TableInfo.Column>(8);
      _columnsDlr.put("dlr_chat_id", new TableInfo.Column("dlr_chat_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      // dlr_user_id gets 2 because it is second in PRIMARY KEY(dlr_chat_id, dlr_user_id). If the
      // clause order in a is swapped, these two numbers must be swapped as well.
      _columnsDlr.put("dlr_user_id", new TableInfo.Column("dlr_user_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsDlr.put("dlr_delivered_message_id", new TableInfo.Column("dlr_delivered_message_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsDlr.put("dlr_delivery_time", new TableInfo.Column("dlr_delivery_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsDlr.put("dlr_delivery_channel", new TableInfo.Column("dlr_delivery_channel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsDlr.put("dlr_read_message_id", new TableInfo.Column("dlr_read_message_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsDlr.put("dlr_read_time", new TableInfo.Column("dlr_read_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsDlr.put("dlr_read_channel", new TableInfo.Column("dlr_read_channel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysDlr = new HashSet<TableInfo.ForeignKey>(0);
      // Two indexes: the unique pair on (dlr_chat_id, dlr_user_id) and the non-unique one on
      // dlr_chat_id alone.
      final HashSet<TableInfo.Index> _indicesDlr = new HashSet<TableInfo.Index>(2);
      _indicesDlr.add(new TableInfo.Index("index_dlr_dlr_chat_id_dlr_user_id", true, Arrays.asList("dlr_chat_id","dlr_user_id"), Arrays.asList("ASC","ASC")));
      _indicesDlr.add(new TableInfo.Index("index_dlr_dlr_chat_id", false, Arrays.asList("dlr_chat_id"), Arrays.asList("ASC")));
      final TableInfo _infoDlr = new TableInfo("dlr", _columnsDlr, _foreignKeysDlr, _indicesDlr);
      final TableInfo _existingDlr = TableInfo.read(db, "dlr");
      if (!_infoDlr.equals(_existingDlr)) {
        return new RoomOpenHelper.ValidationResult(false, "dlr(se.elvivel.android.db.entity.DlrDbEntity).\n"
                + " Expected:\n" + _infoDlr + "\n"
                + " Found:\n" + _existingDlr);
      }
      // 79 columns are put below. As with chat, the number only sizes the map.
      final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(79);
      // message_id_row is the only message column with a key place.
      _columnsMessage.put("message_id_row", new TableInfo.Column("message_id_row", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_chat_id", new TableInfo.Column("message_chat_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_chat_st_id", new TableInfo.Column("message_chat_st_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_user_id", new TableInfo.Column("message_user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_user_in_chat_id", new TableInfo.Column("message_user_in_chat_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_server_id", new TableInfo.Column("message_server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_stid", new TableInfo.Column("message_stid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_client_id", new TableInfo.Column("message_client_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_replied_msgid", new TableInfo.Column("message_replied_msgid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_replied_usrid", new TableInfo.Column("message_replied_usrid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_replied_txt", new TableInfo.Column("message_replied_txt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_replied_attid", new TableInfo.Column("message_replied_attid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_replied_atturl", new TableInfo.Column("message_replied_atturl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_replied_atttype", new TableInfo.Column("message_replied_atttype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_remind_at", new TableInfo.Column("message_remind_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_is_favourite", new TableInfo.Column("message_is_favourite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_is_notified", new TableInfo.Column("message_is_notified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // message_source_client_type is NOT NULL and is the last of the four columns in the unique
      // index, so rows that differ only in this value can coexist.
      _columnsMessage.put("message_source_client_type", new TableInfo.Column("message_source_client_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_status", new TableInfo.Column("message_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_text", new TableInfo.Column("message_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_reach_text", new TableInfo.Column("message_reach_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_is_event", new TableInfo.Column("message_is_event", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_is_from_me", new TableInfo.Column("message_is_from_me", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_time_received_at", new TableInfo.Column("message_time_received_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_time_created_at", new TableInfo.Column("message_time_created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_local_file", new TableInfo.Column("message_attachment_local_file", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_local_temp_file", new TableInfo.Column("message_attachment_local_temp_file", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_mime", new TableInfo.Column("message_attachment_mime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_type", new TableInfo.Column("message_attachment_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_id", new TableInfo.Column("message_attachment_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_url_full", new TableInfo.Column("message_attachment_url_full", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_url_thumb", new TableInfo.Column("message_attachment_url_thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_url_mini_thumb", new TableInfo.Column("message_attachment_url_mini_thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_url_micro_thumb", new TableInfo.Column("message_attachment_url_micro_thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_reference_id", new TableInfo.Column("message_attachment_reference_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_duration", new TableInfo.Column("message_attachment_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_width", new TableInfo.Column("message_attachment_width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_height", new TableInfo.Column("message_attachment_height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_size", new TableInfo.Column("message_attachment_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // message_attachment_voice and message_attachment_outgoing_quality on the next line both
      // expect the default text "0" together with NOT NULL.
      _columnsMessage.put("message_attachment_voice", new TableInfo.Column("message_attachment_voice", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_outgoing_quality", new TableInfo.Column("message_attachment_outgoing_quality", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_link_title", new TableInfo.Column("message_link_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_link_description", new TableInfo.Column("message_link_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_link_type", new TableInfo.Column("message_link_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_link", new TableInfo.Column("message_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_random", new TableInfo.Column("message_random", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_attachment_filename", new TableInfo.Column("message_attachment_filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_event_type", new TableInfo.Column("message_event_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_event_performer_user_id", new TableInfo.Column("message_event_performer_user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_event_target_user_id", new TableInfo.Column("message_event_target_user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_event_new_chat_avatar_id", new TableInfo.Column("message_event_new_chat_avatar_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_event_old_username", new TableInfo.Column("message_event_old_username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_event_new_username", new TableInfo.Column("message_event_new_username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_event_new_chat_name", new TableInfo.Column("message_event_new_chat_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_event_new_chat_description", new TableInfo.Column("message_event_new_chat_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_event_content", new TableInfo.Column("message_event_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_event_performer_user_nickname", new TableInfo.Column("message_event_performer_user_nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_event_target_user_nickname", new TableInfo.Column("message_event_target_user_nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // The default is written "-1", the same spelling as contact_label_type's default, and here
      // it sits on a NOT NULL column.
      _columnsMessage.put("message_quoted_server_id", new TableInfo.Column("message_quoted_server_id", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_pinned", new TableInfo.Column("message_pinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_pinned_by", new TableInfo.Column("message_pinned_by", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_pinned_at", new TableInfo.Column("message_pinned_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_audio_title", new TableInfo.Column("message_audio_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_audio_genre", new TableInfo.Column("message_audio_genre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_audio_album", new TableInfo.Column("message_audio_album", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_audio_artist", new TableInfo.Column("message_audio_artist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // The two location columns are the only REAL columns in message, and both are NOT NULL with
      // no default, so every message row must carry coordinates.
      _columnsMessage.put("message_location_latitude", new TableInfo.Column("message_location_latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_location_longitude", new TableInfo.Column("message_location_longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_group_comments_id", new TableInfo.Column("message_group_comments_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_group_comments_st_id", new TableInfo.Column("message_group_comments_st_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_comments_count", new TableInfo.Column("message_comments_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_announcement_st_id", new TableInfo.Column("message_announcement_st_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_channel_st_id", new TableInfo.Column("message_channel_st_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_story_active_till", new TableInfo.Column("message_story_active_till", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_story_user_stid", new TableInfo.Column("message_story_user_stid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("message_story_id", new TableInfo.Column("message_story_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessage.put("attachment_text_fallback", new TableInfo.Column("attachment_text_fallback", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // message_show_in_conversation is NOT NULL with the default text "1", which matches DEFAULT
      // 1 in the CREATE statement.
      _columnsMessage.put("message_show_in_conversation", new TableInfo.Column("message_show_in_conversation", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
      // DEFAULT '' is matched as the text "''", with its quotes. The column is still nullable (false
      // at the end). An insert that leaves the column out gets the empty string, but an insert that
      // passes NULL stores NULL.
      _columnsMessage.put("message_action_for", new TableInfo.Column("message_action_for", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
      // Ten indexes are added below: two unique, on message_id_row and the four-column
      // combination, and eight non-unique.
      final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(10);
      _indicesMessage.add(new TableInfo.Index("index_message_message_id_row", true, Arrays.asList("message_id_row"), Arrays.asList("ASC")));
      // The four columns must be listed in the same order as the CREATE INDEX in a, with one "ASC"
      // per column. The lists are compared in order, so the same columns in a different order count
      // as a different index.
      _indicesMessage.add(new TableInfo.Index("index_message_message_chat_id_message_server_id_message_client_id_message_source_client_type", true, Arrays.asList("message_chat_id","message_server_id","message_client_id","message_source_client_type"), Arrays.asList("ASC","ASC","ASC","ASC")));
      _indicesMessage.add(new TableInfo.Index("index_message_message_chat_id_message_server_id", false, Arrays.asList("message_chat_id","message_server_id"), Arrays.asList("ASC","ASC")));
      _indicesMessage.add(new TableInfo.Index("index_message_message_chat_id_message_client_id", false, Arrays.asList("message_chat_id","message_client_id"), Arrays.asList("ASC","ASC")));
      _indicesMessage.add(new TableInfo.Index("index_message_message_time_received_at", false, Arrays.asList("message_time_received_at"), Arrays.asList("ASC")));
      _indicesMessage.add(new TableInfo.Index("index_message_message_user_in_chat_id", false, Arrays.asList("message_user_in_chat_id"), Arrays.asList("ASC")));
      _indicesMessage.add(new TableInfo.Index("index_message_message_server_id", false, Arrays.asList("message_server_id"), Arrays.asList("ASC")));
      _indicesMessage.add(new TableInfo.Index("index_message_message_chat_id", false, Arrays.asList("message_chat_id"), Arrays.asList("ASC")));
      _indicesMessage.add(new TableInfo.Index("index_message_message_is_favourite", false, Arrays.asList("message_is_favourite"), Arrays.asList("ASC")));
      _indicesMessage.add(new TableInfo.Index("index_message_message_remind_at", false, Arrays.asList("message_remind_at"), Arrays.asList("ASC")));
      final TableInfo _infoMessage = new TableInfo("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
      final TableInfo _existingMessage = TableInfo.read(db, "message");
      if (!_infoMessage.equals(_existingMessage)) {
        return new RoomOpenHelper.ValidationResult(false, "message(se.elvivel.android.db.entity.MessageDbEntity).\n"
                + " Expected:\n" + _infoMessage + "\n"
                + " Found:\n" + _existingMessage);
      }
      // sticker has four columns. sticker_id is the key, sticker_pack_id is required, and the two
      // URL columns are nullable.
      final HashMap<String, TableInfo.Column> _columnsSticker = new HashMap<String, TableInfo.Column>(4);
      _columnsSticker.put("sticker_id", new TableInfo.Column("sticker_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSticker.put("sticker_pack_id", new TableInfo.Column("sticker_pack_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSticker.put("sticker_url", new TableInfo.Column("sticker_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSticker.put("sticker_url_thumb", new TableInfo.Column("sticker_url_thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysSticker = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesSticker = new HashSet<TableInfo.Index>(2);
      _indicesSticker.add(new TableInfo.Index("index_sticker_sticker_id", true, Arrays.asList("sticker_id"), Arrays.asList("ASC")));
      // The non-unique pack index. There is no foreign key, so the sticker foreign-key set above
      // stays empty.
      _indicesSticker.add(new TableInfo.Index("index_sticker_sticker_pack_id", false, Arrays.asList("sticker_pack_id"), Arrays.asList("ASC")));
      final TableInfo _infoSticker = new TableInfo("sticker", _columnsSticker, _foreignKeysSticker, _indicesSticker);
      final TableInfo _existingSticker = TableInfo.read(db, "sticker");
      if (!_infoSticker.equals(_existingSticker)) {
        return new RoomOpenHelper.ValidationResult(false, "sticker(se.elvivel.android.db.entity.StickerDbEntity).\n"
                + " Expected:\n" + _infoSticker + "\n"
                + " Found:\n" + _existingSticker);
      }
      // sticker_pack has seven columns. Apart from the key, only stickerpack_added_at is NOT NULL.
      final HashMap<String, TableInfo.Column> _columnsStickerPack = new HashMap<String, TableInfo.Column>(7);
      _columnsStickerPack.put("stickerpack_id", new TableInfo.Column("stickerpack_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStickerPack.put("stickerpack_name", new TableInfo.Column("stickerpack_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStickerPack.put("stickerpack_creator", new TableInfo.Column("stickerpack_creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStickerPack.put("stickerpack_description", new TableInfo.Column("stickerpack_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStickerPack.put("stickerpack_thumbnail", new TableInfo.Column("stickerpack_thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStickerPack.put("stickerpack_added_at", new TableInfo.Column("stickerpack_added_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStickerPack.put("stickerpack_order", new TableInfo.Column("stickerpack_order", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysStickerPack = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesStickerPack = new HashSet<TableInfo.Index>(1);
      _indicesStickerPack.add(new TableInfo.Index("index_sticker_pack_stickerpack_id", true, Arrays.asList("stickerpack_id"), Arrays.asList("ASC")));
      final TableInfo _infoStickerPack = new TableInfo("sticker_pack", _columnsStickerPack, _foreignKeysStickerPack, _indicesStickerPack);
      final TableInfo _existingStickerPack = TableInfo.read(db, "sticker_pack");
      if (!_infoStickerPack.equals(_existingStickerPack)) {
        return new RoomOpenHelper.ValidationResult(false, "sticker_pack(se.elvivel.android.db.entity.StickerPackDbEntity).\n"
                + " Expected:\n" + _infoStickerPack + "\n"
                + " Found:\n" + _existingStickerPack);
      }
      // suggestion has six columns. suggested_tag is nullable and has key place 0, and
      // suggested_id_row holds key place 1.
      final HashMap<String, TableInfo.Column> _columnsSuggestion = new HashMap<String, TableInfo.Column>(6);
      _columnsSuggestion.put("suggested_tag", new TableInfo.Column("suggested_tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSuggestion.put("suggested_name", new TableInfo.Column("suggested_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSuggestion.put("suggested_image_url", new TableInfo.Column("suggested_image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSuggestion.put("suggested_image_id", new TableInfo.Column("suggested_image_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSuggestion.put("suggested_status", new TableInfo.Column("suggested_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSuggestion.put("suggested_id_row", new TableInfo.Column("suggested_id_row", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysSuggestion = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesSuggestion = new HashSet<TableInfo.Index>(2);
      // The AUTOINCREMENT key is repeated as a unique index, and the suggested_tag index is added
      // after it.
      _indicesSuggestion.add(new TableInfo.Index("index_suggestion_suggested_id_row", true, Arrays.asList("suggested_id_row"), Arrays.asList("ASC")));
      // true marks this index as UNIQUE and must agree with CREATE UNIQUE INDEX in a. A plain CREATE
      // INDEX on the same column would fail this check.
      _indicesSuggestion.add(new TableInfo.Index("index_suggestion_suggested_tag", true, Arrays.asList("suggested_tag"), Arrays.asList("ASC")));
      final TableInfo _infoSuggestion = new TableInfo("suggestion", _columnsSuggestion, _foreignKeysSuggestion, _indicesSuggestion);
      final TableInfo _existingSuggestion = TableInfo.read(db, "suggestion");
      if (!_infoSuggestion.equals(_existingSuggestion)) {
        return new RoomOpenHelper.ValidationResult(false, "suggestion(se.elvivel.android.db.entity.SuggestedChatDbEntity).\n"
                + " Expected:\n" + _infoSuggestion + "\n"
                + " Found:\n" + _existingSuggestion);
      }
      // blocked_users has two NOT NULL columns. user_id is an INTEGER key and msisdn is TEXT.
      final HashMap<String, TableInfo.Column> _columnsBlockedUsers = new HashMap<String, TableInfo.Column>(2);
      _columnsBlockedUsers.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsBlockedUsers.put("msisdn", new TableInfo.Column("msisdn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysBlockedUsers = new HashSet<TableInfo.ForeignKey>(0);
      // An empty index set means g expects no named indexes on blocked_users. Adding a CREATE INDEX
      // for this table in a also needs a matching entry here.
      final HashSet<TableInfo.Index> _indicesBlockedUsers = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoBlockedUsers = new TableInfo("blocked_users", _columnsBlockedUsers, _foreignKeysBlockedUsers, _indicesBlockedUsers);
      final TableInfo _existingBlockedUsers = TableInfo.read(db, "blocked_users");
      if (!_infoBlockedUsers.equals(_existingBlockedUsers)) {
        return new RoomOpenHelper.ValidationResult(false, "blocked_users(se.elvivel.android.db.entity.BlockedUsersEntity).\n"
                + " Expected:\n" + _infoBlockedUsers + "\n"
                + " Found:\n" + _existingBlockedUsers);
      }
      // message_reaction has six columns. The key places 1 and 2 follow PRIMARY KEY(user_st_id,
      // message_st_id).
      final HashMap<String, TableInfo.Column> _columnsMessageReaction = new HashMap<String, TableInfo.Column>(6);
      // chat_st_id is required but lies outside the key, so its place is 0.
      _columnsMessageReaction.put("chat_st_id", new TableInfo.Column("chat_st_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessageReaction.put("user_st_id", new TableInfo.Column("user_st_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessageReaction.put("message_st_id", new TableInfo.Column("message_st_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessageReaction.put("reaction_id", new TableInfo.Column("reaction_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessageReaction.put("set_at", new TableInfo.Column("set_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // show_notification is the only message_reaction column with a default, the text "0".
      _columnsMessageReaction.put("show_notification", new TableInfo.Column("show_notification", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysMessageReaction = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesMessageReaction = new HashSet<TableInfo.Index>(1);
      // The only index on message_reaction is non-unique, on message_st_id.
      _indicesMessageReaction.add(new TableInfo.Index("index_message_reaction_message_st_id", false, Arrays.asList("message_st_id"), Arrays.asList("ASC")));
      final TableInfo _infoMessageReaction = new TableInfo("message_reaction", _columnsMessageReaction, _foreignKeysMessageReaction, _indicesMessageReaction);
      final TableInfo _existingMessageReaction = TableInfo.read(db, "message_reaction");
      if (!_infoMessageReaction.equals(_existingMessageReaction)) {
        return new RoomOpenHelper.ValidationResult(false, "message_reaction(se.elvivel.android.db.entity.ReactionEntity).\n"
                + " Expected:\n" + _infoMessageReaction + "\n"
                + " Found:\n" + _existingMessageReaction);
      }
      // message_mentions has five columns, all NOT NULL. Three of them have key places.
      final HashMap<String, TableInfo.Column> _columnsMessageMentions = new HashMap<String, TableInfo.Column>(5);
      _columnsMessageMentions.put("chat_id", new TableInfo.Column("chat_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessageMentions.put("user_st_id", new TableInfo.Column("user_st_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessageMentions.put("message_server_id", new TableInfo.Column("message_server_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
      // Worked example of key places: PRIMARY KEY(user_st_id, message_server_id, message_local_id)
      // gives 1, 2 and 3, while chat_id and user_name, being outside the key, get 0.
      _columnsMessageMentions.put("message_local_id", new TableInfo.Column("message_local_id", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMessageMentions.put("user_name", new TableInfo.Column("user_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysMessageMentions = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesMessageMentions = new HashSet<TableInfo.Index>(1);
      // A single non-unique index on message_server_id, which is the second key column.
      _indicesMessageMentions.add(new TableInfo.Index("index_message_mentions_message_server_id", false, Arrays.asList("message_server_id"), Arrays.asList("ASC")));
      final TableInfo _infoMessageMentions = new TableInfo("message_mentions", _columnsMessageMentions, _foreignKeysMessageMentions, _indicesMessageMentions);
      final TableInfo _existingMessageMentions = TableInfo.read(db, "message_mentions");
      if (!_infoMessageMentions.equals(_existingMessageMentions)) {
        return new RoomOpenHelper.ValidationResult(false, "message_mentions(se.elvivel.android.db.entity.MentionEntity).\n"
                + " Expected:\n" + _infoMessageMentions + "\n"
                + " Found:\n" + _existingMessageMentions);
      }
      // community has eighteen columns. id is the key, and six columns carry defaults.
      final HashMap<String, TableInfo.Column> _columnsCommunity = new HashMap<String, TableInfo.Column>(18);
      _columnsCommunity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("announcements_conv_id", new TableInfo.Column("announcements_conv_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("announcements_count", new TableInfo.Column("announcements_count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("is_joined", new TableInfo.Column("is_joined", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("is_verified", new TableInfo.Column("is_verified", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("members_count", new TableInfo.Column("members_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("comments_count", new TableInfo.Column("comments_count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("cover_thumbnail", new TableInfo.Column("cover_thumbnail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("cover_url", new TableInfo.Column("cover_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("is_system", new TableInfo.Column("is_system", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      // This default is also "''", but unlike message_action_for this column is NOT NULL, so an
      // explicit NULL is rejected.
      _columnsCommunity.put("announcement_channel_stid", new TableInfo.Column("announcement_channel_stid", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("community_competition_id", new TableInfo.Column("community_competition_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("share_link", new TableInfo.Column("share_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunity.put("is_promoted", new TableInfo.Column("is_promoted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysCommunity = new HashSet<TableInfo.ForeignKey>(0);
      // community is the parent side of community_space's foreign key. That key belongs to the child
      // table, so this set stays empty.
      final HashSet<TableInfo.Index> _indicesCommunity = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoCommunity = new TableInfo("community", _columnsCommunity, _foreignKeysCommunity, _indicesCommunity);
      final TableInfo _existingCommunity = TableInfo.read(db, "community");
      if (!_infoCommunity.equals(_existingCommunity)) {
        return new RoomOpenHelper.ValidationResult(false, "community(se.elvivel.android.db.entity.CommunityEntity).\n"
                + " Expected:\n" + _infoCommunity + "\n"
                + " Found:\n" + _existingCommunity);
      }
      // user_interests has two TEXT columns, both required. interest_id is the key.
      final HashMap<String, TableInfo.Column> _columnsUserInterests = new HashMap<String, TableInfo.Column>(2);
      _columnsUserInterests.put("interest_id", new TableInfo.Column("interest_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUserInterests.put("interest_name", new TableInfo.Column("interest_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysUserInterests = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesUserInterests = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoUserInterests = new TableInfo("user_interests", _columnsUserInterests, _foreignKeysUserInterests, _indicesUserInterests);
      final TableInfo _existingUserInterests = TableInfo.read(db, "user_interests");
      if (!_infoUserInterests.equals(_existingUserInterests)) {
        return new RoomOpenHelper.ValidationResult(false, "user_interests(se.elvivel.android.db.entity.UserInterestsEntity).\n"
                + " Expected:\n" + _infoUserInterests + "\n"
                + " Found:\n" + _existingUserInterests);
      }
      // member has six columns. Only id and member_name are NOT NULL.
      final HashMap<String, TableInfo.Column> _columnsMember = new HashMap<String, TableInfo.Column>(6);
      _columnsMember.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMember.put("member_name", new TableInfo.Column("member_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // msisdn is INTEGER and nullable here, while blocked_users.msisdn is TEXT NOT NULL. Each table
      // keeps its own declared type.
      _columnsMember.put("msisdn", new TableInfo.Column("msisdn", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMember.put("masked_msisdn", new TableInfo.Column("masked_msisdn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMember.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsMember.put("avatar_thumbnail", new TableInfo.Column("avatar_thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysMember = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesMember = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoMember = new TableInfo("member", _columnsMember, _foreignKeysMember, _indicesMember);
      final TableInfo _existingMember = TableInfo.read(db, "member");
      if (!_infoMember.equals(_existingMember)) {
        return new RoomOpenHelper.ValidationResult(false, "member(se.elvivel.android.db.entity.MemberEntity).\n"
                + " Expected:\n" + _infoMember + "\n"
                + " Found:\n" + _existingMember);
      }
      // community_member has ten columns. member_id is first in the key and community_id second,
      // and the six permission flags default to "0".
      final HashMap<String, TableInfo.Column> _columnsCommunityMember = new HashMap<String, TableInfo.Column>(10);
      _columnsCommunityMember.put("member_id", new TableInfo.Column("member_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunityMember.put("community_id", new TableInfo.Column("community_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunityMember.put("is_owner", new TableInfo.Column("is_owner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunityMember.put("is_admin", new TableInfo.Column("is_admin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunityMember.put("permission_delete_any_announcement", new TableInfo.Column("permission_delete_any_announcement", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunityMember.put("permission_manage_admins", new TableInfo.Column("permission_manage_admins", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunityMember.put("permission_manage_community_info", new TableInfo.Column("permission_manage_community_info", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunityMember.put("permission_post_announcements", new TableInfo.Column("permission_post_announcements", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunityMember.put("permission_delete_comments", new TableInfo.Column("permission_delete_comments", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunityMember.put("permission_manage_channels", new TableInfo.Column("permission_manage_channels", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      // There is no foreign key to community or member, so the expected set is empty and rows here
      // are unaffected when those rows are deleted.
      final HashSet<TableInfo.ForeignKey> _foreignKeysCommunityMember = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesCommunityMember = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoCommunityMember = new TableInfo("community_member", _columnsCommunityMember, _foreignKeysCommunityMember, _indicesCommunityMember);
      final TableInfo _existingCommunityMember = TableInfo.read(db, "community_member");
      if (!_infoCommunityMember.equals(_existingCommunityMember)) {
        return new RoomOpenHelper.ValidationResult(false, "community_member(se.elvivel.android.db.entity.MemberCommunityDataEntity).\n"
                + " Expected:\n" + _infoCommunityMember + "\n"
                + " Found:\n" + _existingCommunityMember);
      }
      // last_notification_interaction_time has three columns. conversation_id is the key, and
      // conversation_st_id is the only nullable column.
      final HashMap<String, TableInfo.Column> _columnsLastNotificationInteractionTime = new HashMap<String, TableInfo.Column>(3);
      _columnsLastNotificationInteractionTime.put("conversation_id", new TableInfo.Column("conversation_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsLastNotificationInteractionTime.put("conversation_st_id", new TableInfo.Column("conversation_st_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsLastNotificationInteractionTime.put("last_notification_interaction_message_time", new TableInfo.Column("last_notification_interaction_message_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysLastNotificationInteractionTime = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesLastNotificationInteractionTime = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoLastNotificationInteractionTime = new TableInfo("last_notification_interaction_time", _columnsLastNotificationInteractionTime, _foreignKeysLastNotificationInteractionTime, _indicesLastNotificationInteractionTime);
      final TableInfo _existingLastNotificationInteractionTime = TableInfo.read(db, "last_notification_interaction_time");
      if (!_infoLastNotificationInteractionTime.equals(_existingLastNotificationInteractionTime)) {
        return new RoomOpenHelper.ValidationResult(false, "last_notification_interaction_time(se.elvivel.android.db.entity.LastNotificationInteractionEntity).\n"
                + " Expected:\n" + _infoLastNotificationInteractionTime + "\n"
                + " Found:\n" + _existingLastNotificationInteractionTime);
      }
      // channel has fifteen columns. channel_id is the key, and the last three columns are
      // nullable TEXT.
      final HashMap<String, TableInfo.Column> _columnsChannel = new HashMap<String, TableInfo.Column>(15);
      _columnsChannel.put("channel_id", new TableInfo.Column("channel_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChannel.put("channel_old_id", new TableInfo.Column("channel_old_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChannel.put("channel_community_id", new TableInfo.Column("channel_community_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChannel.put("channel_created_by", new TableInfo.Column("channel_created_by", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChannel.put("channel_avatar_url", new TableInfo.Column("channel_avatar_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChannel.put("channel_name", new TableInfo.Column("channel_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChannel.put("channel_description", new TableInfo.Column("channel_description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChannel.put("channel_members_count", new TableInfo.Column("channel_members_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChannel.put("read_only", new TableInfo.Column("read_only", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // 'none' is compared with its quotes, as it is spelled in the CREATE statement. chat has a
      // column with the same name and no default, so there it must be supplied on every insert. Here
      // it can be left out.
      _columnsChannel.put("chat_mute_type", new TableInfo.Column("chat_mute_type", "TEXT", true, 0, "'none'", TableInfo.CREATED_FROM_ENTITY));
      // channel_is_competition and channel_is_announcement on the next line both default to "0"
      // and are NOT NULL.
      _columnsChannel.put("channel_is_competition", new TableInfo.Column("channel_is_competition", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsChannel.put("channel_is_announcement", new TableInfo.Column("channel_is_announcement", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsChannel.put("channel_competition_id", new TableInfo.Column("channel_competition_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChannel.put("channel_competition_community_id", new TableInfo.Column("channel_competition_community_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChannel.put("channel_share_link", new TableInfo.Column("channel_share_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // channel_community_id names a community only by value. No foreign key is declared, so the
      // set is empty.
      final HashSet<TableInfo.ForeignKey> _foreignKeysChannel = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesChannel = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoChannel = new TableInfo("channel", _columnsChannel, _foreignKeysChannel, _indicesChannel);
      final TableInfo _existingChannel = TableInfo.read(db, "channel");
      if (!_infoChannel.equals(_existingChannel)) {
        return new RoomOpenHelper.ValidationResult(false, "channel(se.elvivel.android.db.entity.ChannelEntity).\n"
                + " Expected:\n" + _infoChannel + "\n"
                + " Found:\n" + _existingChannel);
      }
      // channel_member has nine columns. perm_member_id has key place 1 and perm_channel_id has 2,
      // and the five permission flags default to "0".
      final HashMap<String, TableInfo.Column> _columnsChannelMember = new HashMap<String, TableInfo.Column>(9);
      _columnsChannelMember.put("perm_member_id", new TableInfo.Column("perm_member_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChannelMember.put("perm_channel_id", new TableInfo.Column("perm_channel_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChannelMember.put("is_owner", new TableInfo.Column("is_owner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChannelMember.put("is_admin", new TableInfo.Column("is_admin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsChannelMember.put("permission_delete_any_post", new TableInfo.Column("permission_delete_any_post", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsChannelMember.put("permission_channel_manage_admins", new TableInfo.Column("permission_channel_manage_admins", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsChannelMember.put("permission_manage_channel_info", new TableInfo.Column("permission_manage_channel_info", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsChannelMember.put("permission_write_post", new TableInfo.Column("permission_write_post", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      _columnsChannelMember.put("permission_delete_post_comments", new TableInfo.Column("permission_delete_post_comments", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysChannelMember = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesChannelMember = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoChannelMember = new TableInfo("channel_member", _columnsChannelMember, _foreignKeysChannelMember, _indicesChannelMember);
      final TableInfo _existingChannelMember = TableInfo.read(db, "channel_member");
      if (!_infoChannelMember.equals(_existingChannelMember)) {
        return new RoomOpenHelper.ValidationResult(false, "channel_member(se.elvivel.android.db.entity.MemberChannelSettingsEntity).\n"
                + " Expected:\n" + _infoChannelMember + "\n"
                + " Found:\n" + _existingChannelMember);
      }
      // competition has seven columns. competition_id is the key, and competition_finished_at is
      // the only nullable column.
      final HashMap<String, TableInfo.Column> _columnsCompetition = new HashMap<String, TableInfo.Column>(7);
      _columnsCompetition.put("competition_id", new TableInfo.Column("competition_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCompetition.put("competition_name", new TableInfo.Column("competition_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCompetition.put("competition_started_at", new TableInfo.Column("competition_started_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCompetition.put("competition_competitors_count", new TableInfo.Column("competition_competitors_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCompetition.put("competition_active_stage", new TableInfo.Column("competition_active_stage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCompetition.put("competition_finished_at", new TableInfo.Column("competition_finished_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCompetition.put("submission_type", new TableInfo.Column("submission_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysCompetition = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesCompetition = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoCompetition = new TableInfo("competition", _columnsCompetition, _foreignKeysCompetition, _indicesCompetition);
      final TableInfo _existingCompetition = TableInfo.read(db, "competition");
      if (!_infoCompetition.equals(_existingCompetition)) {
        return new RoomOpenHelper.ValidationResult(false, "competition(se.elvivel.android.db.entity.CompetitionEntity).\n"
                + " Expected:\n" + _infoCompetition + "\n"
                + " Found:\n" + _existingCompetition);
      }
      // competitor has six columns. competitor_id has key place 1 and competition_id has 2, which
      // follows PRIMARY KEY(competitor_id, competition_id).
      final HashMap<String, TableInfo.Column> _columnsCompetitor = new HashMap<String, TableInfo.Column>(6);
      _columnsCompetitor.put("competitor_id", new TableInfo.Column("competitor_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCompetitor.put("competition_id", new TableInfo.Column("competition_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCompetitor.put("competitor_name", new TableInfo.Column("competitor_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCompetitor.put("competitor_joined_at", new TableInfo.Column("competitor_joined_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCompetitor.put("competitor_channel_id", new TableInfo.Column("competitor_channel_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCompetitor.put("competitor_competition_competitor", new TableInfo.Column("competitor_competition_competitor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // Same as community: submission's foreign key names this table but is listed under submission,
      // so competitor's own set is empty.
      final HashSet<TableInfo.ForeignKey> _foreignKeysCompetitor = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesCompetitor = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoCompetitor = new TableInfo("competitor", _columnsCompetitor, _foreignKeysCompetitor, _indicesCompetitor);
      final TableInfo _existingCompetitor = TableInfo.read(db, "competitor");
      if (!_infoCompetitor.equals(_existingCompetitor)) {
        return new RoomOpenHelper.ValidationResult(false, "competitor(se.elvivel.android.db.entity.CompetitorEntity).\n"
                + " Expected:\n" + _infoCompetitor + "\n"
                + " Found:\n" + _existingCompetitor);
      }
      // submission has fifteen columns. submission_id is the only key column, and the two columns
      // used by the foreign key have key place 0.
      final HashMap<String, TableInfo.Column> _columnsSubmission = new HashMap<String, TableInfo.Column>(15);
      _columnsSubmission.put("submission_id", new TableInfo.Column("submission_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSubmission.put("submission_url", new TableInfo.Column("submission_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSubmission.put("submission_size", new TableInfo.Column("submission_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSubmission.put("submission_file_preview", new TableInfo.Column("submission_file_preview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSubmission.put("submission_stage", new TableInfo.Column("submission_stage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSubmission.put("submission_published_at", new TableInfo.Column("submission_published_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSubmission.put("submission_finished_at", new TableInfo.Column("submission_finished_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSubmission.put("submission_votes", new TableInfo.Column("submission_votes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSubmission.put("submission_status", new TableInfo.Column("submission_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSubmission.put("submission_my_vote_count", new TableInfo.Column("submission_my_vote_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSubmission.put("submission_last_voted", new TableInfo.Column("submission_last_voted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSubmission.put("submission_next_vote_time", new TableInfo.Column("submission_next_vote_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // submission_competitor_id and submission_competition_id on the next line must be NOT NULL,
      // since both take part in the foreign key to competitor.
      _columnsSubmission.put("submission_competitor_id", new TableInfo.Column("submission_competitor_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSubmission.put("submission_competition_id", new TableInfo.Column("submission_competition_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsSubmission.put("submission_competition_competitor", new TableInfo.Column("submission_competition_competitor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // Exactly one foreign key is expected for submission, the one pointing at competitor.
      final HashSet<TableInfo.ForeignKey> _foreignKeysSubmission = new HashSet<TableInfo.ForeignKey>(1);
      // The two column lists pair by position. submission_competition_id goes with competition_id,
      // and submission_competitor_id goes with competitor_id. The parent pair is the same set as
      // competitor's PRIMARY KEY(competitor_id, competition_id), but in the other order. Both lists
      // must stay in the order of the FOREIGN KEY clause in a, or this set will not equal the one
      // read back. "CASCADE" is the ON DELETE action and "NO ACTION" is the ON UPDATE action, in
      // that order.
      _foreignKeysSubmission.add(new TableInfo.ForeignKey("competitor", "CASCADE", "NO ACTION", Arrays.asList("submission_competition_id","submission_competitor_id"), Arrays.asList("competition_id","competitor_id")));
      // submission declares no indexes, so there is none on its foreign-key columns either. The
      // expected index set is empty.
      final HashSet<TableInfo.Index> _indicesSubmission = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoSubmission = new TableInfo("submission", _columnsSubmission, _foreignKeysSubmission, _indicesSubmission);
      final TableInfo _existingSubmission = TableInfo.read(db, "submission");
      if (!_infoSubmission.equals(_existingSubmission)) {
        return new RoomOpenHelper.ValidationResult(false, "submission(se.elvivel.android.db.entity.SubmissionEntity).\n"
                + " Expected:\n" + _infoSubmission + "\n"
                + " Found:\n" + _existingSubmission);
      }
      // competition_competitor_cross_ref has two TEXT key columns, competitor_id_cross_ref first
      // and competition_id_cross_ref second.
      final HashMap<String, TableInfo.Column> _columnsCompetitionCompetitorCrossRef = new HashMap<String, TableInfo.Column>(2);
      _columnsCompetitionCompetitorCrossRef.put("competitor_id_cross_ref", new TableInfo.Column("competitor_id_cross_ref", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCompetitionCompetitorCrossRef.put("competition_id_cross_ref", new TableInfo.Column("competition_id_cross_ref", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysCompetitionCompetitorCrossRef = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesCompetitionCompetitorCrossRef = new HashSet<TableInfo.Index>(2);
      // Both single-column indexes are non-unique. Only the pair, enforced by the key, is unique.
      _indicesCompetitionCompetitorCrossRef.add(new TableInfo.Index("index_competition_competitor_cross_ref_competitor_id_cross_ref", false, Arrays.asList("competitor_id_cross_ref"), Arrays.asList("ASC")));
      _indicesCompetitionCompetitorCrossRef.add(new TableInfo.Index("index_competition_competitor_cross_ref_competition_id_cross_ref", false, Arrays.asList("competition_id_cross_ref"), Arrays.asList("ASC")));
      final TableInfo _infoCompetitionCompetitorCrossRef = new TableInfo("competition_competitor_cross_ref", _columnsCompetitionCompetitorCrossRef, _foreignKeysCompetitionCompetitorCrossRef, _indicesCompetitionCompetitorCrossRef);
      final TableInfo _existingCompetitionCompetitorCrossRef = TableInfo.read(db, "competition_competitor_cross_ref");
      if (!_infoCompetitionCompetitorCrossRef.equals(_existingCompetitionCompetitorCrossRef)) {
        return new RoomOpenHelper.ValidationResult(false, "competition_competitor_cross_ref(se.elvivel.android.db.entity.CompetitionCompetitorEntity).\n"
                + " Expected:\n" + _infoCompetitionCompetitorCrossRef + "\n"
                + " Found:\n" + _existingCompetitionCompetitorCrossRef);
      }
      // user_occupation has two required TEXT columns, and occupation_id is the key.
      final HashMap<String, TableInfo.Column> _columnsUserOccupation = new HashMap<String, TableInfo.Column>(2);
      _columnsUserOccupation.put("occupation_id", new TableInfo.Column("occupation_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUserOccupation.put("occupation_name", new TableInfo.Column("occupation_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysUserOccupation = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesUserOccupation = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoUserOccupation = new TableInfo("user_occupation", _columnsUserOccupation, _foreignKeysUserOccupation, _indicesUserOccupation);
      final TableInfo _existingUserOccupation = TableInfo.read(db, "user_occupation");
      if (!_infoUserOccupation.equals(_existingUserOccupation)) {
        return new RoomOpenHelper.ValidationResult(false, "user_occupation(se.elvivel.android.db.entity.UserOccupationEntity).\n"
                + " Expected:\n" + _infoUserOccupation + "\n"
                + " Found:\n" + _existingUserOccupation);
      }
      // user_occupation_variant has three required columns. occupation_variant_id is the key, and
      // occupation_id has place 0 with no foreign key.
      final HashMap<String, TableInfo.Column> _columnsUserOccupationVariant = new HashMap<String, TableInfo.Column>(3);
      _columnsUserOccupationVariant.put("occupation_variant_id", new TableInfo.Column("occupation_variant_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUserOccupationVariant.put("occupation_variant_name", new TableInfo.Column("occupation_variant_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsUserOccupationVariant.put("occupation_id", new TableInfo.Column("occupation_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysUserOccupationVariant = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesUserOccupationVariant = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoUserOccupationVariant = new TableInfo("user_occupation_variant", _columnsUserOccupationVariant, _foreignKeysUserOccupationVariant, _indicesUserOccupationVariant);
      final TableInfo _existingUserOccupationVariant = TableInfo.read(db, "user_occupation_variant");
      if (!_infoUserOccupationVariant.equals(_existingUserOccupationVariant)) {
        return new RoomOpenHelper.ValidationResult(false, "user_occupation_variant(se.elvivel.android.db.entity.UserOccupationVariantEntity).\n"
                + " Expected:\n" + _infoUserOccupationVariant + "\n"
                + " Found:\n" + _existingUserOccupationVariant);
      }
      // certificate has nine required columns. certificate_id is the key, and competition_id is
      // plain text with place 0.
      final HashMap<String, TableInfo.Column> _columnsCertificate = new HashMap<String, TableInfo.Column>(9);
      _columnsCertificate.put("certificate_id", new TableInfo.Column("certificate_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCertificate.put("competition_id", new TableInfo.Column("competition_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCertificate.put("competition_name", new TableInfo.Column("competition_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCertificate.put("competition_stage", new TableInfo.Column("competition_stage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCertificate.put("competition_total_stages", new TableInfo.Column("competition_total_stages", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCertificate.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCertificate.put("file_url", new TableInfo.Column("file_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCertificate.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // The column is named date and declared INTEGER. The validation compares its name and type
      // exactly as written.
      _columnsCertificate.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysCertificate = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesCertificate = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoCertificate = new TableInfo("certificate", _columnsCertificate, _foreignKeysCertificate, _indicesCertificate);
      final TableInfo _existingCertificate = TableInfo.read(db, "certificate");
      if (!_infoCertificate.equals(_existingCertificate)) {
        return new RoomOpenHelper.ValidationResult(false, "certificate(se.elvivel.android.db.entity.CertificateEntity).\n"
                + " Expected:\n" + _infoCertificate + "\n"
                + " Found:\n" + _existingCertificate);
      }
      // ai_persona has six TEXT columns, all NOT NULL, and id is the key. There are no indexes and
      // no foreign keys.
      final HashMap<String, TableInfo.Column> _columnsAiPersona = new HashMap<String, TableInfo.Column>(6);
      _columnsAiPersona.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsAiPersona.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsAiPersona.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsAiPersona.put("avatar", new TableInfo.Column("avatar", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsAiPersona.put("avatar_thumbnail", new TableInfo.Column("avatar_thumbnail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsAiPersona.put("join_link", new TableInfo.Column("join_link", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysAiPersona = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesAiPersona = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoAiPersona = new TableInfo("ai_persona", _columnsAiPersona, _foreignKeysAiPersona, _indicesAiPersona);
      final TableInfo _existingAiPersona = TableInfo.read(db, "ai_persona");
      if (!_infoAiPersona.equals(_existingAiPersona)) {
        return new RoomOpenHelper.ValidationResult(false, "ai_persona(se.elvivel.android.db.entity.AiPersonaEntity).\n"
                + " Expected:\n" + _infoAiPersona + "\n"
                + " Found:\n" + _existingAiPersona);
      }
      // community_space has three columns. community_id has key place 1 and type has 2, which
      // follows PRIMARY KEY(community_id, type).
      final HashMap<String, TableInfo.Column> _columnsCommunitySpace = new HashMap<String, TableInfo.Column>(3);
      _columnsCommunitySpace.put("community_id", new TableInfo.Column("community_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsCommunitySpace.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
      // The column name is the bare word order; the TableInfo compares names, not the quoting used
      // in the CREATE statement.
      _columnsCommunitySpace.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // One foreign key is expected, pointing at community.
      final HashSet<TableInfo.ForeignKey> _foreignKeysCommunitySpace = new HashSet<TableInfo.ForeignKey>(1);
      // community_id pairs with community.id. The actions must read CASCADE on delete and NO ACTION
      // on update to match the clause in a.
      _foreignKeysCommunitySpace.add(new TableInfo.ForeignKey("community", "CASCADE", "NO ACTION", Arrays.asList("community_id"), Arrays.asList("id")));
      final HashSet<TableInfo.Index> _indicesCommunitySpace = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoCommunitySpace = new TableInfo("community_space", _columnsCommunitySpace, _foreignKeysCommunitySpace, _indicesCommunitySpace);
      final TableInfo _existingCommunitySpace = TableInfo.read(db, "community_space");
      if (!_infoCommunitySpace.equals(_existingCommunitySpace)) {
        return new RoomOpenHelper.ValidationResult(false, "community_space(se.elvivel.android.db.entity.CommunitySpaceEntity).\n"
                + " Expected:\n" + _infoCommunitySpace + "\n"
                + " Found:\n" + _existingCommunitySpace);
      }
      // story_entity has twelve columns. story_id is the key, viewed_at and views_count are
      // nullable, and display_in_feed defaults to "0".
      final HashMap<String, TableInfo.Column> _columnsStoryEntity = new HashMap<String, TableInfo.Column>(12);
      _columnsStoryEntity.put("story_id", new TableInfo.Column("story_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryEntity.put("author_id", new TableInfo.Column("author_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryEntity.put("content_type", new TableInfo.Column("content_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryEntity.put("content_url", new TableInfo.Column("content_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryEntity.put("preview_url", new TableInfo.Column("preview_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryEntity.put("my_reactions", new TableInfo.Column("my_reactions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryEntity.put("privacy", new TableInfo.Column("privacy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryEntity.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryEntity.put("active_till", new TableInfo.Column("active_till", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryEntity.put("viewed_at", new TableInfo.Column("viewed_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryEntity.put("views_count", new TableInfo.Column("views_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryEntity.put("display_in_feed", new TableInfo.Column("display_in_feed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
      // story_entity is the parent of both story child tables. Their foreign keys are listed under
      // each child, so this set is empty.
      final HashSet<TableInfo.ForeignKey> _foreignKeysStoryEntity = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesStoryEntity = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoStoryEntity = new TableInfo("story_entity", _columnsStoryEntity, _foreignKeysStoryEntity, _indicesStoryEntity);
      final TableInfo _existingStoryEntity = TableInfo.read(db, "story_entity");
      if (!_infoStoryEntity.equals(_existingStoryEntity)) {
        return new RoomOpenHelper.ValidationResult(false, "story_entity(se.elvivel.android.db.entity.StoryEntity).\n"
                + " Expected:\n" + _infoStoryEntity + "\n"
                + " Found:\n" + _existingStoryEntity);
      }
      // story_user_reaction_entity has four required columns, two of them in the key.
      final HashMap<String, TableInfo.Column> _columnsStoryUserReactionEntity = new HashMap<String, TableInfo.Column>(4);
      // story_id is first in the key and user_id is second, which is why they get 1 and 2.
      _columnsStoryUserReactionEntity.put("story_id", new TableInfo.Column("story_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryUserReactionEntity.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryUserReactionEntity.put("reactions", new TableInfo.Column("reactions", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // viewed_at is NOT NULL here, so every reaction row carries a view time.
      _columnsStoryUserReactionEntity.put("viewed_at", new TableInfo.Column("viewed_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysStoryUserReactionEntity = new HashSet<TableInfo.ForeignKey>(1);
      // Matches FOREIGN KEY(story_id) REFERENCES story_entity(story_id) ON DELETE CASCADE in a,
      // which removes a story's reactions together with the story.
      _foreignKeysStoryUserReactionEntity.add(new TableInfo.ForeignKey("story_entity", "CASCADE", "NO ACTION", Arrays.asList("story_id"), Arrays.asList("story_id")));
      final HashSet<TableInfo.Index> _indicesStoryUserReactionEntity = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoStoryUserReactionEntity = new TableInfo("story_user_reaction_entity", _columnsStoryUserReactionEntity, _foreignKeysStoryUserReactionEntity, _indicesStoryUserReactionEntity);
      final TableInfo _existingStoryUserReactionEntity = TableInfo.read(db, "story_user_reaction_entity");
      if (!_infoStoryUserReactionEntity.equals(_existingStoryUserReactionEntity)) {
        return new RoomOpenHelper.ValidationResult(false, "story_user_reaction_entity(se.elvivel.android.db.entity.StoryUserReactionEntity).\n"
                + " Expected:\n" + _infoStoryUserReactionEntity + "\n"
                + " Found:\n" + _existingStoryUserReactionEntity);
      }
      // story_metadata_entity has eleven required columns. link is the only key column, story_id
      // has place 0, and the eight corner values are REAL.
      final HashMap<String, TableInfo.Column> _columnsStoryMetadataEntity = new HashMap<String, TableInfo.Column>(11);
      _columnsStoryMetadataEntity.put("link", new TableInfo.Column("link", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryMetadataEntity.put("story_id", new TableInfo.Column("story_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryMetadataEntity.put("bottom_left_corner_x", new TableInfo.Column("bottom_left_corner_x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryMetadataEntity.put("bottom_left_corner_y", new TableInfo.Column("bottom_left_corner_y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryMetadataEntity.put("bottom_right_corner_x", new TableInfo.Column("bottom_right_corner_x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryMetadataEntity.put("bottom_right_corner_y", new TableInfo.Column("bottom_right_corner_y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryMetadataEntity.put("top_left_corner_x", new TableInfo.Column("top_left_corner_x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryMetadataEntity.put("top_left_corner_y", new TableInfo.Column("top_left_corner_y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryMetadataEntity.put("top_right_corner_x", new TableInfo.Column("top_right_corner_x", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsStoryMetadataEntity.put("top_right_corner_y", new TableInfo.Column("top_right_corner_y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      // The name layerIndex is in camel case, unlike every other column, and must be written
      // exactly that way to match the name read from the database.
      _columnsStoryMetadataEntity.put("layerIndex", new TableInfo.Column("layerIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysStoryMetadataEntity = new HashSet<TableInfo.ForeignKey>(1);
      // story_id here is not part of the key, which is link alone. Many metadata rows can therefore
      // point at one story, and all of them are removed when the story is deleted.
      _foreignKeysStoryMetadataEntity.add(new TableInfo.ForeignKey("story_entity", "CASCADE", "NO ACTION", Arrays.asList("story_id"), Arrays.asList("story_id")));
      // story_metadata_entity declares no indexes, so there is none on its story_id foreign-key
      // column either.
      final HashSet<TableInfo.Index> _indicesStoryMetadataEntity = new HashSet<TableInfo.Index>(0);
      final TableInfo _infoStoryMetadataEntity = new TableInfo("story_metadata_entity", _columnsStoryMetadataEntity, _foreignKeysStoryMetadataEntity, _indicesStoryMetadataEntity);
      final TableInfo _existingStoryMetadataEntity = TableInfo.read(db, "story_metadata_entity");
      if (!_infoStoryMetadataEntity.equals(_existingStoryMetadataEntity)) {
        return new RoomOpenHelper.ValidationResult(false, "story_metadata_entity(se.elvivel.android.db.entity.StoryMetadataEntity).\n"
                + " Expected:\n" + _infoStoryMetadataEntity + "\n"
                + " Found:\n" + _existingStoryMetadataEntity);
      }
      // Reached only when every table above compared equal.
      return new RoomOpenHelper.ValidationResult(true, null);
    }
  }
}
