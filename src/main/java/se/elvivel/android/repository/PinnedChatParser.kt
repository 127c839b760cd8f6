/*
 * Parses a Gson JSON payload into an ApiChat using the current user's identifiers, saves it
 * through the chat repository, and returns that chat.
 */
package se.elvivel.android.repository

import com.google.gson.JsonElement
import org.json.JSONObject
import se.elvivel.android.communication.model.ApiChat

class PinnedChatParser(private val repository: Repository) {
    suspend operator fun invoke(data: JsonElement): ApiChat =

        ApiChat.ApiChatFactory(
            2,
            repository.currentUser.userIdSt3,
            repository.currentUser.userId
        ).createChat(
            JSONObject(data.toString())
        ).apply {
            // apply hands back the parsed chat itself, so the caller receives it only after the
            // save call has returned.
            repository.chatRepository.saveChatsAndMessages(
                listOf(this),
                false
            )
        }
}
