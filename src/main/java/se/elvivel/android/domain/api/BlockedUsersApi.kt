/*
 * Gson parses the blocked_users array into a list of BlockedUser entries.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class BlockedUsersApi(
    @SerializedName("blocked_users") val blockedUsers: List<BlockedUser>,
) {
    /**
     * Each entry has a blocked_at time as a Joda DateTime and the user id, and the
     * blocked_user_msisdn key fills userPhone.
     */
    data class BlockedUser(
        @SerializedName("blocked_at") val blockedAt: DateTime,
        @SerializedName("blocked_user_id") val blockedUserId: Long,
        @SerializedName("blocked_user_msisdn") val userPhone: String,
    )
}
