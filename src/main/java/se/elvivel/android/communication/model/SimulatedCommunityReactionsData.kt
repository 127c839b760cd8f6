/*
 * A reactionEmojis key with its simulated user count, kept only when at least 2.
 */
package se.elvivel.android.communication.model

import com.google.gson.annotations.SerializedName

data class SimulatedCommunityReactionsData(
    @SerializedName("key")
    val key: String,
    @SerializedName("value")
    val value: Int
)
