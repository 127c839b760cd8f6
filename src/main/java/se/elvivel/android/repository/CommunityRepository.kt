/*
 * Keeps the app's community data in step with the server: it sends the network calls through
 * SupertextServiceApi and writes what comes back into the Room database through MainDao and a few
 * sibling repositories. Screens read communities, members, admins and admin logs as DAO-backed
 * Flows. Mutating calls follow one order: call the API, check the ResultApi, then persist or clean
 * up locally. Longer operations chain their steps with ResultApi.map or mapImmediate and hand work
 * to helper objects that receive this repository. Invite-link analytics shares state through the
 * preference keys "joined_link_community_id" and "joined_link".
 */
package se.elvivel.android.repository

import android.text.format.DateUtils
import androidx.room.withTransaction
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.joda.time.DateTime
import org.json.JSONObject
import se.mitarix.utils.AppSP
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.model.ApiListMessages
import se.elvivel.android.communication.model.ApiMessagesListResult
import se.elvivel.android.communication.model.CommunitySimulatedData
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.CommunityEntityUpdate
import se.elvivel.android.db.entity.CommunityEntityWSUpdate
import se.elvivel.android.db.entity.CommunitySpaceType
import se.elvivel.android.db.entity.join.CommunityDbJoin
import se.elvivel.android.db.entity.join.CommunityMemberDbJoin
import se.elvivel.android.db.entity.MemberCommunityDataEntity
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.UserInChatEntityID
import se.elvivel.android.db.entity.toChatUserEntity
import se.elvivel.android.domain.api.CommunityAnalyticsURLEvent
import se.elvivel.android.domain.api.CommunityAnalyticsURLPayload
import se.elvivel.android.domain.api.CommunityApi
import se.elvivel.android.domain.api.CommunityJoinSourceApi
import se.elvivel.android.domain.api.CommunityMemberApi
import se.elvivel.android.domain.api.CommunityMembersPermissionsApi
import se.elvivel.android.domain.api.CommunityUpdateLimitsApi
import se.elvivel.android.domain.api.CreateCommunityApi
import se.elvivel.android.domain.api.ParticipantApi
import se.elvivel.android.domain.api.SearchQueryApi
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.chatheader.ChatsHeadersList
import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.saveInDatabase.DatabaseSaverRepository
import se.elvivel.android.ui.community.list.OpenCommunitySourceType
import se.elvivel.android.ui.community.search.CommunitySearchViewModel
import se.elvivel.android.util.Logcat
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ApiException
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map
import se.elvivel.librarynetwork.api.mapImmediate

/**
 * Every collaborator is a public constructor property, so helpers such as CommunityApiSaver,
 * CommunityJoinCollector and ChannelMessagesLambda, which are built with this instance, can reach
 * the DAO, the API and the other repositories through it.
 */
