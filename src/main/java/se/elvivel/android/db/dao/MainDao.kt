package se.elvivel.android.db.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import kotlinx.coroutines.flow.Flow
import org.joda.time.DateTime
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
import se.elvivel.android.db.entity.StoryEntityUpdate
import se.elvivel.android.db.entity.StoryUserReactionEntity
import se.elvivel.android.db.entity.LastNotificationInteractionEntity
import se.elvivel.android.db.entity.StoryMetadataEntity
import se.elvivel.android.db.entity.SubmissionEntity
import se.elvivel.android.db.entity.SubmissionEntityWsUpdate
import se.elvivel.android.db.entity.SuggestedChatDbEntity
import se.elvivel.android.db.entity.UserInterestsEntity
import se.elvivel.android.db.entity.join.OccupationVariantDbJoin
import se.elvivel.android.db.entity.UserOccupationEntity
import se.elvivel.android.db.entity.UserOccupationVariantEntity
import se.elvivel.android.db.entity.join.BlockStatusUserDbJoin
import se.elvivel.android.db.entity.join.ChannelCommunityMemberDataDbJoin
import se.elvivel.android.db.entity.join.ChannelMemberCommunityDbJoin
import se.elvivel.android.db.entity.join.CommunityDbJoin
import se.elvivel.android.db.entity.join.CompetitionSubmissionDbJoin
import se.elvivel.android.db.entity.join.ChannelDbJoin
import se.elvivel.android.db.entity.join.MemberChannelCommunityDbJoin
import se.elvivel.android.db.entity.join.ChannelCompetitorDataDbJoin
import se.elvivel.android.db.entity.join.CommunitySpaceDbJoin
import se.elvivel.android.db.entity.join.ChatAndLastMessageDbJoin
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.db.entity.join.CommunityMemberDbJoin
import se.elvivel.android.db.entity.join.DLRtoReport
import se.elvivel.android.db.entity.join.MessageChatJoin
import se.elvivel.android.db.entity.join.StoryDbJoin
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.db.entity.join.MessageReactionsDbJoin
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin
import se.elvivel.android.domain.api.competition.CompetitorApi
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.CommunityRepository

/**
 * The one dao of StDb. Members carry the names their callers use; the comment on each says what it
 * reads or writes. StDb also hands it out as chatDao(), messageDao(), blockedUsersDao(),
 * reminders(), contactDao(), userInterestsDao() and memberDao().
 */
@Dao
interface MainDao {
    // ---- chats ----

    /** All chat rows. */
    suspend fun getAllChats(): List<ChatDbEntity>

    /** The chat row of chatId, or null. */
    suspend fun getCommunity(chatId: Long): ChatDbEntity?

    /** The chat row of chatId, or null. */
    suspend fun deleteAllCommunityStats(chatId: Long): ChatDbEntity?

    /** The chat row of chatId, or null; a row means the chat is stored. */
    suspend fun selectMessageEditedHistory(chatId: Long): ChatDbEntity?

    /** The header data (chat, users, last message, community) of chatId. */
    suspend fun selectCompetitorName(chatId: Long): ChatAndLastMessageDbJoin

    /** Chats not deleted, latest activity first, at most [limit]. */
    suspend fun deleteOlderThan(limit: Int): List<ChatAndLastMessageDbJoin>

    /** The inbox: chats not deleted, AI persona chats or the others, latest activity first, as they change. */
    fun observeInboxChats(aiPersonas: Boolean): Flow<List<ChatAndLastMessageDbJoin>>

    /** Chats not deleted of the three types, latest activity first. */
    suspend fun loadPagedMessages(type1: Int, type2: Int, type3: Int): List<ChatAndLastMessageDbJoin>

    /** Chats of the two types. */
    suspend fun updateUnreadCount(type1: Int, type2: Int): List<ChatDbEntity>

    /** Defined names of all chats that have one. */
    suspend fun deleteAllDlrs(): List<String>

    suspend fun countChats(): Int

    /** True when the chat is stored and not deleted. */
    suspend fun deleteMessagesByChannel(chatId: Long): Boolean

    /** The chat whose sharing code is [code]. */
    suspend fun deleteCompetitorsForCompetition(code: String): Long?

    /** The header data of chatId as it changes; null while the chat is not stored. */
    fun observeDlrsByChannel(chatId: Long): Flow<ChatAndLastMessageDbJoin?>

    /** The chat with its users as it changes. */
    fun observeChatFullData(chatId: Long): Flow<ChatFullDataDbJoin?>

    suspend fun insertChats(chats: List<ChatDbEntity>)

    /** Saves each chat in place of its old row, the other chats staying. */
    suspend fun insertUserOccupationVariants(chats: List<ChatDbEntity>)

    /** Reads every chat row (the rows a save replaces). */
    suspend fun deleteAllMessages(): List<ChatDbEntity>

    /** Deletes the chats whose id is not in [chatIds]. */
    suspend fun insertCommunityEntities(chatIds: List<Long>)

