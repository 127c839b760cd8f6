/*
 * Moves the database from version 102 to 103 by adding two local contact columns to chat and then
 * rebuilding the chat and user tables. Each table is rebuilt the same way: its rows are copied
 * into a new table, the old one is dropped and the new one is renamed in its place. The rebuild
 * swaps in a new table definition while keeping the rows, and it discards any old column not named
 * in the copy. After both tables and their indexes are restored, deleteImageIdFields gets
 * onPostMigrate with the same handle.
 */
package se.elvivel.android.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
class StDb_AutoMigration_102_103_Impl extends Migration {
    // Fixed here instead of passed in, so this step always covers 102 to 103.
    static final int VERSION_FROM = 102;
    static final int VERSION_TO = 103;

    // One instance per migration object; migrate hands it the database only at the very end.
    public final StDb.DeleteImageIdFields deleteImageIdFields = new StDb.DeleteImageIdFields();

    public StDb_AutoMigration_102_103_Impl() {
        super(VERSION_FROM, VERSION_TO);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase db) {
        // These two ALTERs add the columns to the old chat table, but the rebuild below creates
        // them again in _new_chat without copying them, so both are NULL in every row afterwards.
        db.execSQL("ALTER TABLE `chat` ADD COLUMN `local_contact_id` INTEGER DEFAULT NULL");
        db.execSQL("ALTER TABLE `chat` ADD COLUMN `local_contact_name` TEXT DEFAULT NULL");
        // New definition of chat with primary key chat_id and is_ai NOT NULL DEFAULT 0; its column
        // list must stay in step with the INSERT below.
        db.execSQL("CREATE TABLE IF NOT EXISTS `_new_chat` (`chat_id` INTEGER NOT NULL, `chat_st_id` TEXT, `chat_owner_user_id` INTEGER NOT NULL, `chat_messages_count` INTEGER, `chat_name_defined` TEXT, `chat_name_generated` TEXT, `chat_contain_messages` INTEGER NOT NULL, `chat_lastmessage_status` INTEGER NOT NULL, `chat_lastmessage_message_id` INTEGER NOT NULL, `chat_avatar_url` TEXT, `chat_avatar_url_thumb` TEXT, `is_deleted` INTEGER NOT NULL, `is_ai` INTEGER NOT NULL DEFAULT 0, `chat_type` INTEGER NOT NULL, `chat_last_read_message_id` INTEGER NOT NULL, `chat_last_read_timestamp` INTEGER NOT NULL, `chat_time_created_at` INTEGER NOT NULL, `chat_unread_counter` INTEGER NOT NULL, `chat_phone_number` TEXT, `chat_admin` INTEGER NOT NULL, `chat_onetoone_user_id` INTEGER NOT NULL, `chat_time_last_update` INTEGER NOT NULL, `chat_last_reported_dlr_delivered_message_id` INTEGER NOT NULL, `chat_last_reported_dlr_read_message_id` INTEGER NOT NULL, `chat_sharing_code` TEXT, `chat_external_name` TEXT, `chat_external_website` TEXT, `chat_external_creator` TEXT, `chat_muted_start` INTEGER NOT NULL, `chat_muted_end` INTEGER NOT NULL, `chat_mute_type` TEXT NOT NULL, `chat_settings_allinvite` INTEGER NOT NULL, `chat_settings_show_numbers_to_all` INTEGER NOT NULL, `chat_settings_user_notifications_to_all` INTEGER NOT NULL, `chat_settings_reply_to` INTEGER NOT NULL, `chat_settings_max_size` INTEGER NOT NULL, `chat_settings_pin_messages_rule` INTEGER NOT NULL, `chat_settings_message_reaction` INTEGER NOT NULL, `chat_flag_global_usernames` INTEGER NOT NULL, `chat_flag_immutable_settings` INTEGER NOT NULL, `chat_flag_dlr_visibility_status` INTEGER NOT NULL, `chat_flag_sendmessage_status` INTEGER NOT NULL, `chat_flag_is_external` INTEGER NOT NULL, `pinned_time` INTEGER NOT NULL, `chat_description` TEXT, `community_id` TEXT, `local_contact_id` INTEGER, `local_contact_name` TEXT, PRIMARY KEY(`chat_id`))");
        // Copies rows by naming the same columns on both sides. A named column missing from the
        // old table makes the statement fail, and every NOT NULL column here needs a non-null
        // value in each old row.
        db.execSQL("INSERT INTO `_new_chat` (`chat_id`,`chat_st_id`,`chat_owner_user_id`,`chat_messages_count`,`chat_name_defined`,`chat_name_generated`,`chat_contain_messages`,`chat_lastmessage_status`,`chat_lastmessage_message_id`,`chat_avatar_url`,`chat_avatar_url_thumb`,`is_deleted`,`is_ai`,`chat_type`,`chat_last_read_message_id`,`chat_last_read_timestamp`,`chat_time_created_at`,`chat_unread_counter`,`chat_phone_number`,`chat_admin`,`chat_onetoone_user_id`,`chat_time_last_update`,`chat_last_reported_dlr_delivered_message_id`,`chat_last_reported_dlr_read_message_id`,`chat_sharing_code`,`chat_external_name`,`chat_external_website`,`chat_external_creator`,`chat_muted_start`,`chat_muted_end`,`chat_mute_type`,`chat_settings_allinvite`,`chat_settings_show_numbers_to_all`,`chat_settings_user_notifications_to_all`,`chat_settings_reply_to`,`chat_settings_max_size`,`chat_settings_pin_messages_rule`,`chat_settings_message_reaction`,`chat_flag_global_usernames`,`chat_flag_immutable_settings`,`chat_flag_dlr_visibility_status`,`chat_flag_sendmessage_status`,`chat_flag_is_external`,`pinned_time`,`chat_description`,`community_id`) SELECT `chat_id`,`chat_st_id`,`chat_owner_user_id`,`chat_messages_count`,`chat_name_defined`,`chat_name_generated`,`chat_contain_messages`,`chat_lastmessage_status`,`chat_lastmessage_message_id`,`chat_avatar_url`,`chat_avatar_url_thumb`,`is_deleted`,`is_ai`,`chat_type`,`chat_last_read_message_id`,`chat_last_read_timestamp`,`chat_time_created_at`,`chat_unread_counter`,`chat_phone_number`,`chat_admin`,`chat_onetoone_user_id`,`chat_time_last_update`,`chat_last_reported_dlr_delivered_message_id`,`chat_last_reported_dlr_read_message_id`,`chat_sharing_code`,`chat_external_name`,`chat_external_website`,`chat_external_creator`,`chat_muted_start`,`chat_muted_end`,`chat_mute_type`,`chat_settings_allinvite`,`chat_settings_show_numbers_to_all`,`chat_settings_user_notifications_to_all`,`chat_settings_reply_to`,`chat_settings_max_size`,`chat_settings_pin_messages_rule`,`chat_settings_message_reaction`,`chat_flag_global_usernames`,`chat_flag_immutable_settings`,`chat_flag_dlr_visibility_status`,`chat_flag_sendmessage_status`,`chat_flag_is_external`,`pinned_time`,`chat_description`,`community_id` FROM `chat`");
        // The old table must be dropped before the rename because the name chat is taken until
        // then; dropping it also drops its indexes.
        db.execSQL("DROP TABLE `chat`");
        db.execSQL("ALTER TABLE `_new_chat` RENAME TO `chat`");
        // The indexes are recreated because they went away with the dropped table; IF NOT EXISTS
        // keeps a repeated run from failing.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_chat_chat_id` ON `chat` (`chat_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_chat_time_last_update` ON `chat` (`chat_time_last_update`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_chat_chat_type` ON `chat` (`chat_type`)");
        // user is rebuilt the same way, keyed on user_in_chat_id, with user_unregistered_at
        // nullable and both ai bot flags defaulting to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `_new_user` (`user_user_id` INTEGER NOT NULL, `user_st_id` TEXT, `user_chat_id` INTEGER NOT NULL, `user_in_chat_id` TEXT NOT NULL, `user_nickname` TEXT, `user_phonebook_name` TEXT, `user_email` TEXT, `user_phone_number` TEXT, `user_removed_at` INTEGER NOT NULL, `user_unregistered_at` INTEGER, `user_message_mode` INTEGER NOT NULL, `user_avatar_url_full` TEXT, `user_avatar_url_thumb` TEXT, `chat_avatar_phonebook` TEXT, `user_is_chat_admin` INTEGER NOT NULL, `user_is_ai_bot` INTEGER NOT NULL DEFAULT 0, `user_is_ai_bot_disabled` INTEGER NOT NULL DEFAULT 0, `user_mute_hour_start` INTEGER NOT NULL, `user_mute_hour_end` INTEGER NOT NULL, `user_is_pending_to_join` INTEGER NOT NULL, `user_pending_to_join_timeout` INTEGER NOT NULL, `user_type` INTEGER NOT NULL, PRIMARY KEY(`user_in_chat_id`))");
        // Every column of the new table is named here, so all listed user data carries over; a
        // duplicate user_in_chat_id among the old rows would break the primary key and abort the
        // copy.
        db.execSQL("INSERT INTO `_new_user` (`user_user_id`,`user_st_id`,`user_chat_id`,`user_in_chat_id`,`user_nickname`,`user_phonebook_name`,`user_email`,`user_phone_number`,`user_removed_at`,`user_unregistered_at`,`user_message_mode`,`user_avatar_url_full`,`user_avatar_url_thumb`,`chat_avatar_phonebook`,`user_is_chat_admin`,`user_is_ai_bot`,`user_is_ai_bot_disabled`,`user_mute_hour_start`,`user_mute_hour_end`,`user_is_pending_to_join`,`user_pending_to_join_timeout`,`user_type`) SELECT `user_user_id`,`user_st_id`,`user_chat_id`,`user_in_chat_id`,`user_nickname`,`user_phonebook_name`,`user_email`,`user_phone_number`,`user_removed_at`,`user_unregistered_at`,`user_message_mode`,`user_avatar_url_full`,`user_avatar_url_thumb`,`chat_avatar_phonebook`,`user_is_chat_admin`,`user_is_ai_bot`,`user_is_ai_bot_disabled`,`user_mute_hour_start`,`user_mute_hour_end`,`user_is_pending_to_join`,`user_pending_to_join_timeout`,`user_type` FROM `user`");
        db.execSQL("DROP TABLE `user`");
        db.execSQL("ALTER TABLE `_new_user` RENAME TO `user`");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_user_in_chat_id` ON `user` (`user_in_chat_id`)");
        // Unique on the pair, so a user id appears at most once per chat; existing duplicate pairs
        // would make this index creation fail.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_user_chat_id_user_user_id` ON `user` (`user_chat_id`, `user_user_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_user_chat_id` ON `user` (`user_chat_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_user_user_id` ON `user` (`user_user_id`)");
        // Runs last, after both rebuilds and their indexes, so it works on the final version 103
        // layout.
        deleteImageIdFields.onPostMigrate(db);
    }
}
