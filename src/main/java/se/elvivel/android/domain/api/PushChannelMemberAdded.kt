/*
 * Carries a payload about a member added to a channel; the adder is nullable, so callers must
 * handle its absence.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class PushChannelMemberAdded(
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("channel_name") val channelName: String,
    @SerializedName("member") val channelMemberApi: ChannelMemberApi,
    @SerializedName("added_by") val addedByMember: ChannelMemberApi?
)
