/*
 * Tests the app's Repository, ChatRepository and MessageRepository as Koin provides them, against
 * a StubServer: chat sync, sending a message, receiving one over the websocket, marking a chat
 * read, and muting. setUp points the app at the server, saves a login token for ME, syncs the
 * account, and then makes an Account for CARL. Each test has Carl create the chat and write
 * through the server's REST endpoints, then drives the repository and checks both the local
 * database and what the server reports back. tearDown stops the server and Koin so that the next
 * test builds fresh instances.
 */
package se.elvivel.android.repository

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Lifecycle
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import se.elvivel.android.app.LastWsPing
import se.elvivel.android.communication.WssClient
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.SendMessageResponse
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.pointAppAt
import se.elvivel.android.ui.chatview.composemessage.InputMessageView.SendMentionTextData
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi
import stubs.server.StubServer

/**
 * The flows the chat jobs rest on, through the app's own Repository, ChatRepository and MessageRepository
 * as di/ builds them, against the server stand-in. A second user (Carl) writes through the stand-in's own
 * endpoints.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoryFlowsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer
    private lateinit var carl: Account

    /**
     * Looks up the component in Koin on every call, so repository always returns what the current
     * Koin context holds.
     */
    private inline fun <reified T : Any> get(): T = KoinJavaComponent.get(T::class.java)
    private val repository get() = get<Repository>()

    @Before fun setUp() {
        server = StubServer.start(0)
        server.setQuiet(true)
        pointAppAt(server)

        // The app's user logs in with a token of the stand-in; its account comes from /v1/me.
        get<CurrentUser>().saveToken(server.loginToken(ME, "Ann"))
        // Every test relies on this synced account, so setUp fails if the sync does not succeed.
        assertTrue(runBlocking { repository.syncLoggedUserData() } is ResultApi.Success)
        carl = Account(server.loginToken(CARL, "Carl"))
    }

    @After fun tearDown() {
        server.stop()
        stopKoin()
    }

    @Test fun theChatListIsSyncedFromTheServerIntoTheDatabase() = runBlocking {
        val chatId = carl.chatWithMe()
        val messageId = carl.send(chatId, "Hello Ann")

        assertTrue(repository.syncChats() is ResultApi.Success)
        assertEquals(chatId, repository.getChat(ChatID(chatId))!!.id.value)
        // -1 is passed as given; first() takes the current list, and its last entry is taken as
        // the message Carl just sent.
        val last = repository.database.mainDao().observeRecentMessages(chatId, -1).first().last().message
        assertEquals(messageId, last.remoteServerId)
        assertEquals("Hello Ann", last.text)
    }

    @Test fun aMessageIsSavedUnsentThenSentWithTheServersId() = runBlocking {
        val chatId = carl.chatWithMe()
        repository.syncChats()
        val messageRepository = get<MessageRepository>()
        // A draft with only text; the three trailing arguments are left null.
        val draft = get<MessagesModule>().createMessage(ChatID(chatId), get<LastWsPing>(), SendMentionTextData("Hi Carl"), null, null, null)

        val saved = messageRepository.saveNewOutgoingMessage(draft)
        assertEquals(MessageSendingStatus.Sending, saved.sendingStatus)
        // The window starts a minute back, so the message saved just now falls inside it.
        val since = SupertextTime(System.currentTimeMillis() - 60_000)
        assertEquals(listOf(saved.messageIds.localDbId), repository.getUnsentMessages(since, 10).messages.map { it.messageIds.localDbId })

        val result = messageRepository.sendChatMessage(saved) {}
        // The cast assumes a Success; any other result throws here and fails the test.
        val serverId = ((result as ResultApi.Success<*>).data as SendMessageResponse).id
        assertEquals("Hi Carl", carl.messages(chatId)[serverId])
        // After sending, the local row carries the id the server assigned, and the message no
        // longer counts as unsent.
        assertEquals(serverId, repository.getMessage(saved.messageIds.localDbId)!!.messageIds.remoteServerId)
        assertTrue(repository.getUnsentMessages(since, 10).messages.isEmpty())
    }

    @Test fun aMessageIsReceivedOverTheWebsocket() {
        val chatId = carl.chatWithMe()
        runBlocking { repository.syncChats() }
        // Robolectric's default network has no capabilities: give it internet, as a device online has.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The capabilities are set on the active network, so any check of the active network's
        // capabilities sees internet.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        // In the foreground, as a user reading the app: the client closes its socket on a ping in the background.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.STARTED
        val socket = get<WssClient>()
        socket.startWs()
        try {
            // The connection is made on the app's own threads; waitUntil keeps idling the main
            // looper so callbacks posted there run.
            waitUntil { socket.isConnected() }
            val messageId = carl.send(chatId, "Over the socket")
            // Each poll reads the current message list from the database once; the message must
            // arrive with Carl's server id and his text.
            waitUntil {
                runBlocking { repository.database.mainDao().observeRecentMessages(chatId, -1).first() }
                    .any { it.message.remoteServerId == messageId && it.message.text == "Over the socket" }
            }
        } finally {
            // Stopping in finally closes the socket even when a wait times out.
            socket.stopWs()
        }
    }


    @Test fun markingAChatReadClearsItsUnreadCountAndTellsTheSender() = runBlocking {
        // The chat is known before the message comes (the first message of a new direct chat is stored as read).
        val chatId = carl.chatWithMe()
        repository.syncChats()
        val messageId = carl.send(chatId, "Unread")
        // The second sync pulls in the new message, which raises the chat's unread count.
        repository.syncChats()
        assertTrue(repository.getChat(ChatID(chatId))!!.unreadCount > 0)
        // readBy returns null when the server has no read mark for ME; null counts as 0 here, so
        // the check holds before any read.
        assertTrue((carl.readBy(chatId, server.userId(ME)) ?: 0) < messageId)

        repository.markChatAsRead(repository.getChatHeader(chatId))
        assertEquals(0, repository.getChat(ChatID(chatId))!!.unreadCount)
        // After marking the chat read, the server reports the latest message id as ME's read mark,
        // which Carl can see.
        assertEquals(messageId, carl.readBy(chatId, server.userId(ME)))
    }

    @Test fun mutingAChatIsKeptByTheServerAndTheDatabase() = runBlocking {
        val chatId = carl.chatWithMe()
        repository.syncChats()

        assertTrue(repository.setChatMuteV2(ChatID(chatId), MuteTypeV2.MODE_ONE_WEEK) is ResultApi.Success)
        assertEquals(MuteTypeV2.MODE_ONE_WEEK, repository.getChat(ChatID(chatId))!!.muteType)
        // Reads the chat as ME through REST, with the token the app saved, to see the setting the
        // server stored.
        val mine = Account(get<CurrentUser>().authToken).call("GET", "/v2/conversations/$chatId").getJSONObject("conversation")
        // The server spells MODE_ONE_WEEK as "one_week".
        assertEquals("one_week", mine.getJSONObject("user_settings").getJSONObject("mute").getString("type"))
    }

    /** A client of the stand-in's own endpoints, logged in with [token]. */
    private inner class Account(private val token: String) {
        private val http = OkHttpClient()

        /**
         * Sends the form fields as a url-encoded body, except for GET, which is sent without a
         * body. Any non-2xx response fails the test with the method, path, code and body in the
         * message.
         */
        fun call(method: String, path: String, form: Map<String, String> = emptyMap()): JSONObject {
            val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
            val request = Request.Builder().url(server.baseUrl() + path).header("Auth-Token", token)
                .method(method, if (method == "GET") null else body).build()
            // use closes the response even when the assertion throws.
            http.newCall(request).execute().use {
                val text = it.body!!.string()
                assertTrue("$method $path -> ${it.code} $text", it.isSuccessful)
                return JSONObject(text)
            }
        }

        /** Opens (or finds) the one-to-one chat with the app's user. */
        fun chatWithMe(): Long = call("POST", "/v2/conversations", mapOf(
            "member[0][type]" to "phone", "member[0][value]" to ME, "member[0][name]" to "Ann"
        )).getJSONObject("conversation").getLong("id")

        /**
         * created_at is in whole seconds. client_id keeps the last nine digits of nanoTime; for
         * example, 12345678901234 gives 678901234.
         */
        fun send(chatId: Long, text: String): Long = call("POST", "/v1/conversations/$chatId/messages", mapOf(
            "message" to text, "created_at" to (System.currentTimeMillis() / 1000).toString(), "client_id" to (System.nanoTime() % 1_000_000_000).toString()
        )).getLong("id")

        /** The chat's messages as the server keeps them: id to text. */
        fun messages(chatId: Long): Map<Long, String> {
            val list = call("GET", "/v2/conversations/$chatId/messages").getJSONArray("messages")
            // Keyed by id, so a test can look up the text of the message it sent using the id
            // returned by sendChatMessage.
            return (0 until list.length()).map { list.getJSONObject(it) }.associate { it.getLong("id") to it.optString("message") }
        }

        /** The last message id that user [userId] has read in the chat, as the server tells the others. */
        fun readBy(chatId: Long, userId: Long): Long? {
            // single throws unless exactly one entry has this user's id, and a missing "read"
            // object gives null.
            val dlrs = call("GET", "/v2/conversations/$chatId/dlrs").getJSONArray("dlrs")
            return (0 until dlrs.length()).map { dlrs.getJSONObject(it) }
                .single { it.getLong("user_id") == userId }.optJSONObject("read")?.getLong("id")
        }
    }

    /** Runs the main looper while the app works on its own threads and the stand-in answers. */
    private fun waitUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        // Polls every 50 ms for at most timeoutMs (20 s by default), then throws AssertionError.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling before each check runs whatever the app's threads have posted to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(50)
        }
    }

    private companion object {
        const val ME = "+46701234567"
        const val CARL = "+46701111111"
    }
}
