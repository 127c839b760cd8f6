package se.elvivel.android.db.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import kotlin.collections.CollectionsKt
import kotlinx.coroutines.flow.Flow
import org.joda.time.DateTime
import se.elvivel.android.db.entity.AiPersonaEntity
import se.elvivel.android.db.entity.AppFeatureDbEntity
import se.elvivel.android.db.entity.BlockedUsersEntity
import se.elvivel.android.db.entity.CertificateEntity
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.CommunityEntityUpdate
import se.elvivel.android.db.entity.CommunitySpaceEntity
import se.elvivel.android.db.entity.CompetitionCompetitorEntity
import se.elvivel.android.db.entity.CompetitorEntity
import se.elvivel.android.db.entity.DlrDbEntity
import se.elvivel.android.db.entity.LastNotificationInteractionEntity
import se.elvivel.android.db.entity.MemberChannelSettingsEntity
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.UserOccupationEntity
import se.elvivel.android.db.entity.UserOccupationVariantEntity
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.db.entity.join.CommunityMemberDbJoin
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.domain.api.competition.CompetitorApi
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.CommunityRepository

@Dao
interface MainDao {
    /**
     * Non-suspend lookups such as this run synchronously on the calling thread, and Room rejects
     * main-thread queries unless the database allows them.
     */
    suspend fun deleteChatByServerId(serverId: String)

    suspend fun updateMessageState(state: Int, messageId: Long, chatId: Long, time: Long)

    suspend fun deleteMessage(id: Long)

    /**
     * Both arguments are Int and the old status comes first, so swapping them compiles silently.
     */
    suspend fun updateMessageStatus(oldStatus: Int, newStatus: Int)

    suspend fun insertLastNotificationInteraction(interaction: LastNotificationInteractionEntity)

    suspend fun deleteAllChats()

    suspend fun setChatMuted(chatId: Long, muted: Boolean)

    suspend fun deleteChat(id: Long)

    suspend fun deleteAllMessages()

    suspend fun deleteAllCommunities()

    suspend fun deleteCommunityMember(communityId: String, userId: String)

    suspend fun deleteAllReactions()

    suspend fun deleteMessagesForChat(chatId: Long)

    suspend fun deleteCommunitySpacesNotIn(ids: ArrayList<*>)

    suspend fun updateCommunity(
        serverId: String,
        name: String,
        description: String,
        image: String,
        type: Int,
        memberCount: Int,
        ownerId: String,
        updatedTime: Long
    )

    suspend fun deleteChannel(serverId: String)

    /**
     * The Flow re-emits whenever Room invalidates a table the query reads, not only when rows for
     * this chat change.
     */
    fun observeChatMessages(type: Int, status: Int, chatId: Long): Flow<*>

    suspend fun deleteStoriesOlderThan(time: Long)

    suspend fun insertReactions(reactions: List<*>)

    suspend fun updateChannelInfo(channelId: String, name: String, description: String)

    suspend fun deleteDlrsForMessage(messageId: Long)

    suspend fun setChannelMemberFlag(channelId: String, userId: String, enabled: Boolean)

    suspend fun updateMessageTimes(id: Long, time: Long, editedTime: Long)

    suspend fun updateChatLastMessage(chatId: Long, messageId: Long)

    suspend fun deleteStory(storyId: String)

    suspend fun deleteCommunity(serverId: String)

    fun observeChannelMember(channelId: String, userId: String): Flow<*>

    suspend fun deleteChannelMember(channelId: String, userId: String)

    fun observeAllCommunities(): Flow<*>

    suspend fun updateChannelName(channelId: String, name: String)

    fun observeMessagesWithText(chatId: Long, query: String): Flow<*>

    suspend fun insertMessages(messages: ArrayList<*>, dlrs: List<*>)

    fun observeAllChats(): Flow<*>

    /**
     * The server id here is a Long, with time last; updateMessageServerId takes a String server
     * id, with time before it. Keep the two orders apart at call sites.
     */
    suspend fun updateMessageServerData(id: Long, serverId: Long, time: Long)

    fun observeBlockedUsers(): Flow<*>

    suspend fun deleteCertificate(userId: String)

    /**
     * The target status comes first, then the status to match, then the type. This is the reverse
     * of updateMessageStatus, and all three are Int.
     */
    suspend fun updateMessagesStatus(status: Int, fromStatus: Int, type: Int)

