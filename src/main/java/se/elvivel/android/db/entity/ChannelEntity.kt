/*
 * Room row describing one channel within a community, holding only vals: name, description,
 * avatar, member count, read-only and mute settings, and competition or announcement markers;
 * Java-serializable.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity
import java.io.Serializable
import se.elvivel.android.domain.MuteTypeV2

/**
 * Only competitionId, competitionCommunityId and channelShareLink may be null.
 */
@Entity
data class ChannelEntity(
    val id: String,
    val oldId: Long,
    val communityId: String,
    val createdBy: String,
    val avatarImageUrl: String,
    val channelName: String,
    val channelDescription: String,
    val membersCount: Int,
    val readOnly: Boolean,
    val muteType: MuteTypeV2,
    val isCompetition: Boolean,
    val isAnnouncement: Boolean,
    val competitionId: String?,
    val competitionCommunityId: String?,
    val channelShareLink: String?,
) : Serializable {
    /** The channel id under the name most readers use. */
    val channelId: String get() = id
}
