/*
 * Wraps one conversation message. The raw data goes through MessageBuilder.fromApi with the viewer
 * id and stid, and the resulting builder is handed to Message.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder

class WsActionConversationMessage(
    id: WsActionId,
    dataJson: JSONObject,
    viewerId: Long,
    stid: String
) :
    WsBaseAction() {
    val message: Message

    init {
        val builder = MessageBuilder
            .fromApi(dataJson, null, viewerId, stid, null)
        message = Message(builder)
    }
}
