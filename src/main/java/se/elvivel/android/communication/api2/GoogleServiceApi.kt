/*
 * Retrofit service for the YouTube Data API videos endpoint; each call passes the video id, the
 * requested parts and the API key as query parameters.
 */
package se.elvivel.android.communication.api2

import retrofit2.http.GET
import retrofit2.http.Query
import se.elvivel.android.domain.api.YoutubeResponseApi
import se.elvivel.librarynetwork.api.ResultApi

@JvmSuppressWildcards
interface GoogleServiceApi {

    @GET("/youtube/v3/videos")
    suspend fun getVideos(
        @Query("id") id: String,
        @Query("part") part: String,
        @Query("key") key: String
    ): ResultApi<YoutubeResponseApi>
}
