/*
 * Manages channels by calling the Supertext service first and then mirroring the result into the
 * local database through MainDao. Write methods chain steps on the returned ResultApi, either with
 * map or with an apply block that checks for Success or SuccessEmpty, so local rows change only
 * after the server accepts the call. Create, fetch and edit all save through saveChannel, which
 * writes the channel row and then any member row through addChannelMembers. The observe methods
 * return MainDao flows, several keyed by currentUser.userIdSt3, so collectors see the writes made
 * by the other methods.
 */
package se.elvivel.android.repository

import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import se.elvivel.android.db.entity.join.ChannelCommunityMemberDataDbJoin
import se.elvivel.android.db.entity.join.ChannelDbJoin
import se.elvivel.android.db.entity.join.MemberChannelCommunityDbJoin
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.MemberChannelSettingsEntity
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.api.ChannelApi
import se.elvivel.android.domain.api.ChannelMemberApi
import se.elvivel.android.domain.api.ChannelMembersPermissionsApi
import se.elvivel.android.domain.api.CreateChannelApi
import se.elvivel.android.domain.api.MemberIdApi
import se.elvivel.android.domain.api.MuteV2Api
import se.elvivel.android.domain.api.UpdateChannelApi
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map

/**
 * mainDao is internal and competitionRepository is public, so other code in the module can reach
 * both through this repository.
 */
