/*
 * The id is taken as a string and parsed to Long; text that is not a whole number throws
 * NumberFormatException.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject

open class WsActionUnPinnedMessage(json: JSONObject) {
    val conversationId: Long
    init {
        conversationId = json.getString("conversation_id").toLong()
    }
}
