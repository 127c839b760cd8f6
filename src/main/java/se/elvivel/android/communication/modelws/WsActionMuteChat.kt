/*
 * Reads conversation_id sent as a string and parses it to Long, then reads the nested mute.type.
 * The !! throws if fromKey returns null.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.domain.MuteTypeV2

open class WsActionMuteChat(dataJson: JSONObject) {
    val conversationId: Long = dataJson.getString("conversation_id").toLong()
    /**
     * An unknown key gives NOT_SUPPORTED.
     */
    val muteType = MuteTypeV2.fromKey(
        dataJson.getJSONObject("mute").getString("type")
    )!!
}