class ChannelsRepository @Inject constructor(
    private val supertextServiceApi: SupertextServiceApi,
    private val localPersistentRepository: LocalPersistentRepository,
    private val currentUser: CurrentUser,
    internal val mainDao: MainDao,
    private val statsModule: StatsModule,
    val competitionRepository: CompetitionRepository,
    private val channelsSharedRepository: ChannelsSharedRepository,
) {

    suspend fun createChannel(
        communityId: String,
        name: String,
        description: String,
        isPrivate: Boolean,
        mutePeriod: String?,
    ): ResultApi<*> {
        // CreateChannelApi takes its arguments as mutePeriod, description, name, isPrivate, which
        // is not the order of this method's parameters, so keep them matched by position when
        // editing. On success the saved ChannelEntity becomes the result's value.
        return supertextServiceApi.createCommunityChannel(communityId, CreateChannelApi(
            mutePeriod, description, name, isPrivate
        )).map { channel ->
            saveChannel(channel)
        }
    }

    suspend fun deleteChannel(channelId: String): ResultApi<*> {
        // apply hands back the server result unchanged, so callers still see a failure, and a
        // failed call leaves the local rows and the "channel_delete" event untouched.
        return supertextServiceApi.deleteChannel(channelId).apply {
            if (this is ResultApi.Success || this is ResultApi.SuccessEmpty) {
                deleteChannelFromDb(channelId)
                statsModule.logEvent("channel_delete", null)
            }
        }
    }

    /**
     * deleteChannel and leaveCompetition use this method, which passes the id to insertDlrEntities
     * before it runs the same cleanup as leaveChannel.
     */
    suspend fun deleteChannelFromDb(channelId: String) {
        mainDao.insertDlrEntities(listOf(channelId))
        deleteChannelData(channelId)
    }

    /**
     * Takes a single channel id, wraps it in a one-element list for clearChannelMembers, and also
     * passes it to deleteDlrsForUser.
     */
    suspend fun deleteChannelData(channelId: String) {
        mainDao.clearChannelMembers(listOf(channelId))
        mainDao.deleteDlrsForUser(channelId)
    }

    suspend fun deleteCompetitorAndSubmissions(competitionId: String, competitorId: String) {
        mainDao.observeDlrs(competitionId, competitorId)
        mainDao.deleteChannelByCommunity(competitionId, competitorId)
    }

    /**
     * combine emits only after both flows have produced a value, then emits again whenever either
     * one does, pairing the latest value from observeMessageStatus for the current user with the
     * latest value from observeMessagesByCommunity.
     */
    fun getChannelFlow(channelId: String) =
        mainDao.observeMessageStatus(channelId, currentUser.userIdSt3)
            .combine(mainDao.observeMessagesByCommunity(channelId)) { channel, lastMessage ->
                channel to lastMessage
            }

    suspend fun joinChannel(channelId: String): ResultApi<*> {
        // Only Success is handled here, not SuccessEmpty, because the new member row is read from
        // data.channelMember.
        return supertextServiceApi.joinChannel(channelId).apply {
            if (this is ResultApi.Success) {
                mainDao.observeStoryById(channelId)
                // The single returned member is saved as a one-element list, so the channel's
                // other member rows stay as they are.
                addChannelMembers(channelId, listOf(data.channelMember))
            }
        }
    }

    suspend fun leaveChannel(channelId: String): ResultApi<*> {
        // Unlike deleteChannel, this only clears local member data. It skips insertDlrEntities and
        // logs no event.
        return supertextServiceApi.leaveChannel(channelId).apply {
            if (this is ResultApi.Success || this is ResultApi.SuccessEmpty) {
                deleteChannelData(channelId)
            }
        }
    }

    suspend fun leaveCompetition(
        competitionId: String,
        channelId: String,
        competitorId: String,
    ): ResultApi<*> {
        // The server sees only competitionId. channelId and competitorId are used only for the
        // local cleanup that runs after success, and the channel goes first.
        return supertextServiceApi.leaveCompetition(competitionId).apply {
            if (this is ResultApi.Success || this is ResultApi.SuccessEmpty) {
                deleteChannelFromDb(channelId)
                deleteCompetitorAndSubmissions(competitionId, competitorId)
                statsModule.logEvent("competition_leave", null)
            }
        }
    }

    suspend fun muteChannel(channelId: String, muteType: MuteTypeV2): ResultApi<*> {
        // The device's current default time zone id goes with the mute key, so the same mute type
        // can be sent with different zones from different devices.
        return supertextServiceApi.updateChannelMuteSettings(
            channelId,
            MuteV2Api(type = muteType.key, timeZone = TimeZone.getDefault().id)
        ).map {
            // Runs only on success. The local update stores the chosen mute type's key, for
            // example "always".
            updateChannelMuteDb(channelId, muteType.key)
        }
    }

    suspend fun promoteToAdminPermission(
        channelId: String,
        userId: String,
        permission: ChannelMemberApi.PermissionsChannel,
    ): ResultApi<*> {
        // The success value passes through two callable objects in turn. The first is built with
        // channelId, and the second is given this repository instance.
        return supertextServiceApi.promoteChannelAdmin(
            channelId,
            ChannelMembersPermissionsApi(userId, permission)
        ).map(UpdateAdminPermissionMapper(channelId)::invoke)
            .map(UpdateAdminPermissionStore(this)::invoke)
    }

    suspend fun removeAdmin(channelId: String, adminId: String): ResultApi<*> {
        // The demoted member is converted with channelId before RemoveAdminSaveMember receives it,
        // the same conversion that updateAdminPermission uses.
        return supertextServiceApi.demoteChannelAdmin(channelId, MemberIdApi(adminId))
            .map { wrapper -> wrapper.channelMember.toChannelMember(channelId) }
            .map(RemoveAdminSaveMember(this)::invoke)
    }

    suspend fun saveChannel(channel: ChannelApi): ChannelEntity {
        // The channel row is inserted before its member row. The method returns this entity so
        // that callers' map chains carry it as their success value.
        val channelEntity = channel.channel.toChannelEntity()
        mainDao.insertChannelEntities(listOf(channelEntity))
        // The member row is written only when the response includes channelMemberApi. Otherwise
        // only the channel row changes.
        channel.channel.channelMemberApi?.let { member ->
            addChannelMembers(channel.channel.stId, listOf(member))
        }
        return channelEntity
    }

    suspend fun addChannelMembers(channelId: String, channelMembers: List<ChannelMemberApi>) {
        // All converted members go in one insertAppFeatureRows call, each tagged with the given
        // channelId. An empty list is passed through as an empty list.
        mainDao.insertAppFeatureRows(channelMembers.map { channelMember ->
            channelMember.toChannelMember(channelId)
        })
    }

    suspend fun searchChannelMember(channelId: String, query: String): ResultApi<*> {
        // Sorting happens after the list is taken out of the response and before the channelId
        // mapping. sortedBy is stable, so members with the same userName keep the server's order.
        return supertextServiceApi.searchChannelMembers(channelId, query)
            .map(SearchChannelMemberListApi()::invoke)
            .map { members -> members.sortedBy { member -> member.userName } }
            .map(SearchChannelMemberMapper(channelId)::invoke)
            .map(SearchChannelMemberStore(this)::invoke)
    }

    suspend fun updateAdminPermission(
        channelId: String,
        userId: String,
        permission: ChannelMemberApi.PermissionsChannel,
    ): ResultApi<*> {
        // Unlike promoteToAdminPermission, the conversion and the single-row insert are written
        // inline here.
        return supertextServiceApi.updateChannelAdminPermissions(
            channelId,
            ChannelMembersPermissionsApi(userId, permission)
        ).map { wrapper -> wrapper.channelMember.toChannelMember(channelId) }
            .map { channelMember -> mainDao.insertAppFeatureRows(listOf(channelMember)) }
    }

    fun observeChannelMember(channelId: String, memberId: String): Flow<MemberChannelCommunityDbJoin?> =
        mainDao.observeChannelMember(channelId, memberId)

    /**
     * Runs the same query as observeChannelMember, with the signed-in user's id as the member id.
     */
    fun observeOwnChannelMember(channelId: String): Flow<MemberChannelCommunityDbJoin?> =
        mainDao.observeChannelMember(channelId, currentUser.userIdSt3)

    /** The channel's admins, as updateChannelAdmins stores them. */
    fun getChannelMembers(channelId: String): Flow<List<MemberChannelCommunityDbJoin>> = mainDao.observeChannelAdmins(channelId)

    fun observeById(channelId: String): Flow<ChannelDbJoin?> = mainDao.observeChannelJoin(channelId, currentUser.userIdSt3)

    fun observeCommunityChannels(communityId: String): Flow<List<ChannelCommunityMemberDataDbJoin>> =
        mainDao.observeCommunityChannels(communityId, currentUser.userIdSt3)

    suspend fun updateChannel(channelId: String): ResultApi<*> {
        // Fetches the channel again and stores it through saveChannel, which also refreshes the
        // embedded member row when one is present.
        return supertextServiceApi.getChannel(channelId).map { channel ->
            saveChannel(channel)
        }
    }

    suspend fun updateChannelAdmins(channelId: String) {
        // Returns nothing, so callers cannot tell whether the fetch failed. The mapper and store
        // steps run only on a successful result.
        supertextServiceApi.getChannelAdmins(channelId)
            .map(UpdateChannelAdminsListApi()::invoke)
            .map(UpdateChannelAdminsMapper(channelId)::invoke)
            .map(UpdateChannelAdminsStore(this)::invoke)
    }

    suspend fun updateChannelAvatar(channel: ChannelEntity, url: String): ResultApi<*> {
        // UpdateChannelApi always carries three fields, so the fields left unchanged are copied
        // from the given entity. A stale entity therefore sends its stale name or description back
        // to the server.
        return supertextServiceApi.updateChannel(
            channel.channelId,
            UpdateChannelApi(url, channel.channelName, channel.channelDescription)
        ).map { updatedChannel -> saveChannel(updatedChannel) }
    }

    suspend fun updateChannelDescription(channel: ChannelEntity, description: String): ResultApi<*> {
        // The first UpdateChannelApi field is null here, while updateChannelAvatar puts the URL in
        // that position.
        return supertextServiceApi.updateChannel(
            channel.channelId,
            UpdateChannelApi(null, channel.channelName, description)
        ).map { updatedChannel -> saveChannel(updatedChannel) }
    }

    suspend fun updateChannelMuteDb(channelId: String, updateTime: String) {
        mainDao.updateChannelLastRead(channelId, updateTime)
        mainDao.updateChannelName(channelId, updateTime)
    }

    suspend fun updateChannelTitle(channel: ChannelEntity, name: String): ResultApi<*> {
        // For example, updateChannelTitle(channel, "News") sends (null, "News",
        // channel.channelDescription).
        return supertextServiceApi.updateChannel(
            channel.channelId,
            UpdateChannelApi(null, name, channel.channelDescription)
        ).map { updatedChannel -> saveChannel(updatedChannel) }
    }

    suspend fun updateChannelsList(communityId: String): ResultApi<*> {
        // Storage of the fetched channels and their members is handed to channelsSharedRepository,
        // together with the communityId.
        return supertextServiceApi.getCommunityChannels(communityId)
            .map { response -> response.channels }
            .map { channels -> channelsSharedRepository.saveChannelsAndMembers(communityId, channels) }
    }

    /**
     * Pairs a stored channel entity with a community name that may be null.
     */
    data class ResponseOpenShareLink(
        val resultApi: ChannelEntity,
        val joinedCommunityName: String?
    )

    /**
     * Pairs a member row with that member's per-channel settings row.
     */
    data class ChannelMember(
        val member: MemberEntity,
        val channelDataEntity: MemberChannelSettingsEntity,
    )

    /**
     * Pairs a channel API response with its community entity.
     */
    data class CommunityChannel(
        val channelApi: ChannelApi,
        val communityEntity: CommunityEntity,
    )
}
