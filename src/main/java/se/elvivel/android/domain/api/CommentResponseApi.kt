/*
 * Wraps one comment under key comment, reusing ChannelMessageResponseApi's message model.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CommentResponseApi(
    @SerializedName("comment")
    val comment: ChannelMessageResponseApi.MessageResponseApi,
)