    suspend fun setChatContact(chatId: Long, contactId: Long, contactName: String)

    suspend fun clearChatContact(chatId: Long)

    suspend fun updateCommunityLastMessage(chatId: Long, hasMsg: Int)

    suspend fun updateMessageContentAndStatus(chatId: Long, contentChatAvatarUrl: String, contentChatAvatarThumbnailUrl: String)

    /** Sets the chat's defined name. */
    suspend fun updateChannelUnreadCount(chatId: Long, unreadCount: String)

    /** Sets the chat's description. */
    suspend fun updateChannelPinned(chatId: Long, pinnedMessage: String)

    /** Sets the chat's defined name by the chat's St id. */
    suspend fun deleteMessageReactions(chatStId: String, title: String)

    /** Sets the chat's avatar and name. */
    suspend fun updateMessageBody(chatId: Long, avatarUrl: String, avatarThumbnailUrl: String, name: String)

    /** Writes the chat settings other than the notification priority. */
    suspend fun updateMessagesByRange(
        chatId: Long, soundMode: Int, previewMode: Int, lightMode: Int, vibrateMode: Int, retentionDays: Int, muted: Boolean
    )

    /** Writes all chat settings. */
    suspend fun updateChannelSettings(
        chatId: Long, soundMode: Int, previewMode: Int, lightMode: Int, vibrateMode: Int, retentionDays: Int,
        notificationPriority: Int, muted: Boolean
    )

    /** Sets whether the current user is admin of the chat. */
    suspend fun updateCommunityMuted(chatId: Long, isAdmin: Boolean)

    /** Sets the chat's mute window; note the argument order: start, end, chat. */
    suspend fun updateMessageStatusPaged(chatId: Long, admin: Long, lastModified: Long)

    /** Sets the chat's pinned time (0 unpins). */
    suspend fun deleteChannelStatus(chatId: Long, pinnedTime: Long)

    /** Marks the chat read up to messageId at time. */
    suspend fun updateCommunityOrder(chatId: Long, messageId: Long, time: Long)

    /** Sets the last message id, its status and the unread count of the chat. */
    suspend fun updateMessageState(chatId: Long, lastMessageId: Long, unreadCount: Int, state: Int)

    /** Sets the status of the chat's last message. */
    suspend fun updateMemberRole(chatId: Long, status: Int)

    /** Clears the chat's last message. */
    suspend fun deleteCommunityMembers(chatId: Long)

    suspend fun updateCommunityStatus(chatId: Long, messageId: Long)

    suspend fun updateChatLastReadDlr(chatId: Long, messageId: Long)

    suspend fun getChatLastReportedDeliveredDLR(chatId: Long): Long?

    suspend fun getChatLastReportedReadDLR(chatId: Long): Long?

    suspend fun getChatLastReadMessageId(chatId: Long): Long?

    /** The chat's last read message id. */
    suspend fun deleteMessageById(chatId: Long): Long?

    /** Chats read further than their last reported read report: (chat id, read message id). */
    suspend fun getAllLocalDlrsOlderThanRemote(): List<DLRtoReport>

    /** Chats whose last message is newer than their last reported delivery: (chat id, message id). */
    suspend fun getUnreportedDeliveredReports(): List<DLRtoReport>

    /** Clears the notification flag of the reactions in the chat with this St id. */
    suspend fun deleteCertificatesByCommunity(chatStId: String)

    /** Sets the messages of the chat as synced: their notified flag takes [synced]. */
    suspend fun deleteChannelMembersByCommunity(chatId: Long, synced: Boolean)

    /** The chat with its users, or null; runs on the calling thread. */
    fun getChatFullData(chatId: Long): ChatFullDataDbJoin?

    suspend fun getAllChatsFullData(): List<ChatFullDataDbJoin>

    /** The header data of chatId, or null. */
    suspend fun getChatAndLastMessage(chatId: Long): ChatAndLastMessageDbJoin?

    /** The one-to-one chat with this phone number. */
    suspend fun getOneToOneChatIdByPhoneNumber(phoneNumber: String): Long?

    /** Ids of the pinned chats, most recently pinned first. */
    suspend fun getPinnedChatIds(): List<Long>

    suspend fun setChatUnreadCounter(count: Int, chatId: Long)

    suspend fun updateChatMuteHours(mutedStart: Int, mutedEnd: Int, chatId: Long)

    /** Stores the mute type given by its MuteTypeV2 value. */
    suspend fun updateChatMuteType(muteType: Int, chatId: Long)

    suspend fun updateChatSharingCode(code: String?, chatId: Long)

    suspend fun deleteChatById(chatId: Long)

    suspend fun resetChatLastMessage(chatId: Long)

    // ---- users ----

    suspend fun getChatUser(chatId: Long, userId: Long): ChatUserDbEntity?

    /** A user row of this user, in any chat. */
    suspend fun getUser(userId: Long): ChatUserDbEntity?

