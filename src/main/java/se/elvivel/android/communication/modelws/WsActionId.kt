/*
 * Wraps a numeric action id. Any value at or below zero counts as invalid.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject

class WsActionId(
        val id: Long) {

    val isValid: Boolean
        get() = id > 0

    companion object {
        fun fromJson(json: JSONObject): WsActionId {
            // A missing or JSON-null id becomes -1, which isValid reports as false.
            return if (json.has("id") && !json.isNull("id")) {
                WsActionId(json.getLong("id"))
            } else {
                WsActionId(-1)
            }
        }
    }
}
