/*
 * Gson maps a mute type string together with a nullable time_zone value.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class MuteV2Api (
    @SerializedName("type")
    val type: String,
    @SerializedName("time_zone")
    val timeZone: String?
)
