/*
 * Pairs one post_id string with a list of comment id strings.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CommentsIdsApi(
    @SerializedName("post_id")
    val postId: String,
    @SerializedName("comments_ids")
    val commentsIds: List<String>

)