class CommunityRepository(
  val api: SupertextServiceApi,
  val mainDao: MainDao,
  val repository: Repository,
  val stats: StatsModule,
  val currentUser: CurrentUser,
  val prefs: AppSP,
  val localPersistentRepository: LocalPersistentRepository,
  val simulatedData: CommunitySimulatedData,
  val databaseSaver: DatabaseSaverRepository,
  val transactionExecutor: DbTransactionExecutor,
  val channelsRepository: ChannelsRepository,
  val competitionRepository: CompetitionRepository,
  val chatRepository: ChatRepository,
  val timeProvider: TimeProvider,
) {

  /**
   * The fetched community is mapped through CommunityApiSaver built with this repository, and the
   * typed payload is erased to ResultApi<*>.
   */
  suspend fun getCommunityApi(communityId: String): ResultApi<*> {
    return api.getCommunity(communityId).map(CommunityApiSaver(this))
  }

  /** The community as stored, with the current user's membership, passed through the simulated data. */
  fun getCommunityFlow(communityId: String): Flow<CommunityDbJoin?> = flow {
    // Each emission of the DAO join for the current user's userIdSt3 goes to
    // CommunityJoinCollector together with this flow's collector, so the result emits only what
    // the collector forwards, for as long as the DAO flow runs.
    mainDao.observeCommunityJoin(communityId, currentUser.userIdSt3).collect(CommunityJoinCollector(this, this@CommunityRepository))
  }

  fun observeCommunity(communityId: String): Flow<CommunityEntity?> = mainDao.observeCommunityById(communityId)

  fun observeCommunityMember(communityId: String, memberId: String): Flow<CommunityMemberDbJoin?> =
    mainDao.observeCommunityMember(communityId, memberId)

  /**
   * The DAO's space rows are wrapped in CommunitySpaceFlow, which supplies the map keyed by
   * CommunitySpaceType.
   */
  fun getCommunitiesSpace(): Flow<Map<CommunitySpaceType, List<CommunityEntity>>> = CommunitySpaceFlow(mainDao.observeCommunitySpaces())

  fun getPromotedCommunities(): Flow<List<CommunityEntity>> = mainDao.observePromotedCommunities()

  fun observeCommunityAdmins(communityId: String): Flow<List<CommunityMemberDbJoin>> = mainDao.observeCommunityAdmins(communityId)

  /** The admin log entries saved for the chat by syncAdminsLogsCommunity, each with its chat. */
  fun listenAdminsLogs(chatId: ChatID): Flow<List<Repository.MessageAndChatData>> =
    MessageAndChatFlow(mainDao.observeAdminLogMessages(chatId.value), currentUser)

  suspend fun removeAdmin(communityId: String, memberId: String): ResultApi<*> {
    val r = api.removeCommunityAdmin(communityId, memberId)
    // The local row changes only when the server answers Success or SuccessEmpty; any other result
    // is returned untouched and the database is left as it was.
    if (r is ResultApi.Success || r is ResultApi.SuccessEmpty) mainDao.updateCompetitorResult(communityId, memberId, false)
    return r
  }

  suspend fun updateLocalCommunity(data: CommunityEntityUpdate) {
    // Writes straight to the database with no server call, so the change stays local until a later
    // sync overwrites it.
    mainDao.insertCommunityChannels(listOf(data))
  }

  suspend fun getAndJoinChannel(channelID: String): ResultApi<*> {
    // Two chained steps: first make sure the channel's community is joined, then join the channel
    // itself, so the channel join is only reached after the community step.
    return api.getChannel(channelID)
      .mapImmediate { c ->
        // A channel outside any community has no community to join first.
        val communityId = c.channel.communityId ?: return@mapImmediate ResultApi.Success(Unit)
        // joinCommunity(String) returns null on any non-Success answer, and that null is turned
        // into a Failure carrying an ApiException.
        if (joinCommunity(communityId) != null) ResultApi.Success(Unit) else ResultApi.Failure(ApiException("community join failed", null))
      }
      .mapImmediate {
        channelsRepository.joinChannel(channelID)
      }
  }

  suspend fun reportInviteUrlOpened(inviteCommunityId: String) {
    // Reports only when the community just opened is the one stored from an invite link; for
    // example, stored "c1" and a call with "c1" sends the event, while a call with "c2" returns at
    // once.
    if (prefs.getString("joined_link_community_id", "") != inviteCommunityId) return
    val data = CommunityAnalyticsURLEvent(
      type = "invite_url_joined",
      payload = CommunityAnalyticsURLPayload(
        communityID = inviteCommunityId,
        url = prefs.getString("joined_link", "")
      )
    )
    api.sendCommunityAnalytics(data)
    stats.logEvent("community_share_link_joined", null)
    Logcat.debug("FB_LINK: reportCommunityJoinByLink ${prefs.getString("joined_link", "")} )")
    // Clearing the stored id makes the report one-shot: a second call with the same id no longer
    // matches and returns early.
    prefs.putString("joined_link_community_id", "")
  }

  suspend fun joinCommunity(community: CommunityEntity, source: OpenCommunitySourceType?): ResultApi<*> {
    val sourceApi = source?.let { CommunityJoinSourceApi(it.value) }
    // With a source, the join goes to the endpoint that records where it came from; without one,
    // the direct join endpoint is used.
    val r = if (sourceApi != null) api.joinCommunity(community.id, sourceApi) else api.joinCommunityDirect(community.id)
    // Only Success continues, because the saved community is read from r.data; every other result,
    // SuccessEmpty included, is returned with no local change.
    if (r !is ResultApi.Success) return r
    // Saving the community and joining its announcements channel run inside one Room transaction,
    // so their database writes commit or roll back together.
    transactionExecutor.database.withTransaction {
      saveCommunity(r.data)
      channelsRepository.joinChannel(community.announcementsChannelId)
    }
    stats.logEvent("community_joined", mapOf("community_id" to community.id))
    // The invite report comes last and only fires if this community matches the stored invite id.
    reportInviteUrlOpened(community.id)
    return r
  }

  suspend fun promoteAdminPermission(communityId: String, adminUserId: String, permissions: CommunityMemberApi.PermissionsCommunity): ResultApi<*> {
    // Shares its fetch and save steps with promoteAdmin; only the endpoint differs, since this one
    // updates the permissions of an existing admin.
    return api.updateCommunityAdminPermissions(communityId, adminUserId, CommunityMembersPermissionsApi(permissions))
      .map(promoteAdminPermissionFetch(communityId))
      .map(promoteAdminPermissionSave())
  }

  suspend fun getChannelMessages(channelData: Message.ChannelData, lastMessage: Message? = null, forceRefresh: Boolean = false): ResultApi<ApiMessagesListResult> {
    return api
      .getChannelPosts(channelData.channelId, 40, lastMessage?.messageIds?.localId)
      .map { ApiListMessages.ApiMessagesListFactory(currentUser.userId, currentUser.userIdSt3, "posts", channelData).parseResult(JSONObject(it.toString())) }
      .map(ChannelMessagesLambda(this, forceRefresh, channelData))
  }

  suspend fun getChannelComments(channelData: Message.ChannelData, postMessage: Message?): ResultApi<ApiMessagesListResult> {
    // postId is required here: channel data without a post id throws before any request is made.
    return api
      .getPostComments(channelData.channelId, channelData.postId!!, 40, postMessage?.messageIds?.localId)
      .map { comments -> ApiListMessages.ApiMessagesListFactory(currentUser.userId, currentUser.userIdSt3, "comments", channelData).parseResult(JSONObject(comments.toString())) }
      .map(ChannelMessagesLambda(this, false, channelData))
  }

  fun getCommunityChatHeader(chatId: Long): Flow<ChatsHeadersList> {
    // combine waits until both sources have emitted; filterNotNull means no header is produced
    // while the DLR row for the chat is still null.
    return combine(
      mainDao.observeDlrsByChannel(chatId).filterNotNull(),
      localPersistentRepository.db.communityMemberDao().observeCommunityMemberData(chatId),
      CommunityChatHeaderMapper(this)
    )
  }

  suspend fun createCommunity(name: String, description: String, interests: List<String>, logoStId: String, coverStId: String): ResultApi<*> {
    return api
      .createCommunity(CreateCommunityApi(description = description, avatar = logoStId, name = name, cover = coverStId, interests = interests))
      .map { saveCommunity(it) }
  }

  suspend fun deleteCommunity(communityId: String): ResultApi<*> {
    val r = api.deleteCommunity(communityId)
    // Server deletion must succeed (Success or SuccessEmpty) before any local rows are removed or
    // the stat is logged.
    if (r !is ResultApi.Success && r !is ResultApi.SuccessEmpty) return r
    deleteCommunityFromDb(communityId)
    stats.logEvent("community_delete", null)
    return r
  }

  suspend fun leaveCommunity(community: CommunityEntity): ResultApi<*> {
    val r = api.leaveCommunity(community.id)
    if (r !is ResultApi.Success && r !is ResultApi.SuccessEmpty) return r
    channelsRepository.updateChannel(community.announcementsChannelId)
    // Deleting the community rows returns the affected channels, and each one's channel data is
    // then removed through ChannelsRepository.
    mainDao.deleteCommunityByServerId(community.id).forEach { channel ->
      channelsRepository.deleteChannelData(channel.channelId)
    }

    mainDao.observeOccupationsForType(-1, community.id)
    mainDao.deleteChannelMembersWithFlag(community.id, false)
    stats.logEvent("community_exit", mapOf("community_name" to community.communityName, "community_id" to community.id))
    return r
  }

  suspend fun getCommunityUpdateLimitations(communityId: String): ResultApi<*> {
    // The raw limits are wrapped in CommunityUpdateLimit, whose flags and countdown texts are
    // fixed when it is built.
    return api.getCommunityUpdateLimits(communityId).map { CommunityUpdateLimit(it) }
  }

  suspend fun updateTitle(communityId: String, title: String): ResultApi<*> {
    // Only the "name" form field is sent, and the reply is handled by CommunityTitleUpdate built
    // with this repository.
    return api.updateCommunity(communityId, MultipartBody.Part.createFormData("name", title)).map(CommunityTitleUpdate(this)::invoke)
  }

  suspend fun updateFromWebSocket(communityWSData: CommunityEntityWSUpdate) {
    // Socket updates skip the API and go straight into the database.
    mainDao.insertCommunities(listOf(communityWSData))
  }

  suspend fun updateJoinedCommunities(): ResultApi<*> {
    // The joined-communities list is fetched, turned into updates by joinedCommunityUpdates, then
    // written by insertCommunityAggregates.
    return api.getJoinedCommunities()
      .map { joinedCommunityUpdates(it) }
      .map { communities -> insertCommunityAggregates(communities) }
  }

  suspend fun getSearchCommunityFlow(data: CommunitySearchViewModel.SearchData): ResultApi<*> {
    return api
      .searchCommunities(SearchQueryApi(data.interests, data.searchQuery, data.sort))
      .map { it.communities }
  }

  suspend fun joinCommunity(communityId: String): String? {
    val localCommunity = mainDao.getCommunityByServerId(communityId)
    // A community already marked joined locally counts as success with no network call.
    if (localCommunity?.isJoined == true) return communityId
    val r = api.joinCommunityDirect(communityId)
    if (r is ResultApi.Success) {
      stats.logEvent("community_joined", mapOf("community_id" to communityId))
      saveCommunity(r.data)
      return communityId
    }
    return null
  }

  suspend fun saveCommunityMembers(communityId: String, community: CommunityMemberApi) {
    // Member data is written only when the DAO reports membership for this id; otherwise it is
    // dropped without notice.
    if (mainDao.isMemberOfChannel(communityId)) {
      mainDao.insertDlrs(listOf(community.toCommunityMember(communityId)))
    }
  }

  suspend fun promoteAdmin(communityId: String, adminUserId: String, permissions: CommunityMemberApi.PermissionsCommunity): ResultApi<*> {
    return api.setCommunityAdmin(communityId, adminUserId, CommunityMembersPermissionsApi(permissions))
      .map(promoteAdminPermissionFetch(communityId))
      .map(promoteAdminPermissionSave())
  }

  suspend fun syncAdminsLogsCommunity(chatId: ChatID, communityId: String): ResultApi<*> {
    // Admin actions are parsed for the given chat and saved under it, which is what
    // listenAdminsLogs then observes.
    return api
      .getCommunityAdminActions(communityId)
      .map(syncAdminsLogsParse(chatId))
      .map(syncAdminsLogsSave(chatId))
  }

  suspend fun searchCommunityMember(communityId: String, search: String): ResultApi<*> {
    // Three steps: read the member list from the response, map it to rows for the community, then
    // save them.
    return api
      .searchCommunityMembers(communityId, search)
      .map(searchCommunityMemberFetch)
      .map(searchCommunityMemberMap(communityId))
      .map(searchCommunityMemberSave())
  }

  suspend fun updateCommunityAdmins(communityId: String): ResultApi<*> {
    // The admin list is fetched, narrowed to member entries, turned into rows for this community
    // and inserted.
    return api
      .getCommunityAdmins(communityId)
      .map { communityAdminMembers(it) }
      .map { toCommunityMembers(it, communityId) }
      .map { insertCommunityMembers(it) }
  }

  suspend fun updateCommunitiesSpace(): ResultApi<*> {
    return api
      .getCommunitySpace()
      .map { res -> localPersistentRepository.db.withTransaction { fetchCommunitiesSpace(res) } }
  }

  suspend fun updateCover(communityId: String, file: File): ResultApi<*> {
    // Every file is sent as image/jpeg under the "cover" field, whatever its real format.
    val part = MultipartBody.Part.createFormData("cover", file.name, file.asRequestBody("image/jpeg".toMediaType()))
    // The stat is logged before the request, so it is recorded even when the upload fails.
    stats.logEvent("community_cover_update", null)
    return api.updateCommunity(communityId, part).map { updateCoverCommunity(it) }
  }

  suspend fun updateDescription(communityId: String, description: String): ResultApi<*> {
    return api.updateCommunity(communityId, MultipartBody.Part.createFormData("description", description)).map { updateDescriptionCommunity(it) }
  }

  suspend fun uploadImage(file: File): ResultApi<*> {
    val part = MultipartBody.Part.createFormData("image", file.name, file.asRequestBody("image/jpeg".toMediaType()))
    // Uploads to file storage and returns the raw result; nothing is written locally.
    return api.uploadFilestorageImage(part)
  }

  suspend fun updateAvatar(communityId: String, file: File): ResultApi<*> {
    val part = MultipartBody.Part.createFormData("logo", file.name, file.asRequestBody("image/jpeg".toMediaType()))
    stats.logEvent("community_avatar_update", null)
    // The avatar goes in the "logo" field, and the updated community in the reply is saved through
    // saveCommunity.
    return api.updateCommunity(communityId, part).map { saveCommunity(it) }
  }

  suspend fun deleteCommunityFromDb(communityId: String) {
    // Local cleanup keyed by community id; deleteCommunity runs it only after the server confirms
    // the deletion.
    mainDao.deleteChannelOwner(communityId)
    mainDao.insertMemberSettings(listOf(communityId))
    mainDao.deleteStoriesByCommunity(communityId)
  }

  suspend fun updatePromotedCommunities() {
    // One day in seconds, 86,400, passed with the timestamp key that timedRequest uses to decide
    // when the update may run again.
    val intervalSeconds = TimeUnit.SECONDS.convert(1, TimeUnit.DAYS)
    timeProvider.timedRequest("last_promoted_community_sync_timestamp_seconds", intervalSeconds, false) {
      PromotedCommunitiesUpdate(this)()
    }
  }

  suspend fun saveCommunity(communityApi: CommunityApi): CommunityEntity {
    // Copies the server fields into a flat entity: avatar and cover each yield a thumbnail and a
    // full URL, and a missing competition gives a null competitionId.
    val entity = communityApi.community.let { community ->
      CommunityEntity(
        id = community.id,
        announcementsConvId = community.announcementsConvId,
        announcementsCount = community.announcementsCount,
        description = community.description,
        isJoined = community.isJoined,
        isVerified = community.isVerified,
        membersCount = community.membersCount,
        commentsCount = community.commentsCount,
        communityName = community.name,
        avatarThumbnailUrl = community.avatar.thumbnail,
        avatarImageUrl = community.avatar.url,
        coverThumbnailUrl = community.cover.thumbnail,
        coverImageUrl = community.cover.url,
        isSystem = community.isSystem,
        announcementsChannelId = community.announcementsChannelStId,
        competitionId = community.competition?.id,
        communityShareLink = community.shareLink,
        isPromoted = community.isPromoted
      )
    }
    mainDao.insertPersonas(listOf(entity))
    // Member data is saved only when the server includes it, and saveCommunityMembers adds its own
    // membership check.
    communityApi.community.communityMember?.let {
      saveCommunityMembers(communityApi.community.id, it)
    }
    return entity
  }

  suspend fun saveParticipantsAndUsers(participants: List<ParticipantApi>, chatId: Long?) {

    // Participants with no community id in their community member are skipped; the rest become
    // community member rows under that id.
    mainDao.insertDlrs(participants.mapNotNull {
      when (val v = it.communityMember?.communityId) {
        null -> null
        else -> it.toCommunityMemberApi()?.toCommunityMember(v)
      }
    })

    mainDao.insertAppFeatureRows(participants.mapNotNull {
      it.toChannelMemberApi()?.toChannelMember(it.channelMember!!.channelId)
    })

    // With no chat id, only the member rows are written and no chat users are created.
    if (chatId == null) return

    // Community members and channel members are stored as chat users in two separate saves.
    chatRepository.saveChatUsers(participants.mapNotNull { it.toCommunityMemberApi()?.toChatUserEntity(ChatID(chatId)) })
    chatRepository.saveChatUsers(participants.mapNotNull {
      it.toChannelMemberApi()?.let { member ->
        ChatUserDbEntity().also { chatUserDbEntity ->
          chatUserDbEntity.displayName = UserInChatEntityID.buildId(member.userOldId, chatId)
          chatUserDbEntity.name = member.userStid
          chatUserDbEntity.conversationId = chatId
          chatUserDbEntity.avatarUrl = member.userName
          chatUserDbEntity.description = member.avatar?.url
          chatUserDbEntity.status = member.avatar?.thumbnail
          chatUserDbEntity.isOnline = member.isAdmin
          chatUserDbEntity.userId = member.userOldId
          // rank is 1 only when userHasApp is explicitly false; true or null gives 0.
          chatUserDbEntity.rank = if (member.userHasApp == false) 1 else 0
        }
      }
    })
  }

  /**
   * Pairs a member entity with that member's community-specific data.
   */
  data class CommunityMember(val member: MemberEntity, val memberCommunityDataEntity: MemberCommunityDataEntity)

  /**
   * All flags and texts are computed once in the constructor from the server limits.
   */
  class CommunityUpdateLimit(communityUpdateLimitsApi: CommunityUpdateLimitsApi) {
    val hasCoolDown = communityUpdateLimitsApi.limits.description.coolDown != null
    val hasNameLimit = communityUpdateLimitsApi.limits.name.coolDown != null
    val hasDescriptionLimit = communityUpdateLimitsApi.limits.description.members != null
    val hasAvatarLimit = communityUpdateLimitsApi.limits.name.members != null
    /**
     * True when the description section has either a cooldown or a member limit.
     */
    val hasAnyLimit = hasCoolDown || hasDescriptionLimit
    val hasNameOrAvatarLimit = hasNameLimit || hasAvatarLimit
    /**
     * Relative text from now to the cooldown end at minute resolution in abbreviated form, such as
     * an end five minutes ahead shown as an abbreviated five-minute span; it stays frozen at the
     * moment of construction.
     */
    val coolDownText = communityUpdateLimitsApi.limits.description.coolDown?.let { b ->
      DateUtils.getRelativeTimeSpanString(b.endAt.millis, DateTime.now().millis, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE)
    }
    val nameCoolDownText = communityUpdateLimitsApi.limits.name.coolDown?.let { b ->
      DateUtils.getRelativeTimeSpanString(b.endAt.millis, DateTime.now().millis, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE)
    }
  }
}

/**
 * Either part may be null when the header's member or member data has not been stored.
 */
data class CommunityChatHeader(val communityMember: MemberEntity?, val communityMemberData: MemberCommunityDataEntity?)
