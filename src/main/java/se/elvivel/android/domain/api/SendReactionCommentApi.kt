/*
 * Gson request body for reacting to a comment, naming the post, the comment and the reaction.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class SendReactionCommentApi(
    @SerializedName("post_id")
    private val postId: String,
    @SerializedName("comment_id")
    private val commentId: String,
    @SerializedName("reaction")
    private val reaction: String
)
