/*
 * Implements MainDao against the app database by hand. Writes either run SQL through the
 * DaoSupport helpers or go to insertion, upsert and shared-statement objects built once in fields;
 * reads run queries and map rows with the cursor readers. Relation loaders such as messageData,
 * chatHeader and messageChat build join objects by issuing further queries per row, so callers
 * wrap them in io or tx to read one consistent state. Suspending members run inside io, and
 * observing members use watch with the tables their queries touch, so a change to any of those
 * tables re-emits.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.mapNotNull
import org.joda.time.DateTime
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.converter.MuteTypeConverter
import se.elvivel.android.db.entity.AiPersonaEntity
import se.elvivel.android.db.entity.AppFeatureDbEntity
import se.elvivel.android.db.entity.AppSettingsDbEntity
import se.elvivel.android.db.entity.BlockedUsersEntity
import se.elvivel.android.db.entity.CertificateEntity
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.CommunityEntityUpdate
import se.elvivel.android.db.entity.CommunityEntityWSUpdate
import se.elvivel.android.db.entity.CommunitySpaceEntity
import se.elvivel.android.db.entity.CommunitySpaceType
import se.elvivel.android.db.entity.CompetitionCompetitorEntity
import se.elvivel.android.db.entity.CompetitionEntity
import se.elvivel.android.db.entity.CompetitorEntity
import se.elvivel.android.db.entity.ContactDbEntity
import se.elvivel.android.db.entity.CountryDbEntity
import se.elvivel.android.db.entity.DlrDbEntity
import se.elvivel.android.db.entity.MemberChannelSettingsEntity
import se.elvivel.android.db.entity.MemberCommunityDataEntity
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.MemberEntityUpdate
import se.elvivel.android.db.entity.MentionEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.db.entity.StickerDbEntity
import se.elvivel.android.db.entity.StickerPackDbEntity
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.join.StoryDbJoin
import se.elvivel.android.db.entity.StoryMetadataEntity
import se.elvivel.android.db.entity.SubmissionEntity
import se.elvivel.android.db.entity.SubmissionEntityWsUpdate
import se.elvivel.android.db.entity.SubmissionStatus
import se.elvivel.android.db.entity.SuggestedChatDbEntity
import se.elvivel.android.db.entity.UserInterestsEntity
import se.elvivel.android.db.entity.UserOccupationEntity
import se.elvivel.android.db.entity.UserOccupationVariantEntity
import se.elvivel.android.db.entity.join.OccupationVariantDbJoin
import se.elvivel.android.db.entity.join.BlockStatusUserDbJoin
import se.elvivel.android.db.entity.join.ChannelCommunityMemberDataDbJoin
import se.elvivel.android.db.entity.join.ChatAndLastMessageDbJoin
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.db.entity.join.CommunityMemberDbJoin
import se.elvivel.android.db.entity.join.CommunityDbJoin
import se.elvivel.android.db.entity.join.ChannelDbJoin
import se.elvivel.android.db.entity.join.MemberChannelCommunityDbJoin
import se.elvivel.android.db.entity.join.ChannelCompetitorDataDbJoin
import se.elvivel.android.db.entity.join.CommunitySpaceDbJoin
import se.elvivel.android.db.entity.join.CompetitionSubmissionDbJoin
import se.elvivel.android.db.entity.join.DLRtoReport
import se.elvivel.android.db.entity.join.MentionUserEntity
import se.elvivel.android.db.entity.join.MessageChatJoin
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.db.entity.join.MessageReactionsDbJoin
import se.elvivel.android.db.entity.join.ReactionUserEntity
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin
import se.elvivel.android.ui.stories.create.StoryPrivacy
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.db.entity.LastNotificationInteractionEntity
import se.elvivel.android.db.entity.StoryUserReactionEntity
import se.elvivel.android.db.entity.StoryEntityUpdate
import se.elvivel.android.db.entity.join.CompetitorSubmissionsDbJoin
import se.elvivel.android.db.entity.join.ChannelMemberCommunityDbJoin

/**
 * Hand-written Room implementation of [MainDao] (no annotation processor runs). Writes go through
 * the adapter and statement classes of this package with their given SQL; reads are plain queries
 * over the StDb schema, values as parameters, relations loaded row by row.
 */
@Suppress("FunctionName")
class MainDao_Impl(val __db: RoomDatabase) : MainDao {
    /**
     * database is another name for __db. The converter properties refer to the shared
     * DateTimeConverter and MuteTypeConverter objects, and dateTimeConverter and
     * __dateTimeConverter are the same object.
     */
    val database: RoomDatabase get() = __db
    val dateTimeConverter = DateTimeConverter
    val __dateTimeConverter = DateTimeConverter
    val muteTypeConverter = MuteTypeConverter

    /**
     * Stores a status by its constant name, the form that submission() parses back with
     * SubmissionStatus.valueOf.
     */
    fun submissionStatusToString(status: SubmissionStatus): String = status.name

