/*
 * Gson request body that names one story, by its id, for deletion.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class DeleteStoryApi(
    @SerializedName("story_id")
    val storyId: String
)
