/*
 * Retrofit service for Spotify Web API lookups of tracks, playlists, artists and albums by id,
 * plus the client-credentials token request that ApiSpotifyAuthenticator uses.
 */
package se.elvivel.android.communication.api2

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import se.elvivel.android.domain.api.spotify.SpotifyAlbumApi
import se.elvivel.android.domain.api.spotify.SpotifyArtistApi
import se.elvivel.android.domain.api.spotify.SpotifyPlaylistApi
import se.elvivel.android.domain.api.spotify.SpotifyTokenApi
import se.elvivel.android.domain.api.spotify.SpotifyTrackApi
import se.elvivel.librarynetwork.api.ResultApi

@JvmSuppressWildcards
interface SpotifyServiceApi {

    @GET("/v1/tracks/{id}")
    suspend fun getTrack(@Path("id") id: String): ResultApi<SpotifyTrackApi>

    @GET("/v1/playlists/{id}")
    suspend fun getPlaylist(@Path("id") id: String, @Query("fields") fields: String): ResultApi<SpotifyPlaylistApi>

    @GET("/v1/artists/{id}")
    suspend fun getArtist(@Path("id") id: String): ResultApi<SpotifyArtistApi>

    @GET("/v1/albums/{id}")
    suspend fun getAlbum(@Path("id") id: String): ResultApi<SpotifyAlbumApi>

    @FormUrlEncoded
    @POST("https://accounts.spotify.com/api/token")
    suspend fun requestToken(
        @Header("Authorization") token: String,
        @Field("grant_type") grantType: String
    ): ResultApi<SpotifyTokenApi>
}
