package se.elvivel.android.communication

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import se.elvivel.android.app.WsActionManager
import se.elvivel.android.communication.modelws.WsActionType
import se.elvivel.android.db.StDb
import se.elvivel.android.domain.ServerEndpoint
import se.elvivel.librarycurrentuser.CurrentUser
import se.mitarix.utils.AppSP

/**
 * WssClient, WsMessagePreProcessor and WsActionManager against a local MockWebServer socket,
 * reached through the app's own endpoint setting. WsActionManager handles the actions on the main looper: the waits run it.
 */
@RunWith(RobolectricTestRunner::class)
class WssClientTest {
    private val server = MockWebServer()

    @After fun tearDown() {
        // The app's socket reconnects while it runs: close it first, or the server waits on it.
        get<WssClient>(WssClient::class.java).stopWs()
        try { server.shutdown() } finally { stopKoin() }
    }

    private fun loggedIn(port: Int): AppSP {
        val prefs = AppSP(ApplicationProvider.getApplicationContext())
        prefs.putString("loggeduser_ws_endpoint", "ws://127.0.0.1:$port/ws/")
        prefs.putString("loggeduser_api_endpoint", "http://127.0.0.1:$port")
        // App read the endpoints when it started: point its ServerEndpoint at the socket as well.
        get<ServerEndpoint>(ServerEndpoint::class.java).setEndpoints("ws://127.0.0.1:$port/ws/", "http://127.0.0.1:$port")
        get<CurrentUser>(CurrentUser::class.java).saveToken("token")
        return prefs
    }

    /** Online and in the foreground: the client answers pings only then (it closes the socket in the background). */
    private fun onlineInForeground() {
        val connectivity = ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.STARTED
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The next request to the socket server, running the main looper meanwhile. */
    private fun nextRequest(timeoutMs: Long): RecordedRequest? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            server.takeRequest(100, TimeUnit.MILLISECONDS)?.let { return it }
        }
        return null
    }

    /** A ping is answered with a pong; with no further ping the watchdog reconnects from last_ws_id. */
    @Test fun pingIsAnsweredAndSilenceReconnectsFromTheLastId() {
        val received = LinkedBlockingQueue<String>()
        val opened = LinkedBlockingQueue<WebSocket>()
        val listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { opened.put(webSocket) }
            override fun onMessage(webSocket: WebSocket, text: String) { received.put(text) }
            // Answers the client's close, so the connection ends and the server can shut down.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
        }
        repeat(2) { server.enqueue(MockResponse().withWebSocketUpgrade(listener)) }
        server.start()
        val prefs = loggedIn(server.port)
        prefs.putLong(41, "last_ws_id")
        onlineInForeground()

        val client = get<WssClient>(WssClient::class.java)
        client.startWs()
        assertTrue(nextRequest(5_000)!!.path!!.contains("/42/7?"))
        val socket = opened.poll(5, TimeUnit.SECONDS)!!
        socket.send(JSONObject().put("action", "socket_loaded").put("data", JSONObject().put("need_sync", false).put("package_count", 0)).toString())
        socket.send(JSONObject().put("action", "ping").put("data", JSONObject().put("time", System.currentTimeMillis()).put("time_between_ping", 1)).toString())
        // Other frames (presence) may come first.
        assertTrue(generateSequence { received.poll(5, TimeUnit.SECONDS) }.any { JSONObject(it).optString("action") == "pong" })

        // An action with an id moves last_ws_id; the reconnect after 3 silent intervals asks from there.
        socket.send(JSONObject().put("action", "feature-toggle").put("id", 50).put("data", JSONObject().put("handle", "x").put("state", true)).toString())
        val again = nextRequest(10_000)
        assertNotNull(again)
        assertTrue(again!!.path!!.contains("/51/7?"))
        client.stopWs()
    }

    /** A conversation_message reaches WsActionManager and is saved in the message table. */
    @Test fun aConversationMessageIsSaved() {
        // The delivery report and any chat fetch get a 404 at once.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(404).setBody("{}")
        }
        server.start()
        loggedIn(server.port)
        val manager = get<WsActionManager>(WsActionManager::class.java)
        val message = JSONObject()
            .put("id", 7001).put("conversation_id", 12).put("user_id", 5).put("channel_id", 1)
            .put("created_at", 1_700_000_000).put("received_at", 1_700_000_001).put("message", "hello")
        kotlinx.coroutines.runBlocking {
            manager.handleWsAction(WsActionType.ConversationMessage, JSONObject().put("action", "conversation_message").put("id", 60).put("data", message))
        }
        val db = get<StDb>(StDb::class.java).openHelper.readableDatabase
        db.query("SELECT message_text FROM message WHERE message_server_id = ?", arrayOf<Any>(7001)).use {
            assertTrue(it.moveToFirst())
            assertEquals("hello", it.getString(0))
        }
        assertEquals(60L, AppSP(ApplicationProvider.getApplicationContext()).getLong(0, "last_ws_id"))
    }
}
