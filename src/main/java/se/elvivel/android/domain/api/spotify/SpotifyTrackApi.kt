/*
 * Maps a Spotify track JSON object; its album and artists use their own nested classes, which keep
 * only album images and artist names and are separate from SpotifyAlbumApi and
 * SpotifyAlbumApi.Artist.
 */
package se.elvivel.android.domain.api.spotify

import com.google.gson.annotations.SerializedName

data class SpotifyTrackApi(
    @SerializedName("album")
    val album: Album,
    @SerializedName("artists")
    val artists: List<Artist>,
    @SerializedName("name")
    val name: String,
    @SerializedName("external_urls")
    val externalUrl: SpotifyExternalUrl
) {
    data class Album(
        @SerializedName("images")
        val images: List<SpotifyImageApi>?
    )

    data class Artist(
        @SerializedName("name")
        val name: String
    )
}
