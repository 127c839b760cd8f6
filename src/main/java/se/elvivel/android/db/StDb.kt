/*
 * Declares the Room database over the listed entity tables at schema version 104, and gathers the
 * steps that upgrade an older on-device file to that version. Hand-written SQL migrations in the
 * companion object cover 64 to 88, 98 to 99 and 103 to 104. Auto migrations declared on the
 * @Database annotation cover 88 to 98 and 99 to 103, and the nested AutoMigrationSpec classes tell
 * Room which columns those steps drop. Room picks each step by its from and to versions, so the
 * steps must join end to end. The class exposes one DAO, MainDao, under several method names.
 */
package se.elvivel.android.db

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.DeleteColumn
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.db.entity.*

@Database(
    entities = [
        AppFeatureDbEntity::class,
        AppSettingsDbEntity::class,
        ChatDbEntity::class,
        ChatUserDbEntity::class,
        ContactDbEntity::class,
        CountryDbEntity::class,
        DlrDbEntity::class,
        MessageDbEntity::class,
        StickerDbEntity::class,
        StickerPackDbEntity::class,
        SuggestedChatDbEntity::class,
        BlockedUsersEntity::class,
        ReactionEntity::class,
        MentionEntity::class,
        CommunityEntity::class,
        UserInterestsEntity::class,
        MemberEntity::class,
        MemberCommunityDataEntity::class,
        LastNotificationInteractionEntity::class,
        ChannelEntity::class,
        MemberChannelSettingsEntity::class,
        CompetitionEntity::class,
        CompetitorEntity::class,
        SubmissionEntity::class,
        CompetitionCompetitorEntity::class,
        UserOccupationEntity::class,
        UserOccupationVariantEntity::class,
        CertificateEntity::class,
        AiPersonaEntity::class,
        CommunitySpaceEntity::class,
        StoryEntity::class,
        StoryUserReactionEntity::class,
        StoryMetadataEntity::class,
    ],
    version = 104,
    autoMigrations = [
        AutoMigration(88, 89),
        AutoMigration(89, 90),
        AutoMigration(90, 91, spec = StDb.DeleteImageIdFields::class),
        AutoMigration(91, 92, spec = StDb.DeleteTimeout::class),
        AutoMigration(92, 93, spec = StDb.DeleteDisplayInInbox::class),
        AutoMigration(93, 94, spec = StDb.DeleteIsAction::class),
        AutoMigration(94, 95),
        AutoMigration(95, 96),
        AutoMigration(96, 97),
        AutoMigration(97, 98),
        AutoMigration(99, 100),
        AutoMigration(100, 101),
        AutoMigration(101, 102),
        AutoMigration(102, 103),
    ],
)
/**
 * Room generates the implementation of this abstract class and of mainDao(). The declared version
 * 104 is reached only through migration103To104, the last manual step.
 */
@TypeConverters
abstract class StDb : RoomDatabase() {
    // Room supplies the body of this method. The property and every alias below delegate to it, so
    // they all hand out the same MainDao type.
    abstract fun mainDao(): MainDao

    // Kotlin lets a property and a zero-argument function share a name. The getter calls mainDao()
    // on each read and keeps no copy of its own.
    val mainDao: MainDao get() = mainDao()

    // Callers reach the one dao under these names too.
    fun chatDao(): MainDao = mainDao()
    fun messageDao(): MainDao = mainDao()
    fun blockedUsersDao(): MainDao = mainDao()
    fun reminders(): MainDao = mainDao()
    fun contactDao(): MainDao = mainDao()
    fun userInterestsDao(): MainDao = mainDao()
    fun memberDao(): MainDao = mainDao()
    fun dao(): MainDao = mainDao()