    suspend fun updateMessageBody(id: Long, body: String)

    suspend fun deleteMessagesByIds(ids: ArrayList<*>)

    suspend fun insertChats(chats: List<*>)

    suspend fun updateChatReadTime(chatId: Long, time: Long)

    suspend fun updateChatUnreadCount(chatId: Long, count: Int)

    fun observeChat(chatId: Long): Flow<*>

    suspend fun deleteAllStories()

    suspend fun insertDlrs(dlrs: List<*>)

    suspend fun updateMessageDelivery(id: Long, deliveredTime: Long, readTime: Long)

    fun observeCommunityMember(communityId: String, userId: String): Flow<*>

    suspend fun insertBlockedUsers(users: List<*>)

    suspend fun upsertJoinedCommunities(communities: List<CommunityEntityUpdate>)

    suspend fun updateChatDraft(chatId: Long, draft: String)

    suspend fun deleteChatsByIds(ids: ArrayList<*>)

    suspend fun deleteAllDlrs()

    suspend fun deleteAllChannels()

    suspend fun deleteReactionsForMessage(messageId: Long)

    fun observeAllChannels(): Flow<*>

    suspend fun setCommunityMemberFlag(communityId: String, userId: String, enabled: Boolean)

    suspend fun deleteCertificatesNotIn(ids: ArrayList<*>)

    fun observeCommunity(serverId: String): Flow<*>

    /**
     * Room invalidates a PagingSource when its tables change, so the pager must build a fresh one
     * from this call each time rather than reuse an instance.
     */
    fun pageChatMessages(type: Int, chatId: Long): PagingSource<*, *>

    suspend fun deleteAllCertificates()

    fun observeChannelSettings(channelId: String, userId: String): Flow<*>

    suspend fun insertMessageMeta(items: List<*>)

    suspend fun deleteAllChannelMembers()

    suspend fun updateMessageReaction(messageId: Long, userId: Long, reaction: String)

    suspend fun deleteMentionsForMessage(messageId: Long)

    suspend fun markChatRead(chatId: Long)

    /**
     * Runs on the calling thread and returns null when no row matches serverId.
     */
    fun getCommunity(serverId: String): CommunityEntity?

    suspend fun deleteMessagesBefore(time: Long)

    suspend fun clearChat(chatId: Long)

    fun pageChannelMessages(type: Int, chatId: Long): PagingSource<*, *>

    suspend fun updateMessageUrl(id: Long, url: String)

    suspend fun updateMessageFile(id: Long, uri: String, url: String)

    suspend fun deleteAllPersonas()

    fun observeChannelMembers(channelId: String, query: String): Flow<*>

    suspend fun markMessageDeleted(id: Long)

    fun getChatFullData(chatId: Long): ChatFullDataDbJoin?

    fun observeChannel(serverId: String): Flow<*>

    suspend fun deleteReactionsByIds(ids: ArrayList<*>)

    suspend fun deleteMentionsByServerIds(serverIds: List<*>)

    suspend fun updateChatLastReadMessage(chatId: Long, messageId: Long)

    suspend fun updateMessagesStatusForIds(ids: ArrayList<*>, status: Int)

    suspend fun insertBlockedUser(user: BlockedUsersEntity)

    suspend fun archiveChat(chatId: Long)

    fun observeChannelsForCommunity(communityId: String): Flow<*>

    suspend fun insertChannelSettings(settings: List<*>)

    suspend fun deleteStoriesNotIn(communityId: String, ids: ArrayList<*>)

    suspend fun deleteAllMentions()

    fun observeAppFeatures(): Flow<*>

    fun observeAllStories(): Flow<*>

    suspend fun insertDlr(dlr: DlrDbEntity)

    fun observeCertificates(): Flow<*>

    suspend fun deleteChannelsByIds(ids: ArrayList<*>)

    fun getAllChats(): ArrayList<*>

    fun observeMessage(id: Long): Flow<*>

    suspend fun updateCommunityName(communityId: String, name: String)

    suspend fun upsertCompetitors(competitors: ArrayList<CompetitorEntity>)

    suspend fun deleteAllAppFeatures()

    suspend fun deleteScheduledMessages(chatId: Long)

    suspend fun deleteDlr(id: Long)

    suspend fun updateMessageCaption(id: Long, caption: String)

    suspend fun deleteCommunitiesByIds(ids: ArrayList<*>)

