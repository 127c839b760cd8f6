package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

/**
 * Gson model wrapping the posts_ids JSON array as a list of strings.
 */
data class PostsIdsApi(
    @SerializedName("posts_ids") val postsIds: List<String>
)
