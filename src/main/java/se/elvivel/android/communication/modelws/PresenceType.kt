/*
 * Reads the type string from a presence JSON object and throws JSONException if the key is absent.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject

object PresenceType {

    fun getType(json: JSONObject): String {
        return json.getString("type")
    }
}
