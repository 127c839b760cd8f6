/*
 * Retrofit service that downloads the raw response body from a full URL passed with each call.
 */
package se.elvivel.android.communication.api2

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url
import se.elvivel.librarynetwork.api.ResultApi

@JvmSuppressWildcards
interface DownloadManagerServiceApi {

    @GET
    suspend fun download(@Url url: String): ResultApi<ResponseBody>
}
