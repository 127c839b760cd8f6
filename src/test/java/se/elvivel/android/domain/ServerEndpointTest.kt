/*
 * Checks how ServerEndpoint and ApiUrlInterceptor route OkHttp calls. The endpoints stored in
 * AppSP decide the host first, and setEndpointsForCountry then switches both the API and WebSocket
 * endpoints. A MockWebServer answers both calls, and the Host header of each request shows where
 * it was sent. A fresh ServerEndpoint over the same preferences reads the new API endpoint, so the
 * change is written through to AppSP.
 */
package se.elvivel.android.domain

import androidx.test.core.app.ApplicationProvider
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import se.elvivel.android.communication.api2.ApiUrlInterceptor
import se.elvivel.android.domain.api.CountryAPI
import se.elvivel.android.domain.api.EndpointsApi
import se.elvivel.android.domain.api.toCountryMap
import se.mitarix.utils.AppSP

/**
 * The app's own setting points the calls at a server; the user's country, as /v1/countries gives
 * it, then moves every call's host to that country's endpoints.
 */
@RunWith(RobolectricTestRunner::class)
class ServerEndpointTest {
    private val server = MockWebServer()

    @After fun tearDown() {
        server.shutdown()
        stopKoin()
    }

    @Test fun theCountrysEndpointsTakeOverEveryCall() {
        server.start()
        // Two empty JSON bodies answer the two calls below, one each.
        repeat(2) { server.enqueue(MockResponse().setBody("{}")) }
        val port = server.port
        val prefs = AppSP(ApplicationProvider.getApplicationContext())
        // These preference keys seed the endpoint ServerEndpoint reads at construction.
        prefs.putString("loggeduser_api_endpoint", "http://localhost:$port")
        prefs.putString("loggeduser_ws_endpoint", "ws://localhost:$port/ws/")

        val endpoint = ServerEndpoint(prefs)
        assertEquals("http://localhost:$port/v1/countries", endpoint.getCountriesUrl())
        val client = OkHttpClient.Builder().addInterceptor(ApiUrlInterceptor(endpoint)).build()
        // The request names a host the test never serves; ApiUrlInterceptor rewrites it, so the
        // call can reach the mock server only through the stored endpoint.
        fun call() = client.newCall(Request.Builder().url("http://api.messaging.example:$port/v1/me").build()).execute().close()

        call()
        assertEquals("localhost:$port", server.takeRequest().getHeader("Host"))

        // The map is keyed "1", and toCountryMap re-keys it by country code, so getValue("SE")
        // finds Sweden.
        val sweden = mapOf(
            "1" to CountryAPI(
                "Sweden", "SE", "46", "240", "^7\\d{8}$", "^467\\d{8}$", 50,
                listOf("(\\d{2})(\\d{3})", "$1 $2"), listOf("(\\d{2})(\\d{3})", "+46 $1 $2"),
                EndpointsApi(urlWsEndpoint = "ws://127.0.0.1:$port/ws/", urlApiHttpsEndpoint = "http://127.0.0.1:$port")
            )
        ).toCountryMap().getValue("SE")
        endpoint.setEndpointsForCountry(sweden)

        call()
        assertEquals("127.0.0.1:$port", server.takeRequest().getHeader("Host"))
        assertEquals("ws://127.0.0.1:$port/ws/", endpoint.getWsEndpoint())
        assertEquals("http://127.0.0.1:$port", ServerEndpoint(prefs).apiEndpoint)
    }
}
