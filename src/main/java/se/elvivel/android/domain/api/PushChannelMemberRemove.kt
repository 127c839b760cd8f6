/*
 * Carries a payload about a member removed from a channel; the remover is nullable, so callers
 * must handle its absence.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class PushChannelMemberRemove(
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("channel_name") val channelName: String,
    @SerializedName("member") val channelMemberApi: ChannelMemberApi,
    @SerializedName("removed_by") val removedByMember: ChannelMemberApi?
)
