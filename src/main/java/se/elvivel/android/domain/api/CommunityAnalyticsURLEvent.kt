/*
 * Gson model that pairs an event type string with a community URL payload.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CommunityAnalyticsURLEvent(
    @SerializedName("type")
    val type: String,
    @SerializedName("payload")
    val payload: CommunityAnalyticsURLPayload,
)