    suspend fun setChatPinned(chatId: Long, pinned: Boolean)

    suspend fun insertStoryStats(stats: List<*>)

    suspend fun updateMessageScheduledTime(id: Long, time: Long)

    /**
     * Runs on the calling thread, so callers on the main thread need the same care as the other
     * non-suspend reads.
     */
    fun hasCommunity(serverId: String): Boolean

    suspend fun insertMessage(message: MessageDbEntity)

    suspend fun updateMessageContent(id: Long, body: String, meta: String, mentions: String)

    fun getMessageDataByServerId(serverId: String): MessageDataDbJoin?

    suspend fun insertLastNotificationInteractions(items: List<*>)

    suspend fun deleteChannelMembersByIds(ids: ArrayList<*>)

    fun pageCommunityMessages(type: Int, chatId: Long): PagingSource<*, *>

    suspend fun insertAppFeatures(features: List<*>)

    suspend fun updateChannelDescription(channelId: String, description: String)

    suspend fun updateMessageEditedTime(id: Long, time: Long)

    suspend fun upsertMemberProfiles(profiles: ArrayList<*>)

    suspend fun deletePinnedMessages(chatId: Long)

    suspend fun deleteReactionsForMessages(messageIds: List<*>)

    suspend fun updateChatTime(chatId: Long, time: Long)

    suspend fun deleteChannelMembersNotIn(channelId: String, userIds: ArrayList<*>)

    suspend fun upsertCommunityUpdates(communities: List<CommunityEntityUpdate>)

    suspend fun updateMessageServerId(id: Long, time: Long, serverId: String)

    suspend fun deleteAllOccupations()

    fun observeMessagesAfter(chatId: Long, time: Long): Flow<*>

    /**
     * Type comes before chatId here, unlike most chat updates, which take chatId first.
     */
    suspend fun updateChatType(type: Int, chatId: Long)

    suspend fun deleteMessagesOfType(type: Int)

    suspend fun markMessageRead(id: Long)

    suspend fun updateStoryViewTime(storyId: Long, time: Long)

    fun observeStories(communityId: String): Flow<*>

    suspend fun deleteCommunityMembersNotIn(communityId: String, userIds: ArrayList<*>)

    suspend fun deleteChannelMembers(channelId: String)

    suspend fun updateChatCounters(
        chatId: Long,
        unread: Int,
        mentions: Int,
        reactions: Int,
        replies: Int,
        missedCalls: Int,
        pending: Int,
        muted: Boolean
    )

    suspend fun deleteAllLastNotificationInteractions()

    suspend fun deleteStoriesByIds(ids: ArrayList<*>)

    fun observeAllPersonas(): Flow<*>

    suspend fun deleteCommunitySpacesNotInCommunity(communityId: String, ids: ArrayList<*>)

    suspend fun deleteCommunitySpaces(communityId: String)

    fun observeCommunitySpaces(communityId: String, channelId: String): Flow<*>

    fun observeChatFullData(chatId: Long): Flow<*>

    fun observePersonas(channelId: String, userId: String): Flow<*>

    suspend fun updateMessageProgress(id: Long, size: Long, progress: Int)

    suspend fun insertAppFeature(feature: AppFeatureDbEntity)

    suspend fun deletePersonasNotIn(ids: ArrayList<*>)

    suspend fun deletePersonasByIds(ids: ArrayList<*>)

    suspend fun resetChatUnread(chatId: Long)

    suspend fun deleteMentionsByIds(ids: ArrayList<*>)

    fun observeMessageReactions(messageId: Long): Flow<*>

    suspend fun deleteChatsOfType(type: Int)

    suspend fun updateChatPinnedMessage(chatId: Long, messageId: Long)

    fun observeMessageDlrs(messageId: Long): Flow<*>

    suspend fun deletePersona(id: String)

    fun observeStoryStats(storyId: String): Flow<*>

    suspend fun insertStories(stories: List<*>)

    suspend fun updateMessageChat(id: Long, chatId: Long)

    suspend fun deleteOccupationVariantsNotIn(ids: ArrayList<*>)

    fun observeOccupationsOfType(type: Int, userId: String): Flow<*>

    suspend fun deleteOccupation(id: String)

    suspend fun deleteChatDraft(chatId: Long)

    suspend fun deleteCommunitySpace(id: String)

    suspend fun deleteOccupationsByIds(ids: ArrayList<*>)