    suspend fun getBlockedUser(userId: Long): BlockedUsersEntity?

    suspend fun insertChatUsers(users: List<ChatUserDbEntity>)

    suspend fun updateUserRemovedAt(time: Long, chatId: Long, userId: Long)

    /** The user row of the user in the chat, or null. */
    suspend fun selectMessageReactionStatus(chatId: Long, userId: Long): ChatUserDbEntity?

    suspend fun insertCertificates(users: List<ChatUserDbEntity>)

    suspend fun insertCompetitionCompetitors(users: List<ChatUserDbEntity>)

    /** Users with their block status. */
    suspend fun deleteAllCertificateRows(): List<UserBlockStatusDbJoin>

    /** Users with their block status. */
    suspend fun clearCertificates(): List<UserBlockStatusDbJoin>

    /** The user with this phone number, with block status. */
    suspend fun deleteChannelMembersByChannel(phoneNumber: String): UserBlockStatusDbJoin?

    suspend fun updateChannelFlags(chatId: Long, userId: Long, nickname: String, isAdmin: Boolean, isPending: Boolean)

    suspend fun updateMemberStatus(chatId: Long, userId: Long, nickname: String, isAdmin: Boolean)

    suspend fun updateChatUserNickname(chatId: Long, userId: Long, nickname: String)

    /** Sets the user's admin flag in the chat. */
    suspend fun updateMessageEdited(chatId: Long, leftCount: Long, historyHash: Boolean)

    /** Sets the user's mute hours in the chat. */
    suspend fun updateChannelRank(chatId: Long, userId: Long, mutedStart: Long, mutedEnd: Long)

    /** Sets the user's avatar in all chats. */
    suspend fun updateMemberRoleByUser(userId: Long, fullUrl: String, thumbnailUrl: String)

    /** Stores the confirmed phone number on the rows of the user with this St id. */
    suspend fun updateUserPhoneNumber(phoneNumber: String, userStId: String)

    /** Sets the user's nickname in all chats. */
    suspend fun updateChannelIcon(userId: Long, nickname: String)

    /** Marks the user with this St id unregistered at [lastModified]. */
    suspend fun updateMessageMetadata(lastModified: Long, competitorName: String, description: String, cognitoIdentityId: String)

    /** The chat of the AI bot user with this St id. */
    suspend fun deleteChannelMembers(userStId: String): Long?

    // ---- contacts ----

    suspend fun deleteAllCommunityEntities(): List<ContactDbEntity>

    suspend fun insertCertificateEntities(contacts: List<ContactDbEntity>)

    suspend fun deleteCommunityUpdates(androidContactId: Long)

    /** Phone numbers of the contacts whose user flag is [isUser]. */
    suspend fun deleteMessagesOfType(isUser: Int): List<String>

    suspend fun findNicknameByPhoneNumber(phone: String): String?

    // ---- blocked users ----

    suspend fun upsertBlockedUser(user: BlockedUsersEntity)

    suspend fun insertMessageMentions(users: List<BlockedUsersEntity>) {
        // Clearing first ensures users missing from the new list do not survive.
        deleteAllBlockedUsers()
        upsertBlockedUsers(users)
    }

    suspend fun upsertBlockedUsers(users: List<BlockedUsersEntity>)

    suspend fun deleteAllBlockedUsers()

    suspend fun deleteChannelsByCommunity(userId: Long)

    suspend fun deleteAllMembers(): List<BlockedUsersEntity>

    suspend fun getAll(): List<BlockedUsersEntity>

    suspend fun getAllBlockedUsers(): List<BlockedUsersEntity>

    /** True when the user is blocked. */
    suspend fun deleteMemberSettingsForCommunity(userId: Long): Boolean

    fun getBlockedUsersFlow(): Flow<List<BlockStatusUserDbJoin>>

    // ---- delivery reports ----

    suspend fun getDlrForChat(chatId: Long, userId: Long): DlrDbEntity?

    suspend fun upsertDlr(dlr: DlrDbEntity)

    suspend fun insertChannelMemberRows(dlrs: List<DlrDbEntity>)

    /** Sets the read time of the user in the chat. */
    suspend fun updateStoryViewed(userId: Long, chatId: Long, timeMillis: Long)

    // ---- messages ----

    /** Inserts or replaces the message; returns its row id. */
    suspend fun upsertMessage(message: MessageDbEntity): Long?

    /** Updates the stored rows of these messages. */
    suspend fun insertPersonaRows(messages: List<MessageDbEntity>)

    /** Inserts these messages, skipping rows that clash with a stored one. */
    suspend fun insertUserOccupations(messages: List<MessageDbEntity>)

    /** The message of the chat with this server id. */
    suspend fun deleteMentionsForMessage(chatId: Long, serverId: Long): MessageDbEntity?

    /** The message of the chat with this client id. */
    suspend fun deleteReactionsForMessage(chatId: Long, clientId: Long): MessageDbEntity?

