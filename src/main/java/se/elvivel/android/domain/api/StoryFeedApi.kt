/*
 * Gson model of a story feed response, holding the list of stories.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class StoryFeedApi(
    @SerializedName(value = "stories")
    val stories: List<StoryApi>
)
