/*
 * Names a conversation and the user removed from it. Both keys are required, and getLong throws
 * otherwise.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.domain.chat.ChatID

class WsActionConversationRemoveUser(id: WsActionId, dataJson: JSONObject) : WsBaseAction() {
    val chatId: ChatID = ChatID(dataJson.getLong("conversation_id"))
    val userId: Long = dataJson.getLong("user_id")
}