    // The manual migrations are private and leave the companion only through the migrations list.
    // A new manual step has to be defined here and also added to that list.
    companion object {
        // This step jumps from 64 straight to 71. No step here starts at versions 65 through 70,
        // so only a version 64 file enters the chain at this point.
        private val migration64To71 = object : Migration(64, 71) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The new columns here are nullable and have no default, so rows that already
                // exist get NULL in them.
                database.execSQL("ALTER TABLE message ADD COLUMN message_random TEXT")

                database.execSQL("ALTER TABLE sticker_pack ADD COLUMN stickerpack_order INTEGER")
            }
        }

        // migration to database version 72
        private val migration71To72 = object : Migration(71, 72) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // database.run lets the statements below call execSQL without repeating the
                // receiver; they run in the order written.
                database.run {
                    // SQLite has to fill existing rows when ALTER TABLE adds a NOT NULL column, so
                    // such a column needs a default. That default is 0 here and -1 for
                    // contact_label_type below.
                    execSQL("ALTER TABLE message ADD COLUMN message_attachment_outgoing_quality INTEGER NOT NULL DEFAULT 0")
                    execSQL("ALTER TABLE message ADD COLUMN message_audio_title TEXT")
                    execSQL("ALTER TABLE message ADD COLUMN message_audio_genre TEXT")
                    execSQL("ALTER TABLE message ADD COLUMN message_audio_album TEXT")
                    execSQL("ALTER TABLE message ADD COLUMN message_audio_artist TEXT")
                    execSQL("ALTER TABLE contact ADD COLUMN contact_label_type INTEGER NOT NULL DEFAULT -1")
                    execSQL("ALTER TABLE user ADD COLUMN user_phonebook_name TEXT")
                    // This drops the image table with all its rows. DROP TABLE without IF EXISTS
                    // fails when the table is absent, so this step expects image to exist at
                    // version 71.
                    execSQL("DROP TABLE image")
                }
            }
        }

        // migration to database version 73
        private val migration72To73 = object : Migration(72, 73) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Every contact row is deleted here, before the message column is added. Contacts
                // stored before version 73 do not survive this step.
                database.execSQL("DELETE FROM contact")

                // Messages already stored get 0 in the new voice column.
                database.execSQL("ALTER TABLE message ADD COLUMN message_attachment_voice INTEGER NOT NULL DEFAULT 0")
            }
        }

        // migration to database version 74
        private val migration73To74 = object : Migration(73, 74) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    // Both tables get the same column and default, so every existing user and
                    // contact row starts with the same blocked_status value.
                    execSQL("ALTER TABLE user ADD COLUMN blocked_status TEXT NOT NULL DEFAULT unblocked")
                    execSQL("ALTER TABLE contact ADD COLUMN blocked_status TEXT NOT NULL DEFAULT unblocked")
                }
            }
        }

        // migration to database version 75
        private val migration74To75 = object : Migration(74, 75) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    // This prefix is reused by the two statements below, each of which becomes an
                    // ALTER TABLE message ADD COLUMN statement.
                    val message = "ALTER TABLE message"
                    execSQL("$message ADD COLUMN message_location_longitude REAL NOT NULL DEFAULT 0")
                    execSQL("$message ADD COLUMN message_location_latitude REAL NOT NULL DEFAULT 0")
                    // SQLite's ALTER TABLE cannot add a primary key, so app_setting is rebuilt in
                    // four steps: create a keyed copy, copy the rows, drop the old table, rename
                    // the copy. The drop must come after the copy, or the settings would be lost.
                    execSQL("CREATE TABLE IF NOT EXISTS app_setting_tmp (`app_setting_name` TEXT NOT NULL, `app_setting_value` TEXT NOT NULL, PRIMARY KEY(`app_setting_name`))")
                    // The copy fails, and the migration fails with it, if two old rows share an
                    // app_setting_name (the new primary key) or if either column holds NULL (NOT
                    // NULL).
                    execSQL("INSERT INTO app_setting_tmp (`app_setting_name`, `app_setting_value`) SELECT `app_setting_name`, `app_setting_value` FROM app_setting")
                    execSQL("DROP TABLE app_setting")
                    execSQL("ALTER TABLE app_setting_tmp RENAME TO app_setting")
                    // Dropping the old table removes its indexes, and the temporary copy was
                    // created without any. The unique index on the setting name is therefore built
                    // after the rename.
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_app_setting_app_setting_name` ON app_setting (`app_setting_name`)")
                }
            }
        }

        // migration to database version 76
        private val migration75To76 = object : Migration(75, 76) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    execSQL("ALTER TABLE user ADD COLUMN user_status TEXT")
                    // Existing users get 0 as their status update time.
                    execSQL("ALTER TABLE user ADD COLUMN user_status_update_at INTEGER  NOT NULL DEFAULT 0")
                    execSQL("ALTER TABLE chat ADD COLUMN chat_description TEXT")
                    execSQL("ALTER TABLE message ADD COLUMN message_event_new_chat_description TEXT")
                    // country is rebuilt the same way as app_setting, with country_id_row added as
                    // an AUTOINCREMENT primary key.
                    execSQL("CREATE TABLE IF NOT EXISTS country_tmp (`country_id_row` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `country_iso_code` TEXT NOT NULL, `country_name` TEXT NOT NULL, `country_phone_country_code` TEXT NOT NULL, `country_sim_mmc` TEXT NOT NULL, `country_max_group_members` INTEGER NOT NULL, `country_support` INTEGER NOT NULL, `country_local_validator` TEXT NOT NULL, `country_international_validator` TEXT NOT NULL, `country_local_format_match` TEXT NOT NULL, `country_international_format_match` TEXT NOT NULL, `country_local_format_substitution` TEXT NOT NULL, `country_international_format_substitution` TEXT NOT NULL, `country_endpoint_ws` TEXT NOT NULL, `country_endpoint_api` TEXT NOT NULL)")
                    // country_id_row is left out of both column lists, so SQLite numbers the
                    // copied rows afresh in the order the SELECT returns them. For example, three
                    // old countries become rows 1, 2 and 3.
                    execSQL("INSERT INTO country_tmp (`country_iso_code`, `country_name`, `country_phone_country_code`,`country_sim_mmc`,`country_max_group_members`,`country_support`,`country_local_validator`,`country_international_validator`,`country_local_format_match`,`country_international_format_match`,`country_local_format_substitution`, `country_international_format_substitution`, `country_endpoint_ws`,`country_endpoint_api`) SELECT `country_iso_code`, `country_name`, `country_phone_country_code`,`country_sim_mmc`,`country_max_group_members`,`country_support`,`country_local_validator`,`country_international_validator`,`country_local_format_match`,`country_international_format_match`,`country_local_format_substitution`, `country_international_format_substitution`, `country_endpoint_ws`,`country_endpoint_api` FROM country")
                    execSQL("DROP TABLE country")
                    execSQL("ALTER TABLE country_tmp RENAME TO country")
                    // The unique index on country_iso_code is built after the rename. Creating it
                    // fails if two copied countries share an ISO code.
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_country_country_iso_code` ON country (`country_iso_code`)")
                }
            }
        }

        // migration to database version 77
        private val migration76To77 = object : Migration(76, 77) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Every existing country row receives the same default command_number.
                database.execSQL("ALTER TABLE country ADD COLUMN command_number TEXT NOT NULL DEFAULT \"\"")
            }
        }

        // migration to database version 78
        private val migration77To78 = object : Migration(77, 78) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    // user is rebuilt with user_in_chat_id as its primary key. Any old user column
                    // not named in these lists is dropped by the rebuild.
                    execSQL("CREATE TABLE IF NOT EXISTS user_tmp (`user_user_id` INTEGER NOT NULL, `user_chat_id` INTEGER NOT NULL, `user_in_chat_id` TEXT NOT NULL, `user_nickname` TEXT, `user_phonebook_name` TEXT, `user_email` TEXT, `user_phone_number` TEXT, `user_removed_at` INTEGER NOT NULL, `user_message_mode` INTEGER NOT NULL, `user_avatar_id` INTEGER NOT NULL, `user_avatar_url_full` TEXT, `user_avatar_url_thumb` TEXT, `chat_avatar_phonebook` TEXT, `user_is_chat_admin` INTEGER NOT NULL, `user_mute_hour_start` INTEGER NOT NULL, `user_mute_hour_end` INTEGER NOT NULL, `user_is_pending_to_join` INTEGER NOT NULL, `user_pending_to_join_timeout` INTEGER NOT NULL, `user_type` INTEGER NOT NULL, `user_status` TEXT, `user_status_update_at` INTEGER NOT NULL, PRIMARY KEY(`user_in_chat_id`))")
                    // The copy is positional: the n-th INSERT column receives the n-th SELECT
                    // column, so the two lists must stay in the same order. A repeated
                    // user_in_chat_id, or NULL in a NOT NULL column, makes this statement fail.
                    execSQL("INSERT INTO user_tmp (`user_user_id`, `user_chat_id`, `user_in_chat_id`,`user_nickname`,`user_phonebook_name`,`user_email`,`user_phone_number`,`user_removed_at`,`user_message_mode`,`user_avatar_id`,`user_avatar_url_full`, `user_avatar_url_thumb`, `chat_avatar_phonebook`,`user_is_chat_admin`,`user_mute_hour_start`,`user_mute_hour_end`,`user_is_pending_to_join`,`user_pending_to_join_timeout`,`user_type`,`user_status`,`user_status_update_at`) SELECT `user_user_id`, `user_chat_id`, `user_in_chat_id`,`user_nickname`,`user_phonebook_name`,`user_email`,`user_phone_number`,`user_removed_at`,`user_message_mode`,`user_avatar_id`,`user_avatar_url_full`, `user_avatar_url_thumb`, `chat_avatar_phonebook`,`user_is_chat_admin`,`user_mute_hour_start`,`user_mute_hour_end`,`user_is_pending_to_join`,`user_pending_to_join_timeout`,`user_type`,`user_status`,`user_status_update_at` FROM user")
                    execSQL("DROP TABLE user")
                    execSQL("ALTER TABLE user_tmp RENAME TO user")
                    // The four indexes are built on the renamed table. The unique pair index on
                    // (user_chat_id, user_user_id) fails to build if two copied rows hold the same
                    // user id in the same chat.
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_user_in_chat_id` ON `user` (`user_in_chat_id`)")
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_user_chat_id_user_user_id` ON `user` (`user_chat_id`, `user_user_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `index_user_user_chat_id` ON `user` (`user_chat_id`)")
                    execSQL("CREATE INDEX IF NOT EXISTS `index_user_user_user_id` ON `user` (`user_user_id`)")

                    execSQL("ALTER TABLE chat ADD COLUMN chat_mute_type TEXT NOT NULL DEFAULT \"\"")
                    // blocked_users is keyed by user_id, so each user id appears in it at most
                    // once.
                    execSQL("CREATE TABLE IF NOT EXISTS blocked_users (`user_id` INTEGER NOT NULL, `msisdn` TEXT NOT NULL, PRIMARY KEY(`user_id`))")

                    execSQL("ALTER TABLE chat ADD COLUMN is_deleted INTEGER NOT NULL DEFAULT \"0\"")
                }
            }
        }

        // migration to database version 79 (message reactions)
        private val migration78To79 = object : Migration(78, 79) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    // The primary key (user_id, message_id) allows one reaction per user per
                    // message. For example, user 5 reacting twice to message 9 maps both reactions
                    // to key (5, 9). chat_id is stored but is not part of the key.
                    execSQL("CREATE TABLE IF NOT EXISTS message_reaction (`chat_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `message_id` INTEGER NOT NULL, `reaction_id` TEXT NOT NULL, `set_at` INTEGER NOT NULL, `show_notification` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`user_id`, `message_id`))")
                    // The primary key starts with user_id, so it cannot serve a lookup by
                    // message_id alone. This index covers that lookup.
                    execSQL("CREATE INDEX IF NOT EXISTS `index_message_reaction_message_id` ON message_reaction (`message_id`)")

                    execSQL("ALTER TABLE chat ADD COLUMN chat_settings_message_reaction INTEGER NOT NULL DEFAULT \"0\"")
                }
            }
        }

        // migration to database version 80 (communities)
        private val migration79To80 = object : Migration(79, 80) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    execSQL("ALTER TABLE chat ADD COLUMN display_in_inbox INTEGER NOT NULL DEFAULT \"1\"")
                    // community_id is nullable, so chats that existed before version 80 are linked
                    // to no community.
                    execSQL("ALTER TABLE chat ADD COLUMN community_id TEXT")
                    // The two comment columns are nullable and stay NULL on existing messages.
                    execSQL("ALTER TABLE message ADD COLUMN message_group_comments_id INTEGER")
                    execSQL("ALTER TABLE message ADD COLUMN message_comments_count INTEGER")
                    // The community table is keyed by its text id. Migrations 82 to 83 and 85 to
                    // 87 later rebuild it.
                    execSQL("CREATE TABLE IF NOT EXISTS community (`id` TEXT NOT NULL, `announcements_conv_id` INTEGER NOT NULL, `announcements_count` INTEGER NOT NULL, `description` TEXT NOT NULL, `is_joined` INTEGER NOT NULL, `members_count` INTEGER NOT NULL, `name` TEXT NOT NULL, `avatarThumbnailUrl` TEXT NOT NULL, `avatarImageUrl` TEXT NOT NULL, PRIMARY KEY(`id`))")
                }
            }
        }

        // migration to database version 81 (message mentions)
        private val migration80To81 = object : Migration(80, 81) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    // The three-column key allows one mention of a user per message, with the
                    // message identified by both its server id and its local id.
                    execSQL("CREATE TABLE IF NOT EXISTS message_mentions (`chat_id` INTEGER NOT NULL, `user_st_id` TEXT NOT NULL, `message_server_id` INTEGER NOT NULL, `message_local_id` INTEGER NOT NULL, `user_name` TEXT NOT NULL, PRIMARY KEY(`user_st_id`, `message_server_id`, `message_local_id`))")
                    // As with reactions, the key does not start with message_server_id, so this
                    // index serves lookups by server id.
                    execSQL("CREATE INDEX IF NOT EXISTS `index_message_mentions_message_server_id` ON message_mentions (`message_server_id`)")
                    execSQL("ALTER TABLE user ADD COLUMN user_st_id TEXT")
                    execSQL("ALTER TABLE message ADD COLUMN message_reach_text TEXT")
                }
            }
        }

        // migration to database version 82 (interests)
        private val migration81To82 = object : Migration(81, 82) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // user_interests holds one row per interest_id.
                database.execSQL("CREATE TABLE IF NOT EXISTS user_interests (`interest_id` TEXT NOT NULL, `interest_name` TEXT NOT NULL, PRIMARY KEY(`interest_id`))")
            }
        }

        // migration to database version 83
        private val migration82To83 = object : Migration(82, 83) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    // creates new table to rename community fields => avatarThumbnailUrl
                    // => thumbnail
                    // avatarImageUrl => url
                    // add new columns :
                    // comments_count INTEGER NOT NULL DEFAULT 0
                    // cover_thumbnail TEXT NOT NULL
                    // cover_url TEXT NOT NULL
                    // is_admin INTEGER NOT NULL DEFAULT 0
                    execSQL("CREATE TABLE IF NOT EXISTS community_new (`id` TEXT NOT NULL, `announcements_conv_id` INTEGER NOT NULL, `announcements_count` INTEGER NOT NULL DEFAULT 0, `description` TEXT NOT NULL, `is_joined` INTEGER NOT NULL, `members_count` INTEGER NOT NULL, `comments_count` INTEGER NOT NULL DEFAULT 0, `name` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `url` TEXT NOT NULL, `cover_thumbnail` TEXT NOT NULL, `cover_url` TEXT NOT NULL, `is_admin` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
                    // The old table has no source for the four new columns, so constants in the
                    // SELECT fill them for every copied row. The columns in the SELECT must line
                    // up position by position with the INSERT list.
                    execSQL("INSERT INTO community_new (`id`, `announcements_conv_id`, `announcements_count`, `description`, `is_joined`, `members_count`, `comments_count`, `name`, `thumbnail`, `url`, `cover_thumbnail`, `cover_url`, `is_admin`) SELECT `id`, `announcements_conv_id`, `announcements_count`, `description`, `is_joined`, `members_count`, 0, `name`, `avatarThumbnailUrl`, `avatarImageUrl`, \"\", \"\", 0 FROM community")
                    // The old table is dropped only after the copy, so no community row is lost.
                    execSQL("DROP TABLE community")
                    execSQL("ALTER TABLE community_new RENAME TO community")
                }
            }
        }

        // migration to database version 84
        private val migration83To84 = object : Migration(83, 84) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // add new is_owner column to community table
                database.execSQL("ALTER TABLE community ADD COLUMN is_owner INTEGER NOT NULL DEFAULT 0")
            }
        }

        // migration to database version 85 (ids)
        private val migration84To85 = object : Migration(84, 85) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    // add new columns for stids in messages table
                    execSQL("ALTER TABLE message ADD COLUMN message_stid TEXT") // nullable string
                    // Like message_stid, these two columns are nullable and stay NULL on messages
                    // stored before version 85.
                    execSQL("ALTER TABLE message ADD COLUMN message_announcement_st_id TEXT")
                    execSQL("ALTER TABLE message ADD COLUMN message_community_st_id TEXT")
                }
            }
        }

        // migration to database version 87
        private val migration85To87 = object : Migration(85, 87) {
            // This step goes from 85 directly to 87. No step here starts at 86, so a file at
            // version 86 has no path forward in this class.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    // create member and community_member tables, rebuild community table with is_verified
                    execSQL("CREATE TABLE IF NOT EXISTS `member` (`id` TEXT NOT NULL, `member_name` TEXT NOT NULL, `msisdn` INTEGER, `masked_msisdn` TEXT, `avatar` TEXT, `avatar_thumbnail` TEXT, PRIMARY KEY(`id`))")
                    // The key (member_id, community_id) gives one row per member per community,
                    // holding that member's owner and admin flags. Each permission flag defaults
                    // to 0.
                    execSQL("CREATE TABLE IF NOT EXISTS `community_member` (`member_id` TEXT NOT NULL, `community_id` TEXT NOT NULL, `is_owner` INTEGER NOT NULL, `is_admin` INTEGER NOT NULL, `permission_delete_any_announcement` INTEGER NOT NULL DEFAULT 0, `permission_manage_admins` INTEGER NOT NULL DEFAULT 0, `permission_manage_community_info` INTEGER NOT NULL DEFAULT 0, `permission_post_announcements` INTEGER NOT NULL DEFAULT 0, `permission_delete_comments` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`member_id`, `community_id`))")
                    // The rebuilt community table leaves out is_admin and is_owner, which versions
                    // 83 and 84 had added, and adds is_verified.
                    execSQL("CREATE TABLE IF NOT EXISTS community_new (`id` TEXT NOT NULL, `announcements_conv_id` INTEGER NOT NULL, `announcements_count` INTEGER NOT NULL DEFAULT 0, `description` TEXT NOT NULL, `is_joined` INTEGER NOT NULL, `is_verified` INTEGER NOT NULL DEFAULT 0, `members_count` INTEGER NOT NULL, `comments_count` INTEGER NOT NULL DEFAULT 0, `name` TEXT NOT NULL, `thumbnail` TEXT NOT NULL, `url` TEXT NOT NULL, `cover_thumbnail` TEXT NOT NULL, `cover_url` TEXT NOT NULL, PRIMARY KEY(`id`))")
                    // Every copied community gets is_verified 0 from the constant. The old
                    // is_admin and is_owner values are not copied into community_member or
                    // anywhere else.
                    execSQL("INSERT INTO community_new (`id`, `announcements_conv_id`, `announcements_count`, `description`, `is_joined`, `is_verified`, `members_count`, `comments_count`, `name`, `thumbnail`, `url`, `cover_thumbnail`, `cover_url`) SELECT `id`, `announcements_conv_id`, `announcements_count`, `description`, `is_joined`, 0, `members_count`, `comments_count`, `name`, `thumbnail`, `url`, `cover_thumbnail`, `cover_url` FROM community")
                    execSQL("DROP TABLE community")
                    execSQL("ALTER TABLE community_new RENAME TO community")
                }
            }
        }

        // This step brings the file to version 88, where the auto migrations declared on @Database
        // take over until 98.
        private val migration87To88 = object : Migration(87, 88) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing communities get is_system 0.
                database.execSQL("ALTER TABLE community ADD COLUMN is_system INTEGER NOT NULL DEFAULT 0")
            }
        }

        // migration to database version 99, recreates the community_space table
        private val migration98To99 = object : Migration(98, 99) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    // This discards community_space and all its rows. DROP without IF EXISTS
                    // requires the table to exist at version 98, and the new table starts empty.
                    execSQL("DROP TABLE community_space")
                    // order is backquoted because ORDER is an SQL keyword. The key (community_id,
                    // type) allows one row per type in each community.
                    execSQL(
                        "CREATE TABLE IF NOT EXISTS `community_space` (`community_id` TEXT NOT NULL, " +
                            "`type` TEXT NOT NULL, `order` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`community_id`, `type`))",
                    )
                }
            }
        }

        // migration to database version 104 for message_reaction & last_notification_interaction_time
        private val migration103To104 = object : Migration(103, 104) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.run {
                    // Reactions stored before version 104 are discarded, not converted. The new
                    // table identifies chats, users and messages by string ids instead of the
                    // numeric ids the version 79 table used.
                    execSQL("DROP TABLE message_reaction")
                    // The key (user_st_id, message_st_id) still allows one reaction per user per
                    // message.
                    execSQL("CREATE TABLE IF NOT EXISTS `message_reaction` (`chat_st_id` TEXT NOT NULL, " +
                            "`user_st_id` TEXT NOT NULL, " +
                            "`message_st_id` TEXT NOT NULL, " +
                            "`reaction_id` TEXT NOT NULL, " +
                            "`set_at` INTEGER NOT NULL, " +
                            "`show_notification` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY" +
                            "(`user_st_id`, `message_st_id`))")
                    // This index lets reactions be found by message_st_id, which is not the
                    // leading column of the key.
                    execSQL("CREATE INDEX IF NOT EXISTS `index_message_reaction_message_st_id` " +
                            "ON `message_reaction` (`message_st_id`)")
                    // This discards every stored interaction time. DROP without IF EXISTS requires
                    // this table to exist at version 103.
                    execSQL("DROP TABLE last_notification_interaction_time")
                    // conversation_id is now a TEXT primary key, so each conversation keeps a
                    // single last interaction time. conversation_st_id may be NULL.
                    execSQL(
                        "CREATE TABLE IF NOT EXISTS `last_notification_interaction_time` " +
                            "(`conversation_id` TEXT NOT NULL, " +
                            "`conversation_st_id` TEXT, " +
                            "`last_notification_interaction_message_time` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`conversation_id`))",
                    )
                }
            }
        }

        // These are from and to pairs for the auto migration steps on the @Database annotation. 98
        // to 99 and 103 to 104 are absent because the manual migrations cover them.
        val autoMigrationVersions = listOf(
            Pair(88, 89),
            Pair(89, 90),
            Pair(90, 91),
            Pair(91, 92),
            Pair(92, 93),
            Pair(92, 93),
            Pair(93, 94),
            Pair(94, 95),
            Pair(95, 96),
            Pair(96, 97),
            Pair(97, 98),
            /** Skipping 98 because is used in next standard migration from 98 to 99 version*/
            Pair(99, 100),
            Pair(100, 101),
            Pair(101, 102),
            Pair(102, 103),
        )

        // Room matches migrations by their from and to versions, not by position in this list. For
        // example, a version 80 file runs 80To81 through 87To88, then the auto steps up to 98,
        // then 98To99, then the auto steps up to 103, then 103To104.
        val migrations = listOf(
            migration64To71,
            migration71To72,
            migration72To73,
            migration73To74,
            migration74To75,
            migration75To76,
            migration76To77,
            migration77To78,
            migration78To79,
            migration79To80,
            migration80To81,
            migration81To82,
            migration82To83,
            migration83To84,
            migration84To85,
            migration85To87,
            migration87To88,
            migration98To99,
            migration103To104,
        )
    }

    // This spec is used by the 90 to 91 auto migration. Room needs a spec like this before an auto
    // migration may remove columns. It drops user_user_id from user and four chat_settings columns
    // from chat, and the values in them are lost.
    @DeleteColumn.Entries(
        DeleteColumn(
            tableName = "user",
            columnName = "user_user_id",
        ),
        DeleteColumn(
            tableName = "chat",
            columnName = "chat_settings_sound",
        ),
        DeleteColumn(
            tableName = "chat",
            columnName = "chat_settings_show_on_badge",
        ),
        DeleteColumn(
            tableName = "chat",
            columnName = "chat_settings_display_alert",
        ),
        DeleteColumn(
            tableName = "chat",
            columnName = "chat_settings_display_lock_screen",
        ),
    )
    class DeleteImageIdFields : AutoMigrationSpec

    // This spec is used by the 91 to 92 auto migration. It removes message_empty_expiring_timeout
    // from message, and the stored values go with it.
    @DeleteColumn(
        tableName = "message",
        columnName = "message_empty_expiring_timeout",
    )
    class DeleteTimeout : AutoMigrationSpec

    /**
     * Spec for the 92 to 93 auto migration. It removes the two listed chat columns and the five
     * user columns that the 77 to 78 rebuild had carried over.
     */
    @DeleteColumn.Entries(
        DeleteColumn(
            tableName = "chat",
            columnName = "chat_display_in_inbox",
        ),
        DeleteColumn(
            tableName = "chat",
            columnName = "chat_settings_message_reaction",
        ),
        DeleteColumn(
            tableName = "user",
            columnName = "user_is_chat_admin",
        ),
        DeleteColumn(
            tableName = "user",
            columnName = "user_is_pending_to_join",
        ),
        DeleteColumn(
            tableName = "user",
            columnName = "user_mute_hour_start",
        ),
        DeleteColumn(
            tableName = "user",
            columnName = "user_mute_hour_end",
        ),
        DeleteColumn(
            tableName = "user",
            columnName = "user_pending_to_join_timeout",
        ),
    )
    class DeleteDisplayInInbox : AutoMigrationSpec

    // This spec is used by the 93 to 94 auto migration. It removes message_is_action from message.
    @DeleteColumn.Entries(
        DeleteColumn(
            tableName = "message",
            columnName = "message_is_action",
        ),
    )
    class DeleteIsAction : AutoMigrationSpec
}
