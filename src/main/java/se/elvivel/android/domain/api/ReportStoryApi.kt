/*
 * Holds a story id under the JSON key story_id.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ReportStoryApi(
    @SerializedName("story_id") val storyID: String
)
