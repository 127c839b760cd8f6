/*
 * Gson-mapped participant payload: a required user record plus optional channel and community
 * membership records, read under the JSON keys in the annotations. Each conversion method merges
 * the shared user identity with one membership record into the flat ChannelMemberApi or
 * CommunityMemberApi shape. Neither conversion reads the membership's own user_id, user_stid or
 * container id, so identity in the result always comes from user.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ParticipantApi(
    @SerializedName("channel_member") val channelMember: ChannelMember?,
    @SerializedName("community_member") val communityMember: CommunityMember?,
    @SerializedName("user") val user: User
) {

    /**
     * Identity shared by both membership kinds; its id is a Long, unlike the Int userId on the
     * membership records, and it becomes userOldId.
     */
    data class User(
        @SerializedName("avatar") val avatar: MemberAvatarApi,
        @SerializedName("has_app") val hasApp: Boolean,
        @SerializedName("id") val id: Long,
        @SerializedName("masked_msisdn") val maskedMsisdn: String,
        @SerializedName("name") val name: String,
        @SerializedName("stid") val stid: String
    )

    /**
     * Role data for one channel; permissions use ChannelMemberApi's nested type, so the conversion
     * passes them through unchanged.
     */
    data class ChannelMember(
        @SerializedName("added_at") val addedAt: String,
        @SerializedName("is_admin") val isAdmin: Boolean,
        @SerializedName("is_owner") val isOwner: Boolean,
        @SerializedName("permissions") val permissions: ChannelMemberApi.PermissionsChannel,
        @SerializedName("user_id") val userId: Int,
        @SerializedName("user_stid") val userStid: String,
        @SerializedName("channel_id") val channelId: String
    )

    /**
     * Community counterpart of ChannelMember, differing only in permission type and community_id.
     */
    data class CommunityMember(
        @SerializedName("added_at") val addedAt: String,
        @SerializedName("is_admin") val isAdmin: Boolean,
        @SerializedName("is_owner") val isOwner: Boolean,
        @SerializedName("permissions") val permissions: CommunityMemberApi.PermissionsCommunity,
        @SerializedName("user_id") val userId: Int,
        @SerializedName("user_stid") val userStid: String,
        @SerializedName("community_id") val communityId: String
    )

    /**
     * Returns null when there is no channel membership. Name, avatar, stid and hasApp come from
     * user; role and permissions come from channelMember.
     */
    fun toChannelMemberApi(): ChannelMemberApi? {
        return channelMember?.let {
            // userMsisdn is fixed to null since this payload holds only the masked number.
            ChannelMemberApi(
                addedAt = it.addedAt,
                avatar = user.avatar,
                isAdmin = it.isAdmin,
                isOwner = it.isOwner,
                userMsisdn = null,
                maskedMsisdn = user.maskedMsisdn,
                userName = user.name,
                _permissions = it.permissions,
                userStid = user.stid,
                userOldId = user.id,
                userHasApp = user.hasApp
            )
        }
    }

    /**
     * Returns null when there is no community membership. It mirrors toChannelMemberApi.
     */
    fun toCommunityMemberApi(): CommunityMemberApi? {
        return communityMember?.let {
            CommunityMemberApi(
                addedAt = it.addedAt,
                avatar = user.avatar,
                isAdmin = it.isAdmin,
                isOwner = it.isOwner,
                userMsisdn = null,
                maskedMsisdn = user.maskedMsisdn,
                userName = user.name,
                _permissionsCommunity = it.permissions,
                userStid = user.stid,
                userOldId = user.id,
                userHasApp = user.hasApp
            )
        }
    }

}
