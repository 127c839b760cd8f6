/*
 * Turns a Gson JSON payload into the ApiListMessages of one chat, building the factory from the
 * current user's two identifiers.
 */
package se.elvivel.android.repository

import com.google.gson.JsonElement
import org.json.JSONObject
import se.elvivel.android.communication.model.ApiListMessages
import se.elvivel.android.domain.chat.ChatID

internal class LoadOlderMessagesResult(
    private val repository: Repository,
    private val chatId: ChatID,
) {

    suspend operator fun invoke(data: JsonElement): ApiListMessages {
        val factory = ApiListMessages.ApiMessageListFactory(
            2,
            repository.currentUser.userIdSt3,
            repository.currentUser.userId
        )
        // The Gson element is written back to text and parsed as an org.json JSONObject, since
        // extractMessagesArray takes that type; the extracted array is then built into messages
        // for chatId.
        return factory.createMessages(
            chatId,
            factory.extractMessagesArray(JSONObject(data.toString()))
        )
    }

}