    fun getCommunityRole(communityId: String): Int?

    suspend fun deleteAllCommunitySpaces()

    /**
     * The id is the last argument, after two Int values, so a misplaced argument still compiles.
     */
    suspend fun updateMessageType(type: Int, status: Int, id: Long)

    suspend fun updateCommunityInfo(communityId: String, name: String, description: String)

    suspend fun deleteChannelSettings(channelId: String)

    suspend fun deleteDlrsByIds(ids: ArrayList<*>)

    suspend fun deleteAllStoryStats()

    suspend fun deleteChatMentions(chatId: Long)

    suspend fun deleteOccupationVariant(id: String)

    suspend fun insertMessagesWithReactions(messages: ArrayList<*>, reactions: List<*>)

    suspend fun deletePersonasNotInChannel(channelId: String, ids: ArrayList<*>)

    suspend fun updateMessageMediaSize(id: Long, duration: Long, width: Int, height: Int)

    suspend fun deleteOccupationVariantsByIds(ids: ArrayList<*>)

    suspend fun updateReaction(messageId: Long, userId: Long, emoji: String, selected: Boolean)

    suspend fun unpinChat(chatId: Long)

    suspend fun markMessageSent(id: Long)

    suspend fun deleteCompetitors(competitionId: String)

    suspend fun deleteCompetitionCompetitors(competitionId: String)

    suspend fun deleteAllCompetitors()

    fun pagePinnedMessages(type: Int, chatId: Long): PagingSource<*, *>

    suspend fun setMessageStatus(id: Long, status: Int)

    suspend fun deleteOccupationsNotInForUser(userId: String, ids: ArrayList<*>)

    /**
     * This update is not suspend, so it blocks whichever thread calls it.
     */
    fun updateCommunityIcon(communityId: String, icon: String)

    suspend fun insertCommunities(communities: List<*>)

    suspend fun deleteAllCompetitionCompetitors()

    suspend fun deleteChannelSettingsByIds(ids: ArrayList<*>)

    suspend fun updateChatName(chatId: Long, name: String)

    suspend fun insertCompetitions(competitions: List<*>)

    suspend fun upsertChannels(channels: List<ChannelEntity>)

    suspend fun deleteStoryViews(storyId: Long)

    suspend fun insertMessageDataList(messages: List<*>)

    suspend fun deleteCompetitionsByIds(ids: ArrayList<*>)

    fun observeOccupations(): Flow<*>

    suspend fun deleteChatReactions(chatId: Long)

    fun observeOccupationVariantsOfType(type: Int, userId: String): Flow<*>

    suspend fun deleteCompetitorsByIds(ids: ArrayList<*>)

    suspend fun deleteAllCompetitions()

    fun observeOccupationVariants(): Flow<*>

    suspend fun deleteAllPromotedCommunities()

    suspend fun insertPromotedCommunities(communities: List<CommunityEntityUpdate>)

    fun getMemberChannelSettings(channelId: String, userId: String): MemberChannelSettingsEntity?

    suspend fun deleteCommunityMembersByIds(ids: ArrayList<*>)

    suspend fun insertOccupationRows(items: List<*>)

    suspend fun deleteChannelById(id: Long)

    suspend fun updateChatImage(chatId: Long, image: String)

    suspend fun deleteCompetition(id: String)

    suspend fun insertChannelRows(channels: List<*>)

    suspend fun upsertStories(stories: List<StoryEntity>)

    suspend fun updateChannelImage(channelId: String, image: String)

    fun observeCommunityChannels(communityId: String, userId: String): Flow<*>

    suspend fun updateCommunityImage(communityId: String, image: String)

    fun observeOccupationVariantsFor(occupationId: String, userId: String): Flow<*>

    suspend fun updateMessageReadTime(id: Long, time: Long)

    suspend fun markMessageFailed(id: Long)

    suspend fun deleteAllChannelSettings()

    fun observeLastNotificationInteraction(): Flow<*>

    /**
     * Not suspend, so the insert blocks the calling thread.
     */
    fun insertMemberChannelSettings(settings: List<*>)

    fun getCommunityById(id: Long): CommunityEntity?

    suspend fun updateChatDescription(chatId: Long, description: String)

    fun observeAllChannelMembers(): Flow<*>

    fun observeCommunityMembers(communityId: String): Flow<*>

    fun observeAllCommunityMembers(): Flow<*>

