/*
 * A Gson model of one page of attachment history, holding the entries plus count and limit
 * metadata. Each entry turns into a MessagesRemoteMediator.AttachmentHistory. It does this by
 * parsing its string ids and seconds timestamp, and by rebuilding the attachment from its raw JSON
 * through ApiAttachmentFactory.
 */
package se.elvivel.android.domain.api

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.attachments.factory.ApiAttachmentFactory
import se.elvivel.android.repository.MessagesRemoteMediator

data class AttachmentHistoryListApi(
    @SerializedName("attachment_history") val attachmentHistoryApi: List<AttachmentHistoryApi>?,
    @SerializedName("metadata") val metadata: Metadata
) {
    data class AttachmentHistoryApi(
        @SerializedName("attachment") val attachment: JsonObject,
        @SerializedName("conversation_id") val conversationId: String,
        @SerializedName("created_at") val createdAt: String,
        @SerializedName("message_id") val messageId: String,
        @SerializedName("user_id") val userId: String
    ) {
        fun toDomain(): MessagesRemoteMediator.AttachmentHistory {
            // toLong throws NumberFormatException on non-numeric text. The parsed message id also
            // serves as the attachment's file cache id.
            val messageId = messageId.toLong()
            val attachment = ApiAttachmentFactory.fromJson(
                fileCacheId = messageId,
                json = JSONObject(attachment.toString()),
                fallbackId = null
            )
            return MessagesRemoteMediator.AttachmentHistory(
                userId.toLong(),
                conversationId.toLong(),
                SupertextTime.fromSeconds(
                    createdAt.toLong()
                ),
                messageId,
                attachment
            )
        }
    }

    data class Metadata(
        @SerializedName("count") val count: Int,
        @SerializedName("limit") val limit: Int
    )
}
