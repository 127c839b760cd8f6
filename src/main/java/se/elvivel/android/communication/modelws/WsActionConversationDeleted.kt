/*
 * Extracts the deleted conversation's id. Construction fails with a JSONException if
 * conversation_id is absent.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.domain.chat.ChatID

class WsActionConversationDeleted(id: WsActionId, dataJson: JSONObject) : WsBaseAction() {
    val chatId: ChatID = ChatID(dataJson.getLong("conversation_id"))
}
