/*
 * Gson payload that holds a community ID, a URL and a click timestamp.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CommunityAnalyticsURLPayload(
    @SerializedName("community_id")
    val communityID: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("timestamp_click")
    val timestamp: Long,
) {
    /**
     * Sets timestamp to 0 for callers that supply only the ID and URL.
     */
    constructor (
        communityID: String,
        url: String,
    ) : this(communityID, url, 0)
}
