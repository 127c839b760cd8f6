/*
 * Carries a payload about an update to a channel member; the updater is nullable, so callers must
 * handle its absence.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class PushChannelMemberUpdate(
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("channel_name") val channelName: String,
    @SerializedName("member") val channelMemberApi: ChannelMemberApi,
    @SerializedName("updated_by") val updatedByMember: ChannelMemberApi?
)
