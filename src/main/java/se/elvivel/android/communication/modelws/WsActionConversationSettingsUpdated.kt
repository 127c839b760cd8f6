/*
 * Reads conversation_id and hands the entire payload, not a nested object, to
 * ApiChatSettingsFactory. The settings keys therefore sit beside conversation_id at the top level.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.communication.model.ApiChatSettingsFactory
import se.elvivel.android.domain.ChatSettings
import se.elvivel.android.domain.chat.ChatID

class WsActionConversationSettingsUpdated(id: WsActionId, dataJson: JSONObject) :
    WsBaseAction() {
    val chatId: ChatID = ChatID(dataJson.getLong("conversation_id"))
    val settings: ChatSettings = ApiChatSettingsFactory.createSettings(dataJson)
}
