/*
 * Reads the link stored under the "spotify" key of external_urls.
 */
package se.elvivel.android.domain.api.spotify

import com.google.gson.annotations.SerializedName

data class SpotifyExternalUrl(
    @SerializedName("spotify")
    val externalUrl: String
)
