package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.domain.MuteTypeV2

open class WsActionMuteChat(dataJson: JSONObject) {
    val conversationId: Long = dataJson.getString("conversation_id").toLong()
    /**
     * If byValue returns null, the !! throws NullPointerException during construction.
     */
    val muteType = MuteTypeV2.byValue(
        dataJson.getJSONObject("mute").getString("type")
    )!!
}
