/*
 * Maps a Spotify playlist JSON object; unlike the album and artist types it carries a description,
 * and its images list may be null.
 */
package se.elvivel.android.domain.api.spotify

import com.google.gson.annotations.SerializedName

data class SpotifyPlaylistApi(
    @SerializedName("description")
    val description: String,
    @SerializedName("images")
    val images: List<SpotifyImageApi>?,
    @SerializedName("name")
    val name: String,
    @SerializedName("external_urls")
    val externalUrl: SpotifyExternalUrl
)
