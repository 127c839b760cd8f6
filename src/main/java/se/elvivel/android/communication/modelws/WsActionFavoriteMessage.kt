/*
 * Takes message_id sent as a string and parses it to Long. Non-numeric text throws.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject

open class WsActionFavoriteMessage(dataJson: JSONObject) {
    val messageId: Long = dataJson.getString("message_id").toLong()
}
