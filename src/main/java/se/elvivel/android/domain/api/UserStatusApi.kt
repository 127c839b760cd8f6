/*
 * Gson model mapping JSON "value" to status and "updated_at" to a Long.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class UserStatusApi(
    @SerializedName("value") val status: String,
    @SerializedName("updated_at") val updatedAt: Long
)
