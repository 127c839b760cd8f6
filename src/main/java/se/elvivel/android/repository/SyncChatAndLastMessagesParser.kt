/*
 * Parses one chat from a sync response, using the current user's IDs, and saves it together with
 * its messages before returning it.
 */
package se.elvivel.android.repository

import com.google.gson.JsonElement
import org.json.JSONObject
import se.elvivel.android.communication.model.ApiChat

class SyncChatAndLastMessagesParser(private val repository: Repository) {
    suspend operator fun invoke(response: JsonElement): ApiChat {
        val responseJson = JSONObject(response.toString())
        val chat = repository.currentUser.let {
            ApiChat.ApiChatFactory(
                    2,
                    it.userIdSt3,
                    it.userId
            ).createChat(responseJson)
        }
        // Passes false here, while the full-list parser passes true when forcing an update.
        repository.chatRepository.saveChatsAndMessages(listOf(chat), false)
        return chat
    }
}
