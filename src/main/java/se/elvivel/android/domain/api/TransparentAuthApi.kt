/*
 * Wraps a raw org.json response to test it for a token.
 */
package se.elvivel.android.domain.api

import org.json.JSONObject

data class TransparentAuthApi (
        val response: JSONObject
) {
    /**
     * Checks short-circuit in order, so getString runs only on a non-null String value.
     */
    fun hasToken(): Boolean {
        return response.has("token")
                && !response.isNull("token")
                && response["token"] is String
                && response.getString("token").isNotBlank()
    }
}
