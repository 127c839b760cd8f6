/*
 * Lets Gson parse a JSON body whose post object holds the numeric id, the string message id and
 * the received_at value of a channel message.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ChannelMessageResponseApi(
    @SerializedName("post")
    val messageResponseApi: MessageResponseApi
) {

    data class MessageResponseApi(
        @SerializedName("id")
        val id: Long,
        @SerializedName("message_id")
        val messageId: String,
        @SerializedName("received_at")
        val receivedAt: Long
    )
}
