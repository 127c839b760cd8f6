/*
 * Carries a pushed reaction event: which user, by string id, set which reaction on which message
 * in which conversation, and when, along with the content and its type.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class ReactionPush(
    @SerializedName("content") val content: String,
    @SerializedName("content_type") val contentType: String,
    @SerializedName("conversation_stid") val conversationStId: String,
    @SerializedName("message_stid") val messageStId: String,
    @SerializedName("reacted_at") val reactedAt: DateTime,
    @SerializedName("reaction") val reaction: String,
    @SerializedName("user_stid") val userStId: String
)
