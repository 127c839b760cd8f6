package se.elvivel.android.chatview

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.StandInUser
import se.elvivel.android.chatview.ChatTestSupport.openChat
import se.elvivel.android.chatview.ChatTestSupport.shownMessages
import stubs.server.StubServer

/** The chat screen's jobs, each from the app's start: the inbox row tapped, then the screen's own views. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatScreenTest {
    private lateinit var server: StubServer
    private lateinit var carl: StandInUser
    private var trip = 0L

    @Before fun setUp() {
        server = StubServer.start(0)
        server.setQuiet(true)
        AppJourney.logIn(server)
        carl = StandInUser(server, "+46701111111", "Carl")
        trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann", "+46702222222" to "Dora"))
    }

    @After fun tearDown() {
        stopKoin()
        server.stop()
    }

    @Test fun theChatOpensFromTheInboxAndShowsItsMessages() {
        (1..3).forEach { carl.send(trip, "Trip message $it") }
        val chat = openChat(AppJourney.startApp(), "Trip")
        AppJourney.waitUntil { shownMessages(chat) == listOf("Trip message 1", "Trip message 2", "Trip message 3") }
        assertTrue(ChatTestSupport.texts(chat.window.decorView).contains("Trip"))
        AppJourney.draw(chat, "chat-01-open")
    }
}
