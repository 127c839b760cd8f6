/*
 * Gson request body for publishing a story from an uploaded file id, with a privacy setting, the
 * ids of allowed viewers and optional metadata.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

import se.elvivel.android.ui.stories.create.StoryPrivacy

data class SendStoriesApi(
    @SerializedName("file_id")
    private val fileId: String,
    @SerializedName("privacy")
    private val privacy: StoryPrivacy,
    @SerializedName("allowed_viewers")
    private val idsAllowedViewers: List<String>,
    @SerializedName("metadata")
    private val storyMetadataApi: StoryMetadataApi?
)
