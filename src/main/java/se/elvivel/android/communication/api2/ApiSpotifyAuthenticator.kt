/*
 * Answers authentication challenges for Spotify calls by fetching a client-credentials token,
 * storing it in preferences under spotify_token and retrying the failed request with it as a
 * Bearer header. ApiSpotifyInterceptor reads that same key for later requests.
 */
package se.elvivel.android.communication.api2

import android.annotation.SuppressLint
import android.util.Base64
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.koin.java.KoinJavaComponent.inject
import se.mitarix.utils.AppSP
import se.elvivel.librarynetwork.api.ResultApi
import java.nio.charset.Charset

class ApiSpotifyAuthenticator(
    private val appPrefs: AppSP
) : Authenticator {

    private val spotifyApi: SpotifyServiceApi by inject(SpotifyServiceApi::class.java)

    @SuppressLint("CheckResult")
    override fun authenticate(route: Route?, response: Response): Request? {
        // Clearing the stored token first means a failed refresh leaves no stale token for the
        // interceptor to attach.
        appPrefs.putString("spotify_token", "")
        var requestToken: String? = null
        // runBlocking bridges the suspend API into OkHttp's synchronous callback and blocks the
        // calling thread until the token request finishes.
        runBlocking {
            val encodedAuth = "SPOTIFY_CLIENT_ID:SPOTIFY_CLIENT_SECRET"
                .toByteArray(Charset.forName("UTF-8"))
                .let { Base64.encodeToString(it, Base64.NO_WRAP) }
            when(val result = spotifyApi.requestToken("Basic $encodedAuth", "client_credentials")) {
                is ResultApi.Success -> {
                    appPrefs.putString("spotify_token", result.data.accessToken)
                    requestToken = result.data.accessToken
                }
                else -> {
                }
            }
        }
        // Returning null tells OkHttp to give up and deliver the challenge response as it is.
        return if (requestToken?.isNotBlank() == true) {
            response.request.newBuilder().header("Authorization", "Bearer $requestToken").build()
        } else {
            null
        }
    }
}