    suspend fun setMessagePinned(chatId: Long, messageId: Long, pinned: Boolean)

    suspend fun deleteCompetitionCompetitorsByIds(ids: ArrayList<*>)

    suspend fun deleteDlrsForChat(chatId: Long)

    suspend fun deleteAllMessageMeta()

    suspend fun deleteAllCommunityMembers()

    fun observeCertificate(userId: String): Flow<*>

    fun observeMessagesOfTypes(chatId: Long, types: List<*>): Flow<*>

    suspend fun insertChannelsAndMembers(channels: ArrayList<*>, members: ArrayList<*>)

    fun observeCompetition(competitionId: String): Flow<*>

    suspend fun deleteMessageMetaByIds(ids: ArrayList<*>)

    suspend fun deleteMessageMeta(id: Long)

    fun observeReplies(chatId: Long, messageId: Long): Flow<*>

    suspend fun insertStoryViews(views: List<*>)

    suspend fun deleteChannelMembersForChannel(channelId: Long)

    fun getMessageData(id: Long): MessageDataDbJoin?

    fun observeMentions(): Flow<*>

    suspend fun updateChatLastMessageTime(chatId: Long, messageId: Long, time: Long)

    /**
     * This chat id is a String, while the other chat methods key on a Long chatId.
     */
    suspend fun updateMessagesStatusForChat(status: Int, chatId: String)

    suspend fun deleteCommunityById(id: Long)

    fun observeUnreadChats(): Flow<*>

    suspend fun deleteAllMemberProfiles()

    suspend fun insertCompetitorRows(items: List<*>)

    suspend fun deleteAllScheduledMessages()

    suspend fun deleteChannelsNotIn(communityId: String, ids: ArrayList<*>)

    fun observeCompetitions(): Flow<*>

    suspend fun insertReaction(reaction: ReactionEntity)

    suspend fun upsertPersonas(personas: List<AiPersonaEntity>)

    fun updateChannelIcon(channelId: String, icon: String)

    suspend fun updateCertificateName(userId: String, name: String)

    suspend fun deleteStoryStatsByIds(ids: ArrayList<*>)

    suspend fun deleteBlockedUser(userId: String)

    suspend fun deleteAllPendingMessages()

    fun observeAllStoryStats(): Flow<*>

    suspend fun deleteChannelStories(channelId: String)

    suspend fun deleteMembersFromChannel(channelId: String, userIds: List<*>)

    suspend fun deleteCommunityMembersFor(communityId: Long)

    suspend fun deleteChatSettings(chatId: Long)

    suspend fun insertChatMembers(members: List<*>)

    fun countMessages(chatId: Long): Int

    suspend fun deletePromotedCommunitiesNotIn(ids: ArrayList<*>)

    fun getChatFullDataForChannel(channelId: Long): ChatFullDataDbJoin?

    suspend fun deleteCommunityMembersByUser(userId: String)

    suspend fun updateChatTopic(chatId: Long, topic: String)

    suspend fun updateCommunityDescription(communityId: String, description: String)

    suspend fun updateChannelCounters(
        channelId: Long,
        unread: Int,
        mentions: Int,
        reactions: Int,
        replies: Int,
        pending: Int,
        muted: Boolean
    )

    suspend fun updateMessageAttachment(id: Long, name: String, uri: String, url: String)

    fun pageScheduledMessages(type: Int, chatId: Long): PagingSource<*, *>

    suspend fun upsertCertificates(certificates: List<CertificateEntity>)

    suspend fun updateMessageMeta(id: Long, meta: String)

    suspend fun deleteJoinedCommunitiesNotIn(ids: ArrayList<*>)

    suspend fun insertMentions(mentions: List<*>)

    fun observeCommunityPersonas(communityId: String): Flow<*>

    fun getCommunityMember(communityId: String, userId: String): CommunityMemberDbJoin?

    fun observeCompetitors(competitionId: String): Flow<*>

    suspend fun deleteAllOccupationVariants()

    suspend fun updateReactionState(messageId: Long, userId: Long, emoji: String, selected: Boolean, synced: Boolean)

    suspend fun deleteChatMembers(chatId: Long)

    fun observeMessageData(id: Long): Flow<*>

    /**
     * messageId may be null, while chatId and time are always required.
     */
    suspend fun updateLastNotificationInteraction(type: Int, time: DateTime, messageId: Long?, chatId: String)

