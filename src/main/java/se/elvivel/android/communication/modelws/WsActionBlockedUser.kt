/*
 * Reads a blocked-user event from JSON and keeps the blocked user's id and an optional msisdn.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.util.extensions.optStringOrNull

open class WsActionBlockedUser {

    val blockedUserMsisdn: String?
    val blockedUserId: Long

    constructor(json: JSONObject) {
        // user_id is parsed but not kept
        json.getString("user_id").toLong()
        // Read as a string and parsed with toLong, so a value that is not a whole number throws
        // NumberFormatException.
        blockedUserId = json.getString("blocked_user_id").toLong()
        blockedUserMsisdn = "blocked_user_msisdn".optStringOrNull(json)
    }

}
