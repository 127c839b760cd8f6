/*
 * Lets Gson parse a JSON body whose members array becomes a list of ChannelMemberApi entries.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ChannelMembersListApi(
    @SerializedName("members")
    val channelMembers: List<ChannelMemberApi>
)