    suspend fun deleteChatMembersByIds(ids: ArrayList<*>)

    fun observePersona(id: String): Flow<*>

    suspend fun updateChatNameAndImage(chatId: Long, name: String, image: String)

    suspend fun setCommunityMuted(communityId: String, muted: Boolean)

    suspend fun updateChatServerId(chatId: Long, serverId: String)

    fun observeChatMembers(chatId: Long): Flow<*>

    suspend fun deleteStoriesForCommunity(communityId: String)

    fun observeMessagesByType(type: Int, chatId: Long): Flow<*>

    fun getLastMessageData(chatId: Long): MessageDataDbJoin?

    fun observeUnreadCount(): Flow<*>

    suspend fun deleteAllStoryViews()

    fun observeChannelById(id: Long): Flow<*>

    suspend fun deleteAllChatMembers()

    suspend fun deleteAllBlockedUsers()

    suspend fun upsertCommunitySpaces(spaces: List<CommunitySpaceEntity>)

    /**
     * Not suspend, so deleteAndCreateOccupations blocks its coroutine's thread for the duration of
     * this insert.
     */
    fun insertOccupations(occupations: List<UserOccupationEntity>)

    fun insertOccupationVariants(variants: List<UserOccupationVariantEntity>)

    suspend fun deleteOccupationsNotIn(ids: ArrayList<*>)

    suspend fun deleteStoryStats(storyId: String)

    suspend fun insertChannelMemberRows(members: ArrayList<*>)

    suspend fun insertCommunityMemberRows(members: ArrayList<*>)

    suspend fun insertCompetitionCompetitors(items: ArrayList<CompetitionCompetitorEntity>)

    suspend fun deleteAndCreateBlockedUsers(users: List<*>) {
        // Clearing first ensures users missing from the new list do not survive. After an empty
        // list, no previously stored blocked user remains.
        deleteAllBlockedUsers()
        // Runs only after the delete, so the fresh rows are never removed by it.
        insertBlockedUsers(users)
    }

    suspend fun deleteAndCreateCertificates(certificates: List<CertificateEntity>) {
        // The upsert runs before the prune, so certificates present in both the old and new sets
        // stay in the table at every step instead of being removed and re-added.
        upsertCertificates(certificates)
        // The kept ids come from the same list just upserted. The ArrayList is sized to the list,
        // e.g. 4 certificates give 4 ids.
        deleteCertificatesNotIn(certificates.mapTo(ArrayList(certificates.size)) { it.id })
    }

    suspend fun deleteAndCreateCommunitySpace(spaces: List<CommunitySpaceEntity>) {
        // Same upsert-then-prune order as certificates: spaces still in the new list are never
        // absent between the two calls.
        upsertCommunitySpaces(spaces)
        deleteCommunitySpacesNotIn(spaces.mapTo(ArrayList(spaces.size)) { it.id })
    }

    suspend fun deleteAndCreateJoinedCommunities(communities: List<CommunityEntityUpdate>) {
        // Joined communities are pruned by the ids of the list just upserted. Anything not in it
        // goes, and everything in it stays.
        upsertJoinedCommunities(communities)
        deleteJoinedCommunitiesNotIn(communities.mapTo(ArrayList(communities.size)) { it.id })
    }

    // Deletes existing mentions for the server ids in chunks, then inserts the new ones
    suspend fun deleteAndCreateMentionsByServerId(mentions: List<*>, serverIds: List<*>) {
        // Every deletion pass completes before insertMentions. Reversing the order would delete
        // the mentions just written for the same server ids.
        for (chunk in CollectionsKt.j(serverIds)) {
            // Each element produced for serverIds is passed as a whole to the delete.
            deleteMentionsByServerIds(chunk)
        }
        // The mentions list is inserted as given. It is not checked against serverIds, so mentions
        // for ids outside that list are added without any prior delete.
        insertMentions(mentions)
    }

    suspend fun deleteAndCreateOccupations(
        occupations: List<UserOccupationEntity>,
        variants: List<UserOccupationVariantEntity>
    ) {
        // Both inserts run before either prune, so the kept-id lists never refer to rows that are
        // not yet stored.
        insertOccupations(occupations)
        insertOccupationVariants(variants)
        // Occupations and variants are pruned separately, each by its own list's ids. An
        // occupation id never protects a variant, and a variant id never protects an occupation.
        deleteOccupationsNotIn(occupations.mapTo(ArrayList(occupations.size)) { it.id })
        deleteOccupationVariantsNotIn(variants.mapTo(ArrayList(variants.size)) { it.id })
    }

