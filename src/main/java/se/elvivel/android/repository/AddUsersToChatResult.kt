/*
 * Turns a Gson reply into an ApiChatCreationOrAddUser by reading its text back as a JSONObject and
 * passing it to ApiChatCreationFactory with the given contacts and the current user's two ids.
 */
package se.elvivel.android.repository

import com.google.gson.JsonElement
import org.json.JSONObject
import se.elvivel.android.communication.model.ApiChatCreationOrAddUser
import se.elvivel.android.domain.contact.Contact

internal class AddUsersToChatResult(private val users: List<Contact>, private val repository: Repository) {
    operator fun invoke(jsonElement: JsonElement): ApiChatCreationOrAddUser {
        val json = JSONObject(jsonElement.toString())
        repository.currentUser.let {
            return ApiChatCreationOrAddUser.ApiChatCreationFactory(users, it.userId, it.userIdSt3).createFromJson(json)
        }
    }
}
