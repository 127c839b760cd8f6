/*
 * Turns a Gson chat-creation reply into an ApiChatCreationOrAddUser. The element is written back
 * to text and parsed as a JSONObject, then ApiChatCreationFactory builds the result from it with
 * the given contacts and the current user's ids.
 */
package se.elvivel.android.repository

import com.google.gson.JsonElement
import org.json.JSONObject
import se.elvivel.android.communication.model.ApiChatCreationOrAddUser
import se.elvivel.android.domain.contact.Contact

internal class CreateChatResponse(private val users: List<Contact>, private val repository: Repository) {
    operator fun invoke(jsonElement: JsonElement): ApiChatCreationOrAddUser {
        val json = JSONObject(jsonElement.toString())
        repository.currentUser.let {
            return ApiChatCreationOrAddUser.ApiChatCreationFactory(users, it.userId, it.userIdSt3).createFromJson(json)
        }
    }
}
