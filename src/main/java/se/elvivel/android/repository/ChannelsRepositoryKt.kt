/*
 * Converts channel data from the API into database entities. The member mapping builds two rows
 * from one API object: a MemberEntity for the user, and a MemberChannelSettingsEntity that links
 * that user's role and permissions to a channel. The channel mapping flattens an API channel into
 * a ChannelEntity. Both are plain mappings with no shared state.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.MemberChannelSettingsEntity
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.api.ChannelMemberApi
import se.elvivel.android.domain.api.ChannelsApi

/**
 * The channelId comes from the caller and is written only into the settings entity. The member
 * entity carries no channel.
 */
fun ChannelMemberApi.toChannelMember(channelId: String): ChannelsRepository.ChannelMember {
    // userStid is used both as memberId here and as memberId in the settings entity, and that
    // shared value links the two rows.
    val user = MemberEntity(
        memberId = userStid,
        msisdn = userMsisdn,
        maskedMsisdn = maskedMsisdn,
        memberName = userName,
        avatarImageUrl = avatar?.url,
        avatarThumbnailUrl = avatar?.thumbnail,
    )

    // Permission names differ from the API: each is stored under a permission* name.
    return ChannelsRepository.ChannelMember(
        member = user,
        channelDataEntity = MemberChannelSettingsEntity(
            memberId = userStid,
            isOwner = isOwner,
            isAdmin = isAdmin,
            permissionDeletePost = permissions.deleteAnyPosts,
            permissionManageAdmins = permissions.manageAdmins,
            permissionManageChannelInfo = permissions.manageChannelInfo,
            permissionWritePost = permissions.createPosts,
            permissionDeleteComments = permissions.deleteComments,
            channelId = channelId
        )
    )
}


/**
 * communityId falls back to competitionCommunityId and then to an empty string. For example, null
 * and "c1" give "c1". A null muteType or a null muteSettings gives MODE_NONE; otherwise the mode
 * comes from MuteTypeV2.fromKey(type).
 */
internal fun ChannelsApi.Channel.toChannelEntity() = ChannelEntity(
    id = stId,
    oldId = id,
    communityId = communityId ?: competitionCommunityId ?: "",
    createdBy = createdBy,
    avatarImageUrl = logo.url,
    channelName = name,
    channelDescription = description,
    membersCount = membersCount,
    readOnly = readOnly,
    muteType = muteType?.muteSettings?.let { MuteTypeV2.fromKey(it.type) } ?: MuteTypeV2.MODE_NONE,
    isCompetition = isCompetition,
    isAnnouncement = isAnnouncement,
    competitionId = competitionId,
    competitionCommunityId = competitionCommunityId,
    channelShareLink = shareLink
)