    // ---- adapters and statements with their given SQL ----
    private val chatInsert = ChatInsertionAdapter(this, __db)
    /**
     * Upsert for user rows: the insert binds 22 values, and on a unique-key conflict
     * ChatUserUpdateAdapter updates the existing row instead.
     */
    private val userUpsert = EntityUpsertionAdapter(object : EntityInsertionAdapter<ChatUserDbEntity>(__db) {
        override fun createQuery() = "INSERT INTO `user` (`user_user_id`,`user_st_id`,`user_chat_id`,`user_in_chat_id`,`user_nickname`,`user_phonebook_name`,`user_email`,`user_phone_number`,`user_removed_at`,`user_unregistered_at`,`user_message_mode`,`user_avatar_url_full`,`user_avatar_url_thumb`,`chat_avatar_phonebook`,`user_is_chat_admin`,`user_is_ai_bot`,`user_is_ai_bot_disabled`,`user_mute_hour_start`,`user_mute_hour_end`,`user_is_pending_to_join`,`user_pending_to_join_timeout`,`user_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        // The list order must match the 22 columns one for one. user() reads each column back into
        // the same property, and lastActiveAt travels as epoch millis through DateTimeConverter.
        override fun bind(statement: SupportSQLiteStatement, e: ChatUserDbEntity) = statement.bindAll(listOf(
            e.userId, e.name, e.conversationId, e.displayName, e.avatarUrl, e.avatarThumbnailUrl, e.coverUrl,
            e.coverThumbnailUrl, e.lastSeen, DateTimeConverter.toMillis(e.lastActiveAt), e.rank, e.description, e.status,
            e.locale, e.isOnline, e.isBlocked, e.isFollowing, e.followersCount, e.followingCount, e.isVerified,
            e.updatedAt, e.version
        ))
    }, ChatUserUpdateAdapter(this, __db))
    /**
     * messageInsert serves batch inserts, messageReplace serves upsertMessage and returns the row
     * id, and messageUpdate serves insertPersonaRows.
     */
    private val messageInsert = MessageInsertionAdapter(this, __db)
    private val messageReplace = MessageReplaceAdapter(this, __db)
    private val messageUpdate = MessageUpdateAdapter(this, __db)
    private val contactInsert = ContactInsertionAdapter(__db)
    private val blockedInsert = BlockedUsersInsertionAdapter(__db)
    /**
     * INSERT OR REPLACE means a row that clashes with an existing dlr row on a unique key replaces
     * it, so upsertDlr and insertChannelMemberRows need no separate update path.
     */
    private val dlrInsert = object : EntityInsertionAdapter<DlrDbEntity>(__db) {
        override fun createQuery() = "INSERT OR REPLACE INTO `dlr` (`dlr_chat_id`,`dlr_user_id`,`dlr_delivered_message_id`,`dlr_delivery_time`,`dlr_delivery_channel`,`dlr_read_message_id`,`dlr_read_time`,`dlr_read_channel`) VALUES (?,?,?,?,?,?,?,?)"
        // The entity's properties fill the eight columns by position, in the order listed.
        override fun bind(statement: SupportSQLiteStatement, e: DlrDbEntity) = statement.bindAll(listOf(
            e.chatId, e.messageServerId, e.messageLocalId, e.sentTime, e.channelType, e.status, e.deliveredTime, e.channelTypeOther
        ))
    }
    private val reactionInsert = ReactionInsertionAdapter(this, __db)
    private val mentionInsert = MentionInsertionAdapter(__db)
    private val appFeatureInsert = AppFeatureInsertionAdapter(__db)
    /**
     * Saving a setting again replaces any row it clashes with on a unique key, so one value per
     * key is kept.
     */
    private val appSettingInsert = object : EntityInsertionAdapter<AppSettingsDbEntity>(__db) {
        override fun createQuery() = "INSERT OR REPLACE INTO `app_setting` (`app_setting_name`,`app_setting_value`) VALUES (?,?)"
        override fun bind(statement: SupportSQLiteStatement, e: AppSettingsDbEntity) = statement.bindAll(listOf(e.name, e.value))
    }
    private val countryInsert = CountryInsertionAdapter(__db)
    private val interestsInsert = UserInterestsInsertionAdapter(__db)
    private val occupationInsert = UserOccupationInsertionAdapter(__db)
    private val occupationVariantInsert = UserOccupationVariantInsertion(__db)
    private val suggestionInsert = SuggestedChatInsertionAdapter(__db)
    private val stickerInsert = StickerInsertionAdapter(__db)
    private val stickerPackInsert = StickerPackInsertionAdapter(__db)
    /**
     * The insert runs first; on a unique-key conflict the update rewrites all 18 columns of the
     * row with the same id.
     */
    private val communityUpsert = EntityUpsertionAdapter(object : EntityInsertionAdapter<CommunityEntity>(__db) {
        override fun createQuery() = "INSERT INTO `community` (`id`,`announcements_conv_id`,`announcements_count`,`description`,`is_joined`,`is_verified`,`members_count`,`comments_count`,`name`,`thumbnail`,`url`,`cover_thumbnail`,`cover_url`,`is_system`,`announcement_channel_stid`,`community_competition_id`,`share_link`,`is_promoted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        override fun bind(statement: SupportSQLiteStatement, e: CommunityEntity) = bindCommunity(statement, e)
    }, object : EntityDeletionOrUpdateAdapter<CommunityEntity>(__db) {
        override fun createQuery() = "UPDATE `community` SET `id` = ?,`announcements_conv_id` = ?,`announcements_count` = ?,`description` = ?,`is_joined` = ?,`is_verified` = ?,`members_count` = ?,`comments_count` = ?,`name` = ?,`thumbnail` = ?,`url` = ?,`cover_thumbnail` = ?,`cover_url` = ?,`is_system` = ?,`announcement_channel_stid` = ?,`community_competition_id` = ?,`share_link` = ?,`is_promoted` = ? WHERE `id` = ?"
        override fun bind(statement: SupportSQLiteStatement, e: CommunityEntity) {
            bindCommunity(statement, e)
            // bindCommunity fills positions 1 to 18, and the 19th placeholder is the WHERE id, so
            // the row matched is the entity's own.
            statement.bindString(19, e.id)
        }
    })
    /**
     * Three write paths for community data: a full upsert of CommunityEntityUpdate, an insert-only
     * path for the same type, and an update adapter for CommunityEntityWSUpdate that is driven
     * through handleMultiple.
     */
    private val communityUpdateUpsert = EntityUpsertionAdapter(CommunityEntityUpdateInsertionAdapter(__db), CommunityEntityUpdateUpdateAdapter(__db))
    private val communityUpdateInsertIgnore = CommunityEntityUpdateInsertion(__db)
    private val communityWsUpdate = CommunityWsUpdateAdapter(__db)
    private val communitySpaceUpsert = EntityUpsertionAdapter(CommunitySpaceInsertionAdapter(this, __db), CommunitySpaceUpdateAdapter(this, __db))
    private val memberInsert = MemberInsertionAdapter(__db)
    private val communityMemberInsert = MemberCommunityDataInsertionAdapter(__db)
    private val channelMemberInsert = MemberChannelSettingsInsertionAdapter(__db)
    /**
     * The mute type is stored as MuteTypeConverter.getKey's text, and channel() reads it back
     * through MuteTypeConverter.fromValue. The other values bind in column order.
     */
    private val channelInsert = object : EntityInsertionAdapter<ChannelEntity>(__db) {
        override fun createQuery() = "INSERT OR REPLACE INTO `channel` (`channel_id`,`channel_old_id`,`channel_community_id`,`channel_created_by`,`channel_avatar_url`,`channel_name`,`channel_description`,`channel_members_count`,`read_only`,`chat_mute_type`,`channel_is_competition`,`channel_is_announcement`,`channel_competition_id`,`channel_competition_community_id`,`channel_share_link`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        override fun bind(statement: SupportSQLiteStatement, e: ChannelEntity) = statement.bindAll(listOf(
            e.id, e.oldId, e.communityId, e.createdBy, e.avatarImageUrl, e.channelName, e.channelDescription, e.membersCount,
            e.readOnly, MuteTypeConverter.getKey(e.muteType), e.isCompetition, e.isAnnouncement, e.competitionId,
            e.competitionCommunityId, e.channelShareLink
        ))
    }
    /**
     * Dates go in as epoch millis, and a null finish time is stored as NULL. The file type is
     * stored as its enum name, which competition() parses with valueOf.
     */
    private val competitionInsert = object : EntityInsertionAdapter<CompetitionEntity>(__db) {
        override fun createQuery() = "INSERT OR REPLACE INTO `competition` (`competition_id`,`competition_name`,`competition_started_at`,`competition_competitors_count`,`competition_active_stage`,`competition_finished_at`,`submission_type`) VALUES (?,?,?,?,?,?,?)"
        override fun bind(statement: SupportSQLiteStatement, e: CompetitionEntity) = statement.bindAll(listOf(
            e.id, e.name, e.startedAt.millis, e.competitorsCount, e.activeStage, e.finishedAt?.millis, e.submissionFileType.name
        ))
    }
    /**
     * insertCompetitionRefs calls this adapter one ref at a time, so a failing ref does not stop
     * the rest.
     */
    private val competitionRefInsert = CompetitionCompetitorInsertionAdapter(__db)
    private val competitorUpsert = EntityUpsertionAdapter(CompetitorInsertionAdapter(this, __db), CompetitorUpdateAdapter(this, __db))
    private val submissionUpsert = EntityUpsertionAdapter(SubmissionInsertionAdapter(this, __db), SubmissionUpdateAdapter(this, __db))
    private val submissionWsUpdate = SubmissionWsUpdateAdapter(this, __db)
    private val certificateUpsert = EntityUpsertionAdapter(CertificateInsertionAdapter(this, __db), CertificateUpdateAdapter(this, __db))
    private val personaUpsert = EntityUpsertionAdapter(AiPersonaInsertionAdapter(__db), AiPersonaUpdateAdapter(__db))
    private val storyUpsert = EntityUpsertionAdapter(StoryEntityInsertionAdapter(this, __db), StoryEntityUpdateAdapter(this, __db))
    private val storyMetadataUpsert = EntityUpsertionAdapter(StoryMetadataInsertionAdapter(__db), StoryMetadataUpdateAdapter(__db))

    /**
     * Shared statements are compiled once and reused through exec(statement, ...). That call binds
     * arguments strictly in the order given, so each caller below passes values in its statement's
     * placeholder order.
     */
    private val chatMuteStmt = ChatMuteUpdateStatement(__db)
    private val chatReadStmt = ChatReadStatusUpdateStatement(__db)
    private val chatLastStatusStmt = UpdateChatLastMessageStatusStatement(__db)
    private val chatLastMessageStmt = UpdateChatLastMessageStatement(__db)
    private val resetLastMessageStmt = ResetChatLastMessage(__db)
    private val lastReportedDlrStmt = UpdateLastReportedDlrStatement(__db)
    private val lastReportedDlrReadStmt = UpdateLastReportedDlrReadStatement(__db)
    private val pinnedTimeStmt = UpdatePinnedTimeStatement(__db)
    private val chatMuteTypeByStIdStmt = UpdateChatMuteType(__db)
    private val deleteStickersStmt = DeleteAllStickers(__db)
    private val deleteStickerPacksStmt = DeleteAllStickerPacks(__db)
    private val deleteStoryStmt = DeleteStoryStatement(__db)
    private val storyViewedAtStmt = UpdateStoryViewedAtStatement(__db)
    private val storyViewsCountStmt = UpdateStoryViewsCountStatement(__db)
    private val storyMyReactionsStmt = UpdateStoryMyReactionsStatement(__db)
    private val storyMyReactionsAppendStmt = UpdateStoryMyReactionsAppendStatement(__db)
    private val storyUserReactionsStmt = UpdateStoryUserReactionsStatement(__db)
    private val storyUserReactionsAppendStmt = UpdateStoryUserReactionsAppendStatement(__db)
    private val userAdminStmt = UpdateUserAdmin(__db)
    private val userAvatarsStmt = UpdateUserAvatars(__db)
    private val userAdminPendingStmt = UpdateUserManageAdminPending(__db)
    private val userMuteHoursStmt = UpdateUserMuteHours(__db)
    private val userNicknameStmt = UpdateUserNickname(__db)
    private val userNicknameAdminStmt = UpdateUserNicknameAndAdmin(__db)
    private val userNicknameByIdStmt = UpdateUserNicknameById(__db)
    private val userUnregisteredStmt = UpdateUserUnregistered(__db)
    private val userRemovedAtStmt = UpdateUserRemovedAt(__db)
    private val userPhoneStmt = UpdateUserPhoneNumber(__db)
    private val chatMuteTypeStmt = UpdateChatMuteTypeStatement(__db)
    private val sharingCodeStmt = UpdateChatSharingCodeStatement(__db)
    private val deleteChatStmt = DeleteChatById(__db)
    private val deleteChatMessagesStmt = DeleteMessagesByChatId(__db)
    private val favouriteStmt = UpdateMessageFavouriteStatement(__db)
    private val deleteStoryUserReactionsStmt = DeleteStoryUserReactionStatement(__db)
    private val storyUpdateUpsert = EntityUpsertionAdapter(StoryEntityUpdateInsertionAdapter(this, __db), StoryEntityUpdateUpdateAdapter(this, __db))
    private val storyUserReactionInsert = StoryUserReactionInsertionAdapter(this, __db)
    private val lastInteractionInsert = LastNotificationInteractionInsertionAdapter(__db)

    // ---- cursor readers ----
    private fun chat(c: Cursor) = ChatDbEntity().apply {
        // Fills a new ChatDbEntity by column name, so the cursor must carry every column named
        // here, as SELECT * on chat does. Nullable text columns use stringOrNull, and
        // chat_messages_count stays null when NULL before its Int conversion.
        chatId = c.long("chat_id"); title = c.stringOrNull("chat_st_id"); lastActivity = c.long("chat_owner_user_id")
        unreadCount = c.longOrNull("chat_messages_count")?.toInt(); description = c.stringOrNull("chat_name_defined")
        subtitle = c.stringOrNull("chat_name_generated"); hasUnread = c.boolean("chat_contain_messages"); sortOrder = c.int("chat_lastmessage_status")
        joinedAt = c.long("chat_lastmessage_message_id"); imageUrl = c.stringOrNull("chat_avatar_url"); imageThumbnailUrl = c.stringOrNull("chat_avatar_url_thumb")
        isArchived = c.boolean("is_deleted"); isPublic = c.boolean("is_ai"); memberCount = c.int("chat_type")
        lastSeenTimestamp = c.long("chat_last_read_message_id"); pinnedAt = c.long("chat_last_read_timestamp")
        supertextTimestamp = c.long("chat_time_created_at"); state = c.int("chat_unread_counter"); phoneNumber = c.stringOrNull("chat_phone_number")
        isHidden = c.int("chat_admin"); userId = c.long("chat_onetoone_user_id"); lastMessageId = c.long("chat_time_last_update")
        readTimestamp = c.long("chat_last_reported_dlr_delivered_message_id"); removedTimestamp = c.long("chat_last_reported_dlr_read_message_id")
        lastMessageKey = c.stringOrNull("chat_sharing_code"); createdBy = c.stringOrNull("chat_external_name"); lastMessageText = c.stringOrNull("chat_external_website")
        lastMessageSender = c.stringOrNull("chat_external_creator"); accessLevel = c.int("chat_muted_start"); permissions = c.int("chat_muted_end")
        // The mute type text passes through MuteTypeConverter.fromValue, and a NULL column arrives
        // as the empty string.
        muteType = MuteTypeConverter.fromValue(c.stringOrEmpty("chat_mute_type")); sendMode = c.int("chat_settings_allinvite")
        notificationMode = c.int("chat_settings_show_numbers_to_all"); pushMode = c.int("chat_settings_user_notifications_to_all")
        readMode = c.int("chat_settings_reply_to"); inviteMode = c.int("chat_settings_max_size"); maxMembers = c.int("chat_settings_pin_messages_rule")
        isLocked = c.boolean("chat_settings_message_reaction"); canPost = c.int("chat_flag_global_usernames"); canInvite = c.int("chat_flag_immutable_settings")
        canRemove = c.int("chat_flag_dlr_visibility_status"); version = c.int("chat_flag_sendmessage_status"); canEdit = c.int("chat_flag_is_external")
        pinnedTime = c.long("pinned_time"); draftText = c.stringOrNull("chat_description"); pinnedMessage = c.stringOrNull("community_id")
        // These two columns are written by setChatContact and set to NULL by clearChatContact, so
        // they come back null when no contact is linked.
        previousUserId = c.longOrNull("local_contact_id"); previousKey = c.stringOrNull("local_contact_name")
    }

    private fun user(c: Cursor) = ChatUserDbEntity().apply {
        // Reads back the 22 columns that userUpsert writes. user_unregistered_at is nullable
        // millis, turned back into a date by DateTimeConverter.fromMillis.
        userId = c.long("user_user_id"); name = c.stringOrNull("user_st_id"); conversationId = c.long("user_chat_id"); displayName = c.stringOrEmpty("user_in_chat_id")
        avatarUrl = c.stringOrNull("user_nickname"); avatarThumbnailUrl = c.stringOrNull("user_phonebook_name"); coverUrl = c.stringOrNull("user_email")
        coverThumbnailUrl = c.stringOrNull("user_phone_number"); lastSeen = c.long("user_removed_at")
        lastActiveAt = DateTimeConverter.fromMillis(c.longOrNull("user_unregistered_at")); rank = c.int("user_message_mode")
        description = c.stringOrNull("user_avatar_url_full"); status = c.stringOrNull("user_avatar_url_thumb"); locale = c.stringOrNull("chat_avatar_phonebook")
        isOnline = c.boolean("user_is_chat_admin"); isBlocked = c.boolean("user_is_ai_bot"); isFollowing = c.boolean("user_is_ai_bot_disabled")
        followersCount = c.int("user_mute_hour_start"); followingCount = c.int("user_mute_hour_end"); isVerified = c.boolean("user_is_pending_to_join")
        updatedAt = c.long("user_pending_to_join_timeout"); version = c.int("user_type")
    }

    private fun message(c: Cursor) = MessageDbEntity().apply {
        // Maps every message column by name. Numeric ids go through long, which has no null
        // result, and the relation loaders treat a server id of 0 or less as no id.
        localDbId = c.long("message_id_row"); chatId = c.long("message_chat_id"); chatStId = c.stringOrNull("message_chat_st_id")
        userId = c.long("message_user_id"); userInChatId = c.stringOrNull("message_user_in_chat_id"); remoteServerId = c.long("message_server_id")
        stid = c.stringOrNull("message_stid"); clientId = c.long("message_client_id"); repliedMsgId = c.long("message_replied_msgid")
        repliedUsrId = c.long("message_replied_usrid"); repliedTxt = c.stringOrNull("message_replied_txt"); repliedAttId = c.stringOrNull("message_replied_attid")
        repliedAttUrl = c.stringOrNull("message_replied_atturl"); repliedAttType = c.stringOrNull("message_replied_atttype")
        reminderTime = c.long("message_remind_at"); isFavorite = c.boolean("message_is_favourite"); isNotified = c.boolean("message_is_notified")
        channelCode = c.int("message_source_client_type"); sendingStatus = c.int("message_status"); text = c.stringOrNull("message_text")
        reachTextMessage = c.stringOrNull("message_reach_text"); isEvent = c.boolean("message_is_event"); isOwnMessage = c.boolean("message_is_from_me")
        receivedAt = c.long("message_time_received_at"); createdAt = c.long("message_time_created_at")
        localSourceMediaFile = c.stringOrNull("message_attachment_local_file"); randomTempId = c.stringOrNull("message_attachment_local_temp_file")
        mimeType = c.stringOrNull("message_attachment_mime"); attachmentType = c.stringOrNull("message_attachment_type"); attachmentId = c.long("message_attachment_id")
        attachmentUrl = c.stringOrNull("message_attachment_url_full"); imageUrl = c.stringOrNull("message_attachment_url_thumb")
        storyPreviewUrl = c.stringOrNull("message_attachment_url_mini_thumb"); microThumbUrl = c.stringOrNull("message_attachment_url_micro_thumb")
        stickerMessageId = c.long("message_attachment_reference_id"); duration = c.long("message_attachment_duration")
        imageWidth = c.int("message_attachment_width"); imageHeight = c.int("message_attachment_height"); fileSize = c.long("message_attachment_size")
        isVoice = c.boolean("message_attachment_voice"); attachmentOutgoingQuality = c.int("message_attachment_outgoing_quality")
        linkTitle = c.stringOrNull("message_link_title"); linkDescription = c.stringOrNull("message_link_description"); linkPreviewType = c.stringOrNull("message_link_type")
        linkUrl = c.stringOrNull("message_link"); sourceId = c.stringOrNull("message_random"); definedFileName = c.stringOrNull("message_attachment_filename")
        eventType = c.stringOrNull("message_event_type"); eventUserId = c.long("message_event_performer_user_id")
        targetUserId = c.long("message_event_target_user_id"); timestamp = c.long("message_event_new_chat_avatar_id")
        oldName = c.stringOrNull("message_event_old_username"); newName = c.stringOrNull("message_event_new_username")
        conversationName = c.stringOrNull("message_event_new_chat_name"); conversationDescription = c.stringOrNull("message_event_new_chat_description")
        customText = c.stringOrNull("message_event_content"); performerNickname = c.stringOrNull("message_event_performer_user_nickname")
        targetNickname = c.stringOrNull("message_event_target_user_nickname"); parentRemoteServerId = c.long("message_quoted_server_id")
        isPinned = c.boolean("message_pinned"); sequence = c.long("message_pinned_by"); expiresAtMillis = c.long("message_pinned_at")
        title = c.stringOrNull("message_audio_title"); genre = c.stringOrNull("message_audio_genre"); album = c.stringOrNull("message_audio_album")
        artist = c.stringOrNull("message_audio_artist"); latitude = c.double("message_location_latitude"); longitude = c.double("message_location_longitude")
        // The comment chat id and the comment count keep NULL as null, unlike the other numeric
        // columns.
        commentsChatId = c.longOrNull("message_group_comments_id"); commentsChatStId = c.stringOrNull("message_group_comments_st_id")
        commentsCount = c.longOrNull("message_comments_count"); channelPostId = c.stringOrNull("message_announcement_st_id")
        // Nullable millis are converted back into a date here.
        channelId = c.stringOrNull("message_channel_st_id"); storyCreatedAt = DateTimeConverter.fromMillis(c.longOrNull("message_story_active_till"))
        storySenderName = c.stringOrNull("message_story_user_stid"); storyId = c.stringOrNull("message_story_id"); storyText = c.stringOrNull("attachment_text_fallback")
        showInConversation = c.boolean("message_show_in_conversation"); actionFor = c.stringOrNull("message_action_for")
    }

    private fun contact(c: Cursor) = ContactDbEntity().apply {
        // Reads contact rows by column name: text columns stay null when NULL, and numbers are
        // read without a null check.
        userStId = c.stringOrNull("contact_phone"); displayName = c.stringOrNull("contact_name"); type = c.int("contact_is_supertext_user")
        lastUpdated = c.long("contact_android_id"); phoneNumber = c.stringOrNull("contact_country_iso"); email = c.stringOrNull("contact_phonebook_avatar")
        flags = c.int("contact_label_type"); avatarUrl = c.stringOrNull("contact_label"); avatarThumbnailUrl = c.stringOrNull("contact_user_id")
        description = c.stringOrNull("blocked_status")
    }

    /**
     * Reader for blocked_users rows; a NULL msisdn becomes the empty string.
     */
    private fun blocked(c: Cursor) = BlockedUsersEntity(c.long("user_id"), c.stringOrEmpty("msisdn"))
    private fun dlr(c: Cursor) = DlrDbEntity(
        c.long("dlr_chat_id"), c.long("dlr_user_id"), c.long("dlr_delivered_message_id"), c.long("dlr_delivery_time"),
        c.int("dlr_delivery_channel"), c.long("dlr_read_message_id"), c.long("dlr_read_time"), c.int("dlr_read_channel")
    )
    /**
     * set_at holds epoch millis, turned into a DateTime; reactionsOf orders reactions by it,
     * oldest first.
     */
    private fun reaction(c: Cursor) = ReactionEntity(
        c.stringOrEmpty("chat_st_id"), c.stringOrEmpty("user_st_id"), c.stringOrEmpty("message_st_id"), c.stringOrEmpty("reaction_id"), DateTime(c.long("set_at")), c.boolean("show_notification")
    )
    private fun mention(c: Cursor) = MentionEntity(c.long("chat_id"), c.stringOrEmpty("user_st_id"), c.long("message_server_id"), c.long("message_local_id"), c.stringOrEmpty("user_name"))
    /**
     * Reads country rows, with every text column turning NULL into the empty string.
     * country_id_row is stored into version after construction.
     */
    private fun country(c: Cursor) = CountryDbEntity(
        c.stringOrEmpty("country_iso_code"), c.stringOrEmpty("country_name"), c.stringOrEmpty("country_phone_country_code"), c.stringOrEmpty("country_sim_mmc"),
        c.int("country_max_group_members"), c.int("country_support"), c.stringOrEmpty("country_local_validator"), c.stringOrEmpty("country_international_validator"),
        c.stringOrEmpty("country_local_format_match"), c.stringOrEmpty("country_international_format_match"), c.stringOrEmpty("country_local_format_substitution"),
        c.stringOrEmpty("country_international_format_substitution"), c.stringOrEmpty("country_endpoint_ws"), c.stringOrEmpty("country_endpoint_api"), c.stringOrEmpty("command_number")
    ).apply { version = c.int("country_id_row") }
    private fun interest(c: Cursor) = UserInterestsEntity(c.stringOrEmpty("interest_id"), c.stringOrEmpty("interest_name"))
    private fun occupation(c: Cursor) = UserOccupationEntity(c.stringOrEmpty("occupation_id"), c.stringOrEmpty("occupation_name"))
    private fun occupationVariant(c: Cursor) = UserOccupationVariantEntity(c.stringOrEmpty("occupation_variant_id"), c.stringOrEmpty("occupation_variant_name"), c.stringOrEmpty("occupation_id"))
    private fun suggestion(c: Cursor) = SuggestedChatDbEntity(
        c.long("suggested_image_id"), c.stringOrNull("suggested_tag"), c.stringOrNull("suggested_name"), c.stringOrNull("suggested_image_url"),
        c.stringOrNull("suggested_status"), c.long("suggested_id_row")
    )
    /**
     * stickerpack_order stays null when NULL, because it goes through longOrNull before the Int
     * conversion.
     */
    private fun stickerPack(c: Cursor) = StickerPackDbEntity().apply {
        id = c.long("stickerpack_id"); identifier = c.stringOrNull("stickerpack_name"); name = c.stringOrNull("stickerpack_creator"); publisher = c.stringOrNull("stickerpack_description")
        trayImageFile = c.stringOrNull("stickerpack_thumbnail"); lastModified = c.long("stickerpack_added_at"); version = c.longOrNull("stickerpack_order")?.toInt()
    }
    private fun sticker(c: Cursor) = StickerDbEntity().apply {
        id = c.long("sticker_id"); stickerPackId = c.long("sticker_pack_id"); url = c.stringOrNull("sticker_url"); thumbnailUrl = c.stringOrNull("sticker_url_thumb")
    }
    /**
     * Reads the 18 community columns in the same order bindCommunity writes them, so a stored
     * community comes back positionally unchanged.
     */
    private fun community(c: Cursor) = CommunityEntity(
        c.stringOrEmpty("id"), c.long("announcements_conv_id"), c.int("announcements_count"), c.stringOrEmpty("description"), c.boolean("is_joined"), c.boolean("is_verified"),
        c.int("members_count"), c.int("comments_count"), c.stringOrEmpty("name"), c.stringOrEmpty("thumbnail"), c.stringOrEmpty("url"), c.stringOrEmpty("cover_thumbnail"), c.stringOrEmpty("cover_url"),
        c.boolean("is_system"), c.stringOrEmpty("announcement_channel_stid"), c.stringOrNull("community_competition_id"), c.stringOrNull("share_link"), c.boolean("is_promoted")
    )
    /**
     * Reads the 15 channel columns in the order channelInsert binds them.
     */
    private fun channel(c: Cursor) = ChannelEntity(
        c.stringOrEmpty("channel_id"), c.long("channel_old_id"), c.stringOrEmpty("channel_community_id"), c.stringOrEmpty("channel_created_by"), c.stringOrEmpty("channel_avatar_url"),
        c.stringOrEmpty("channel_name"), c.stringOrEmpty("channel_description"), c.int("channel_members_count"), c.boolean("read_only"),
        MuteTypeConverter.fromValue(c.stringOrEmpty("chat_mute_type")), c.boolean("channel_is_competition"), c.boolean("channel_is_announcement"),
        c.stringOrNull("channel_competition_id"), c.stringOrNull("channel_competition_community_id"), c.stringOrNull("channel_share_link")
    )
    /**
     * msisdn stays null when NULL, while a NULL id reads as the empty string.
     */
    private fun member(c: Cursor) = MemberEntity(
        c.stringOrEmpty("id"), c.stringOrEmpty("member_name"), c.longOrNull("msisdn"), c.stringOrNull("masked_msisdn"), c.stringOrNull("avatar"), c.stringOrNull("avatar_thumbnail")
    )
    /**
     * Each permission column reads as true when nonzero, through boolean.
     */
    private fun communityMember(c: Cursor) = MemberCommunityDataEntity(
        c.stringOrEmpty("member_id"), c.stringOrEmpty("community_id"), c.boolean("is_owner"), c.boolean("is_admin"), c.boolean("permission_delete_any_announcement"),
        c.boolean("permission_manage_admins"), c.boolean("permission_manage_community_info"), c.boolean("permission_post_announcements"),
        c.boolean("permission_delete_comments"), c.boolean("permission_manage_channels")
    )
    private fun channelMember(c: Cursor) = MemberChannelSettingsEntity(
        c.stringOrEmpty("perm_member_id"), c.stringOrEmpty("perm_channel_id"), c.boolean("is_owner"), c.boolean("is_admin"), c.boolean("permission_delete_any_post"),
        c.boolean("permission_channel_manage_admins"), c.boolean("permission_manage_channel_info"), c.boolean("permission_write_post"),
        c.boolean("permission_delete_post_comments")
    )
    /**
     * The status column must hold a SubmissionStatus constant name, as submissionStatusToString
     * writes, or valueOf throws IllegalArgumentException. The published time is required; the
     * finished and last-voted times are nullable millis.
     */
    private fun submission(c: Cursor) = SubmissionEntity(
        c.stringOrEmpty("submission_id"), c.stringOrEmpty("submission_url"), c.long("submission_size"), c.stringOrNull("submission_file_preview"), c.int("submission_stage"),
        DateTime(c.long("submission_published_at")), DateTimeConverter.fromMillis(c.longOrNull("submission_finished_at")), c.int("submission_votes"),
        SubmissionStatus.valueOf(c.stringOrEmpty("submission_status")), c.longOrNull("submission_my_vote_count")?.toInt(),
        DateTimeConverter.fromMillis(c.longOrNull("submission_last_voted")), c.longOrNull("submission_next_vote_time"), c.stringOrEmpty("submission_competitor_id"),
        c.stringOrEmpty("submission_competition_id"), c.stringOrEmpty("submission_competition_competitor")
    )
    /**
     * privacy must hold a StoryPrivacy constant name, as __StoryPrivacy_enumToString writes, or
     * valueOf throws. created_at and active_till are required millis; viewed_at is nullable.
     */
    private fun story(c: Cursor) = StoryEntity(
        c.stringOrEmpty("story_id"), c.stringOrEmpty("author_id"), c.stringOrEmpty("content_type"), c.stringOrEmpty("content_url"), c.stringOrEmpty("preview_url"), c.stringOrEmpty("my_reactions"),
        StoryPrivacy.valueOf(c.stringOrEmpty("privacy")), DateTime(c.long("created_at")), DateTime(c.long("active_till")),
        DateTimeConverter.fromMillis(c.longOrNull("viewed_at")), c.longOrNull("views_count"), c.boolean("display_in_feed")
    )
    /**
     * date holds epoch millis, and observeCertificates orders by it.
     */
    private fun certificate(c: Cursor) = CertificateEntity(
        c.stringOrEmpty("certificate_id"), c.stringOrEmpty("competition_id"), c.stringOrEmpty("competition_name"), c.int("competition_stage"), c.int("competition_total_stages"),
        c.stringOrEmpty("type"), c.stringOrEmpty("file_url"), c.long("file_size"), DateTime(c.long("date")))
    private fun persona(c: Cursor) = AiPersonaEntity(
        c.stringOrEmpty("id"), c.stringOrEmpty("name"), c.stringOrEmpty("description"), c.stringOrEmpty("avatar"), c.stringOrEmpty("avatar_thumbnail"), c.stringOrEmpty("join_link")
    )
    /**
     * The joined_at millis become a DateTime.
     */
    private fun competitor(c: Cursor) = CompetitorEntity(
        c.stringOrEmpty("competitor_id"), c.stringOrEmpty("competition_id"), c.stringOrEmpty("competitor_name"), DateTime(c.long("competitor_joined_at")),
        c.stringOrEmpty("competitor_channel_id"), c.stringOrEmpty("competitor_competition_competitor")
    )
    /**
     * Reads the seven columns competitionInsert writes, in the same order; a NULL finish time
     * comes back through DateTimeConverter.fromMillis.
     */
    private fun competition(c: Cursor) = CompetitionEntity(
        c.stringOrEmpty("competition_id"), c.stringOrEmpty("competition_name"), DateTime(c.long("competition_started_at")), c.int("competition_competitors_count"),
        c.int("competition_active_stage"), DateTimeConverter.fromMillis(c.longOrNull("competition_finished_at")),
        CompetitionEntity.SubmissionFileType.valueOf(c.stringOrEmpty("submission_type"))
    )
    /**
     * Single-column readers. long0 keeps SQL NULL as null, which MAX over no rows yields. int0
     * serves COUNT(*), which always returns one row. str0 returns getString's value.
     */
    private fun long0(c: Cursor): Long? = if (c.isNull(0)) null else c.getLong(0)
    private fun int0(c: Cursor): Int = c.getInt(0)
    private fun str0(c: Cursor): String? = c.getString(0)

    /**
     * Binds positions 1 to 18 in the INSERT's column order, and the UPDATE's SET list uses the
     * same order.
     */
    private fun bindCommunity(st: SupportSQLiteStatement, e: CommunityEntity) = st.bindAll(listOf(
        e.id, e.announcementsConvId, e.announcementsCount, e.description, e.isJoined, e.isVerified, e.membersCount, e.commentsCount,
        e.communityName, e.avatarThumbnailUrl, e.avatarImageUrl, e.coverThumbnailUrl, e.coverImageUrl, e.isSystem,
        e.announcementsChannelId, e.competitionId, e.communityShareLink, e.isPromoted
    ))

    // ---- relation loaders ----
    private val blockedList get() = __db.list("SELECT * FROM blocked_users", arrayOf(), ::blocked)

    /**
     * Reads the whole blocked_users table once per call and pairs every user with the first
     * blocked row sharing its user id, or null if none, passing the full list along. The cost is
     * one table read plus a linear scan per user.
     */
    private fun withBlockStatus(users: List<ChatUserDbEntity>): List<UserBlockStatusDbJoin> {
        val blockedUsers = blockedList
        return users.map { u -> UserBlockStatusDbJoin(u, blockedUsers.find { it.userId == u.userId }, blockedUsers) }
    }

    /**
     * Returns every user row of the chat with its block status. There is no filter on
     * user_removed_at, so removed members are included.
     */
    private fun usersOf(chatId: Long) = withBlockStatus(__db.list("SELECT * FROM user WHERE user_chat_id = ?", arrayOf(chatId), ::user))

    /**
     * A null st id returns null without a query. Otherwise this returns the first user row with
     * that st id, from whichever chat SQLite yields first.
     */
    private fun userByStId(stId: String?): UserBlockStatusDbJoin? = stId?.let {
        withBlockStatus(__db.list("SELECT * FROM user WHERE user_st_id = ? LIMIT 1", arrayOf(it), ::user)).firstOrNull()
    }

    /**
     * Finds the quoted message in the same chat by server id. A parentRemoteServerId of 0 or less
     * means no quote and skips the query.
     */
    private fun quotedOf(m: MessageDbEntity): MessageDbEntity? = if (m.parentRemoteServerId <= 0) null else
        __db.one("SELECT * FROM message WHERE message_chat_id = ? AND message_server_id = ? LIMIT 1", arrayOf(m.chatId, m.parentRemoteServerId), ::message)

    /**
     * A message without an stid gets no reaction lookup.
     */
    private fun reactionsOf(m: MessageDbEntity): List<ReactionEntity> = if (m.stid == null) emptyList() else
        __db.list("SELECT * FROM message_reaction WHERE message_st_id = ? ORDER BY set_at", arrayOf(m.stid), ::reaction)

    /**
     * Mentions keyed by server id exist only once the message has one, so a server id of 0 or less
     * returns an empty list without a query.
     */
    private fun mentionsByServerId(m: MessageDbEntity): List<MentionEntity> = if (m.remoteServerId <= 0) emptyList() else
        __db.list("SELECT * FROM message_mentions WHERE chat_id = ? AND message_server_id = ?", arrayOf(m.chatId, m.remoteServerId), ::mention)

    /**
     * Finds mentions by local row id, leaving out those already found by server id. With
     * remoteServerId 55, local-id rows carrying server id 55 are left out; with 0 or less, the ?
     * <= 0 test keeps every local-id row. The id binds twice, once for each placeholder.
     */
    private fun mentionsByLocalId(m: MessageDbEntity): List<MentionEntity> =
        __db.list("SELECT * FROM message_mentions WHERE message_local_id = ? AND (? <= 0 OR message_server_id <> ?)", arrayOf(m.localDbId, m.remoteServerId, m.remoteServerId), ::mention)

    /**
     * Builds one message's full view: the sender as the user row of the message's chat, the quote,
     * mentions by server id and by local id, and reactions, each mention and reaction with its
     * user resolved by st id. It also adds the referenced story with its sender's user and every
     * dlr row of the chat. Each mention and reaction costs another query.
     */
    private fun messageData(m: MessageDbEntity): MessageDataDbJoin {
        val sender = withBlockStatus(__db.list("SELECT * FROM user WHERE user_chat_id = ? AND user_user_id = ?", arrayOf(m.chatId, m.userId), ::user)).firstOrNull()
        val story = m.storyId?.let { __db.one("SELECT * FROM story_entity WHERE story_id = ?", arrayOf(it), ::story) }
        return MessageDataDbJoin(
            m, sender, quotedOf(m),
            mentionsByServerId(m).map { MentionUserEntity(it, userByStId(it.userStId)) },
            mentionsByLocalId(m).map { MentionUserEntity(it, userByStId(it.userStId)) },
            reactionsOf(m).map { ReactionUserEntity(it, userByStId(it.userStId)) },
            story, userByStId(m.storySenderName)?.chatUser,
            __db.list("SELECT * FROM dlr WHERE dlr_chat_id = ?", arrayOf(m.chatId), ::dlr)
        )
    }

    /**
     * column is always one of two fixed names passed within this class, message_id_row or
     * message_stid, spliced into the text; the key itself is bound as a value.
     */
    private fun messageDataOf(column: String, key: Any) =
        __db.one("SELECT * FROM message WHERE $column = ? LIMIT 1", arrayOf(key), ::message)?.let(::messageData)

    private fun chatFull(chatId: Long) = __db.tx {
        // The chat and its users are read in one transaction; returns null when no chat has the
        // id.
        __db.one("SELECT * FROM chat WHERE chat_id = ?", arrayOf(chatId), ::chat)?.let { ChatFullDataDbJoin(it, usersOf(chatId).toMutableList()) }
    }

    /**
     * Builds a competitor with its submissions in stage order and its competition. The !! throws
     * NullPointerException when the competition row is absent, so the competition must exist
     * before its competitors are read.
     */
    private fun competitorSubmissions(c: CompetitorEntity) = CompetitorSubmissionsDbJoin(
        c,
        __db.list("SELECT * FROM submission WHERE submission_competitor_id = ? AND submission_competition_id = ? ORDER BY submission_stage", arrayOf(c.id, c.competitionId), ::submission),
        __db.one("SELECT * FROM competition WHERE competition_id = ?", arrayOf(c.competitionId), ::competition)!!
    )

    /**
     * The last message is the newest message shown in the conversation, with ties on creation time
     * broken by the higher row id. The community is looked up by the chat's pinnedMessage value,
     * and either may be null.
     */
    private fun chatHeader(chat: ChatDbEntity): ChatAndLastMessageDbJoin {
        val last = __db.one(
            "SELECT * FROM message WHERE message_chat_id = ? AND message_show_in_conversation = 1 ORDER BY message_time_created_at DESC, message_id_row DESC LIMIT 1",
            arrayOf(chat.chatId), ::message
        )
        val community = chat.pinnedMessage?.let { __db.one("SELECT * FROM community WHERE id = ?", arrayOf(it), ::community) }
        return ChatAndLastMessageDbJoin(chat, last?.let(::messageData), usersOf(chat.chatId), community)
    }

    /**
     * Builds one header per chat row, all in one transaction; args fill sql's placeholders in
     * order.
     */
    private fun chatHeaders(sql: String, vararg args: Any?) = __db.tx { __db.list(sql, args, ::chat).map(::chatHeader) }

    /**
     * A lighter per-message view than messageData. It holds the chat row, all the chat's users,
     * its dlr rows, the quote, the reactions and both mention lists concatenated, with no user
     * lookup per reaction or mention.
     */
    private fun messageChat(m: MessageDbEntity) = MessageChatJoin(
        m, __db.one("SELECT * FROM chat WHERE chat_id = ?", arrayOf(m.chatId), ::chat), usersOf(m.chatId),
        __db.list("SELECT * FROM dlr WHERE dlr_chat_id = ?", arrayOf(m.chatId), ::dlr), quotedOf(m), reactionsOf(m),
        mentionsByServerId(m) + mentionsByLocalId(m)
    )

    private fun reminderRow(m: MessageDbEntity): MessageReactionsDbJoin {
        // The quote's server-id mentions are added as well; with no quote that list is empty.
        val parent = quotedOf(m)
        return MessageReactionsDbJoin(m, reactionsOf(m), mentionsByServerId(m) + mentionsByLocalId(m),
            parent?.let { mentionsByServerId(it) } ?: emptyList(), parent)
    }

    /**
     * Pages one chat's visible messages, newest first, narrowed by typeFilter. typeFilter is a
     * fixed condition whose placeholders the types fill in order after chatId. The source
     * invalidates on any table that messageChat reads.
     */
    private fun history(chatId: Long, typeFilter: String, vararg types: String): PagingSource<Int, MessageChatJoin> = LimitOffsetSource(
        __db, arrayOf("message", "chat", "user", "dlr", "message_reaction", "message_mentions", "blocked_users"),
        "SELECT * FROM message WHERE message_chat_id = ? AND message_show_in_conversation = 1 AND $typeFilter ORDER BY message_time_created_at DESC, message_id_row DESC",
        arrayOf(chatId, *types)
    ) { messageChat(message(it)) }

    /**
     * The tables messageData reads, so flows over message data re-emit when any of them changes.
     * chatTables adds chat and community, which chatHeader needs.
     */
    private val messageTables = arrayOf("message", "user", "blocked_users", "message_reaction", "message_mentions", "story_entity", "dlr")
    private val chatTables = arrayOf("chat", "community") + messageTables

    // ---- chats ----
    override suspend fun getAllChats() = __db.io { __db.list("SELECT * FROM chat", arrayOf(), ::chat) }
    /**
     * Returns the plain chat row by id, or null when absent; deleteAllCommunityStats and
     * selectMessageEditedHistory return exactly this.
     */
    override suspend fun getCommunity(chatId: Long) = __db.io { __db.one("SELECT * FROM chat WHERE chat_id = ?", arrayOf(chatId), ::chat) }
    override suspend fun deleteAllCommunityStats(chatId: Long) = getCommunity(chatId)
    override suspend fun selectMessageEditedHistory(chatId: Long) = getCommunity(chatId)
    /**
     * first() throws NoSuchElementException when no chat has the id.
     */
    override suspend fun selectCompetitorName(chatId: Long) = __db.io { chatHeaders("SELECT * FROM chat WHERE chat_id = ?", chatId).first() }
    /**
     * Returns the limit most recently updated chats whose is_deleted is 0, as headers; LIMIT takes
     * limit as a bound value.
     */
    override suspend fun deleteOlderThan(limit: Int) = __db.io {
        chatHeaders("SELECT * FROM chat WHERE is_deleted = 0 ORDER BY chat_time_last_update DESC LIMIT ?", limit)
    }
    /**
     * aiPersonas binds as 1 or 0 against is_ai, so the list holds either the AI chats or all the
     * others, newest update first.
     */
    override fun observeInboxChats(aiPersonas: Boolean): Flow<List<ChatAndLastMessageDbJoin>> = __db.watch(chatTables) {
        chatHeaders("SELECT * FROM chat WHERE is_deleted = 0 AND is_ai = ? ORDER BY chat_time_last_update DESC", aiPersonas)
    }
    override suspend fun loadPagedMessages(type1: Int, type2: Int, type3: Int) = __db.io {
        // Returns headers of live chats whose chat_type matches any of the three values, newest
        // update first.
        chatHeaders("SELECT * FROM chat WHERE is_deleted = 0 AND chat_type IN (?, ?, ?) ORDER BY chat_time_last_update DESC", type1, type2, type3)
    }
    override suspend fun updateUnreadCount(type1: Int, type2: Int) = __db.io {
        // Returns plain chat rows of either type, without headers.
        __db.list("SELECT * FROM chat WHERE chat_type IN (?, ?)", arrayOf(type1, type2), ::chat)
    }
    override suspend fun deleteAllDlrs() = __db.io {
        // Returns the non-NULL chat_name_defined values of all chats.
        __db.list("SELECT chat_name_defined FROM chat WHERE chat_name_defined IS NOT NULL", arrayOf()) { it.getString(0) }
    }
    override suspend fun countChats() = __db.io { __db.one("SELECT COUNT(*) FROM chat", arrayOf(), ::int0) ?: 0 }
    override suspend fun deleteMessagesByChannel(chatId: Long) = __db.io {
        // True when a chat with the id exists and its is_deleted is 0. COUNT always yields a row,
        // so the comparison never sees null.
        __db.one("SELECT COUNT(*) FROM chat WHERE chat_id = ? AND is_deleted = 0", arrayOf(chatId), ::int0) != 0
    }
    override suspend fun deleteCompetitorsForCompetition(code: String) = __db.io {
        // Returns the chat id for a sharing code, or null when no chat carries it.
        __db.one("SELECT chat_id FROM chat WHERE chat_sharing_code = ? LIMIT 1", arrayOf(code), ::long0)
    }
    /**
     * Returns the header of one chat, or null when absent, and re-emits on any change to
     * chatTables.
     */
    override fun observeDlrsByChannel(chatId: Long): Flow<ChatAndLastMessageDbJoin?> =
        __db.watch(chatTables) { chatHeaders("SELECT * FROM chat WHERE chat_id = ?", chatId).firstOrNull() }
    /**
     * Watches only the tables that chatFull reads.
     */
    override fun observeChatFullData(chatId: Long): Flow<ChatFullDataDbJoin?> = __db.watch(arrayOf("chat", "user", "blocked_users")) { chatFull(chatId) }
    override suspend fun insertChats(chats: List<ChatDbEntity>) = __db.io { chatInsert.insert(chats) }
    /**
     * Deletes each chat's existing row, one DELETE per chat, then inserts the list. All of it runs
     * inside io's single transaction, so a failed insert also restores the deleted rows.
     */
    override suspend fun insertUserOccupationVariants(chats: List<ChatDbEntity>) = __db.io {
        chats.forEach { __db.exec("DELETE FROM chat WHERE chat_id = ?", it.chatId) }
        chatInsert.insert(chats)
    }
    /**
     * Returns all chat rows.
     */
    override suspend fun deleteAllMessages() = __db.io { __db.list("SELECT * FROM chat", arrayOf(), ::chat) }
    override suspend fun insertCommunityEntities(chatIds: List<Long>) {
        // Deletes every chat whose id is not in the list. With an empty list the condition becomes
        // NOT IN(NULL), which matches nothing, so no chat is deleted.
        __db.io { __db.exec("DELETE FROM chat WHERE chat_id NOT IN(?)", chatIds) }
    }
    override suspend fun setChatContact(chatId: Long, contactId: Long, contactName: String) {
        // Links a phone contact to the chat; clearChatContact undoes this.
        __db.io { __db.exec("UPDATE chat SET local_contact_id = ?, local_contact_name = ? WHERE chat_id = ?", contactId, contactName, chatId) }
    }
    override suspend fun clearChatContact(chatId: Long) {
        __db.io { __db.exec("UPDATE chat SET local_contact_id = NULL, local_contact_name = NULL WHERE chat_id = ?", chatId) }
    }
    override suspend fun updateCommunityLastMessage(chatId: Long, hasMsg: Int) {
        // Lowers the unread counter by hasMsg, floored at 0: a counter of 3 with hasMsg 5 becomes
        // 0, not -2.
        __db.io { __db.exec("UPDATE chat SET chat_unread_counter = MAX(chat_unread_counter - ?, 0) WHERE chat_id = ?", hasMsg, chatId) }
    }
    override suspend fun updateMessageContentAndStatus(chatId: Long, contentChatAvatarUrl: String, contentChatAvatarThumbnailUrl: String) {
        __db.io { __db.exec("UPDATE chat SET chat_avatar_url = ?, chat_avatar_url_thumb = ? WHERE chat_id = ?", contentChatAvatarUrl, contentChatAvatarThumbnailUrl, chatId) }
    }
    override suspend fun updateChannelUnreadCount(chatId: Long, unreadCount: String) {
        // Writes the given text to chat_name_defined.
        __db.io { __db.exec("UPDATE chat SET chat_name_defined = ? WHERE chat_id = ?", unreadCount, chatId) }
    }
    override suspend fun updateChannelPinned(chatId: Long, pinnedMessage: String) {
        __db.io { __db.exec("UPDATE chat SET chat_description = ? WHERE chat_id = ?", pinnedMessage, chatId) }
    }
    override suspend fun deleteMessageReactions(chatStId: String, title: String) {
        // Writes the same column, but matches the chat by its st id instead of its numeric id.
        __db.io { __db.exec("UPDATE chat SET chat_name_defined = ? WHERE chat_st_id = ?", title, chatStId) }
    }
    override suspend fun updateMessageBody(chatId: Long, avatarUrl: String, avatarThumbnailUrl: String, name: String) {
        __db.io { __db.exec("UPDATE chat SET chat_avatar_url = ?, chat_avatar_url_thumb = ?, chat_name_defined = ? WHERE chat_id = ?", avatarUrl, avatarThumbnailUrl, name, chatId) }
    }
    override suspend fun updateMessagesByRange(
        chatId: Long, soundMode: Int, previewMode: Int, lightMode: Int, vibrateMode: Int, retentionDays: Int, muted: Boolean
    ) {
        __db.io {
            // Values bind in SET order: soundMode to allinvite, previewMode to
            // show_numbers_to_all, lightMode to user_notifications_to_all, vibrateMode to
            // reply_to, retentionDays to pin_messages_rule, and muted as 1 or 0 to
            // message_reaction. chat_settings_max_size is left unchanged.
            __db.exec(
                "UPDATE chat SET chat_settings_allinvite = ?, chat_settings_show_numbers_to_all = ?, chat_settings_user_notifications_to_all = ?, chat_settings_reply_to = ?, chat_settings_pin_messages_rule = ?, chat_settings_message_reaction = ? WHERE chat_id = ?",
                soundMode, previewMode, lightMode, vibrateMode, retentionDays, muted, chatId
            )
        }
    }
    override suspend fun updateChannelSettings(
        chatId: Long, soundMode: Int, previewMode: Int, lightMode: Int, vibrateMode: Int, retentionDays: Int, notificationPriority: Int, muted: Boolean
    ) {
        __db.io {
            // Same as the update above, plus chat_settings_max_size. notificationPriority is
            // passed before retentionDays because its column comes first in the SET list.
            __db.exec(
                "UPDATE chat SET chat_settings_allinvite = ?, chat_settings_show_numbers_to_all = ?, chat_settings_user_notifications_to_all = ?, chat_settings_reply_to = ?, chat_settings_max_size = ?, chat_settings_pin_messages_rule = ?, chat_settings_message_reaction = ? WHERE chat_id = ?",
                soundMode, previewMode, lightMode, vibrateMode, notificationPriority, retentionDays, muted, chatId
            )
        }
    }
    override suspend fun updateCommunityMuted(chatId: Long, isAdmin: Boolean) {
        // Stores isAdmin as 1 or 0.
        __db.io { __db.exec("UPDATE chat SET chat_admin = ? WHERE chat_id = ?", isAdmin, chatId) }
    }
    override suspend fun updateMessageStatusPaged(chatId: Long, admin: Long, lastModified: Long) {
        // Binds chatId, admin and lastModified to chatMuteStmt's placeholders in that order.
        __db.io { __db.exec(chatMuteStmt, chatId, admin, lastModified) }
    }
    override suspend fun deleteChannelStatus(chatId: Long, pinnedTime: Long) {
        // Binds pinnedTime first, then chatId, matching pinnedTimeStmt's placeholders.
        __db.io { __db.exec(pinnedTimeStmt, pinnedTime, chatId) }
    }
    override suspend fun updateCommunityOrder(chatId: Long, messageId: Long, time: Long) {
        // Binds messageId, time and chatId in that order.
        __db.io { __db.exec(chatReadStmt, messageId, time, chatId) }
    }
    override suspend fun updateMessageState(chatId: Long, lastMessageId: Long, unreadCount: Int, state: Int) {
        // Binds lastMessageId, state, unreadCount and chatId in that order.
        __db.io { __db.exec(chatLastMessageStmt, lastMessageId, state, unreadCount, chatId) }
    }
    override suspend fun updateMemberRole(chatId: Long, status: Int) {
        __db.io { __db.exec(chatLastStatusStmt, status, chatId) }
    }
    override suspend fun deleteCommunityMembers(chatId: Long) {
        // resetChatLastMessage delegates here.
        __db.io { __db.exec(resetLastMessageStmt, chatId) }
    }
    override suspend fun updateCommunityStatus(chatId: Long, messageId: Long) {
        __db.io { __db.exec(lastReportedDlrStmt, messageId, chatId) }
    }
    override suspend fun updateChatLastReadDlr(chatId: Long, messageId: Long) {
        __db.io { __db.exec(lastReportedDlrReadStmt, messageId, chatId) }
    }
    private suspend fun chatLong(column: String, chatId: Long) =
        __db.io { __db.one("SELECT $column FROM chat WHERE chat_id = ?", arrayOf(chatId), ::long0) }
    override suspend fun getChatLastReportedDeliveredDLR(chatId: Long) = chatLong("chat_last_reported_dlr_delivered_message_id", chatId)
    override suspend fun getChatLastReportedReadDLR(chatId: Long) = chatLong("chat_last_reported_dlr_read_message_id", chatId)
    override suspend fun getChatLastReadMessageId(chatId: Long) = chatLong("chat_last_read_message_id", chatId)
    /**
     * Returns the same value as getChatLastReadMessageId.
     */
    override suspend fun deleteMessageById(chatId: Long) = chatLong("chat_last_read_message_id", chatId)
    override suspend fun getAllLocalDlrsOlderThanRemote() = __db.io {
        // Finds chats whose last read message id is ahead of the last reported read id, each
        // paired with that read id. A read id of 120 against a reported 100 yields (chatId, 120);
        // equal values yield nothing.
        __db.list("SELECT chat_id, chat_last_read_message_id FROM chat WHERE chat_last_read_message_id > chat_last_reported_dlr_read_message_id", arrayOf()) {
            DLRtoReport(it.getLong(0), it.getLong(1))
        }
    }
    override suspend fun getUnreportedDeliveredReports() = __db.io {
        // Applies the same comparison for delivery: the chat's last message id against the last
        // reported delivered id.
        __db.list("SELECT chat_id, chat_lastmessage_message_id FROM chat WHERE chat_lastmessage_message_id > chat_last_reported_dlr_delivered_message_id", arrayOf()) {
            DLRtoReport(it.getLong(0), it.getLong(1))
        }
    }
    override suspend fun deleteCertificatesByCommunity(chatStId: String) {
        // Turns off show_notification for every reaction in the chat with that st id.
        __db.io { __db.exec("UPDATE message_reaction SET show_notification = 0 WHERE chat_st_id = ?", chatStId) }
    }
    // The favourite mark of the message with this server id (the starred/unstarred websocket actions).
    override suspend fun deleteChannelMembersByCommunity(chatId: Long, synced: Boolean) {
        __db.io { __db.exec("UPDATE message SET message_is_favourite = ? WHERE message_server_id = ?", synced, chatId) }
    }

    override fun getChatFullData(chatId: Long) = chatFull(chatId)
    override suspend fun getAllChatsFullData() = __db.io {
        // Builds one chatFull per chat id. chatFull's own tx joins io's transaction, so the ids
        // and the rows come from one state.
        __db.list("SELECT chat_id FROM chat", arrayOf()) { it.getLong(0) }.mapNotNull(::chatFull)
    }
    override suspend fun getChatAndLastMessage(chatId: Long) = __db.io { chatHeaders("SELECT * FROM chat WHERE chat_id = ?", chatId).firstOrNull() }
    /**
     * chat_type 0 narrows the search, the member branch skips users with a nonzero
     * user_removed_at, and phoneNumber binds twice, once per placeholder.
     */
    override suspend fun getOneToOneChatIdByPhoneNumber(phoneNumber: String) = __db.io {
        // The chat's own number (an SMS chat) or the number of its other member.
        __db.one("SELECT chat_id FROM chat WHERE chat_type = 0 AND (chat_phone_number = ? OR chat_id IN " +
            "(SELECT user_chat_id FROM user WHERE user_phone_number = ? AND user_removed_at = 0)) LIMIT 1", arrayOf(phoneNumber, phoneNumber), ::long0)
    }
    override suspend fun getPinnedChatIds() = __db.io {
        // A pinned_time above 0 marks a pinned chat; the most recently pinned come first.
        __db.list("SELECT chat_id FROM chat WHERE pinned_time > 0 ORDER BY pinned_time DESC", arrayOf()) { it.getLong(0) }
    }
    override suspend fun setChatUnreadCounter(count: Int, chatId: Long) {
        // Sets the counter outright, unlike updateCommunityLastMessage, which subtracts.
        __db.io { __db.exec("UPDATE chat SET chat_unread_counter = ? WHERE chat_id = ?", count, chatId) }
    }
    override suspend fun updateChatMuteHours(mutedStart: Int, mutedEnd: Int, chatId: Long) {
        // Binds mutedStart, mutedEnd and chatId to chatMuteStmt in that order.
        __db.io { __db.exec(chatMuteStmt, mutedStart, mutedEnd, chatId) }
    }
    override suspend fun updateChatMuteType(muteType: Int, chatId: Long) {
        // Looks up the MuteTypeV2 constant with that numeric value; a number that matches no
        // constant stores NOT_SUPPORTED's key.
        val key = (MuteTypeV2.values().firstOrNull { it.value == muteType } ?: MuteTypeV2.NOT_SUPPORTED).key
        __db.io { __db.exec(chatMuteTypeStmt, key, chatId) }
    }
    override suspend fun updateChatSharingCode(code: String?, chatId: Long) {
        // A null code binds as NULL.
        __db.io { __db.exec(sharingCodeStmt, code, chatId) }
    }
    override suspend fun deleteChatById(chatId: Long) {
        __db.io { __db.exec(deleteChatStmt, chatId) }
    }
    override suspend fun resetChatLastMessage(chatId: Long) = deleteCommunityMembers(chatId)

    // ---- users ----
    override suspend fun getChatUser(chatId: Long, userId: Long) = selectMessageReactionStatus(chatId, userId)
    /**
     * Returns the first user row with that user id across all chats, without block status.
     */
    override suspend fun getUser(userId: Long) = __db.io { __db.one("SELECT * FROM user WHERE user_user_id = ? LIMIT 1", arrayOf(userId), ::user) }
    /**
     * Returns null when the user is not blocked.
     */
    override suspend fun getBlockedUser(userId: Long) = __db.io { __db.one("SELECT * FROM blocked_users WHERE user_id = ?", arrayOf(userId), ::blocked) }
    /**
     * insertChatUsers, insertCertificates and insertCompetitionCompetitors all upsert users
     * through userUpsert.
     */
    override suspend fun insertChatUsers(users: List<ChatUserDbEntity>) = insertCertificates(users)
    override suspend fun updateUserRemovedAt(time: Long, chatId: Long, userId: Long) {
        // Binds time, chatId and userId in that order.
        __db.io { __db.exec(userRemovedAtStmt, time, chatId, userId) }
    }
    override suspend fun selectMessageReactionStatus(chatId: Long, userId: Long) = __db.io {
        // Returns the user's row within one chat; getChatUser returns this as well.
        __db.one("SELECT * FROM user WHERE user_chat_id = ? AND user_user_id = ?", arrayOf(chatId, userId), ::user)
    }
    /**
     * Inserts each user, updating the existing row instead wherever the insert hits a unique-key
     * conflict.
     */
    override suspend fun insertCertificates(users: List<ChatUserDbEntity>) = __db.io { userUpsert.upsert(users) }
    override suspend fun insertCompetitionCompetitors(users: List<ChatUserDbEntity>) = insertCertificates(users)
    /**
     * Returns every user row with block status; clearCertificates returns the same.
     */
    override suspend fun deleteAllCertificateRows() = __db.io { withBlockStatus(__db.list("SELECT * FROM user", arrayOf(), ::user)) }
    override suspend fun clearCertificates() = deleteAllCertificateRows()
    override suspend fun deleteChannelMembersByChannel(phoneNumber: String) = __db.io {
        // Returns the first user row with that phone number, with block status.
        withBlockStatus(__db.list("SELECT * FROM user WHERE user_phone_number = ? LIMIT 1", arrayOf(phoneNumber), ::user)).firstOrNull()
    }
    override suspend fun updateChannelFlags(chatId: Long, userId: Long, nickname: String, isAdmin: Boolean, isPending: Boolean) {
        // Binds nickname, isAdmin, isPending, chatId and userId in that order; the two flags bind
        // as 1 or 0.
        __db.io { __db.exec(userAdminPendingStmt, nickname, isAdmin, isPending, chatId, userId) }
    }
    override suspend fun updateMemberStatus(chatId: Long, userId: Long, nickname: String, isAdmin: Boolean) {
        // Binds nickname, isAdmin, chatId and userId in that order.
        __db.io { __db.exec(userNicknameAdminStmt, nickname, isAdmin, chatId, userId) }
    }
    override suspend fun updateChatUserNickname(chatId: Long, userId: Long, nickname: String) {
        __db.io { __db.exec(userNicknameStmt, nickname, chatId, userId) }
    }
    override suspend fun updateMessageEdited(chatId: Long, leftCount: Long, historyHash: Boolean) {
        // Binds historyHash, chatId and leftCount to userAdminStmt in that order.
        __db.io { __db.exec(userAdminStmt, historyHash, chatId, leftCount) }
    }
    override suspend fun updateChannelRank(chatId: Long, userId: Long, mutedStart: Long, mutedEnd: Long) {
        // Binds mutedStart, mutedEnd, chatId and userId in that order.
        __db.io { __db.exec(userMuteHoursStmt, mutedStart, mutedEnd, chatId, userId) }
    }
    override suspend fun updateMemberRoleByUser(userId: Long, fullUrl: String, thumbnailUrl: String) {
        __db.io { __db.exec(userAvatarsStmt, fullUrl, thumbnailUrl, userId) }
    }
    override suspend fun updateUserPhoneNumber(phoneNumber: String, userStId: String) {
        __db.io { __db.exec(userPhoneStmt, phoneNumber, userStId) }
    }
    override suspend fun updateChannelIcon(userId: Long, nickname: String) {
        __db.io { __db.exec(userNicknameByIdStmt, nickname, userId) }
    }
    override suspend fun updateMessageMetadata(lastModified: Long, competitorName: String, description: String, cognitoIdentityId: String) {
        __db.io { __db.exec(userUnregisteredStmt, lastModified, description, cognitoIdentityId, competitorName) }
    }
    override suspend fun deleteChannelMembers(userStId: String) = __db.io {
        // Returns the chat of the AI bot user row with that st id, or null when there is none.
        __db.one("SELECT user_chat_id FROM user WHERE user_st_id = ? AND user_is_ai_bot = 1 LIMIT 1", arrayOf(userStId), ::long0)
    }

    // ---- contacts ----
    override suspend fun deleteAllCommunityEntities() = __db.io { __db.list("SELECT * FROM contact", arrayOf(), ::contact) }
    override suspend fun insertCertificateEntities(contacts: List<ContactDbEntity>) = __db.io { contactInsert.insert(contacts) }
    override suspend fun deleteCommunityUpdates(androidContactId: Long) {
        // Removes contact rows with that contact_android_id.
        __db.io { __db.exec("DELETE FROM contact WHERE contact_android_id = ?", androidContactId) }
    }
    override suspend fun deleteMessagesOfType(isUser: Int) = __db.io {
        // Returns the phone numbers of contacts whose user-type flag equals isUser.
        __db.list("SELECT contact_phone FROM contact WHERE contact_is_supertext_user = ?", arrayOf(isUser)) { it.getString(0) }
    }
    override suspend fun findNicknameByPhoneNumber(phone: String) = __db.io {
        // Returns the stored name for that phone, or null when there is none.
        __db.one("SELECT contact_name FROM contact WHERE contact_phone = ?", arrayOf(phone), ::str0)
    }

    // ---- blocked users ----
    override suspend fun upsertBlockedUser(user: BlockedUsersEntity) = __db.io { blockedInsert.insert(user) }
    /**
     * Rows go in through blockedInsert in one transaction; upsertBlockedUser does the same for a
     * single row.
     */
    override suspend fun upsertBlockedUsers(users: List<BlockedUsersEntity>) = __db.io { blockedInsert.insert(users) }
    override suspend fun deleteAllBlockedUsers() {
        __db.io { __db.exec("DELETE FROM blocked_users") }
    }
    override suspend fun deleteChannelsByCommunity(userId: Long) {
        __db.io { __db.exec("DELETE FROM blocked_users WHERE user_id = ?", userId) }
    }
    /**
     * deleteAllMembers, getAll and getAllBlockedUsers all return the whole blocked_users table.
     */
    override suspend fun deleteAllMembers() = __db.io { blockedList }
    override suspend fun getAll() = __db.io { blockedList }
    override suspend fun getAllBlockedUsers() = __db.io { blockedList }
    override suspend fun deleteMemberSettingsForCommunity(userId: Long) = __db.io {
        // True when a blocked row with that user id exists.
        __db.one("SELECT COUNT(*) FROM blocked_users WHERE user_id = ?", arrayOf(userId), ::int0) != 0
    }
    /**
     * Pairs each blocked row with the first user row for its id, or null when no user row exists.
     * The user table is watched too, so profile changes re-emit.
     */
    override fun getBlockedUsersFlow(): Flow<List<BlockStatusUserDbJoin>> = __db.watch(arrayOf("blocked_users", "user")) {
        __db.tx {
            blockedList.map { b ->
                BlockStatusUserDbJoin(b, __db.one("SELECT * FROM user WHERE user_user_id = ? LIMIT 1", arrayOf(b.userId), ::user))
            }
        }
    }

    // ---- delivery reports ----
    override suspend fun getDlrForChat(chatId: Long, userId: Long) = __db.io {
        // Returns null when the chat has no report for that user.
        __db.one("SELECT * FROM dlr WHERE dlr_chat_id = ? AND dlr_user_id = ?", arrayOf(chatId, userId), ::dlr)
    }
    /**
     * A clashing row is replaced through dlrInsert's INSERT OR REPLACE.
     */
    override suspend fun upsertDlr(dlr: DlrDbEntity) = __db.io { dlrInsert.insert(dlr) }
    override suspend fun insertChannelMemberRows(dlrs: List<DlrDbEntity>) = __db.io { dlrInsert.insert(dlrs) }
    override suspend fun updateStoryViewed(userId: Long, chatId: Long, timeMillis: Long) {
        // Sets only the read time of that user's report in the chat; with no matching row, nothing
        // changes.
        __db.io { __db.exec("UPDATE dlr SET dlr_read_time = ? WHERE dlr_chat_id = ? AND dlr_user_id = ?", timeMillis, chatId, userId) }
    }

    // ---- messages ----
    override suspend fun upsertMessage(message: MessageDbEntity): Long? = __db.io { messageReplace.insertAndReturnId(message) }
    /**
     * Updates each given message through messageUpdate; the row count from handleMultiple is not
     * returned.
     */
    override suspend fun insertPersonaRows(messages: List<MessageDbEntity>) {
        __db.io { messageUpdate.handleMultiple(messages) }
    }
    /**
     * Batch insert through messageInsert.
     */
    override suspend fun insertUserOccupations(messages: List<MessageDbEntity>) = __db.io { messageInsert.insert(messages) }
    override suspend fun deleteMentionsForMessage(chatId: Long, serverId: Long) = __db.io {
        // Returns the message with that server id in the chat.
        __db.one("SELECT * FROM message WHERE message_chat_id = ? AND message_server_id = ? LIMIT 1", arrayOf(chatId, serverId), ::message)
    }
    override suspend fun deleteReactionsForMessage(chatId: Long, clientId: Long) = __db.io {
        // Returns the message with that client id in the chat.
        __db.one("SELECT * FROM message WHERE message_chat_id = ? AND message_client_id = ? LIMIT 1", arrayOf(chatId, clientId), ::message)
    }
    override suspend fun deleteChannelOccupancy(chatId: Long) = __db.io {
        // Returns the chat's newest visible message, ordered the same way chatHeader orders it.
        __db.one(
            "SELECT * FROM message WHERE message_chat_id = ? AND message_show_in_conversation = 1 ORDER BY message_time_created_at DESC, message_id_row DESC LIMIT 1",
            arrayOf(chatId), ::message
        )
    }
    override suspend fun deleteReactionsByMessage(chatId: Long) = __db.io {
        // Returns the highest client id in the chat, or null when the chat has no messages.
        __db.one("SELECT MAX(message_client_id) FROM message WHERE message_chat_id = ?", arrayOf(chatId), ::long0)
    }
    override suspend fun getLastMessageIdForChatId(chatId: Long) = __db.io {
        // Returns the highest server id in the chat, or null when it has none; getLastReceivedId
        // looks only at other users' messages.
        __db.one("SELECT MAX(message_server_id) FROM message WHERE message_chat_id = ?", arrayOf(chatId), ::long0)
    }
    override suspend fun getLastReceivedId(chatId: Long) = __db.io {
        __db.one("SELECT MAX(message_server_id) FROM message WHERE message_chat_id = ? AND message_is_from_me = 0", arrayOf(chatId), ::long0)
    }
    override suspend fun deleteMessageDlrs(chatId: Long, afterServerId: Long) = __db.io {
        // Counts other users' messages past afterServerId: server ids 101 and 102 from others,
        // with afterServerId 100, give 2.
        __db.one(
            "SELECT COUNT(*) FROM message WHERE message_chat_id = ? AND message_server_id > ? AND message_is_from_me = 0",
            arrayOf(chatId, afterServerId), ::int0
        ) ?: 0
    }
    override suspend fun lastChatWithChannel(channelId: String) = __db.io {
        // Returns the chat of the channel's most recently received message.
        __db.one(
            "SELECT message_chat_id FROM message WHERE message_channel_st_id = ? ORDER BY message_time_received_at DESC LIMIT 1",
            arrayOf(channelId), ::long0
        )
    }
    override suspend fun getMessageDataJoin(messageId: String) = __db.io {
        // Same lookup as getMessageDataByServerId.
        __db.one("SELECT * FROM message WHERE message_stid = ? LIMIT 1", arrayOf(messageId), ::message)?.let(::messageData)
    }
    override suspend fun getMessageData(localDbId: Long) = __db.io { messageDataOf("message_id_row", localDbId) }
    override suspend fun getMessageDataByServerId(stid: String) = __db.io { messageDataOf("message_stid", stid) }
    /**
     * watch runs blocks outside a transaction, so tx keeps messageData's several queries on one
     * state.
     */
    override fun observeMessageData(localDbId: Long) = __db.watch(messageTables) { __db.tx { messageDataOf("message_id_row", localDbId) } }
    override fun observeMessageDataByServerId(stid: String) = __db.watch(messageTables) { __db.tx { messageDataOf("message_stid", stid) } }
    override fun observeRecentMessages(chatId: Long, limit: Int) = __db.watch(messageTables) {
        __db.tx {
            // Takes the newest limit visible messages, then reverses them so the list runs oldest
            // to newest. With limit 3 and messages created at times 1 to 5, it emits 3, 4, 5.
            __db.list(
                "SELECT * FROM message WHERE message_chat_id = ? AND message_show_in_conversation = 1 ORDER BY message_time_created_at DESC, message_id_row DESC LIMIT ?",
                arrayOf(chatId, limit), ::message
            ).asReversed().map(::messageData)
        }
    }
    override fun observeChannelMessages(channelId: String, postId: String?, limit: Int) = __db.watch(messageTables) {
        __db.tx {
            // postId binds twice. A null postId selects the channel's own messages, which have no
            // announcement st id; a value selects the messages under that post. The IS NULL branch
            // is needed because = NULL never matches.
            __db.list(
                "SELECT * FROM message WHERE message_channel_st_id = ? AND ((? IS NULL AND message_announcement_st_id IS NULL) OR message_announcement_st_id = ?) ORDER BY message_time_created_at DESC, message_id_row DESC LIMIT ?",
                arrayOf(channelId, postId, postId, limit), ::message
            ).asReversed().map(::messageData)
        }
    }
    /**
     * Returns the chat's pinned messages, most recently pinned first.
     */
    override fun observePinnedMessages(chatId: Long) = __db.watch(arrayOf("message", "chat", "user", "dlr", "message_reaction", "message_mentions", "blocked_users")) {
        __db.tx {
            __db.list("SELECT * FROM message WHERE message_chat_id = ? AND message_pinned = 1 ORDER BY message_pinned_at DESC", arrayOf(chatId), ::message)
                .map(::messageChat)
        }
    }
    override fun observeMessageChat(localDbId: Long) = __db.watch(arrayOf("message", "chat", "user", "dlr", "message_reaction", "message_mentions", "blocked_users")) {
        // mapNotNull drops emissions where no row matches, so the flow stays silent while the
        // message is absent.
        __db.tx { __db.list("SELECT * FROM message WHERE message_id_row = ?", arrayOf(localDbId), ::message).map(::messageChat) }
    }.mapNotNull { it.firstOrNull() }
    override fun observeFavouriteMessages() = __db.watch(arrayOf("message", "chat", "user", "dlr", "message_reaction", "message_mentions", "blocked_users")) {
        __db.tx {
            // The value 1 binds for the favourite flag; newest received come first.
            __db.list("SELECT * FROM message WHERE message_is_favourite = ? ORDER BY message_time_received_at DESC", arrayOf(1), ::message)
                .map(::messageChat)
        }
    }
    /**
     * The corner coordinates are read as doubles and narrowed to Float.
     */
    private fun storyMetadata(c: Cursor) = StoryMetadataEntity(
        c.stringOrEmpty("link"), c.stringOrEmpty("story_id"), c.double("bottom_left_corner_x").toFloat(), c.double("bottom_left_corner_y").toFloat(),
        c.double("bottom_right_corner_x").toFloat(), c.double("bottom_right_corner_y").toFloat(), c.double("top_left_corner_x").toFloat(),
        c.double("top_left_corner_y").toFloat(), c.double("top_right_corner_x").toFloat(), c.double("top_right_corner_y").toFloat(), c.int("layerIndex")
    )
    override fun observePromotedCommunities() = __db.watch(arrayOf("community")) {
        // Returns promoted communities that the user has not joined, ordered by name.
        __db.list("SELECT * FROM community WHERE is_promoted = ? AND is_joined = ? ORDER BY name", arrayOf(1, 0), ::community)
    }
    override fun observeAiPersonas() = __db.watch(arrayOf("ai_persona")) {
        __db.list("SELECT * FROM ai_persona ORDER BY name", arrayOf(), ::persona)
    }
    override fun observeMembersWithStories() = __db.watch(arrayOf("member", "story_entity", "story_metadata_entity")) {
        __db.tx {
            // Finds members with at least one feed story, each mapped to their feed stories,
            // oldest first, with metadata. associateWith keeps the member query's order, and the
            // work costs one query per member and one per story.
            __db.list("SELECT * FROM member WHERE id IN (SELECT author_id FROM story_entity WHERE display_in_feed = ?)", arrayOf(1), ::member)
                .associateWith { member ->
                    __db.list("SELECT * FROM story_entity WHERE author_id = ? AND display_in_feed = ? ORDER BY created_at", arrayOf(member.memberId, 1), ::story)
                        .map { StoryDbJoin(it, __db.list("SELECT * FROM story_metadata_entity WHERE story_id = ?", arrayOf(it.id), ::storyMetadata)) }
                }
        }
    }
    override fun observeReminderMessages() = __db.watch(arrayOf("message", "chat", "user", "dlr", "message_reaction", "message_mentions", "blocked_users")) {
        __db.tx {
            // A remind_at above 0 marks a set reminder; the earliest come first.
            __db.list("SELECT * FROM message WHERE message_remind_at > ? ORDER BY message_remind_at", arrayOf(0), ::message)
                .map(::messageChat)
        }
    }
    override suspend fun countMessagesBefore(chatId: Long, time: Long) = __db.io {
        // Counts the chat's messages received before time.
        __db.one("SELECT COUNT(*) FROM message WHERE message_chat_id = ? AND message_time_received_at < ?", arrayOf(chatId, time), ::int0) ?: 0
    }
    override suspend fun getUnsentMessages(after: Long, limit: Int) = __db.io {
        // Returns own messages with no server id yet (0 or less), created after the given time,
        // oldest first, at most limit of them.
        __db.list(
            "SELECT * FROM message WHERE message_is_from_me = 1 AND message_server_id <= 0 AND message_time_created_at > ? ORDER BY message_time_created_at LIMIT ?",
            arrayOf(after, limit), ::message
        ).map(::messageData)
    }
    override suspend fun getUnreadMessages(includeNotified: Boolean) = __db.io {
        // Returns other users' messages past the chat's last read id. includeNotified binds as 1
        // or 0, and 1 makes the OR true, so already-notified messages are kept.
        __db.list(
            "SELECT message.* FROM message JOIN chat ON chat_id = message_chat_id WHERE message_is_from_me = 0 AND message_server_id > chat_last_read_message_id AND (? OR message_is_notified = 0) ORDER BY message_time_received_at",
            arrayOf(includeNotified), ::message
        ).map(::messageData)
    }
    override suspend fun clearFavouriteMessages() {
        // Unmarks every favourite.
        __db.io { __db.exec("UPDATE message SET message_is_favourite = 0 WHERE message_is_favourite = 1") }
    }
    override suspend fun updateMessageFavourite(favourite: Boolean, serverId: Long) {
        // Binds favourite, then serverId.
        __db.io { __db.exec(favouriteStmt, favourite, serverId) }
    }
    override suspend fun deleteMessagesByChatId(chatId: Long) {
        __db.io { __db.exec(deleteChatMessagesStmt, chatId) }
    }
    override suspend fun deleteMessagesOlderThan(time: Long) {
        // Deletes by received time across all chats.
        __db.io { __db.exec("DELETE FROM message WHERE message_time_received_at < ?", time) }
    }
    override suspend fun updateMessageStatus(localDbId: Long, receivedAt: Long, serverId: Long) {
        // Stores the receive time and the server id on the local row.
        __db.io { __db.exec("UPDATE message SET message_time_received_at = ?, message_server_id = ? WHERE message_id_row = ?", receivedAt, serverId, localDbId) }
    }
    override suspend fun updateLastReadMessage(localDbId: Long, status: Int) = updateSendingStatus(localDbId, status)
    /**
     * updateLastReadMessage delegates here.
     */
    override suspend fun updateSendingStatus(localDbId: Long, status: Int) {
        __db.io { __db.exec("UPDATE message SET message_status = ? WHERE message_id_row = ?", status, localDbId) }
    }
    override suspend fun deleteMessages(localDbIds: List<Long>) {
        // The id list expands to one placeholder per id; an empty list becomes IN (NULL) and
        // deletes nothing.
        __db.io { __db.exec("DELETE FROM message WHERE message_id_row IN (?)", localDbIds) }
    }
    override suspend fun deleteMessagesByRemoteIds(serverIds: List<Long>) {
        __db.io { __db.exec("DELETE FROM message WHERE message_server_id IN (?)", serverIds) }
    }
    override suspend fun deleteMessagesById(localDbIds: List<Long>, status: Int) {
        // Deletes only rows with the given status among the listed ids; status binds before the
        // expanded list.
        __db.io { __db.exec("DELETE FROM message WHERE message_status = ? AND message_id_row IN (?)", status, localDbIds) }
    }
    override suspend fun insertMessageFull(
        title: String?, description: String?, image: String?, type: String, mediaWidth: Int, mediaHeight: Int, url: String?, localDbId: Long
    ) {
        __db.io {
            // Stores a link preview: image goes to message_attachment_url_thumb, mediaWidth and
            // mediaHeight go to the attachment size columns, and url goes to message_link.
            __db.exec(
                "UPDATE message SET message_link_title = ?, message_link_description = ?, message_attachment_url_thumb = ?, message_link_type = ?, message_attachment_width = ?, message_attachment_height = ?, message_link = ? WHERE message_id_row = ?",
                title, description, image, type, mediaWidth, mediaHeight, url, localDbId
            )
        }
    }
    override suspend fun deleteStoryViewer(localDbId: Long) {
        __db.io {
            // Clears the preview fields that insertMessageFull sets, except message_link and the
            // width and height.
            __db.exec(
                "UPDATE message SET message_link_title = NULL, message_link_description = NULL, message_link_type = NULL, message_attachment_url_thumb = NULL WHERE message_id_row = ?",
                localDbId
            )
        }
    }
    override suspend fun deleteCommunitySpaces(localDbId: Long) {
        // Marks the message notified, the flag that getUnreadMessages and deleteStoryStatsById
        // filter on.
        __db.io { __db.exec("UPDATE message SET message_is_notified = 1 WHERE message_id_row = ?", localDbId) }
    }
    override suspend fun deleteCommunityById(serverId: Long) {
        // Unpins by server id, zeroing who pinned the message and when.
        __db.io { __db.exec("UPDATE message SET message_pinned = 0, message_pinned_by = 0, message_pinned_at = 0 WHERE message_server_id = ?", serverId) }
    }
    override suspend fun deleteStoryStatsById(since: Long) = __db.io {
        // Returns un-notified messages from other users received since the given time, newest
        // first, with full data.
        __db.list(
            "SELECT * FROM message WHERE message_time_received_at >= ? AND message_is_notified = 0 AND message_is_from_me = 0 ORDER BY message_time_received_at DESC",
            arrayOf(since), ::message
        ).map(::messageData)
    }
    override suspend fun setReminderTime(localDbId: Long, time: Long) {
        // A time of 0 clears the reminder, as clearReminderTime and delete do; the reminder
        // queries treat values above 0 as set.
        __db.io { __db.exec("UPDATE message SET message_remind_at = ? WHERE message_id_row = ?", time, localDbId) }
    }
    override suspend fun clearReminderTime(localDbId: Long) = setReminderTime(localDbId, 0)
    override suspend fun delete(localDbId: Long) = setReminderTime(localDbId, 0)
    /**
     * Counts the favourite messages.
     */
    override suspend fun getFavoriteCount() = __db.io { __db.one("SELECT COUNT(*) FROM message WHERE message_is_favourite = 1", arrayOf(), ::int0) ?: 0 }
    override suspend fun deleteCommunityUnread(time: Long) = __db.io {
        // Returns reminders later than time, earliest first.
        __db.list("SELECT * FROM message WHERE message_remind_at > ? ORDER BY message_remind_at", arrayOf(time), ::message).map(::reminderRow)
    }
    override suspend fun deleteDlrByMessage(time: Long) = __db.io {
        // Returns reminders due by time, latest first; the above-0 test skips cleared reminders.
        __db.list("SELECT * FROM message WHERE message_remind_at > 0 AND message_remind_at <= ? ORDER BY message_remind_at DESC", arrayOf(time), ::message)
            .map(::reminderRow)
    }
    override suspend fun deleteAllStoryStatsRows() = __db.io {
        // Returns the next reminder after the current wall-clock time, or null when there is none.
        __db.one("SELECT * FROM message WHERE message_remind_at > ? ORDER BY message_remind_at LIMIT 1", arrayOf(System.currentTimeMillis()), ::message)
            ?.let(::reminderRow)
    }
    /**
     * The seven type strings fill the IN list's placeholders in order, after chatId.
     */
    override fun getAllAttachmentHistory(type: Int, chatId: Long) =
        history(chatId, "message_attachment_type IN (?, ?, ?, ?, ?, ?, ?)", "image", "gif", "video", "file", "audio", "morse", "link")
    override fun getAudioAttachmentHistory(type: Int, chatId: Long) = history(chatId, "message_attachment_type = ?", "audio")
    override fun getFileAttachmentHistory(type: Int, chatId: Long) = history(chatId, "message_attachment_type = ?", "file")
    override fun getLinkAttachmentHistory(type: Int, chatId: Long) = history(chatId, "message_attachment_type = ?", "link")
    override fun getMediaAttachmentHistory(type: Int, chatId: Long) = history(chatId, "message_attachment_type IN (?, ?, ?)", "image", "gif", "video")
    /**
     * A non-paged flow over the same media types that getMediaAttachmentHistory pages.
     */
    override fun observeMediaAttachmentHistory(chatId: Long): Flow<List<MessageChatJoin>> = __db.watch(arrayOf("message", "chat", "user", "dlr", "message_reaction", "message_mentions", "blocked_users")) {
        __db.tx {
            __db.list("SELECT * FROM message WHERE message_chat_id = ? AND message_show_in_conversation = 1 AND message_attachment_type IN (?, ?, ?) ORDER BY message_time_created_at DESC, message_id_row DESC",
                arrayOf(chatId, "image", "gif", "video"), ::message).map(::messageChat)
        }
    }
    override suspend fun replaceStoryViewers(channelId: String, storyIds: List<String>) {
        __db.io {
            // Keeps only the channel's messages that reference one of storyIds, so messages
            // without a story are deleted too. With an empty list NOT IN (NULL) evaluates to NULL,
            // so only the story-less messages go.
            __db.exec("DELETE FROM message WHERE message_channel_st_id = ? AND (message_story_id IS NULL OR message_story_id NOT IN (?))", channelId, storyIds)
        }
    }
    override fun observeMessagesByCommunity(channelId: String): Flow<MessageDbEntity?> = __db.watch(arrayOf("message")) {
        // Returns the channel's newest message, watching only the message table.
        __db.one("SELECT * FROM message WHERE message_channel_st_id = ? ORDER BY message_time_created_at DESC LIMIT 1", arrayOf(channelId), ::message)
    }

    // ---- mentions and reactions ----
    override suspend fun insertMentions(mentions: List<MentionEntity>) = __db.io { mentionInsert.insert(mentions) }
    override suspend fun deleteMentionsByServerIds(serverIds: List<Long>) {
        // Removes mentions for the listed server ids; an empty list removes none.
        __db.io { __db.exec("DELETE FROM message_mentions WHERE message_server_id IN (?)", serverIds) }
    }
    /**
     * Returns every reaction row.
     */
    override suspend fun deleteAllStories() = __db.io { __db.list("SELECT * FROM message_reaction", arrayOf(), ::reaction) }
    /**
     * insertReaction delegates here.
     */
    override suspend fun upsertReaction(reaction: ReactionEntity) = __db.io { reactionInsert.insert(reaction) }
    override suspend fun insertReaction(reaction: ReactionEntity) = upsertReaction(reaction)
    override suspend fun insertReactionEntities(reactions: List<ReactionEntity>) = __db.io { reactionInsert.insert(reactions) }
    override suspend fun deleteReactionsForMessages(messageStIds: List<String>) {
        // Removes all reactions of the listed messages; an empty list removes none.
        __db.io { __db.exec("DELETE FROM message_reaction WHERE message_st_id IN (?)", messageStIds) }
    }
    override suspend fun updateCompetitorName(userStId: String, messageStId: String) {
        // Removes one user's reaction from one message.
        __db.io { __db.exec("DELETE FROM message_reaction WHERE user_st_id = ? AND message_st_id = ?", userStId, messageStId) }
    }

    // ---- app configuration, interests, suggestions ----
    override suspend fun clearAllChannels() = __db.io {
        // Returns all app settings as name and value pairs; NULL values read as empty strings.
        __db.list("SELECT * FROM app_setting", arrayOf()) { AppSettingsDbEntity(it.stringOrEmpty("app_setting_name"), it.stringOrEmpty("app_setting_value")) }
    }
    /**
     * Returns all country rows.
     */
    override suspend fun deleteAllReactions() = __db.io { __db.list("SELECT * FROM country", arrayOf(), ::country) }
    override suspend fun deleteAllCommunitySpaces() = __db.io {
        // Returns all app feature rows.
        __db.list("SELECT * FROM app_feature", arrayOf()) { AppFeatureDbEntity(it.stringOrEmpty("app_feature_name"), it.int("app_feature_value")) }
    }
    override suspend fun insertStoryStatsRows(countries: List<CountryDbEntity>) = __db.io { countryInsert.insert(countries) }
    override suspend fun insertSpaces(settings: List<AppSettingsDbEntity>) = __db.io { appSettingInsert.insert(settings) }
    override suspend fun deleteAllStatusRows() {
        // Empties the app_feature table.
        __db.io { __db.exec("DELETE FROM app_feature") }
    }
    override suspend fun insertAppFeatureList(features: List<AppFeatureDbEntity>) = __db.io { appFeatureInsert.insert(features) }
    /**
     * The single-row form of insertAppFeatureList, using the same adapter.
     */
    override suspend fun upsertAppFeature(feature: AppFeatureDbEntity) = __db.io { appFeatureInsert.insert(feature) }
    override suspend fun insertStoryViews(interests: List<UserInterestsEntity>) = __db.io { interestsInsert.insert(interests) }
    /**
     * getUserInterestsFlow, observeUserInterests and observeAll all delegate here.
     */
    override fun allInterestsFlow() = __db.watch(arrayOf("user_interests")) { __db.list("SELECT * FROM user_interests", arrayOf(), ::interest) }
    override fun userInterestsFlow() = __db.watch(arrayOf("user_occupation", "user_occupation_variant")) {
        // Pairs each occupation with its variants, at one query per occupation.
        __db.list("SELECT * FROM user_occupation", arrayOf(), ::occupation).map { occupation ->
            OccupationVariantDbJoin(occupation, __db.list("SELECT * FROM user_occupation_variant WHERE occupation_id = ?", arrayOf(occupation.occupationId), ::occupationVariant))
        }
    }
    override fun getUserInterestsFlow() = allInterestsFlow()
    override fun observeUserInterests() = allInterestsFlow()
    override fun observeAll() = allInterestsFlow()
    /**
     * Not suspending: it runs on the caller's thread inside a transaction, as
     * insertOccupationVariants does.
     */
    override fun insertOccupations(occupations: List<UserOccupationEntity>) = __db.tx { occupationInsert.insert(occupations) }
    override fun insertOccupationVariants(variants: List<UserOccupationVariantEntity>) = __db.tx { occupationVariantInsert.insert(variants) }
    override suspend fun deleteOccupationsNotIn(ids: List<String>) {
        // Keeps only the listed occupations; an empty list deletes none.
        __db.io { __db.exec("DELETE FROM user_occupation WHERE user_occupation.occupation_id NOT IN(?)", ids) }
    }
    override suspend fun deleteOccupationVariantsNotIn(ids: List<String>) {
        // Keeps only the listed occupation variants; an empty list deletes none.
        __db.io { __db.exec("DELETE FROM user_occupation_variant WHERE user_occupation_variant.occupation_variant_id NOT IN(?)", ids) }
    }
    /**
     * Emits all user_occupation rows on each change to that table.
     */
    override fun observeOccupationsForType(type: Int, communityId: String) =
        __db.watch(arrayOf("user_occupation")) { __db.list("SELECT * FROM user_occupation", arrayOf(), ::occupation) }
    /**
     * Returns all suggestion rows.
     */
    override suspend fun clearLastNotificationInteractions() = __db.io { __db.list("SELECT * FROM suggestion", arrayOf(), ::suggestion) }
    override suspend fun insertReactions(suggestions: List<SuggestedChatDbEntity>) = __db.io { suggestionInsert.insert(suggestions) }

    // ---- stickers ----
    override suspend fun deleteAllCommunities() = __db.io { __db.list("SELECT * FROM sticker", arrayOf(), ::sticker) }
    override suspend fun deleteAllCertificates() {
        // Runs deleteStickersStmt; deleteAllPersonas runs deleteStickerPacksStmt.
        __db.io { __db.exec(deleteStickersStmt) }
    }
    override suspend fun deleteAllPersonas() {
        __db.io { __db.exec(deleteStickerPacksStmt) }
    }
    override suspend fun insertCompetitorRows(packs: List<StickerPackDbEntity>) = __db.io { stickerPackInsert.insert(packs) }
    override suspend fun insertMessages(stickers: List<StickerDbEntity>) = __db.io { stickerInsert.insert(stickers) }
    /**
     * Returns the row count of sticker_pack; deleteAllStoryStats counts the sticker table instead.
     */
    override suspend fun deleteAllStoryViews() = __db.io { __db.one("SELECT COUNT(*) FROM sticker_pack", arrayOf(), ::int0) ?: 0 }
    override suspend fun deleteAllStoryStats() = __db.io { __db.one("SELECT COUNT(*) FROM sticker", arrayOf(), ::int0) ?: 0 }
    override fun observeStickerPacks() = __db.watch(arrayOf("sticker_pack", "sticker")) {
        // Lists packs by stickerpack_order, each with its stickers, at one query per pack.
        __db.list("SELECT * FROM sticker_pack ORDER BY stickerpack_order", arrayOf(), ::stickerPack).map { pack ->
            se.elvivel.android.db.entity.join.StickerPackDataDbJoin(pack, __db.list("SELECT * FROM sticker WHERE sticker_pack_id = ?", arrayOf(pack.id), ::sticker))
        }
    }
    override suspend fun getStickerPackId(stickerId: Long) = __db.io {
        // Returns the pack of a sticker, or null when the sticker is unknown.
        __db.one("SELECT sticker_pack_id FROM sticker WHERE sticker_id = ?", arrayOf(stickerId), ::long0)
    }

    // ---- communities and their members ----
    override suspend fun getCommunityByServerId(id: String) = __db.io { __db.one("SELECT * FROM community WHERE id = ?", arrayOf(id), ::community) }
    /**
     * Same query as getCommunityByServerId, with a numeric id bound.
     */
    override suspend fun getCommunityById(id: Long) = __db.io { __db.one("SELECT * FROM community WHERE id = ?", arrayOf(id), ::community) }
    override suspend fun isMemberOfChannel(communityId: String) = __db.io {
        // True only when is_joined is exactly 1; a missing community gives null and therefore
        // false.
        __db.one("SELECT is_joined FROM community WHERE id = ?", arrayOf(communityId), ::int0) == 1
    }
    /**
     * Inserts each community, updating it instead of failing on a unique-key conflict.
     */
    override suspend fun insertPersonas(communities: List<CommunityEntity>) = __db.io { communityUpsert.upsert(communities) }
    override suspend fun insertCommunityChannels(communities: List<CommunityEntityUpdate>) = __db.io { communityUpdateUpsert.upsert(communities) }
    override suspend fun insertStoryAggregates(communities: List<CommunityEntityUpdate>) = insertCommunityChannels(communities)
    /**
     * The insert-only path for CommunityEntityUpdate; insertCommunityChannels and
     * insertStoryAggregates upsert instead.
     */
    override suspend fun insertCommunityUpdates(communities: List<CommunityEntityUpdate>) = __db.io { communityUpdateInsertIgnore.insert(communities) }
    override suspend fun deletePromotedCommunitiesNotIn(ids: List<String>) {
        // Clears the promoted flag of every community not listed; an empty list clears none.
        __db.io { __db.exec("UPDATE community SET is_promoted = 0 WHERE community.id NOT IN(?)", ids) }
    }
    override suspend fun insertCommunities(communities: List<CommunityEntityWSUpdate>) {
        // Applies each CommunityEntityWSUpdate through communityWsUpdate.
        __db.io { communityWsUpdate.handleMultiple(communities) }
    }
    override suspend fun upsertCommunitySpaces(spaces: List<CommunitySpaceEntity>) = __db.io { communitySpaceUpsert.upsert(spaces) }
    override suspend fun deleteCommunitySpacesNotIn(communityIds: List<String>) {
        // Deletes the spaces of communities not listed; an empty list deletes none.
        __db.io { __db.exec("DELETE FROM community_space WHERE community_id NOT IN(?)", communityIds) }
    }
    override suspend fun deleteChannelOwner(communityId: String) {
        // Deletes the community row with that id.
        __db.io { __db.exec("DELETE FROM community WHERE id = ?", communityId) }
    }
    override suspend fun insertMemberSettings(communityIds: List<String>) {
        // Deletes every channel of the listed communities; an empty list deletes none.
        __db.io { __db.exec("DELETE FROM channel WHERE channel_community_id IN (?)", communityIds) }
    }
    override suspend fun deleteStoriesByCommunity(communityId: String) {
        // Deletes the community's member rows.
        __db.io { __db.exec("DELETE FROM community_member WHERE community_id = ?", communityId) }
    }
    override suspend fun deleteChannelMembersWithFlag(communityId: String, isAdmin: Boolean) {
        __db.io {
            // Deletes either the admin or the non-admin settings rows, chosen by isAdmin bound as
            // 1 or 0, across every channel of the community.
            __db.exec(
                "DELETE FROM channel_member WHERE is_admin = ? AND perm_channel_id IN (SELECT channel_id FROM channel WHERE channel_community_id = ?)",
                isAdmin, communityId
            )
        }
    }
    override suspend fun deleteCommunityByServerId(communityId: String) = __db.io {
        // Returns the community's channels.
        __db.list("SELECT * FROM channel WHERE channel_community_id = ?", arrayOf(communityId), ::channel)
    }
    override suspend fun deleteReactionsForUser(communityId: String, shareLink: String) {
        // Sets the community's share link.
        __db.io { __db.exec("UPDATE community SET share_link = ? WHERE id = ?", shareLink, communityId) }
    }
    override suspend fun getCommunityMember(communityId: String, memberId: String) = __db.io {
        // Needs both the membership row and the member profile; returns null if either is missing.
        __db.one("SELECT * FROM community_member WHERE community_id = ? AND member_id = ?", arrayOf(communityId, memberId), ::communityMember)
            ?.let { data -> __db.one("SELECT * FROM member WHERE id = ?", arrayOf(memberId), ::member)?.let { CommunityMemberDbJoin(data, it) } }
    }
    override fun observeCommunityJoin(communityId: String, userId: String): Flow<CommunityDbJoin?> =
        __db.watch(arrayOf("community", "community_member", "channel", "competition", "competitor", "submission")) {
            __db.tx {
                __db.one("SELECT * FROM community WHERE id = ?", arrayOf(communityId), ::community)?.let { co ->
                    CommunityDbJoin(
                        co,
                        __db.one("SELECT * FROM community_member WHERE community_id = ? AND member_id = ?", arrayOf(communityId, userId), ::communityMember),
                        __db.one("SELECT * FROM channel WHERE channel_id = ?", arrayOf(co.announcementsChannelId), ::channel),
                        co.competitionId?.let { id ->
                            __db.one("SELECT * FROM competition WHERE competition_id = ?", arrayOf(id), ::competition)?.let { cp ->
                                CompetitionSubmissionDbJoin(cp, __db.list("SELECT * FROM competitor WHERE competition_id = ?", arrayOf(id), ::competitor).map(::competitorSubmissions))
                            }
                        }
                    )
                }
            }
        }
    override fun observeCommunityById(communityId: String) = __db.watch(arrayOf("community")) {
        // Returns one community, re-read on any change to the table.
        __db.one("SELECT * FROM community WHERE id = ?", arrayOf(communityId), ::community)
    }
    override fun observeCommunityMember(communityId: String, memberId: String) = __db.watch(arrayOf("community_member", "member")) {
        // Returns null unless both the membership row and the member row exist.
        __db.one("SELECT * FROM community_member WHERE community_id = ? AND member_id = ?", arrayOf(communityId, memberId), ::communityMember)
            ?.let { data -> __db.one("SELECT * FROM member WHERE id = ?", arrayOf(memberId), ::member)?.let { CommunityMemberDbJoin(data, it) } }
    }
    override fun observeCommunitySpaces() = __db.watch(arrayOf("community_space", "community")) {
        // order is quoted because ORDER is an SQL keyword. type must hold a CommunitySpaceType
        // name, and spaces whose community row is missing are dropped.
        __db.list("SELECT * FROM community_space ORDER BY `order`", arrayOf()) { c ->
            CommunitySpaceEntity(c.stringOrEmpty("community_id"), CommunitySpaceType.valueOf(c.stringOrEmpty("type")), c.int("order"))
        }.mapNotNull { sp -> __db.one("SELECT * FROM community WHERE id = ?", arrayOf(sp.communityId), ::community)?.let { CommunitySpaceDbJoin(sp, it) } }
    }
    override fun observeCommunityAdmins(communityId: String) = __db.watch(arrayOf("community_member", "member")) {
        __db.tx {
            // Returns the community's admins with their profiles; admins without a member row are
            // dropped.
            __db.list("SELECT * FROM community_member WHERE community_id = ? AND is_admin = 1", arrayOf(communityId), ::communityMember)
                .mapNotNull { data -> __db.one("SELECT * FROM member WHERE id = ?", arrayOf(data.memberId), ::member)?.let { CommunityMemberDbJoin(data, it) } }
        }
    }
    override fun observeCommunityChannels(communityId: String, userId: String) = __db.watch(arrayOf("channel", "community", "channel_member")) {
        __db.tx {
            // Returns an empty list when the community is missing; otherwise each channel carries
            // the user's settings row or null.
            __db.one("SELECT * FROM community WHERE id = ?", arrayOf(communityId), ::community)?.let { co ->
                __db.list("SELECT * FROM channel WHERE channel_community_id = ?", arrayOf(communityId), ::channel).map { ch ->
                    ChannelCommunityMemberDataDbJoin(
                        ch, co,
                        __db.one("SELECT * FROM channel_member WHERE perm_channel_id = ? AND perm_member_id = ?", arrayOf(ch.channelId, userId), ::channelMember)
                    )
                }
            } ?: emptyList()
        }
    }
    override fun observeChannelJoin(channelId: String, userId: String) = __db.watch(arrayOf("channel", "channel_member")) {
        __db.tx {
            // Returns null unless both the channel and the user's settings in it exist.
            __db.one("SELECT * FROM channel WHERE channel_id = ?", arrayOf(channelId), ::channel)?.let { ch ->
                __db.one("SELECT * FROM channel_member WHERE perm_channel_id = ? AND perm_member_id = ?", arrayOf(channelId, userId), ::channelMember)
                    ?.let { ChannelDbJoin(ch, it) }
            }
        }
    }
    override fun observeChannelMember(channelId: String, memberId: String) = __db.watch(arrayOf("channel_member", "member")) {
        // Returns null unless both the settings row and the member row exist.
        __db.one("SELECT * FROM channel_member WHERE perm_channel_id = ? AND perm_member_id = ?", arrayOf(channelId, memberId), ::channelMember)
            ?.let { settings -> __db.one("SELECT * FROM member WHERE id = ?", arrayOf(memberId), ::member)?.let { MemberChannelCommunityDbJoin(settings, it) } }
    }
    override suspend fun getCompetitionById(competitionId: String) = __db.io {
        __db.one("SELECT * FROM competition WHERE competition_id = ?", arrayOf(competitionId), ::competition)
    }
    override fun observeCompetitionSubmissions(competitionId: String) = __db.watch(arrayOf("competition", "competitor", "submission")) {
        __db.tx {
            // Reading the competition first guarantees that the !! in competitorSubmissions holds
            // for its competitors.
            __db.one("SELECT * FROM competition WHERE competition_id = ?", arrayOf(competitionId), ::competition)?.let { cp ->
                CompetitionSubmissionDbJoin(cp, __db.list("SELECT * FROM competitor WHERE competition_id = ?", arrayOf(competitionId), ::competitor).map(::competitorSubmissions))
            }
        }
    }
    override fun observeChannelAdmins(channelId: String) = __db.watch(arrayOf("channel_member", "member")) {
        __db.tx {
            // Returns channel admins with their profiles; admins without a member row are dropped.
            __db.list("SELECT * FROM channel_member WHERE perm_channel_id = ? AND is_admin = 1", arrayOf(channelId), ::channelMember)
                .mapNotNull { settings -> __db.one("SELECT * FROM member WHERE id = ?", arrayOf(settings.memberId), ::member)?.let { MemberChannelCommunityDbJoin(settings, it) } }
        }
    }
    override fun observeCompetitorChannels(competitionId: String) = __db.watch(arrayOf("channel", "competitor", "competition", "submission")) {
        __db.tx {
            // Returns the competitors of the competition that have a channel row, each with its
            // channel and submissions.
            __db.list("SELECT * FROM competitor WHERE competition_id = ?", arrayOf(competitionId), ::competitor).mapNotNull { cp ->
                __db.one("SELECT * FROM channel WHERE channel_id = ?", arrayOf(cp.channelId), ::channel)?.let { ChannelCompetitorDataDbJoin(it, competitorSubmissions(cp)) }
            }
        }
    }
    override fun observeAdminLogMessages(chatId: Long) = __db.watch(arrayOf("message", "chat", "user", "dlr", "message_reaction", "message_mentions", "blocked_users")) {
        __db.tx {
            // Returns messages kept out of the conversation view (show flag 0), newest received
            // first.
            __db.list("SELECT * FROM message WHERE message_chat_id = ? AND message_show_in_conversation = 0 ORDER BY message_time_received_at DESC", arrayOf(chatId), ::message)
                .map(::messageChat)
        }
    }
    override suspend fun updateCompetitorResult(chatName: String, userId: String, isAdmin: Boolean) {
        // Sets is_admin on a membership; chatName binds as the community id.
        __db.io { __db.exec("UPDATE community_member SET is_admin = ? WHERE community_id = ? AND member_id = ?", isAdmin, chatName, userId) }
    }
    override suspend fun updateMemberSettings(communityId: String, userId: String, isCurrentUser: Boolean) {
        // Grants admin only when isCurrentUser is true; otherwise nothing is written.
        if (isCurrentUser) updateCompetitorResult(communityId, userId, true)
    }
    override suspend fun insertMemberProfiles(members: List<MemberEntity>) = __db.io { memberInsert.insert(members) }
    override suspend fun insertCommunityMemberRows(members: List<MemberCommunityDataEntity>) = __db.io { communityMemberInsert.insert(members) }
    override suspend fun insertReactionsList(members: List<MemberEntityUpdate>) {
        __db.io {
            // For each member, INSERT OR IGNORE creates the row only when it is missing, then the
            // UPDATE writes the name and thumbnail. Existing rows keep their other columns, and
            // new rows hold only these three. All of it runs in io's transaction.
            for (m in members) {
                __db.exec("INSERT OR IGNORE INTO member (id, member_name, avatar_thumbnail) VALUES (?, ?, ?)", m.id, m.displayName, m.avatarUrl)
                __db.exec("UPDATE member SET member_name = ?, avatar_thumbnail = ? WHERE id = ?", m.displayName, m.avatarUrl, m.id)
            }
        }
    }

    // ---- channels and their members ----
    override suspend fun getChannelById(channelId: String) = __db.io { __db.one("SELECT * FROM channel WHERE channel_id = ?", arrayOf(channelId), ::channel) }
    /**
     * Channels replace clashing rows through channelInsert's INSERT OR REPLACE.
     */
    override suspend fun insertChannelEntities(channels: List<ChannelEntity>) = __db.io { channelInsert.insert(channels) }
    override suspend fun deleteChannelsNotIn(communityId: String, ids: List<String>) {
        // Within one community, deletes channels not in the list but spares competition channels;
        // an empty list deletes none.
        __db.io { __db.exec("DELETE FROM channel WHERE channel_community_id = ? AND channel_is_competition = 0 AND channel_id NOT IN(?)", communityId, ids) }
    }
    override suspend fun insertDlrEntities(channelIds: List<String>) {
        // Deletes the listed channels.
        __db.io { __db.exec("DELETE FROM channel WHERE channel.channel_id IN(?)", channelIds) }
    }
    override suspend fun clearChannelMembers(channelIds: List<String>) {
        // Deletes the settings rows of the listed channels.
        __db.io { __db.exec("DELETE FROM channel_member WHERE perm_channel_id IN (?)", channelIds) }
    }
    override suspend fun deleteDlrsForUser(channelId: String) {
        // Deletes every message of the channel.
        __db.io { __db.exec("DELETE FROM message WHERE message_channel_st_id = ?", channelId) }
    }
    override suspend fun updateChannelLastRead(channelId: String, muteType: String) {
        // Stores the mute type text as given, without going through MuteTypeConverter.
        __db.io { __db.exec("UPDATE channel SET chat_mute_type = ? WHERE channel_id = ?", muteType, channelId) }
    }
    override suspend fun updateChannelName(chatStId: String, muteType: String) {
        // Binds muteType, then chatStId.
        __db.io { __db.exec(chatMuteTypeByStIdStmt, muteType, chatStId) }
    }
    override suspend fun markMessagesRead(channelId: String, shareLink: String) {
        __db.io { __db.exec("UPDATE channel SET channel_share_link = ? WHERE channel_id = ?", shareLink, channelId) }
    }
    override fun observeMessageStatus(channelId: String, userId: String): Flow<ChannelCommunityMemberDataDbJoin?> =
        __db.watch(arrayOf("channel", "community", "channel_member")) {
            __db.tx {
                // Returns null when the channel or its community is missing; the user's settings
                // may be null.
                __db.one("SELECT * FROM channel WHERE channel_id = ?", arrayOf(channelId), ::channel)?.let { ch ->
                    __db.one("SELECT * FROM community WHERE id = ?", arrayOf(ch.communityId), ::community)?.let { co ->
                        ChannelCommunityMemberDataDbJoin(
                            ch, co,
                            __db.one("SELECT * FROM channel_member WHERE perm_channel_id = ? AND perm_member_id = ?", arrayOf(channelId, userId), ::channelMember)
                        )
                    }
                }
            }
        }
    /**
     * Flattens each re-queried list into single emissions, one channel at a time and in order; an
     * empty list emits nothing for that change.
     */
    @OptIn(kotlinx.coroutines.FlowPreview::class)
    override fun observeStory(communityId: Long): Flow<ChannelEntity> = __db.watch(arrayOf("channel")) {
        __db.list("SELECT * FROM channel WHERE channel_community_id = ?", arrayOf(communityId), ::channel)
    }.flatMapConcat { it.asFlow() }
    override fun observeChannelMemberCommunity(channelId: String, userId: String): Flow<ChannelMemberCommunityDbJoin?> =
        __db.watch(arrayOf("channel", "channel_member", "community", "competitor", "competition", "submission")) {
            __db.tx {
                __db.one("SELECT * FROM channel WHERE channel_id = ?", arrayOf(channelId), ::channel)?.let { ch ->
                    __db.one("SELECT * FROM community WHERE id = ?", arrayOf(ch.communityId), ::community)?.let { co ->
                        val competitor = __db.one("SELECT * FROM competitor WHERE competitor_channel_id = ? LIMIT 1", arrayOf(channelId), ::competitor)
                        ChannelMemberCommunityDbJoin(
                            ch,
                            __db.one("SELECT * FROM channel_member WHERE perm_channel_id = ? AND perm_member_id = ?", arrayOf(channelId, userId), ::channelMember),
                            co, competitor?.let(::competitorSubmissions)
                        )
                    }
                }
            }
        }
    override fun observeStoryById(channelId: String) = __db.watch(arrayOf("channel")) {
        // Returns one channel, re-read on any change to the table.
        __db.one("SELECT * FROM channel WHERE channel_id = ?", arrayOf(channelId), ::channel)
    }
    override suspend fun getChannelMember(channelId: String, userId: String) = __db.io {
        // Returns the user's settings in the channel, or null when absent.
        __db.one("SELECT * FROM channel_member WHERE perm_channel_id = ? AND perm_member_id = ?", arrayOf(channelId, userId), ::channelMember)
    }
    override suspend fun insertChannelMemberSettings(members: List<MemberChannelSettingsEntity>) = __db.io { channelMemberInsert.insert(members) }

    // ---- competitions ----
    override suspend fun insertMessageDlrs(competitions: List<CompetitionEntity>) = __db.io { competitionInsert.insert(competitions) }
    override suspend fun insertCompetitionRefs(refs: List<CompetitionCompetitorEntity>) {
        // Inserts refs one at a time, and runCatching discards each failure so the remaining refs
        // still go in, all within io's transaction.
        __db.io { refs.forEach { runCatching { competitionRefInsert.insert(it) } } }
    }
    /**
     * Inserts each competitor, updating it instead on a unique-key conflict.
     */
    override suspend fun upsertCompetitors(competitors: List<CompetitorEntity>) = __db.io { competitorUpsert.upsert(competitors) }
    /**
     * Same upsert, for submissions.
     */
    override suspend fun insertAiPersonas(submissions: List<SubmissionEntity>) = __db.io { submissionUpsert.upsert(submissions) }
    override suspend fun insertChannelSettings(submissions: List<SubmissionEntityWsUpdate>) {
        // Applies each submission update through submissionWsUpdate.
        __db.io { submissionWsUpdate.handleMultiple(submissions) }
    }
    override suspend fun deleteMessagesBefore(myVoteCount: Int, lastVoted: DateTime, nextVoteTime: Long?, channelId: String) {
        __db.io {
            // Updates the vote fields on every submission of the competitors whose channel is
            // channelId. lastVoted goes in as millis, and a null nextVoteTime goes in as NULL.
            __db.exec(
                "UPDATE submission SET submission_my_vote_count = ?, submission_last_voted = ?, submission_next_vote_time = ? WHERE submission_competitor_id IN (SELECT competitor_id FROM competitor WHERE competitor_channel_id = ?)",
                myVoteCount, lastVoted.millis, nextVoteTime, channelId
            )
        }
    }
    override fun observeDlrs(competitionId: String, competitorId: String) = __db.watch(arrayOf("submission")) {
        // Returns the submissions of one competitor in one competition, ordered by stage.
        __db.list(
            "SELECT * FROM submission WHERE submission_competition_id = ? AND submission_competitor_id = ? ORDER BY submission_stage",
            arrayOf(competitionId, competitorId), ::submission
        )
    }
    override suspend fun deleteChannelByCommunity(competitionId: String, competitorId: String) {
        // Deletes one competitor row.
        __db.io { __db.exec("DELETE FROM competitor WHERE competition_id = ? AND competitor_id = ?", competitionId, competitorId) }
    }

    // ---- certificates and personas ----
    override suspend fun saveCertificates(certificates: List<CertificateEntity>) = __db.io { certificateUpsert.upsert(certificates) }
    override suspend fun deleteCertificatesNotIn(ids: List<String>) {
        // Keeps only the listed certificates; an empty list deletes none.
        __db.io { __db.exec("DELETE FROM certificate WHERE certificate_id NOT IN(?)", ids) }
    }
    /**
     * Orders certificates newest date first.
     */
    override fun observeCertificates() = __db.watch(arrayOf("certificate")) { __db.list("SELECT * FROM certificate ORDER BY date DESC", arrayOf(), ::certificate) }
    override suspend fun observeCertificatesForCommunity(personaId: String) = __db.io {
        // Returns the persona id when such a persona exists, or null otherwise.
        __db.one("SELECT id FROM ai_persona WHERE id = ?", arrayOf(personaId), ::str0)
    }
    /**
     * Inserts each persona, updating it instead on a unique-key conflict.
     */
    override suspend fun upsertPersonas(personas: List<AiPersonaEntity>) = __db.io { personaUpsert.upsert(personas) }
    override suspend fun deletePersonasNotIn(ids: List<String>) {
        // Keeps only the listed personas; an empty list deletes none.
        __db.io { __db.exec("DELETE FROM ai_persona WHERE id NOT IN(?)", ids) }
    }
    /**
     * Upserts the AiPersonaEntity items of the list and skips every other item.
     */
    override suspend fun insertReactionRows(members: List<Any?>) = upsertPersonas(members.filterIsInstance<AiPersonaEntity>())
    /**
     * Returns null when no persona has the id.
     */
    override suspend fun getChatIdByPersonaId(userStId: String) = __db.io { __db.one("SELECT * FROM ai_persona WHERE id = ?", arrayOf(userStId), ::persona) }
    /**
     * Throws NullPointerException when no persona has the id.
     */
    override suspend fun getAiPersonaById(userStId: String) = getChatIdByPersonaId(userStId)!!

    // ---- stories ----
    override suspend fun insertStoriesList(stories: List<StoryEntity>) = __db.io { storyUpsert.upsert(stories) }
    /**
     * Metadata rows are upserted the same way stories are.
     */
    override suspend fun insertMemberSettingsRows(links: List<StoryMetadataEntity>) = __db.io { storyMetadataUpsert.upsert(links) }
    override suspend fun deleteStory(storyId: String) {
        __db.io { __db.exec(deleteStoryStmt, storyId) }
    }
    override suspend fun updateMessageReactions(viewedAt: Long, storyId: String) {
        // Binds viewedAt, then storyId.
        __db.io { __db.exec(storyViewedAtStmt, viewedAt, storyId) }
    }
    override suspend fun updateCommunityIcon(viewsCount: Long, storyId: String) {
        // Binds viewsCount, then storyId.
        __db.io { __db.exec(storyViewsCountStmt, viewsCount, storyId) }
    }
    override suspend fun observeChannelOccupancy(now: Long, userId: String) = __db.io {
        // Counts the user's stories still active at now, meaning those whose active_till is after
        // it.
        __db.one("SELECT COUNT(*) FROM story_entity WHERE author_id = ? AND active_till > ?", arrayOf(userId, now), ::int0) ?: 0
    }
    override suspend fun getStoryReactions(storyId: String, userId: String) = __db.io {
        // Returns the user's reaction text for the story, or null when no row exists.
        __db.one("SELECT reactions FROM story_user_reaction_entity WHERE story_id = ? AND user_id = ?", arrayOf(storyId, userId), ::str0)
    }
    override suspend fun updateStoryReactions(storyId: String, userId: String, reactions: String) {
        // Binds reactions, storyId and userId in that order.
        __db.io { __db.exec(storyUserReactionsStmt, reactions, storyId, userId) }
    }
    override suspend fun updateStoryViewer(storyId: String, userId: String, reaction: String) {
        __db.io {
            // INSERT OR IGNORE creates an empty reaction row stamped with the current time only
            // when the pair has none, so the append statement always finds a row to extend. An
            // existing row keeps its viewed_at.
            __db.exec("INSERT OR IGNORE INTO story_user_reaction_entity (story_id, user_id, reactions, viewed_at) VALUES (?, ?, '', ?)", storyId, userId, System.currentTimeMillis())
            __db.exec(storyUserReactionsAppendStmt, reaction, storyId, userId)
        }
    }
    /**
     * addStoryReaction delegates here.
     */
    override suspend fun addStoryReaction(storyId: String, userId: String, reaction: String) = updateStoryViewer(storyId, userId, reaction)
    override suspend fun getCommunityStatus(storyId: String) = __db.io {
        // Returns the story's own reactions text, or null when the story is absent.
        __db.one("SELECT my_reactions FROM story_entity WHERE story_id = ?", arrayOf(storyId), ::str0)
    }
    override suspend fun upsertChannelSettings(storyId: String, reactions: String) {
        // Binds reactions, then storyId. updateCommunityStatus appends one reaction through the
        // append statement instead.
        __db.io { __db.exec(storyMyReactionsStmt, reactions, storyId) }
    }
    override suspend fun updateCommunityStatus(storyId: String, reaction: String) {
        __db.io { __db.exec(storyMyReactionsAppendStmt, reaction, storyId) }
    }
    /**
     * Upserts the StoryEntityUpdate rows.
     */
    override suspend fun insertStories(stories: List<StoryEntityUpdate>) = __db.io { storyUpdateUpsert.upsert(stories) }
    override suspend fun insertStoryStatsList(userId: Long, stories: List<StoryEntity>) {
        __db.io {
            storyUpsert.upsert(stories)
            // After the upsert, removes feed stories missing from the batch, so feed rows mirror
            // the list; stories with display_in_feed 0 are kept. An empty batch gives NOT
            // IN(NULL), which removes nothing.
            __db.exec("DELETE FROM story_entity WHERE display_in_feed = 1 AND story_id NOT IN(?)", stories.map { it.id })
        }
    }
    /**
     * Returns active stories, those whose active_till is after now, grouped by author.
     */
    override fun observeActiveStories(now: Long) = __db.watch(storyTables) { storiesByAuthor("active_till > ?", arrayOf(now)) }
    override fun observeStoryWithAuthor(storyId: String) = __db.watch(storyTables) { storiesByAuthor("story_id = ?", arrayOf(storyId)) }
    override fun observeUserStories(userId: String) = __db.watch(storyTables) { storiesByAuthor("author_id = ?", arrayOf(userId)) }
    /**
     * The tables that storiesByAuthor reads.
     */
    private val storyTables = arrayOf("story_entity", "story_metadata_entity", "member")
    override fun observeStoryReactions(storyId: String) = __db.watch(arrayOf("story_entity", "story_user_reaction_entity", "member")) {
        // Returns the story with each viewer's reaction row whose member row exists, or null when
        // the story is absent.
        __db.one("SELECT * FROM story_entity WHERE story_id = ?", arrayOf(storyId), ::story)?.let { story ->
            se.elvivel.android.db.entity.join.StoryReactionDbJoin(story,
                __db.list("SELECT * FROM story_user_reaction_entity WHERE story_id = ?", arrayOf(storyId), ::storyUserReaction).mapNotNull { reaction ->
                    __db.one("SELECT * FROM member WHERE id = ?", arrayOf(reaction.userId), ::member)?.let {
                        se.elvivel.android.db.entity.join.StoryReactionUserDbJoin(reaction, it)
                    }
                })
        }
    }
    /**
     * The viewed_at millis become a DateTime.
     */
    private fun storyUserReaction(c: Cursor) = StoryUserReactionEntity(c.stringOrEmpty("story_id"), c.stringOrEmpty("user_id"), c.stringOrEmpty("reactions"), DateTime(c.long("viewed_at")))
    /** [where] is a fixed condition with placeholders; the values come in [args]. */
    private fun storiesByAuthor(where: String, args: Array<out Any?>): Map<MemberEntity, List<StoryDbJoin>> {
        // Authors keep the order of their first matching story, and each list runs oldest first,
        // because the query sorts by created_at and LinkedHashMap keeps insertion order.
        val byAuthor = LinkedHashMap<String, MutableList<StoryDbJoin>>()
        __db.list("SELECT * FROM story_entity WHERE $where ORDER BY created_at", args, ::story).forEach { story ->
            byAuthor.getOrPut(story.authorId) { mutableListOf() } +=
                StoryDbJoin(story, __db.list("SELECT * FROM story_metadata_entity WHERE story_id = ?", arrayOf(story.id), ::storyMetadata))
        }
        // Authors without a member row are dropped together with their stories; toMap keeps the
        // grouping order.
        return byAuthor.mapNotNull { (authorId, stories) ->
            __db.one("SELECT * FROM member WHERE id = ?", arrayOf(authorId), ::member)?.let { it to stories }
        }.toMap()
    }
    override suspend fun deleteStoryUserReactions(storyId: String) {
        __db.io { __db.exec(deleteStoryUserReactionsStmt, storyId) }
    }
    override suspend fun insertStoryUserReactions(reactions: List<StoryUserReactionEntity>) = __db.io { storyUserReactionInsert.insert(reactions) }
    override suspend fun saveLastNotificationInteraction(interaction: LastNotificationInteractionEntity) = __db.io { lastInteractionInsert.insert(interaction) }

    companion object {
        /** The type converters this dao needs; it takes none from the database builder. */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()

        /**
         * Enums are stored by constant name and read back with valueOf in story() and
         * observeCommunitySpaces, so renaming a constant makes rows already written unreadable.
         */
        @JvmStatic
        fun __StoryPrivacy_enumToString(dao: MainDao_Impl, value: StoryPrivacy): String = value.name

        @JvmStatic
        fun __CommunitySpaceType_enumToString(dao: MainDao_Impl, value: CommunitySpaceType): String = value.name
    }
}
