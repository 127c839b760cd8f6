/*
 * Holds one user's reaction on a channel post, keyed by the channel, post and user ids.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

/**
 * Gson has no built-in adapter for Joda DateTime, so the Gson instance that parses createdAt needs
 * a type adapter registered for it.
 */
data class ChannelReaction(
    @SerializedName("channel_id")
    val channelId: String,
    @SerializedName("post_id")
    val postId: String,
    @SerializedName("reaction")
    val reaction: String,
    @SerializedName("user_id")
    val userStId: String,
    @SerializedName("created_at")
    val createdAt: DateTime,
)
