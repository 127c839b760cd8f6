/*
 * Gson request body for reacting to a post, naming the post and the reaction.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class SendReactionPostApi(
    @SerializedName("post_id")
    private val postId: String,
    @SerializedName("reaction")
    private val reaction: String
)
