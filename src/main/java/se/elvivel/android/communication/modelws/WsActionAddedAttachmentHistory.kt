/*
 * Turns one JSON attachment-history entry into a Message for the given user.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import org.json.JSONObject
import se.elvivel.android.domain.api.AttachmentHistoryListApi
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder

class WsActionAddedAttachmentHistory(gson: Gson, json: JSONObject, userId: Long, userMsisdn: String) : WsBaseAction() {

    val message: Message

    init {

        val messageBuilder = MessageBuilder.fromChatMessageLoader(gson.fromJson(json.toString(), AttachmentHistoryListApi.AttachmentHistoryApi::class.java).toDomain(), userId, userMsisdn)
        message = Message(messageBuilder)
    }
}
