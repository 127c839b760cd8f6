/*
 * Checks sending without a network. A text typed on the chat screen while offline is stored
 * without a server id and schedules retry work. Once the endpoint and network come back, running
 * that work sends it to Carl exactly once. The network loss is made by clearing the capabilities
 * and pointing the API endpoint at a host that cannot resolve. A second test checks that a
 * destroyed send service leaves the message queue's listeners as they were.
 */
package se.elvivel.android.background

import android.net.ConnectivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.AppJourney.waitUntil
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.app.message.MessagesQueue
import se.elvivel.android.app.message.SendMessageService
import se.elvivel.android.background.Background.runScheduled
import se.elvivel.android.background.Background.scheduled
import se.elvivel.android.chatview.ChatTestSupport
import se.elvivel.android.domain.ServerEndpoint

/** A text Ann writes without a network goes out once the network is back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OfflineSendTest {
    @get:Rule val standIn = StandInRule(true)
    private val server get() = standIn.server

    /**
     * Reads the server id stored for the row with this text; the row must exist.
     */
    private fun serverIdOf(text: String): Long =
        Background.repository.database.openHelper.readableDatabase
            .query("SELECT message_server_id FROM message WHERE message_text = ?", arrayOf(text)).use { c -> c.moveToFirst(); c.getLong(0) }

    @Test fun aTextWrittenOfflineIsSentWhenTheNetworkReturns() {
        val carl = StandInUser(server, "+46701111111", "Carl")
        val chatId = carl.chatWith()
        carl.send(chatId, "Hi Ann")
        val screen = ChatTestSupport.openChatScreen(AppJourney.startApp(), "Carl")
        val chat = screen.get()
        waitUntil { ChatTestSupport.row(chat.viewBinding.listMessages, "Hi Ann") != null }

        // The network goes: no connection, and the server's host can't be reached.
        val connectivity = AppJourney.app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork
        val endpoint = Background.get<ServerEndpoint>()
        val online = endpoint.urlApiHttpsEndpoint
        shadowOf(connectivity).setNetworkCapabilities(network, null)
        // Names under .invalid never resolve, so every API call fails while the port stays the
        // server's.
        endpoint.urlApiHttpsEndpoint = "http://offline.invalid:${server.port()}"
        ChatTestSupport.type(chat, "Written offline")
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        // The failed send schedules the retry worker, found here by name.
        waitUntil { scheduled("SendFailedMessagesWorker") != null }
        // A server id of zero or less means the server never took the message.
        assertTrue(serverIdOf("Written offline") <= 0)
        AppJourney.draw(chat, "offline-01-unsent")
        // Pausing and stopping the screen puts the app in the background before the retry.
        screen.pause().stop()

        // The network returns while the app is in the background; WorkManager runs the retry.
        endpoint.urlApiHttpsEndpoint = online
        AppJourney.goOnline()
        runScheduled("SendFailedMessagesWorker")
        waitUntil(10_000) { carl.messages(chatId).values.contains("Written offline") }
        waitUntil(10_000) { serverIdOf("Written offline") > 0 }
        // Exactly one copy reached Carl, so the retry did not send it twice.
        assertEquals(1, carl.messages(chatId).values.count { it == "Written offline" })
    }

    /** A send service that stopped leaves the queue: a later one's run is not also driven by it. */
    @Test fun aStoppedSendServiceLeavesTheQueue() {
        val queue = Background.get<MessagesQueue>()
        // The listener count before the service exists; after create and destroy it must match, so
        // the service removed whatever it added.
        val before = queue.listeners.size
        Robolectric.buildService(SendMessageService::class.java).create().destroy()
        assertEquals(before, queue.listeners.size)
    }
}
