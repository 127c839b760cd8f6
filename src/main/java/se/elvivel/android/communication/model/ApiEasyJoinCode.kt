/*
 * Serializable class whose constructor takes a chat id and code but stores neither.
 */
package se.elvivel.android.communication.model

import java.io.Serializable
import se.elvivel.android.domain.chat.ChatID

class ApiEasyJoinCode(chatId: ChatID, easyJoinLinkCode: String) : Serializable {
    class ApiEasyJoinCodeFactory
}
