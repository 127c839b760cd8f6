/*
 * Reads the conversation a user was added to and that user's id. getLong throws a JSONException
 * when either key is missing or not numeric.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.domain.chat.ChatID

class WsActionConversationAddUser(id: WsActionId, dataJson: JSONObject) : WsBaseAction() {
    val chatId: ChatID = ChatID(dataJson.getLong("conversation_id"))
    val userId: Long

    init {
        val nickname = dataJson.getString("nickname")
        userId = dataJson.getLong("user_id")
    }
}
