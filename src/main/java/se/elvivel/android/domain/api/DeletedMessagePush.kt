/*
 * Gson model of a push listing the message ids deleted from one conversation. The message_stids
 * list may be absent.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class DeletedMessagePush(
    @SerializedName("conversation_id")
    val conversationId: Long,
    @SerializedName("message_ids")
    val messageIds: List<String>,
    @SerializedName("message_stids")
    val messageStIds: List<String>?
)
