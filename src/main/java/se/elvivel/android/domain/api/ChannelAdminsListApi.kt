/*
 * Reads the admins array into ChannelMemberApi entries exposed as channelMembers.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ChannelAdminsListApi(
    @SerializedName("admins") val channelMembers: List<ChannelMemberApi>,
)