    /** The newest message of the chat shown in the conversation. */
    suspend fun deleteChannelOccupancy(chatId: Long): MessageDbEntity?

    /** The highest client id used in the chat. */
    suspend fun deleteReactionsByMessage(chatId: Long): Long?

    /** The highest server id in the chat. */
    suspend fun getLastMessageIdForChatId(chatId: Long): Long?

    /** The highest server id of a message received (not sent) in the chat. */
    suspend fun getLastReceivedId(chatId: Long): Long?

    /** Count of received messages of the chat newer than server id [afterServerId]. */
    suspend fun deleteMessageDlrs(chatId: Long, afterServerId: Long): Int

    /** The chat of the newest message posted in the channel. */
    suspend fun lastChatWithChannel(channelId: String): Long?

    /** The message with this St id, with what it shows. */
    suspend fun getMessageDataJoin(messageId: String): MessageDataDbJoin?

    suspend fun getMessageData(localDbId: Long): MessageDataDbJoin?

    /** The message with this St id, with what it shows. */
    suspend fun getMessageDataByServerId(stid: String): MessageDataDbJoin?

    fun observeMessageData(localDbId: Long): Flow<MessageDataDbJoin?>

    fun observeMessageDataByServerId(stid: String): Flow<MessageDataDbJoin?>

    /** The newest [limit] messages of the chat shown in the conversation (all for -1), oldest first. */
    fun observeRecentMessages(chatId: Long, limit: Int): Flow<List<MessageDataDbJoin>>

    /**
     * The newest [limit] messages of the channel (all for -1), oldest first: the posts, or the
     * comments of [postId] when one is given.
     */
    fun observeChannelMessages(channelId: String, postId: String?, limit: Int): Flow<List<MessageDataDbJoin>>

    /** The chat's pinned messages, each with its chat. */
    fun observePinnedMessages(chatId: Long): Flow<List<MessageChatJoin>>

    /** A message with its chat and users, by its local id. */
    fun observeMessageChat(localDbId: Long): Flow<MessageChatJoin>

    /** The messages marked favourite, newest first, each with its chat. */
    fun observeFavouriteMessages(): Flow<List<MessageChatJoin>>

    /** The messages that have a reminder, soonest first, each with its chat. */
    fun observeReminderMessages(): Flow<List<MessageChatJoin>>

    /** The promoted communities the user has not joined, by name. */
    fun observePromotedCommunities(): Flow<List<CommunityEntity>>

    /** All AI personas, by name. */
    fun observeAiPersonas(): Flow<List<AiPersonaEntity>>

    /** The members that have stories shown in the feed, each with those stories (oldest first). */
    fun observeMembersWithStories(): Flow<Map<MemberEntity, List<StoryDbJoin>>>

    /** Number of the chat's messages received before [time]. */
    suspend fun countMessagesBefore(chatId: Long, time: Long): Int

    /** Own messages not sent yet, created after [after], oldest first, at most [limit]. */
    suspend fun getUnsentMessages(after: Long, limit: Int): List<MessageDataDbJoin>

    /** Received messages not read yet; with [includeNotified] also those already notified. */
    suspend fun getUnreadMessages(includeNotified: Boolean): List<MessageDataDbJoin>

    suspend fun clearFavouriteMessages()

    suspend fun updateMessageFavourite(favourite: Boolean, serverId: Long)

    suspend fun deleteMessagesByChatId(chatId: Long)

    /** Deletes the messages received before [time]. */
    suspend fun deleteMessagesOlderThan(time: Long)

    suspend fun updateMessageStatus(localDbId: Long, receivedAt: Long, serverId: Long)

    suspend fun updateLastReadMessage(localDbId: Long, status: Int)

    suspend fun updateSendingStatus(localDbId: Long, status: Int)

    suspend fun deleteMessages(localDbIds: List<Long>)

    suspend fun deleteMessagesByRemoteIds(serverIds: List<Long>)

    /** Deletes those of the messages that still have [status]. */
    suspend fun deleteMessagesById(localDbIds: List<Long>, status: Int)

    /** Stores the link preview of the message. */
    suspend fun insertMessageFull(
        title: String?, description: String?, image: String?, type: String, mediaWidth: Int, mediaHeight: Int,
        url: String?, localDbId: Long
    )

    /** Drops the link preview of the message. */
    suspend fun deleteStoryViewer(localDbId: Long)

    /** Marks the message notified. */
    suspend fun deleteCommunitySpaces(localDbId: Long)

    /** Unpins the message with this server id. */
    suspend fun deleteCommunityById(serverId: Long)

    /** Messages received since [since] and not yet notified, newest first. */
    suspend fun deleteStoryStatsById(since: Long): List<MessageDataDbJoin>

    suspend fun setReminderTime(localDbId: Long, time: Long)

    suspend fun clearReminderTime(localDbId: Long)

    suspend fun delete(localDbId: Long)

    suspend fun getFavoriteCount(): Int

