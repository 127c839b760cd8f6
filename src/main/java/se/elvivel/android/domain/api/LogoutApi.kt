/*
 * Gson maps a logout reply with a boolean status and the was_last_device value kept as text.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class LogoutApi (
    @SerializedName("was_last_device")
    val wasLastDevice: String,
    @SerializedName("status")
    val status: Boolean
)
