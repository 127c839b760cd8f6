/*
 * Simulated reaction counts for one message, matched by its remote server id.
 */
package se.elvivel.android.communication.model

import com.google.gson.annotations.SerializedName

data class SimulatedCommunityReactions(
    @SerializedName("message_id")
    val messageID: Long,
    @SerializedName("data")
    val data: List<SimulatedCommunityReactionsData>
)
