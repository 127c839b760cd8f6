/*
 * Holds the outcome of a chat-creation or add-user request: an optional chat, a status flag and
 * the server's errors. Each error's value is an index into chatSelectedMembers, so that list must
 * be in the order the request used. groupErrors maps each error type to a string resource and
 * groups the affected contacts under it. ApiChatCreationFactory parses the response and delegates
 * chat parsing to ApiChat.ApiChatFactory.
 */
package se.elvivel.android.communication.model

import org.json.JSONException
import org.json.JSONObject
import se.elvivel.android.R
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.ui.chatcreation.AddUserFail
import se.elvivel.android.ui.chatcreation.GroupedErrors

class ApiChatCreationOrAddUser(
        val chat: ApiChat?,
        val chatSelectedMembers: List<Contact?>,
        val status: Boolean,
        errors: ArrayList<ApiChatError>
) {
    val errors: List<ApiChatError> = errors

    /**
     * value is an index into chatSelectedMembers, or -1 when the server gave no integer; type is
     * the server's error key.
     */
    class ApiChatError {
        var value = 0
        lateinit var type: String

        companion object
    }

    //let´s remap errors from server
    fun groupErrors(): ArrayList<GroupedErrors> {
        val errors = errors.map {
            // A negative index gives a null contact. An index at or past the list size throws
            // IndexOutOfBoundsException.
            val contact = if (it.value >= 0) chatSelectedMembers[it.value] else null
            // The failure is only reported. The null contact still goes into the mapping and is
            // dropped when the groups are built.
            if (contact == null) {
                ExceptionReporter.recordException(
                        "Unable to get contact", RuntimeException("Unknown failed contact: " +
                        "[key:${it.type}] [value:${it.value}] [countMembers:${chatSelectedMembers.size}]")
                )
            }
            // Unknown keys fall to a generic message. The two bully keys reuse the pending and
            // cooldown messages.
            when (it.type) {
                "user_not_inviteable" -> AddUserFail(contact, it.type, R.string.contact_not_inviteable)
                "invitee_is_blocked" -> AddUserFail(contact, it.type, R.string.invite_error_blocked)
                "invitation_code_orphaned" -> AddUserFail(contact, it.type, R.string.invitation_code_orphaned)
                "invitation_code_deleted" -> AddUserFail(contact, it.type, R.string.invitation_code_deleted)
                "chat_full" -> AddUserFail(contact, it.type, R.string.chat_full)
                "empty_group" -> AddUserFail(contact, it.type, R.string.error_empty_group)
                "user_in_max_amount_of_groups" -> AddUserFail(contact, it.type, R.string.user_groups_exceeded)
                "creator_out_of_service_numbers" -> AddUserFail(contact, it.type, R.string.error_out_of_service_numbers)
                "user_not_found" -> AddUserFail(contact, it.type, R.string.error_user_not_found)
                "added_self" -> AddUserFail(contact, it.type, R.string.error_add_self)
                "inviter_is_blocked" -> AddUserFail(contact, it.type, R.string.error_inviter_is_blocked)
                "edit_api_group" -> AddUserFail(contact, it.type, R.string.error_edit_api_group)
                "add_in_pair" -> AddUserFail(contact, it.type, R.string.error_add_in_pair)
                "user_already_in_conversation" -> AddUserFail(contact, it.type, R.string.error_user_already_in_chat)
                "user_in_cooldown_period" -> AddUserFail(contact, it.type, R.string.error_user_in_cooldown_period)
                "user_already_pending_from_invitor" -> AddUserFail(contact, it.type, R.string.error_user_already_pending_from_invitor)
                "user_bully_already_invited" -> AddUserFail(contact, it.type, R.string.error_user_already_pending_from_invitor)
                "user_bully_recently_rejected" -> AddUserFail(contact, it.type, R.string.error_user_in_cooldown_period)
                //generic error case (unknown error)
                else -> AddUserFail(contact, it.type, R.string.error_unknown_server)
            }
        }
        //create a map with: Error description as key and list of Contact as value
        return errors.groupingBy {
            // Grouping is by resource, not by type, so user_already_pending_from_invitor and
            // user_bully_already_invited end up in one group.
            it.errorRes
        }.aggregate { _, accumulator: MutableList<Contact?>?, element, _ ->
            (accumulator ?: mutableListOf()).apply {
                add(element.contact)
            }
        }.mapTo(ArrayList()) {
            // Nulls are filtered here, so an error with value -1 yields a group with an empty
            // contact list.
            GroupedErrors(it.key, it.value.filterNotNull())
        }
    }

    fun hasErrors(): Boolean {
        return !this.errors.isNullOrEmpty()
    }

    fun hasChat(): Boolean {
        // A chat counts only if it exists and its id is positive.
        return chat?.id != null && chat.id.value > 0L
    }


    class ApiChatCreationFactory(
            private val chatSelectedMembers: List<Contact?>,
            private val loggedUserId: Long,
            private val loggedUserStId: String
    ) {
        //default is 2
        private val apiVersion = 2

        @Throws(JSONException::class)
        fun createFromJson(json: JSONObject): ApiChatCreationOrAddUser {
            // A missing status is treated as success.
            val status = if (json.has("status")) json.getBoolean("status") else true
            val errors = arrayListOf<ApiChatError>()
            if (json.has("errors") && json.getJSONArray("errors").length() > 0) {
                val arrayErrors = json.getJSONArray("errors")
                for (i in 0 until arrayErrors.length()) {
                    val errorObj = arrayErrors[i] as JSONObject
                    // errorObj["value"] throws JSONException if the key is missing, and any
                    // non-Int value becomes -1.
                    val errorValue = if (errorObj["value"] is Int) errorObj.getInt("value") else -1
                    val errorType = errorObj.getString("type")
                    val errorData = ApiChatError().apply {
                        type = errorType
                        value = errorValue
                    }
                    errors.add(errorData)
                }
            }
            // The whole response is passed on, because createChat looks up the conversation object
            // itself.
            val chat = if (json.has("conversation") && json.getJSONObject("conversation").has("id")) {
                val factory = ApiChat.ApiChatFactory(apiVersion, loggedUserStId, loggedUserId)
                factory.createChat(json)
            } else null
            return ApiChatCreationOrAddUser(
                    chat,
                    chatSelectedMembers,
                    status,
                    errors
            )
        }
    }
}
