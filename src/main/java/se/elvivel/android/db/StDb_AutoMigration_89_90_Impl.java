/*
 * Upgrades the schema from 89 to 90. It first adds new columns to chat, message, community, member
 * and community_member, and creates the channel and channel_member tables. It then rebuilds
 * message by copying its rows into a new table that replaces it, recreates the message indexes,
 * and passes the database to the callback object. Order matters in two places: the old message
 * table can only be dropped once its rows are copied, and the callback must run after every schema
 * change.
 */
package se.elvivel.android.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class StDb_AutoMigration_89_90_Impl extends Migration {
  /**
   * Used only as the last step of migrate; its behaviour is defined in StDb, not here.
   */
  public final StDb.DeleteIsAction callback = new StDb.DeleteIsAction();

  public StDb_AutoMigration_89_90_Impl() {
    // The versions are fixed at 89 and 90 rather than passed in.
    super(89, 90);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    // ADD COLUMN without NOT NULL leaves existing rows NULL. Each of these statements fails if its
    // column already exists, so the migration cannot run twice on the same database.
    database.execSQL("ALTER TABLE `chat` ADD COLUMN `chat_st_id` TEXT DEFAULT NULL");
    // The old message table gets these columns here only to be replaced below. The rebuilt table
    // declares them again itself, and the copy does not carry their values over.
    database.execSQL("ALTER TABLE `message` ADD COLUMN `message_chat_st_id` TEXT DEFAULT NULL");
    database.execSQL("ALTER TABLE `message` ADD COLUMN `message_group_comments_st_id` TEXT DEFAULT NULL");
    database.execSQL("ALTER TABLE `message` ADD COLUMN `message_channel_st_id` TEXT DEFAULT NULL");
    // Unlike the NULL defaults above, existing rows read an empty string here.
    database.execSQL("ALTER TABLE `message` ADD COLUMN `message_action_for` TEXT DEFAULT ''");
    // NOT NULL needs a non-null default, so every existing community gets an empty string.
    database.execSQL("ALTER TABLE `community` ADD COLUMN `announcement_channel_stid` TEXT NOT NULL DEFAULT ''");
    // Existing members get 0 for both new integer columns.
    database.execSQL("ALTER TABLE `member` ADD COLUMN `old_user_id` INTEGER NOT NULL DEFAULT 0");
    database.execSQL("ALTER TABLE `member` ADD COLUMN `user_has_app` INTEGER NOT NULL DEFAULT 0");
    // Every existing community member starts with this permission set to 0.
    database.execSQL("ALTER TABLE `community_member` ADD COLUMN `permission_manage_channels` INTEGER NOT NULL DEFAULT 0");
    // Keyed by the text channel_id; chat_mute_type falls back to 'none' when an insert leaves it
    // out.
    database.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`channel_id` TEXT NOT NULL, `channel_old_id` INTEGER NOT NULL, `channel_community_id` TEXT NOT NULL, `channel_created_by` TEXT NOT NULL, `channel_avatar_url` TEXT NOT NULL, `channel_name` TEXT NOT NULL, `channel_description` TEXT NOT NULL, `channel_members_count` INTEGER NOT NULL, `read_only` INTEGER NOT NULL, `chat_mute_type` TEXT NOT NULL DEFAULT 'none', PRIMARY KEY(`channel_id`))");
    // The composite primary key allows one row per member and channel pair. The five permission
    // flags default to 0 when an insert omits them.
    database.execSQL("CREATE TABLE IF NOT EXISTS `channel_member` (`perm_member_id` TEXT NOT NULL, `perm_channel_id` TEXT NOT NULL, `is_owner` INTEGER NOT NULL, `is_admin` INTEGER NOT NULL, `permission_delete_any_post` INTEGER NOT NULL DEFAULT 0, `permission_channel_manage_admins` INTEGER NOT NULL DEFAULT 0, `permission_manage_channel_info` INTEGER NOT NULL DEFAULT 0, `permission_write_post` INTEGER NOT NULL DEFAULT 0, `permission_delete_post_comments` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`perm_member_id`, `perm_channel_id`))");
    // Replacement message table. It declares the columns added above but has no message_is_action
    // column, so the column added by the 88 to 89 migration does not survive the swap.
    database.execSQL("CREATE TABLE IF NOT EXISTS `_new_message` (`message_id_row` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_chat_id` INTEGER NOT NULL, `message_chat_st_id` TEXT, `message_user_id` INTEGER NOT NULL, `message_user_in_chat_id` TEXT, `message_server_id` INTEGER NOT NULL, `message_stid` TEXT, `message_client_id` INTEGER NOT NULL, `message_replied_msgid` INTEGER NOT NULL, `message_replied_usrid` INTEGER NOT NULL, `message_replied_txt` TEXT, `message_replied_attid` TEXT, `message_replied_atturl` TEXT, `message_replied_atttype` TEXT, `message_remind_at` INTEGER NOT NULL, `message_is_favourite` INTEGER NOT NULL, `message_is_notified` INTEGER NOT NULL, `message_source_client_type` INTEGER NOT NULL, `message_status` INTEGER NOT NULL, `message_text` TEXT, `message_reach_text` TEXT, `message_is_event` INTEGER NOT NULL, `message_is_from_me` INTEGER NOT NULL, `message_time_received_at` INTEGER NOT NULL, `message_time_created_at` INTEGER NOT NULL, `message_attachment_local_file` TEXT, `message_attachment_local_temp_file` TEXT, `message_attachment_mime` TEXT, `message_attachment_type` TEXT, `message_attachment_id` INTEGER NOT NULL, `message_attachment_url_full` TEXT, `message_attachment_url_thumb` TEXT, `message_attachment_url_mini_thumb` TEXT, `message_attachment_url_micro_thumb` TEXT, `message_attachment_reference_id` INTEGER NOT NULL, `message_attachment_duration` INTEGER NOT NULL, `message_attachment_width` INTEGER NOT NULL, `message_attachment_height` INTEGER NOT NULL, `message_attachment_size` INTEGER NOT NULL, `message_attachment_voice` INTEGER NOT NULL DEFAULT 0, `message_attachment_outgoing_quality` INTEGER NOT NULL DEFAULT 0, `message_link_title` TEXT, `message_link_description` TEXT, `message_link_type` TEXT, `message_link` TEXT, `message_random` TEXT, `message_attachment_filename` TEXT, `message_event_type` TEXT, `message_event_performer_user_id` INTEGER NOT NULL, `message_event_target_user_id` INTEGER NOT NULL, `message_event_new_chat_avatar_id` INTEGER NOT NULL, `message_event_old_username` TEXT, `message_event_new_username` TEXT, `message_event_new_chat_name` TEXT, `message_event_new_chat_description` TEXT, `message_event_content` TEXT, `message_event_performer_user_nickname` TEXT, `message_event_target_user_nickname` TEXT, `message_quoted_server_id` INTEGER NOT NULL DEFAULT -1, `message_pinned` INTEGER NOT NULL, `message_pinned_by` INTEGER NOT NULL, `message_pinned_at` INTEGER NOT NULL, `message_audio_title` TEXT, `message_audio_genre` TEXT, `message_audio_album` TEXT, `message_audio_artist` TEXT, `message_location_latitude` REAL NOT NULL, `message_location_longitude` REAL NOT NULL, `message_group_comments_id` INTEGER, `message_group_comments_st_id` TEXT, `message_comments_count` INTEGER, `message_announcement_st_id` TEXT, `message_channel_st_id` TEXT, `message_show_in_conversation` INTEGER NOT NULL DEFAULT 1, `message_action_for` TEXT DEFAULT '')");
    // Copies every row, matching columns by position. message_id_row is copied as is, so rows keep
    // their ids instead of being renumbered. message_chat_st_id, message_group_comments_st_id,
    // message_channel_st_id and message_action_for are not listed, so copied rows take NULL for
    // the first three and '' for the last.
    database.execSQL("INSERT INTO `_new_message` (`message_id_row`,`message_chat_id`,`message_user_id`,`message_user_in_chat_id`,`message_server_id`,`message_stid`,`message_client_id`,`message_replied_msgid`,`message_replied_usrid`,`message_replied_txt`,`message_replied_attid`,`message_replied_atturl`,`message_replied_atttype`,`message_remind_at`,`message_is_favourite`,`message_is_notified`,`message_source_client_type`,`message_status`,`message_text`,`message_reach_text`,`message_is_event`,`message_is_from_me`,`message_time_received_at`,`message_time_created_at`,`message_attachment_local_file`,`message_attachment_local_temp_file`,`message_attachment_mime`,`message_attachment_type`,`message_attachment_id`,`message_attachment_url_full`,`message_attachment_url_thumb`,`message_attachment_url_mini_thumb`,`message_attachment_url_micro_thumb`,`message_attachment_reference_id`,`message_attachment_duration`,`message_attachment_width`,`message_attachment_height`,`message_attachment_size`,`message_attachment_voice`,`message_attachment_outgoing_quality`,`message_link_title`,`message_link_description`,`message_link_type`,`message_link`,`message_random`,`message_attachment_filename`,`message_event_type`,`message_event_performer_user_id`,`message_event_target_user_id`,`message_event_new_chat_avatar_id`,`message_event_old_username`,`message_event_new_username`,`message_event_new_chat_name`,`message_event_new_chat_description`,`message_event_content`,`message_event_performer_user_nickname`,`message_event_target_user_nickname`,`message_quoted_server_id`,`message_pinned`,`message_pinned_by`,`message_pinned_at`,`message_audio_title`,`message_audio_genre`,`message_audio_album`,`message_audio_artist`,`message_location_latitude`,`message_location_longitude`,`message_group_comments_id`,`message_comments_count`,`message_announcement_st_id`,`message_show_in_conversation`) SELECT `message_id_row`,`message_chat_id`,`message_user_id`,`message_user_in_chat_id`,`message_server_id`,`message_stid`,`message_client_id`,`message_replied_msgid`,`message_replied_usrid`,`message_replied_txt`,`message_replied_attid`,`message_replied_atturl`,`message_replied_atttype`,`message_remind_at`,`message_is_favourite`,`message_is_notified`,`message_source_client_type`,`message_status`,`message_text`,`message_reach_text`,`message_is_event`,`message_is_from_me`,`message_time_received_at`,`message_time_created_at`,`message_attachment_local_file`,`message_attachment_local_temp_file`,`message_attachment_mime`,`message_attachment_type`,`message_attachment_id`,`message_attachment_url_full`,`message_attachment_url_thumb`,`message_attachment_url_mini_thumb`,`message_attachment_url_micro_thumb`,`message_attachment_reference_id`,`message_attachment_duration`,`message_attachment_width`,`message_attachment_height`,`message_attachment_size`,`message_attachment_voice`,`message_attachment_outgoing_quality`,`message_link_title`,`message_link_description`,`message_link_type`,`message_link`,`message_random`,`message_attachment_filename`,`message_event_type`,`message_event_performer_user_id`,`message_event_target_user_id`,`message_event_new_chat_avatar_id`,`message_event_old_username`,`message_event_new_username`,`message_event_new_chat_name`,`message_event_new_chat_description`,`message_event_content`,`message_event_performer_user_nickname`,`message_event_target_user_nickname`,`message_quoted_server_id`,`message_pinned`,`message_pinned_by`,`message_pinned_at`,`message_audio_title`,`message_audio_genre`,`message_audio_album`,`message_audio_artist`,`message_location_latitude`,`message_location_longitude`,`message_group_comments_id`,`message_comments_count`,`message_announcement_st_id`,`message_show_in_conversation` FROM `message`");
    // Comes after the copy; dropping the table also drops all of its indexes.
    database.execSQL("DROP TABLE `message`");
    // The rename must wait for the drop, because the name message is in use until then.
    database.execSQL("ALTER TABLE `_new_message` RENAME TO `message`");
    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_message_message_id_row` ON `message` (`message_id_row`)");
    // Every index is recreated because the drop removed them. This one allows at most one message
    // per combination of chat, server id, client id and source client type. If copied rows repeat
    // a combination, the statement fails and the migration stops.
    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_message_message_chat_id_message_server_id_message_client_id_message_source_client_type` ON `message` (`message_chat_id`, `message_server_id`, `message_client_id`, `message_source_client_type`)");
    // The remaining indexes are non-unique lookups on single columns or column pairs, so duplicate
    // data cannot make them fail.
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_chat_id_message_server_id` ON `message` (`message_chat_id`, `message_server_id`)");
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_chat_id_message_client_id` ON `message` (`message_chat_id`, `message_client_id`)");
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_time_received_at` ON `message` (`message_time_received_at`)");
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_user_in_chat_id` ON `message` (`message_user_in_chat_id`)");
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_server_id` ON `message` (`message_server_id`)");
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_chat_id` ON `message` (`message_chat_id`)");
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_is_favourite` ON `message` (`message_is_favourite`)");
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_message_message_remind_at` ON `message` (`message_remind_at`)");
    // Runs after the rebuild and the index creation, so it works on the final message table.
    callback.onPostMigrate(database);
  }
}
