/*
 * Represents one user's online presence, with a timestamp and an app flag, built from a JSON
 * object and checked for staleness against a current time the caller supplies. equals and hashCode
 * use all three fields.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.domain.SupertextTime
import java.io.Serializable

/**
 * Filled by fromJson, or field by field when PresencesModule builds one from a presence list.
 */
class OnlinePresence : WsBaseAction(), Serializable {
    var userId: Long = 0
    /**
     * Must be set before isStale, equals or hashCode runs, or they throw
     * UninitializedPropertyAccessException.
     */
    lateinit var timestamp: SupertextTime
    var isApp: Boolean = false

    /**
     * now must be in the same unit as timestamp.millis, and stale means strictly more than 30000
     * units old. Example: now 40000 with millis 5000 gives a gap of 35000, which is stale, while a
     * gap of exactly 30000 is not.
     */
    fun isStale(now: Long): Boolean {
        return now - timestamp.millis > 30000L
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is OnlinePresence) return false

        val presence = o as OnlinePresence?

        if (userId != presence!!.userId) return false
        return if (timestamp != presence.timestamp) false else isApp == presence.isApp

    }

    override fun hashCode(): Int {
        var result = (userId xor userId.ushr(32)).toInt()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + if (isApp) 1231 else 1237
        return result
    }

    companion object {

        /**
         * The JSON timestamp is in seconds and goes through SupertextTime.fromSeconds. A missing
         * or mistyped key makes getBoolean or getLong throw JSONException, and no partial object
         * is returned.
         */
        fun fromJson(json: JSONObject): OnlinePresence {
            val onlinePresence = OnlinePresence()
            onlinePresence.isApp = json.getBoolean("is_app")
            onlinePresence.userId = json.getLong("user_id")
            onlinePresence.timestamp = SupertextTime.fromSeconds(json.getLong("timestamp"))
            return onlinePresence
        }
    }
}
