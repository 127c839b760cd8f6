/*
 * Attaches the Spotify token last stored under spotify_token as a Bearer Authorization header;
 * with no stored token the request goes out unchanged.
 */
package se.elvivel.android.communication.api2

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import se.mitarix.utils.AppSP

internal class ApiSpotifyInterceptor(
    private val appPrefs: AppSP
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The token is read on each request, so one refreshed by ApiSpotifyAuthenticator applies
        // to the next call.
        val spotifyToken = appPrefs.getString("spotify_token", "")
        val requestBuilder: Request.Builder = chain.request().newBuilder()

        if (spotifyToken.isNotBlank()) {
            requestBuilder.addHeader("Authorization", "Bearer $spotifyToken")
        }

        return chain.proceed(requestBuilder.build())
    }
}
