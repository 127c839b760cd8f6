/*
 * Builds an ordered map from message id to time out of a flat JSON object whose keys are message
 * ids.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import org.json.JSONObject

class WsActionDlrSelfSync(id: WsActionId, dataJson: JSONObject) : WsBaseAction() {
    val timesByMessageId: LinkedHashMap<Long, Long>

    init {
        val g = Gson()
        val dlrsByMsgIdS = g.fromJson<Map<String, Any>>(dataJson.toString(), Map::class.java)
        // Keys are parsed with toLong, so a non-numeric key throws. Untyped JSON numbers come back
        // from Gson as Double and are truncated. Any other value must be a numeric string, e.g.
        // "42" becomes 42. The LinkedHashMap keeps the order Gson returned.
        timesByMessageId = dlrsByMsgIdS.entries.map { entry ->
            entry.key.toLong() to ((entry.value as? Double)?.toLong() ?: (entry.value as String).toLong())
        }.toMap(LinkedHashMap())
    }
}
