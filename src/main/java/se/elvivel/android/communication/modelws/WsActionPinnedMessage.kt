/*
 * Extends the unpin action with pinned_at, which is sent as a string and parsed to Long.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject

class WsActionPinnedMessage(dataJson: JSONObject) :
    WsActionUnPinnedMessage(dataJson) {
    val pinnedAt: Long

    init {
        pinnedAt = dataJson.getString("pinned_at").toLong()
    }
}
