/*
 * Records that a user is typing in a conversation at a given time. As a data class it gets
 * equality, hashing and toString from its three constructor values.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.domain.SupertextTime
import java.io.Serializable

data class TypingPresence(val conversationId: Long, val userId: Long, val time: SupertextTime) : WsBaseAction(), Serializable {

    companion object {

        /**
         * The JSON timestamp is in seconds, and getLong throws JSONException on a missing or
         * non-numeric key.
         */
        fun fromJson(json: JSONObject): TypingPresence {
            val conversationId = json.getLong("conversation_id")
            val time = SupertextTime.fromSeconds(json.getLong("timestamp"))
            val userId = json.getLong("user_id")
            return TypingPresence(conversationId, userId, time)
        }
    }
}
