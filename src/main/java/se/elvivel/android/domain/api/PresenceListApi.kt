/*
 * Wraps the JSON presence array as a list of PresenceApi entries.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class PresenceListApi(
    @SerializedName("presence") val presence: List<PresenceApi>
)
