/*
 * Maps community API models to database entity objects by copying fields, with no I/O.
 */
@file:JvmName("CommunityRepositoryKt")

package se.elvivel.android.repository

import se.elvivel.android.db.entity.CommunityEntityUpdate
import se.elvivel.android.db.entity.MemberCommunityDataEntity
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.domain.api.CommunitiesApi
import se.elvivel.android.domain.api.CommunityMemberApi

/**
 * Splits one API member into a profile entity and a per-community membership entity, both keyed by
 * userStid. A member with no avatar gets a null url and thumbnail.
 */
fun CommunityMemberApi.toCommunityMember(communityId: String): CommunityRepository.CommunityMember {
    return CommunityRepository.CommunityMember(
        MemberEntity(
            userStid,
            userName,
            userMsisdn,
            maskedMsisdn,
            avatar?.url,
            avatar?.thumbnail
        ),
        MemberCommunityDataEntity(
            userStid,
            communityId,
            isOwner,
            isAdmin,
            permissionsCommunity.deleteAnyAnnouncement,
            permissionsCommunity.manageAdmins,
            permissionsCommunity.manageCommunityInfo,
            permissionsCommunity.postAnnouncements,
            permissionsCommunity.deleteComments,
            permissionsCommunity.manageChannels
        )
    )
}

/**
 * Arguments are positional, so their order must match CommunityEntityUpdate's constructor. Here
 * thumbnail comes before url for both avatar and cover, and both images are read without null
 * checks.
 */
fun CommunitiesApi.Community.toCommunityEntityUpdate() = CommunityEntityUpdate(
    id,
    announcementsConvId,
    description,
    isJoined,
    isVerified,
    membersCount,
    name,
    avatar.thumbnail,
    avatar.url,
    cover.thumbnail,
    cover.url,
    announcementsChannelStId,
    isPromoted
)
