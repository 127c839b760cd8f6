/*
 * Rewrites each request's host to the host of the configured API endpoint and keeps scheme, port,
 * path and query. Websocket upgrades and URLs listed, as exact full strings, in the endpoint's
 * exceptions are left as they are.
 */
package se.elvivel.android.communication.api2

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import se.elvivel.android.domain.ServerEndpoint

class ApiUrlInterceptor(
    private val serverEndpoint: ServerEndpoint
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // Throws NullPointerException if apiEndpoint cannot be parsed as an HTTP URL.
        val url = serverEndpoint.apiEndpoint.toHttpUrlOrNull()!!
        val host = url.host

        if (request.headers["Upgrade"] != "websocket" && !serverEndpoint.exceptions.contains(request.url.toString())) {
            val newUrl = request.url.newBuilder()
                .host(host)
                .build()

            request = request.newBuilder()
                .url(newUrl)
                .build()
        }

        return chain.proceed(request)
    }
}
