/*
 * One simulated community: a chat id matched against announcementsConvId, per-message reactions,
 * and members to add.
 */
package se.elvivel.android.communication.model

import com.google.gson.annotations.SerializedName

data class SimulatedCommunityData(
    @SerializedName("chat_id")
    val chatID: Long,
    @SerializedName("reactions")
    val reactions: List<SimulatedCommunityReactions>,
    @SerializedName("members_count")
    val membersCount: Int
)
