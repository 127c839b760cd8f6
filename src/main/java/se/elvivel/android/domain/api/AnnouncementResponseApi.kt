/*
 * Gson model for a JSON object whose "post" field holds a message. Only the message's id and
 * received-at value are public.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class AnnouncementResponseApi(
    @SerializedName("post") val announcement: MessageResponseApi
) {
    /**
     * Gson also fills the private fields, through reflection. metadata and quoted are typed Any,
     * so they accept whatever JSON shape arrives.
     */
    data class MessageResponseApi(
        @SerializedName("client_id") private val clientId: Int,
        @SerializedName("conversation_id") private val conversationId: String,
        @SerializedName("created_at") private val createdAt: Long,
        @SerializedName("id") val id: Long,
        @SerializedName("is_pinned") private val isPinned: Boolean,
        @SerializedName("message") private val message: String,
        @SerializedName("message_id") private val messageId: String,
        @SerializedName("metadata") private val metadata: Any,
        @SerializedName("quoted") private val quoted: Any,
        @SerializedName("received_at") val receivedAt: Long,
        @SerializedName("rich_message") private val richMessage: String,
        @SerializedName("stid") private val stid: String,
        @SerializedName("user_id") private val userId: String
    )

}
