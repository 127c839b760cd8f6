/*
 * Pairs a member id, read from user_id as a String, with that member's five channel permission
 * flags, reusing ChannelMemberApi.PermissionsChannel.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ChannelMembersPermissionsApi(
    @SerializedName("user_id")
    val memberId: String,
    @SerializedName("permissions")
    val permissionsChannel: ChannelMemberApi.PermissionsChannel
)
