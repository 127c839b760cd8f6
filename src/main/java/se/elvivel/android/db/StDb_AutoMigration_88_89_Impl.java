/*
 * Upgrades the database schema from version 88 to 89 by running SQL statements in order on the
 * given database. It adds two columns to message and a table keyed by conversation. It then
 * rebuilds the chat table by copying its rows into a new table that takes its place, and recreates
 * the chat indexes that the drop removed. Finally it hands the finished database to the callback
 * object.
 */
package se.elvivel.android.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class StDb_AutoMigration_88_89_Impl extends Migration {
  /**
   * Used only as the last step of migrate, after every schema statement has run; its behaviour is
   * defined in StDb, not here.
   */
  public final StDb.DeleteDisplayInInbox callback = new StDb.DeleteDisplayInInbox();

  public StDb_AutoMigration_88_89_Impl() {
    // The range is fixed, so this object serves only an upgrade from exactly 88 to 89, unlike the
    // later migrations whose versions are passed in.
    super(88, 89);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    // Nullable text with no stored default, so every existing message reads NULL here.
    database.execSQL("ALTER TABLE `message` ADD COLUMN `message_event_content` TEXT DEFAULT NULL");
    // SQLite only lets a NOT NULL column be added with a non-null default, so every existing
    // message gets 0.
    database.execSQL("ALTER TABLE `message` ADD COLUMN `message_is_action` INTEGER NOT NULL DEFAULT 0");
    // The primary key allows one row per conversation_id. IF NOT EXISTS makes this a no-op when
    // the table is already there, and its current shape is kept.
    database.execSQL("CREATE TABLE IF NOT EXISTS `last_notification_interaction_time` (`conversation_id` TEXT NOT NULL, `last_notification_interaction_message_time` INTEGER NOT NULL, PRIMARY KEY(`conversation_id`))");
    // Copy-and-swap rebuild: the new table is built beside the old one under a temporary name,
    // because SQLite cannot change an existing table's column definitions in place.
    database.execSQL("CREATE TABLE IF NOT EXISTS `_new_chat` (`chat_id` INTEGER NOT NULL, `chat_owner_user_id` INTEGER NOT NULL, `chat_messages_count` INTEGER, `chat_name_defined` TEXT, `chat_name_generated` TEXT, `chat_contain_messages` INTEGER NOT NULL, `chat_lastmessage_status` INTEGER NOT NULL, `chat_lastmessage_message_id` INTEGER NOT NULL, `chat_avatar_id` INTEGER NOT NULL, `chat_avatar_url` TEXT, `chat_avatar_url_thumb` TEXT, `is_deleted` INTEGER NOT NULL, `chat_type` INTEGER NOT NULL, `chat_last_read_message_id` INTEGER NOT NULL, `chat_last_read_timestamp` INTEGER NOT NULL, `chat_time_created_at` INTEGER NOT NULL, `chat_unread_counter` INTEGER NOT NULL, `chat_phone_number` TEXT, `chat_admin` INTEGER NOT NULL, `chat_onetoone_user_id` INTEGER NOT NULL, `chat_time_last_update` INTEGER NOT NULL, `chat_last_reported_dlr_delivered_message_id` INTEGER NOT NULL, `chat_last_reported_dlr_read_message_id` INTEGER NOT NULL, `chat_sharing_code` TEXT, `chat_external_name` TEXT, `chat_external_website` TEXT, `chat_external_creator` TEXT, `chat_muted_start` INTEGER NOT NULL, `chat_muted_end` INTEGER NOT NULL, `chat_mute_type` TEXT NOT NULL, `chat_settings_allinvite` INTEGER NOT NULL, `chat_settings_show_numbers_to_all` INTEGER NOT NULL, `chat_settings_user_notifications_to_all` INTEGER NOT NULL, `chat_settings_reply_to` INTEGER NOT NULL, `chat_settings_max_size` INTEGER NOT NULL, `chat_settings_pin_messages_rule` INTEGER NOT NULL, `chat_settings_message_reaction` INTEGER NOT NULL, `chat_flag_global_usernames` INTEGER NOT NULL, `chat_flag_immutable_settings` INTEGER NOT NULL, `chat_flag_dlr_visibility_status` INTEGER NOT NULL, `chat_flag_sendmessage_status` INTEGER NOT NULL, `chat_flag_is_external` INTEGER NOT NULL, `pinned_time` INTEGER NOT NULL, `chat_description` TEXT, `community_id` TEXT, PRIMARY KEY(`chat_id`))");
    // Columns are matched by position, so both lists must stay in the same order, and any old chat
    // column not named here is left behind. A copied row with NULL in a column declared NOT NULL
    // above makes the insert fail, which stops the migration before the drop.
    database.execSQL("INSERT INTO `_new_chat` (`chat_id`,`chat_owner_user_id`,`chat_messages_count`,`chat_name_defined`,`chat_name_generated`,`chat_contain_messages`,`chat_lastmessage_status`,`chat_lastmessage_message_id`,`chat_avatar_id`,`chat_avatar_url`,`chat_avatar_url_thumb`,`is_deleted`,`chat_type`,`chat_last_read_message_id`,`chat_last_read_timestamp`,`chat_time_created_at`,`chat_unread_counter`,`chat_phone_number`,`chat_admin`,`chat_onetoone_user_id`,`chat_time_last_update`,`chat_last_reported_dlr_delivered_message_id`,`chat_last_reported_dlr_read_message_id`,`chat_sharing_code`,`chat_external_name`,`chat_external_website`,`chat_external_creator`,`chat_muted_start`,`chat_muted_end`,`chat_mute_type`,`chat_settings_allinvite`,`chat_settings_show_numbers_to_all`,`chat_settings_user_notifications_to_all`,`chat_settings_reply_to`,`chat_settings_max_size`,`chat_settings_pin_messages_rule`,`chat_settings_message_reaction`,`chat_flag_global_usernames`,`chat_flag_immutable_settings`,`chat_flag_dlr_visibility_status`,`chat_flag_sendmessage_status`,`chat_flag_is_external`,`pinned_time`,`chat_description`,`community_id`) SELECT `chat_id`,`chat_owner_user_id`,`chat_messages_count`,`chat_name_defined`,`chat_name_generated`,`chat_contain_messages`,`chat_lastmessage_status`,`chat_lastmessage_message_id`,`chat_avatar_id`,`chat_avatar_url`,`chat_avatar_url_thumb`,`is_deleted`,`chat_type`,`chat_last_read_message_id`,`chat_last_read_timestamp`,`chat_time_created_at`,`chat_unread_counter`,`chat_phone_number`,`chat_admin`,`chat_onetoone_user_id`,`chat_time_last_update`,`chat_last_reported_dlr_delivered_message_id`,`chat_last_reported_dlr_read_message_id`,`chat_sharing_code`,`chat_external_name`,`chat_external_website`,`chat_external_creator`,`chat_muted_start`,`chat_muted_end`,`chat_mute_type`,`chat_settings_allinvite`,`chat_settings_show_numbers_to_all`,`chat_settings_user_notifications_to_all`,`chat_settings_reply_to`,`chat_settings_max_size`,`chat_settings_pin_messages_rule`,`chat_settings_message_reaction`,`chat_flag_global_usernames`,`chat_flag_immutable_settings`,`chat_flag_dlr_visibility_status`,`chat_flag_sendmessage_status`,`chat_flag_is_external`,`pinned_time`,`chat_description`,`community_id` FROM `chat`");
    // Must come after the copy, and before the rename, because the name chat stays taken until
    // this runs.
    database.execSQL("DROP TABLE `chat`");
    database.execSQL("ALTER TABLE `_new_chat` RENAME TO `chat`");
    // Dropping the old table also dropped its indexes, so each one is created again on the renamed
    // table.
    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_chat_chat_id` ON `chat` (`chat_id`)");
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_chat_time_last_update` ON `chat` (`chat_time_last_update`)");
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_chat_type` ON `chat` (`chat_type`)");
    // Runs last so that it sees the finished schema, including the rebuilt chat table.
    callback.onPostMigrate(database);
  }
}
