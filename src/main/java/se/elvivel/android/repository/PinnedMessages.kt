/*
 * Turns a raw Gson pinned-messages response into an ApiListMessages for one chat, re-serializing
 * it to an org.json object so the factory can read the messages array.
 */
package se.elvivel.android.repository

import com.google.gson.JsonElement
import org.json.JSONObject
import se.elvivel.android.communication.model.ApiListMessages
import se.elvivel.android.domain.chat.ChatID

/**
 * Builds the chat's list from the response's messages array with no channel attached.
 */
internal fun Repository.fetchPinnedMessages(chatId: ChatID, json: JsonElement): ApiListMessages {
    // Built with the literal 2 and both current-user ids, the same arguments parseUnPinnedChat
    // passes to ApiChatFactory.
    val lmFactory = ApiListMessages.ApiMessageListFactory(
            2,
            currentUser.userIdSt3,
            currentUser.userId
        )
        return lmFactory.run {
            createMessages(
                chatId,
                extractMessagesArray(JSONObject(json.toString()))
            )
        }
    }
