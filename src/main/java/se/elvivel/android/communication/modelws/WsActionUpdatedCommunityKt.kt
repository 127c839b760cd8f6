/*
 * Converts a parsed community update into the two database update types. toCommunityEntityUpdate
 * fills a positional constructor, mixing parsed fields with fixed literals.
 * toCommunityEntityWsUpdate copies only parsed fields by name and turns a missing is_promoted into
 * false. JvmName fixes the name of the Java class that holds these functions.
 */
@file:JvmName("WsActionUpdatedCommunityKt")

package se.elvivel.android.communication.modelws

import se.elvivel.android.db.entity.CommunityEntityUpdate
import se.elvivel.android.db.entity.CommunityEntityWSUpdate

/**
 * The arguments are positional, so their order must match CommunityEntityUpdate's constructor;
 * shareLink and isPromoted are not passed.
 */
fun WsActionUpdatedCommunity.CommunityWsUpdate.toCommunityEntityUpdate() = CommunityEntityUpdate(
    id,
    announcementsConvId,
    description,
    true,
    false,
    0,
    name,
    avatar.thumbnail,
    avatar.url,
    cover.thumbnail,
    cover.url,
    announcementsConvStId,
    false
)

/**
 * Named arguments keep this mapping correct even if the entity's parameter order changes.
 */
fun WsActionUpdatedCommunity.CommunityWsUpdate.toCommunityEntityWsUpdate() =
    CommunityEntityWSUpdate(
        id = id,
        announcementsConvId = announcementsConvId,
        description = description,
        communityName = name,
        avatarThumbnailUrl = avatar.thumbnail,
        avatarImageUrl = avatar.url,
        coverThumbnailUrl = cover.thumbnail,
        coverImageUrl = cover.url,
        communityShareLink = shareLink,
        isPromoted = isPromoted ?: false
    )
