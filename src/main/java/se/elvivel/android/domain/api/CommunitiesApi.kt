/*
 * Gson-mapped list of communities, where each Community carries two Image objects for avatar and
 * cover, nullable admin stId wrappers, a nullable member record and a nullable CompetitionApi.
 * Several properties differ from their keys, such as is_member read into isJoined and
 * announcements_channel_id into announcementsConvId, so match server fields by the SerializedName
 * string.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName
import se.elvivel.android.domain.api.competition.CompetitionApi

data class CommunitiesApi(
    @SerializedName("communities")
    val communities: List<Community>,
) {

    /**
     * Only adminsIds, communityMember, competition and shareLink are nullable, and the
     * announcements channel arrives both as a Long id and as a String stId.
     */
    data class Community(
        @SerializedName("announcements_channel_id")
        val announcementsConvId: Long,
        @SerializedName("avatar")
        val avatar: Image,
        @SerializedName("cover")
        val cover: Image,
        @SerializedName("description")
        val description: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("is_member")
        val isJoined: Boolean,
        @SerializedName("is_verified")
        val isVerified: Boolean,
        @SerializedName("members_count")
        val membersCount: Int,
        @SerializedName("announcements_count")
        val announcementsCount: Int,
        @SerializedName("comments_count")
        val commentsCount: Int,
        @SerializedName("owner_id")
        val ownerId: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("admins")
        val adminsIds: List<AdminId>?,
        @SerializedName("member")
        val communityMember: CommunityMemberApi?,
        @SerializedName("is_system")
        val isSystem: Boolean,
        @SerializedName("announcements_channel_stid")
        val announcementsChannelStId: String,
        @SerializedName("competition")
        val competition: CompetitionApi?,
        @SerializedName("share_link")
        val shareLink: String?,
        @SerializedName("is_promoted")
        val isPromoted: Boolean,
    )

    data class AdminId(
        @SerializedName("admin_stid")
        val stId: String,
    )


    /**
     * Same fields as ChannelsApi.Image, but a separate nested type.
     */
    data class Image(
        @SerializedName("thumbnail")
        val thumbnail: String,
        @SerializedName("url")
        val url: String
    )
}
