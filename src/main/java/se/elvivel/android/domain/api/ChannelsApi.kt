/*
 * Gson-mapped response body holding a list of channels, where each Channel nests an Image for its
 * logo plus nullable member and member-settings objects typed elsewhere. Property names do not
 * always match their JSON keys, so the SerializedName strings, not the Kotlin names, fix the wire
 * format, and renaming a property alone leaves parsing unchanged.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ChannelsApi(
    @SerializedName("channels")
    val channels: List<Channel>,
) {
    /**
     * Only channelMemberApi, muteType, communityId, competitionId, competitionCommunityId and
     * shareLink are nullable, and the JSON key member_settings is read into muteType.
     */
    data class Channel(
        @SerializedName("id")
        val id: Long,
        @SerializedName("stid")
        val stId: String,
        @SerializedName("logo")
        val logo: Image,
        @SerializedName("name")
        val name: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("created_by")
        val createdBy: String,
        @SerializedName("members_count")
        val membersCount: Int,
        @SerializedName("community_id")
        val communityId: String?,
        @SerializedName("read_only")
        val readOnly: Boolean,
        @SerializedName("member")
        val channelMemberApi: ChannelMemberApi?,
        @SerializedName("member_settings")
        val muteType: MuteChannelWrapper?,
        @SerializedName("is_competition")
        val isCompetition: Boolean,
        @SerializedName("is_community_announcements")
        val isAnnouncement: Boolean,
        @SerializedName("competition_id")
        val competitionId: String?,
        @SerializedName("competition_community_id")
        val competitionCommunityId: String?,
        @SerializedName("share_link")
        val shareLink: String?
    )

    data class Image(
        @SerializedName("thumbnail")
        val thumbnail: String,
        @SerializedName("url")
        val url: String,
    )
}