    /** Messages with a reminder after [time], soonest first. */
    suspend fun deleteCommunityUnread(time: Long): List<MessageReactionsDbJoin>

    /** Messages with a reminder up to [time], latest first. */
    suspend fun deleteDlrByMessage(time: Long): List<MessageReactionsDbJoin>

    /** The message with the next reminder from now. */
    suspend fun deleteAllStoryStatsRows(): MessageReactionsDbJoin?

    /**
     * Pages of the chat's messages with an attachment the history lists (media, file, audio, morse,
     * link), newest first; the audio, file, link and media variants keep one kind. [type] is the
     * callers' history type code; the rows are chosen by attachment kind alone.
     */
    fun getAllAttachmentHistory(type: Int, chatId: Long): PagingSource<Int, MessageChatJoin>

    fun getAudioAttachmentHistory(type: Int, chatId: Long): PagingSource<Int, MessageChatJoin>

    fun getFileAttachmentHistory(type: Int, chatId: Long): PagingSource<Int, MessageChatJoin>

    fun getLinkAttachmentHistory(type: Int, chatId: Long): PagingSource<Int, MessageChatJoin>

    fun getMediaAttachmentHistory(type: Int, chatId: Long): PagingSource<Int, MessageChatJoin>

    /** The chat's image, gif and video messages, newest first, as they change. */
    fun observeMediaAttachmentHistory(chatId: Long): Flow<List<MessageChatJoin>>

    /** Deletes the channel's messages except those of the stories listed. */
    suspend fun replaceStoryViewers(channelId: String, storyIds: List<String>)

    /** The channel's newest message as it changes. */
    fun observeMessagesByCommunity(channelId: String): Flow<MessageDbEntity?>

    // ---- mentions and reactions ----

    suspend fun insertMentions(mentions: List<MentionEntity>)

    suspend fun deleteMentionsByServerIds(serverIds: List<Long>)

    /** Deletes the mentions of the messages with these server ids, then inserts [occupations]. */
    suspend fun replaceOccupations(occupations: List<MentionEntity>, serverIds: List<Long>) {
        for (chunk in serverIds.chunked(999)) {
            deleteMentionsByServerIds(chunk)
        }
        insertMentions(occupations)
    }

    /** All reaction rows. */
    suspend fun deleteAllStories(): List<ReactionEntity>

    suspend fun upsertReaction(reaction: ReactionEntity)

    suspend fun insertReaction(reaction: ReactionEntity)

    suspend fun insertReactionEntities(reactions: List<ReactionEntity>)

    suspend fun deleteReactionsForMessages(messageStIds: List<String>)

    /** Deletes the reactions of the messages in chunks, then inserts the new ones. */
    suspend fun replaceMentions(reactions: List<ReactionEntity>, stids: List<String>) {
        for (chunk in stids.chunked(999)) {
            deleteReactionsForMessages(chunk)
        }
        insertReactionEntities(reactions)
    }

    /** Deletes the user's reaction to the message. */
    suspend fun updateCompetitorName(userStId: String, messageStId: String)

    // ---- app configuration, interests, suggestions ----

    suspend fun clearAllChannels(): List<AppSettingsDbEntity>

    suspend fun deleteAllReactions(): List<CountryDbEntity>

    suspend fun deleteAllCommunitySpaces(): List<AppFeatureDbEntity>

    suspend fun insertStoryStatsRows(countries: List<CountryDbEntity>)

    suspend fun insertSpaces(settings: List<AppSettingsDbEntity>)

    /** Deletes every app feature row. */
    suspend fun deleteAllStatusRows()

    suspend fun insertAppFeatureList(features: List<AppFeatureDbEntity>)

    suspend fun upsertAppFeature(feature: AppFeatureDbEntity)

    suspend fun insertStoryViews(interests: List<UserInterestsEntity>)

    fun allInterestsFlow(): Flow<List<UserInterestsEntity>>

    /** The occupations, each with its variants (the user data form's occupation choice). */
    fun userInterestsFlow(): Flow<List<OccupationVariantDbJoin>>

    fun getUserInterestsFlow(): Flow<List<UserInterestsEntity>>

    fun observeUserInterests(): Flow<List<UserInterestsEntity>>

    fun observeAll(): Flow<List<UserInterestsEntity>>

    fun insertOccupations(occupations: List<UserOccupationEntity>)

    fun insertOccupationVariants(variants: List<UserOccupationVariantEntity>)

    suspend fun deleteOccupationsNotIn(ids: List<String>)

    suspend fun deleteOccupationVariantsNotIn(ids: List<String>)

    suspend fun replaceMessageRecords(occupations: List<UserOccupationEntity>, variants: List<UserOccupationVariantEntity>) {
        // Both inserts run before either prune; each list prunes its own table.
        insertOccupations(occupations)
        insertOccupationVariants(variants)
        deleteOccupationsNotIn(occupations.map { it.occupationId })
        deleteOccupationVariantsNotIn(variants.map { it.occupationVariantId })
    }

