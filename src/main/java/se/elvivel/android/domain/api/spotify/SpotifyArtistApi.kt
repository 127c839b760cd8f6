/*
 * Maps a Spotify artist JSON object, keeping genres, name, the external_urls link and images,
 * which may be null.
 */
package se.elvivel.android.domain.api.spotify

import com.google.gson.annotations.SerializedName

data class SpotifyArtistApi(
    @SerializedName("genres")
    val genres: List<String>,
    @SerializedName("images")
    val images: List<SpotifyImageApi>?,
    @SerializedName("name")
    val name: String,
    @SerializedName("external_urls")
    val externalUrl: SpotifyExternalUrl
)
