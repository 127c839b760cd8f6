/*
 * Nests MuteV2Api under the JSON key mute_settings for Gson mapping.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class MuteChannelWrapper(
    @SerializedName("mute_settings")
    val muteSettings: MuteV2Api
)
