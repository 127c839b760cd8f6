/*
 * Lets Gson parse a JSON body that nests one member object under the key member.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ChannelMemberApiWrapper(
    @SerializedName("member")
    val channelMember: ChannelMemberApi
)
