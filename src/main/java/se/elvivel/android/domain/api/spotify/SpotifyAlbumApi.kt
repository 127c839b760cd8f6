/*
 * Maps a Spotify album JSON object; each artist is reduced to its name, and the images list may be
 * null.
 */
package se.elvivel.android.domain.api.spotify

import com.google.gson.annotations.SerializedName

data class SpotifyAlbumApi(
    @SerializedName("artists")
    val artists: List<Artist>,

    @SerializedName("images")
    val images: List<SpotifyImageApi>?,

    @SerializedName("name")
    val name: String,

    @SerializedName("external_urls")
    val externalUrl: SpotifyExternalUrl
) {
    data class Artist(
        @SerializedName("name")
        val name: String
    )
}
