/*
 * Turns a full chat-list response into an ApiListChat and records when the sync ran. The JSON text
 * is re-parsed with org.json, each "conversations" entry is built by a factory seeded with the
 * current user's IDs, and the result is persisted only when forceUpdate is set.
 */
package se.elvivel.android.repository

import com.google.gson.JsonElement
import org.json.JSONObject
import se.elvivel.android.communication.model.ApiChat
import se.elvivel.android.communication.model.ApiListChat

class FullChatListParser(private val repository: Repository, val forceUpdate: Boolean) {

    suspend operator fun invoke(response: JsonElement): ApiListChat {
        val responseJson = JSONObject(response.toString())
        val currentUser = repository.currentUser
        val userId = currentUser.userId
        val userIdSt3 = currentUser.userIdSt3

        val chats = arrayListOf<ApiChat>()
        val conversationsjsonArray = responseJson.getJSONArray("conversations")
        val apiChatFactory = ApiChat.ApiChatFactory(
                2,
                userIdSt3,
                userId
        )

        // An empty array gives an empty list, but the sync timestamp below is still written; a
        // non-object entry makes the cast throw, aborting the whole parse.
        for (i in 0 until conversationsjsonArray.length()) {
            chats.add(apiChatFactory.createChat(conversationsjsonArray.get(i) as JSONObject))
        }

        val apiListChat = ApiListChat(ArrayList<Any?>(chats))
        if (forceUpdate) {
            repository.chatRepository.saveChatsAndMessages(chats, true)
        }
        // Written on every successful parse, even without forceUpdate, so it marks the last fetch
        // rather than the last save.
        repository.appSp.putLong(System.currentTimeMillis(), "last_full_chats_sync")

        return apiListChat
    }
}
