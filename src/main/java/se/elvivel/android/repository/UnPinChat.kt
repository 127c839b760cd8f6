/*
 * Parses the chat object from an unpin response, stores it through chatRepository and then returns
 * it.
 */
package se.elvivel.android.repository

import com.google.gson.JsonElement
import org.json.JSONObject
import se.elvivel.android.communication.model.ApiChat

internal suspend fun Repository.parseUnPinnedChat(json: JsonElement): ApiChat {
    val jo = JSONObject(json.toString())
    return ApiChat.ApiChatFactory(
        2,
        currentUser.userIdSt3,
        currentUser.userId
    )
        .createChat(jo)
        .also {
            chatRepository.saveChatsAndMessages(listOf(it), false)
        }
}
