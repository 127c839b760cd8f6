/*
 * Reads need_sync and package_count from the nested data object; if either key is missing, the
 * constructor throws.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject

class WsActionSocketLoaded(json: JSONObject) {
    val needSync = json.getJSONObject("data").getBoolean("need_sync")
    val packageCount = json.getJSONObject("data").getInt("package_count")
}
