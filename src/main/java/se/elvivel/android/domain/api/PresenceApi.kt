/*
 * Holds one user's presence entry as Gson reads it from snake_case JSON keys.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class PresenceApi(
    @SerializedName("user_id") val userId: Long,
    @SerializedName("last_online_at") val lastOnlineAt: Long,
    @SerializedName("is_app") val isApp: Boolean
)
