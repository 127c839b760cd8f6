package se.elvivel.android.repository

import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.MemberChannelSettingsEntity
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.api.ChannelMemberApi
import se.elvivel.android.domain.api.ChannelsApi

/**
 * The caller supplies channelId. The same userStid keys both the member and its settings.
 */
fun ChannelMemberApi.toChannelMember(channelId: String): ChannelsRepository.ChannelMember {
    val user = MemberEntity(
        stid = userStid,
        msisdn = userMsisdn,
        maskedMsisdn = maskedMsisdn,
        name = userName,
        photoUrl = avatar?.url,
        photoUrlThumb = avatar?.thumbnail,
    )

    // Permission names differ from the API: manageAdmins becomes addAdmin and manageChannelInfo
    // becomes editChannelInfo.
    return ChannelsRepository.ChannelMember(
        user = user,
        permissions = MemberChannelSettingsEntity(
            userStId = userStid,
            isOwner = isOwner,
            isAdmin = isAdmin,
            deletePost = permissions.deletePost,
            addAdmin = permissions.manageAdmins,
            editChannelInfo = permissions.manageChannelInfo,
            writePost = permissions.writePost,
            deleteComments = permissions.deleteComments,
            channelId = channelId
        )
    )
}


/**
 * Community id falls back to the competition's community id, then to an empty string, so it is
 * never null. A channel without mute settings is stored as MODE_NONE.
 */
internal fun ChannelsApi.Channel.toChannelEntity() = ChannelEntity(
    id = stId,
    incId = id,
    communityId = communityId ?: competitionCommunityId ?: "",
    owner = createdBy,
    thumbnail = logo.url,
    title = name,
    description = description,
    memberCount = membersCount,
    isReadOnly = isReadOnly,
    muteType = muteType?.muteSettings?.let { MuteTypeV2.fromKey(it.type) } ?: MuteTypeV2.MODE_NONE,
    isCompetition = isCompetition,
    isAnnouncement = isAnnouncement,
    competitionId = competitionId,
    competitionCommunityId = competitionCommunityId,
    referralLink = shareLink
)