    suspend fun deleteAndCreatePersonas(personas: List<AiPersonaEntity>) {
        // Upsert before prune, so personas kept across the refresh are updated in place rather
        // than deleted and recreated.
        upsertPersonas(personas)
        deletePersonasNotIn(personas.mapTo(ArrayList(personas.size)) { it.id })
    }

    // Deletes existing reactions for the messages in chunks, then inserts the new ones
    suspend fun deleteAndCreateReaction(reactions: List<*>, messageIds: List<*>) {
        // All deletes for messageIds finish before the insert, so the new reactions are not caught
        // by them.
        for (chunk in CollectionsKt.j(messageIds)) {
            deleteReactionsForMessages(chunk)
        }
        // Reactions whose message is not in messageIds are inserted without their old rows being
        // cleared first.
        insertReactions(reactions)
    }

    suspend fun deleteAndCreateStories(communityId: String, stories: List<StoryEntity>) {
        // Stories are upserted first, and the prune that follows is scoped by communityId.
        upsertStories(stories)
        // The kept ids pair with communityId. A story id in this list does not protect stories
        // stored under another community.
        deleteStoriesNotIn(communityId, stories.mapTo(ArrayList(stories.size)) { it.id })
    }

    suspend fun deleteAndCreateStoryStats(storyId: String, stats: List<*>) {
        // Only the stats for storyId are cleared. Rows in stats that carry another story id are
        // inserted without a matching delete.
        deleteStoryStats(storyId)
        insertStoryStats(stats)
    }

    suspend fun insertChannelMembers(members: List<ChannelsRepository.ChannelMember>) {
        // Member rows and profiles come from the same list in the same order, e.g. 3 members give
        // 3 member rows and 3 profiles.
        insertChannelMemberRows(members.mapTo(ArrayList(members.size)) { it.member })
        // Profiles are upserted, not inserted, so a profile shared with another channel or
        // community is updated rather than duplicated.
        upsertMemberProfiles(members.mapTo(ArrayList(members.size)) { it.profile })
    }

    suspend fun insertCommunityMembers(members: List<CommunityRepository.CommunityMember>) {
        // Same split as insertChannelMembers: one member row and one profile per entry.
        insertCommunityMemberRows(members.mapTo(ArrayList(members.size)) { it.member })
        upsertMemberProfiles(members.mapTo(ArrayList(members.size)) { it.profile })
    }

    suspend fun removeAndInsertPromotedCommunities(communities: List<CommunityEntityUpdate>) {
        // The same updates feed both the community upsert and the promoted insert, and the prune
        // of promoted rows comes last, keyed on those same ids.
        upsertCommunityUpdates(communities)
        insertPromotedCommunities(communities)
        // Only promoted rows are pruned here. Community rows written by upsertCommunityUpdates
        // stay even when a community drops out of the promoted list.
        deletePromotedCommunitiesNotIn(communities.mapTo(ArrayList(communities.size)) { it.id })
    }

    suspend fun saveChannelsAndDeleteNotExist(communityId: String, channels: List<ChannelEntity>) {
        // Channels are upserted before the prune, which is scoped by communityId, so channels of
        // other communities are not matched by these ids.
        upsertChannels(channels)
        deleteChannelsNotIn(communityId, channels.mapTo(ArrayList(channels.size)) { it.id })
    }

    suspend fun upsertCompetitionCompetitor(competitionId: String, competitors: List<CompetitorApi>) {
        // Link rows are written before the competitor rows. Nothing here removes links or
        // competitors that are missing from the list, so repeated calls only add or update.
        insertCompetitionCompetitors(
            competitors.mapTo(ArrayList(competitors.size)) { CompetitionCompetitorEntity(it.id, competitionId) }
        )
        upsertCompetitors(
            competitors.mapTo(ArrayList(competitors.size)) {
                // Each competitor row carries competitionId as well as its own id. The last field
                // is computed from that same pair.
                CompetitorEntity(
                    it.id,
                    competitionId,
                    it.name,
                    it.imageUrl,
                    it.shortName,
                    android.media.cts.a_2.L(competitionId, it.id)
                )
            }
        )
    }
}
