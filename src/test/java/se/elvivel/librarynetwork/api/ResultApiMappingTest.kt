/*
 * Runs a real Retrofit client, with Gson and the app's ResponseCallAdapterFactory, against a local
 * MockWebServer and waits for each call's callback. Queued mock responses answer calls in the
 * order the calls are made, so each await consumes the next one.
 */
package se.elvivel.librarynetwork.api

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

/** The app's calls answer as ResultApi: a body, an empty success, an HTTP error or no network. */
class ResultApiMappingTest {
    data class Item(val id: Long)

    interface Service {
        @GET("item")
        fun item(): Call<ResultApi<Item>>
    }

    private val server = MockWebServer()

    @After fun tearDown() = server.shutdown()

    /**
     * Gson turns the body into Item, and the adapter factory wraps each outcome as a ResultApi.
     */
    private fun service(url: String) = Retrofit.Builder().baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(ResponseCallAdapterFactory())
        .build().create(Service::class.java)

    /**
     * Blocks for up to 10 seconds waiting for the callback. On onFailure or on a timeout it
     * returns null, so the assertions fail instead of hanging.
     */
    private fun Call<ResultApi<Item>>.await(): ResultApi<Item>? {
        var result: ResultApi<Item>? = null
        val done = CountDownLatch(1)
        enqueue(object : Callback<ResultApi<Item>> {
            override fun onResponse(call: Call<ResultApi<Item>>, response: Response<ResultApi<Item>>) {
                // The write happens on the callback thread, and the latch's countDown before
                // await's return makes it visible to the read in await.
                result = response.body(); done.countDown()
            }
            override fun onFailure(call: Call<ResultApi<Item>>, t: Throwable) = done.countDown()
        })
        done.await(10, TimeUnit.SECONDS)
        return result
    }

    @Test fun responsesMapToResultApi() {
        server.enqueue(MockResponse().setBody("{\"id\":7}"))
        server.enqueue(MockResponse().setResponseCode(204))
        server.enqueue(MockResponse().setResponseCode(401).setBody("bad token"))
        val api = service(server.url("/").toString())

        // A 200 with a body gives Success(Item(7)), a 204 gives the shared EMPTY object, and a 401
        // gives a Failure carrying the code and the raw body as its message.
        assertEquals(ResultApi.Success(Item(7)), api.item().await())
        assertSame(ResultApi.SuccessEmpty.EMPTY, api.item().await())
        val failure = api.item().await() as ResultApi.Failure
        assertEquals(401, failure.apiRequestException.errorCode)
        assertEquals("bad token", failure.apiRequestException.errorMessage)
    }

    @Test fun unreachableServerIsANetworkError() {
        // Starting and then shutting down the server leaves a URL that nothing listens on. The
        // NetworkError must arrive as a response body, because onFailure leaves the result null.
        server.start()
        val url = server.url("/").toString()
        server.shutdown()
        assertTrue(service(url).item().await() is ResultApi.NetworkError)
    }
}
