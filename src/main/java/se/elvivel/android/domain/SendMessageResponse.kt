/*
 * Turns a send-message reply into an immutable value by filling a builder, either by hand or from
 * a JSONObject, and then copying its fields into a serializable response.
 */
package se.elvivel.android.domain

import java.io.Serializable
import org.json.JSONObject

open class SendMessageResponse(builder: SendMessageResponseBuilder) : Serializable {

    val isAsync: Boolean = builder.async

    val id: Long = builder.id

    val receivedAt: Long = builder.receivedAt

    val status: String? = builder.status


    class SendMessageResponseBuilder() {
        var status: String? = null
        var async: Boolean = false
        var id = 0L
        var receivedAt = 0L

        /**
         * For {"async": true, "id": 5}, the async branch is taken and id and receivedAt stay 0. A
         * non-async reply reads id, or 0 if it is missing or null, and reads received_at, or else
         * uses the current time in seconds. status comes from optString, so a missing "status"
         * becomes an empty string rather than null.
         */
        constructor(jsonObject: JSONObject) : this() {
            status = jsonObject.optString("status")
            async = if (jsonObject.has("async") && jsonObject.getBoolean("async")) {
                true
            } else {
                id = if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                    jsonObject.getLong("id")
                } else {
                    0L
                }
                receivedAt = if (jsonObject.has("received_at")) {
                    jsonObject.getLong("received_at")
                } else {
                    System.currentTimeMillis() / 1000
                }
                false
            }
        }
    }
}
