/*
 * Lists the message ids deleted from one conversation, copying the deleted_message_ids JSON array
 * into an ArrayList in array order.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.domain.chat.ChatID

class WsActionDeleteMessage(id: WsActionId, dataJson: JSONObject) : WsBaseAction() {
    val chatId: ChatID = ChatID(dataJson.getLong("conversation_id"))
    val deletedMessageIds: ArrayList<String>

    init {
        val messageIdsArray = dataJson.getJSONArray("deleted_message_ids")
        // The list is sized to the array up front. An empty array gives an empty list, while a
        // missing key throws.
        deletedMessageIds = ArrayList(messageIdsArray.length())
        for (i in 0 until messageIdsArray.length()) {
            deletedMessageIds.add(messageIdsArray.getString(i))
        }
    }
}
