/*
 * Builds a partial conversation edit where only conversation_id is required. The image, name,
 * description, invitation code and settings are each null when their key is absent.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.communication.model.ApiChatSettingsFactory
import se.elvivel.android.domain.ChatSettings
import se.elvivel.android.domain.Image
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.util.extensions.optStringOrNull

class WsActionConversationEdit(id: WsActionId, dataJson: JSONObject) : WsBaseAction() {
    val chatId: ChatID = ChatID(dataJson.getLong("conversation_id"))

    val image: Image?
    val name: String?
    val description: String?
    val invitationCode: String?
    val settings: ChatSettings?

    init {
        // has() guards each nested lookup because getJSONObject throws on a missing key.
        image = if (dataJson.has("image")) {
            Image.ImageBuilder.fromJson(dataJson.getJSONObject("image"), false)
        } else {
            null
        }
        if (dataJson.has("image_id")) {
            val imageId = dataJson.getLong("image_id")
        }

        // optStringOrNull is an extension on the key string and takes the object it reads from.
        name = "name".optStringOrNull(dataJson)
        description = "description".optStringOrNull(dataJson)
        invitationCode = "invitation_code".optStringOrNull(dataJson)
        // Settings arrive here as a nested object. They go through the same factory that
        // WsActionConversationSettingsUpdated applies to its whole payload.
        settings = if (dataJson.has("settings")) {
            ApiChatSettingsFactory.createSettings(dataJson.getJSONObject("settings"))
        } else {
            null
        }
    }
}