    /** The occupations of a type as they change. */
    fun observeOccupationsForType(type: Int, communityId: String): Flow<List<UserOccupationEntity>>

    /** All suggestions. */
    suspend fun clearLastNotificationInteractions(): List<SuggestedChatDbEntity>

    suspend fun insertReactions(suggestions: List<SuggestedChatDbEntity>)

    // ---- stickers ----

    suspend fun deleteAllCommunities(): List<StickerDbEntity>

    /** Deletes all stickers. */
    suspend fun deleteAllCertificates()

    /** Deletes all sticker packs. */
    suspend fun deleteAllPersonas()

    suspend fun insertCompetitorRows(packs: List<StickerPackDbEntity>)

    suspend fun insertMessages(stickers: List<StickerDbEntity>)

    /** Number of sticker packs. */
    suspend fun deleteAllStoryViews(): Int

    /** Number of stickers. */
    suspend fun deleteAllStoryStats(): Int

    /** The pack of the sticker. */
    suspend fun getStickerPackId(stickerId: Long): Long?

    /** Sticker packs in pack order, each with its stickers. */
    fun observeStickerPacks(): Flow<List<se.elvivel.android.db.entity.join.StickerPackDataDbJoin>>

    // ---- communities and their members ----

    suspend fun getCommunityByServerId(id: String): CommunityEntity?

    /** The community whose id is this number (the id column compares as text). */
    suspend fun getCommunityById(id: Long): CommunityEntity?

    /** True when the current user has joined the community. */
    suspend fun isMemberOfChannel(communityId: String): Boolean

    /** Inserts the communities, updating those already stored. */
    suspend fun insertPersonas(communities: List<CommunityEntity>)

    /** Inserts the community updates, updating those already stored. */
    suspend fun insertCommunityChannels(communities: List<CommunityEntityUpdate>)

    suspend fun insertStoryAggregates(communities: List<CommunityEntityUpdate>)

    /** Inserts the communities that are not stored yet. */
    suspend fun insertCommunityUpdates(communities: List<CommunityEntityUpdate>)

    /** Clears the promoted flag of the communities not listed. */
    suspend fun deletePromotedCommunitiesNotIn(ids: List<String>)

    suspend fun insertCommunityEntitiesList(communities: List<CommunityEntityUpdate>) {
        // The prune keys on the ids just upserted, so only communities that left the promoted
        // list lose the flag.
        insertCommunityChannels(communities)
        deletePromotedCommunitiesNotIn(communities.map { it.id })
    }

    /** Applies the web-socket updates to stored communities. */
    suspend fun insertCommunities(communities: List<CommunityEntityWSUpdate>)

    suspend fun upsertCommunitySpaces(spaces: List<CommunitySpaceEntity>)

    suspend fun deleteCommunitySpacesNotIn(communityIds: List<String>)

    suspend fun insertStoryViewers(spaces: List<CommunitySpaceEntity>) {
        // Upsert then prune: spaces still in the list are never absent between the two calls.
        upsertCommunitySpaces(spaces)
        deleteCommunitySpacesNotIn(spaces.map { it.communityId })
    }

    /** Deletes the community. */
    suspend fun deleteChannelOwner(communityId: String)

    /** Deletes the channels of these communities. */
    suspend fun insertMemberSettings(communityIds: List<String>)

    /** Deletes the member rows of the community. */
    suspend fun deleteStoriesByCommunity(communityId: String)

    /** Deletes the member rows of the community's channels whose admin flag is [isAdmin]. */
    suspend fun deleteChannelMembersWithFlag(communityId: String, isAdmin: Boolean)

    /** The channels of the community. */
    suspend fun deleteCommunityByServerId(communityId: String): List<ChannelEntity>

    suspend fun deleteReactionsForUser(communityId: String, shareLink: String)

    suspend fun getCommunityMember(communityId: String, memberId: String): CommunityMemberDbJoin?

    /** The community with the current user's membership, its announcements channel and its competition. */
    fun observeCommunityJoin(communityId: String, userId: String): Flow<CommunityDbJoin?>

    fun observeCommunityById(communityId: String): Flow<CommunityEntity?>

    fun observeCommunityMember(communityId: String, memberId: String): Flow<CommunityMemberDbJoin?>

    /** The communities of the community space, each with its section and position. */
    fun observeCommunitySpaces(): Flow<List<CommunitySpaceDbJoin>>

    /** The admins of the community with their profiles. */
    fun observeCommunityAdmins(communityId: String): Flow<List<CommunityMemberDbJoin>>

    /** The community's channels, each with its community and the user's settings in it. */
    fun observeCommunityChannels(communityId: String, userId: String): Flow<List<ChannelCommunityMemberDataDbJoin>>

    /** The channel with the user's settings in it; null while the user has no settings there. */
    fun observeChannelJoin(channelId: String, userId: String): Flow<ChannelDbJoin?>

