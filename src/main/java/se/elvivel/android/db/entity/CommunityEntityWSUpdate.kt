/*
 * Carries a narrower subset of CommunityEntity's fields: its names, images, description,
 * announcementsConvId, share link and isPromoted. It has no membership, verification or count
 * fields.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

import java.io.Serializable

@Entity
data class CommunityEntityWSUpdate(
    val id:String,
    val announcementsConvId: Long,
    val description: String,
    val communityName: String,
    val avatarThumbnailUrl: String,
    val avatarImageUrl: String,
    val coverThumbnailUrl: String,
    val coverImageUrl: String,
    val communityShareLink: String?,
    val isPromoted: Boolean,
): Serializable
