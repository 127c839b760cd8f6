/*
 * Carries a subset of CommunityEntity's fields under the same names and types. It leaves out the
 * announcements and comments counts, isSystem, competitionId and the share link.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

import java.io.Serializable

@Entity
data class CommunityEntityUpdate(
    val id:String,
    val announcementsConvId: Long,

    val description: String,
    val isJoined: Boolean,
    val isVerified:Boolean,
    val membersCount: Int,

    val communityName: String,
    val avatarThumbnailUrl: String,
    val avatarImageUrl: String,
    val coverThumbnailUrl: String,
    val coverImageUrl: String,
    val announcementsChannelId: String,
    val isPromoted: Boolean,

    ): Serializable