    /** The member's settings in the channel with the member's profile. */
    fun observeChannelMember(channelId: String, memberId: String): Flow<MemberChannelCommunityDbJoin?>

    /** The admins of the channel with their profiles. */
    fun observeChannelAdmins(channelId: String): Flow<List<MemberChannelCommunityDbJoin>>

    /** The competitors' channels of the competition, each with its competitor and submissions. */
    fun observeCompetitorChannels(competitionId: String): Flow<List<ChannelCompetitorDataDbJoin>>

    suspend fun getCompetitionById(competitionId: String): CompetitionEntity?

    /** The competition with each competitor's submissions. */
    fun observeCompetitionSubmissions(competitionId: String): Flow<CompetitionSubmissionDbJoin?>

    /** The chat's messages kept out of the conversation (the admin log entries), newest first. */
    fun observeAdminLogMessages(chatId: Long): Flow<List<MessageChatJoin>>

    /** Sets the admin flag of the member in the community. */
    suspend fun updateCompetitorResult(chatName: String, userId: String, isAdmin: Boolean)

    /** Sets the admin flag of the current user in the community when [isCurrentUser]. */
    suspend fun updateMemberSettings(communityId: String, userId: String, isCurrentUser: Boolean)

    suspend fun insertMemberProfiles(members: List<MemberEntity>)

    suspend fun insertCommunityMemberRows(members: List<MemberCommunityDataEntity>)

    suspend fun insertDlrs(members: List<CommunityRepository.CommunityMember>) {
        // One member row and one profile per entry, in list order.
        insertCommunityMemberRows(members.map { it.memberCommunityDataEntity })
        insertMemberProfiles(members.map { it.member })
    }

    /** Updates the name and picture of the members, adding those not stored. */
    suspend fun insertReactionsList(members: List<MemberEntityUpdate>)

    // ---- channels and their members ----

    suspend fun getChannelById(channelId: String): ChannelEntity?

    suspend fun insertChannelEntities(channels: List<ChannelEntity>)

    /** Deletes the channels of the community whose id is not listed; its competitors' channels, which the community's channel list does not carry, stay. */
    suspend fun deleteChannelsNotIn(communityId: String, ids: List<String>)

    suspend fun replaceChannelMembers(communityId: String, channels: List<ChannelEntity>) {
        // Upsert before the prune, which is scoped by communityId.
        insertChannelEntities(channels)
        deleteChannelsNotIn(communityId, channels.map { it.id })
    }

    /** Deletes these channels. */
    suspend fun insertDlrEntities(channelIds: List<String>)

    /** Deletes the member rows of these channels. */
    suspend fun clearChannelMembers(channelIds: List<String>)

    /** Deletes the channel's messages. */
    suspend fun deleteDlrsForUser(channelId: String)

    suspend fun updateChannelLastRead(channelId: String, muteType: String)

    /** Sets the mute type of the chat with this St id. */
    suspend fun updateChannelName(chatStId: String, muteType: String)

    suspend fun markMessagesRead(channelId: String, shareLink: String)

    /** The channel with its community and the user's member row, as it changes. */
    fun observeMessageStatus(channelId: String, userId: String): Flow<ChannelCommunityMemberDataDbJoin?>

    /** The channel with the user's member row, its community and its competitor, as it changes. */
    fun observeChannelMemberCommunity(channelId: String, userId: String): Flow<ChannelMemberCommunityDbJoin?>

    /** The channels of the community, each as it changes. */
    fun observeStory(communityId: Long): Flow<ChannelEntity>

    fun observeStoryById(channelId: String): Flow<ChannelEntity?>

    suspend fun getChannelMember(channelId: String, userId: String): MemberChannelSettingsEntity?

    suspend fun insertChannelMemberSettings(members: List<MemberChannelSettingsEntity>)

    suspend fun insertAppFeatureRows(members: List<ChannelsRepository.ChannelMember>) {
        insertChannelMemberSettings(members.map { it.channelDataEntity })
        insertMemberProfiles(members.map { it.member })
    }

    // ---- competitions ----

    suspend fun insertMessageDlrs(competitions: List<CompetitionEntity>)

    suspend fun insertCompetitionRefs(refs: List<CompetitionCompetitorEntity>)

    suspend fun upsertCompetitors(competitors: List<CompetitorEntity>)

    suspend fun replaceMemberRows(competitionId: String, competitors: List<CompetitorApi>) {
        // Links are written before the competitor rows; nothing here removes missing ones.
        insertCompetitionRefs(competitors.map { CompetitionCompetitorEntity(it.userId, competitionId) })
        upsertCompetitors(competitors.map {
            CompetitorEntity(it.userId, competitionId, it.name, it.joinedAt, it.channelId, competitionId + it.userId)
        })
    }

    suspend fun insertCompetitorsForCompetition(competitionId: String, userIds: List<String>) {
        insertCompetitionRefs(userIds.map { CompetitionCompetitorEntity(it, competitionId) })
    }

