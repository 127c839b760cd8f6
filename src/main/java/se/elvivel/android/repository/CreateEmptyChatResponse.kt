/*
 * Parses a reply the same way as the contact-based variants. The factory gets an empty contact
 * list, so the result comes only from the JSON and the current user's ids.
 */
package se.elvivel.android.repository

import com.google.gson.JsonElement
import org.json.JSONObject
import se.elvivel.android.communication.model.ApiChatCreationOrAddUser

internal class CreateEmptyChatResponse(private val repository: Repository) {
    operator fun invoke(jsonElement: JsonElement): ApiChatCreationOrAddUser {
        val json = JSONObject(jsonElement.toString())
        repository.currentUser.let {
            return ApiChatCreationOrAddUser.ApiChatCreationFactory(emptyList(), it.userId, it.userIdSt3).createFromJson(json)
        }
    }
}
