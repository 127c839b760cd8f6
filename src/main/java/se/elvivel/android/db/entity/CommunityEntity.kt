/*
 * Stores one community as an immutable Room entity. Being a data class, it compares, hashes and
 * copies by every constructor field, and it can be passed where java.io.Serializable is required.
 * Only competitionId and communityShareLink may be null.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

import java.io.Serializable

@Entity
data class CommunityEntity(

    val id:String,
    val announcementsConvId: Long,
    val announcementsCount: Int,
    val description: String,
    val isJoined: Boolean,
    val isVerified:Boolean,
    val membersCount: Int,
    val commentsCount:Int,
    val communityName: String,
    val avatarThumbnailUrl: String,
    val avatarImageUrl: String,
    val coverThumbnailUrl: String,
    val coverImageUrl: String,
    val isSystem: Boolean,
    val announcementsChannelId: String,
    val competitionId: String?,
    val communityShareLink: String?,
    val isPromoted: Boolean,

    ): Serializable