    /** Stores the submissions; one already stored (same id) is updated, so a reload brings new votes and results. */
    suspend fun insertAiPersonas(submissions: List<SubmissionEntity>)

    /** Applies the web-socket updates to stored submissions. */
    suspend fun insertChannelSettings(submissions: List<SubmissionEntityWsUpdate>)

    /** Stores the user's vote on the submissions of the channel's competitor. */
    suspend fun deleteMessagesBefore(myVoteCount: Int, lastVoted: DateTime, nextVoteTime: Long?, channelId: String)

    /** The submissions of the competitor in the competition as they change. */
    fun observeDlrs(competitionId: String, competitorId: String): Flow<List<SubmissionEntity>>

    suspend fun deleteChannelByCommunity(competitionId: String, competitorId: String)

    // ---- certificates and personas ----

    suspend fun saveCertificates(certificates: List<CertificateEntity>)

    suspend fun deleteCertificatesNotIn(ids: List<String>)

    /** The stored certificates, newest first, as they change. */
    fun observeCertificates(): Flow<List<CertificateEntity>>

    suspend fun insertDlrsList(certificates: List<CertificateEntity>) {
        saveCertificates(certificates)
        deleteCertificatesNotIn(certificates.map { it.certificateId })
    }

    /** The persona's id when it is stored. */
    suspend fun observeCertificatesForCommunity(personaId: String): String?

    suspend fun upsertPersonas(personas: List<AiPersonaEntity>)

    suspend fun deletePersonasNotIn(ids: List<String>)

    suspend fun insertChatMessages(personas: List<AiPersonaEntity>) {
        upsertPersonas(personas)
        deletePersonasNotIn(personas.map { it.personaId })
    }

    /** Stores the AI personas among a chat's members. */
    suspend fun insertReactionRows(members: List<Any?>)

    /** The persona of the user with this St id. */
    suspend fun getChatIdByPersonaId(userStId: String): AiPersonaEntity?

    suspend fun getAiPersonaById(userStId: String): AiPersonaEntity

    // ---- stories ----

    suspend fun insertStoriesList(stories: List<StoryEntity>)

    suspend fun insertMemberSettingsRows(links: List<StoryMetadataEntity>)

    suspend fun deleteStory(storyId: String)

    /** Sets the story's viewed time. */
    suspend fun updateMessageReactions(viewedAt: Long, storyId: String)

    /** Sets the story's view count. */
    suspend fun updateCommunityIcon(viewsCount: Long, storyId: String)

    /** Number of the user's stories still active at [now]. */
    suspend fun observeChannelOccupancy(now: Long, userId: String): Int

    /** The reactions of the user to the story. */
    suspend fun getStoryReactions(storyId: String, userId: String): String?

    suspend fun updateStoryReactions(storyId: String, userId: String, reactions: String)

    /** Appends the reaction to the user's reactions on the story. */
    suspend fun updateStoryViewer(storyId: String, userId: String, reaction: String)

    suspend fun addStoryReaction(storyId: String, userId: String, reaction: String)

    /** The current user's reactions to the story. */
    suspend fun getCommunityStatus(storyId: String): String?

    suspend fun upsertChannelSettings(storyId: String, reactions: String)

    suspend fun updateCommunityStatus(storyId: String, reaction: String)

    /** Inserts the story updates, updating those already stored. */
    suspend fun insertStories(stories: List<StoryEntityUpdate>)

    /** Stores the feed's stories and drops the feed stories no longer in it. */
    suspend fun insertStoryStatsList(userId: Long, stories: List<StoryEntity>)

    suspend fun deleteStoryUserReactions(storyId: String)

    /** Stories still active at [now], oldest first, grouped by author, each with its link metadata. */
    fun observeActiveStories(now: Long): Flow<Map<MemberEntity, List<se.elvivel.android.db.entity.join.StoryDbJoin>>>

    /** The story, under its author, with its link metadata. */
    fun observeStoryWithAuthor(storyId: String): Flow<Map<MemberEntity, List<se.elvivel.android.db.entity.join.StoryDbJoin>>>

    /** The story with its viewers' reactions and members; null while the story is not stored. */
    fun observeStoryReactions(storyId: String): Flow<se.elvivel.android.db.entity.join.StoryReactionDbJoin?>

    /** All stored stories of the user, active or not, oldest first, with their link metadata. */
    fun observeUserStories(userId: String): Flow<Map<MemberEntity, List<se.elvivel.android.db.entity.join.StoryDbJoin>>>

    suspend fun insertStoryUserReactions(reactions: List<StoryUserReactionEntity>)

    /** Replaces the viewers' rows of the story. */
    suspend fun replaceCommunityMembers(storyId: String, reactions: List<StoryUserReactionEntity>) {
        // Only the rows of storyId are cleared; rows of other stories in the list are added.
        deleteStoryUserReactions(storyId)
        insertStoryUserReactions(reactions)
    }

    suspend fun saveLastNotificationInteraction(interaction: LastNotificationInteractionEntity)
}
