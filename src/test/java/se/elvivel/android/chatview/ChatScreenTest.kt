package se.elvivel.android.chatview

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInUser
import se.elvivel.android.chatview.ChatTestSupport.openChat
import se.elvivel.android.chatview.ChatTestSupport.serverMessages
import se.elvivel.android.chatview.ChatTestSupport.shownMessages
import se.elvivel.android.chatview.ChatTestSupport.type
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

    @Test fun twoTextsAreSentOneWithAMentionInTheGroup() {
        carl.send(trip, "Who comes?")
        val chat = openChat(AppJourney.startApp(), "Trip")
        AppJourney.waitUntil { shownMessages(chat).contains("Who comes?") }
        val input = chat.viewBinding.inputMessage.viewBinding

        type(chat, "I do")
        input.sendButton.performClick()
        type(chat, "@Car")
        AppJourney.waitUntil { ChatTestSupport.row(chat.viewBinding.userSuggestion, "Carl") != null }
        ChatTestSupport.row(chat.viewBinding.userSuggestion, "Carl")!!.performClick()
        type(chat, "you too?")
        AppJourney.draw(chat, "chat-02-mention")
        input.sendButton.performClick()

        AppJourney.waitUntil { shownMessages(chat) == listOf("Who comes?", "I do", "Carl you too?") }
        AppJourney.waitUntil(10_000) { serverMessages(carl, trip).size == 3 }
        val (_, plain, mention) = serverMessages(carl, trip)
        assertEquals("I do", plain.getString("message"))
        // The text goes out with the mention as a tag of Carl's stid, and the mention in the metadata.
        val carlsTag = mention.getJSONArray("metadata").getJSONObject(0).getJSONObject("mention")
        assertEquals("Carl", carlsTag.getString("name"))
        assertEquals("<<@:${carlsTag.getString("user_stid")}>> you too?", mention.getString("message"))
        assertEquals("", input.newMessage.text.toString())
        AppJourney.draw(chat, "chat-03-sent")
    }

    @Test fun anEmptySendIsRefused() {
        carl.send(trip, "Anyone?")
        val chat = openChat(AppJourney.startApp(), "Trip")
        AppJourney.waitUntil { shownMessages(chat).contains("Anyone?") }
        type(chat, "   ")
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        Thread.sleep(1000)
        AppJourney.idle()
        assertEquals(listOf("Anyone?"), shownMessages(chat))
        assertEquals(1, serverMessages(carl, trip).size)
    }

    @Test fun aMessageFromAnotherUserAppearsLiveOverTheWebsocket() {
        carl.send(trip, "Before you came")
        AppJourney.goOnline()
        val chat = openChat(AppJourney.startApp(), "Trip")
        AppJourney.waitUntil { shownMessages(chat).contains("Before you came") }
        Thread.sleep(1500) // the socket connects while the chat is read
        carl.send(trip, "Live from Carl")
        AppJourney.waitUntil { shownMessages(chat) == listOf("Before you came", "Live from Carl") }
        AppJourney.draw(chat, "chat-04-live")
    }

    @Test fun olderMessagesLoadWhenScrollingUp() {
        (1..45).forEach { carl.send(trip, "Old $it") }
        val chat = openChat(AppJourney.startApp(), "Trip")
        AppJourney.waitUntil { shownMessages(chat).contains("Old 45") }
        assertTrue(chat.messagesAdapter.itemCount < 45)
        AppJourney.waitUntil {
            chat.viewBinding.listMessages.scrollBy(0, -3000)
            shownMessages(chat).contains("Old 1")
        }
        AppJourney.draw(chat, "chat-05-older")
    }

    @Test fun deliveryAndReadReceiptsShowOnASentMessage() {
        val chatId = carl.chatWith()
        carl.send(chatId, "Hi Ann")
        AppJourney.goOnline()
        val chat = openChat(AppJourney.startApp(), "Carl")
        AppJourney.waitUntil { shownMessages(chat).contains("Hi Ann") }
        type(chat, "Did you get it?")
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        AppJourney.waitUntil { serverMessages(carl, chatId).size == 2 }
        val sent = serverMessages(carl, chatId)[1].getLong("id")
        fun tick() = ChatTestSupport.row(chat.viewBinding.listMessages, "Did you get it?")
            ?.findViewById<android.view.View>(R.id.message_dlr_tickmark)?.tag
        AppJourney.waitUntil { tick() == R.drawable.ic_dlr_tick_sent }

        carl.call("POST", "/v1/conversations/$chatId/messages/$sent", mapOf("read" to "0"))
        AppJourney.waitUntil { tick() == R.drawable.ic_dlr_tick_delivered }
        carl.call("POST", "/v1/conversations/$chatId/messages/$sent", mapOf("read" to "1"))
        AppJourney.waitUntil { tick() == R.drawable.ic_dlr_tick_read }
        AppJourney.draw(chat, "chat-06-read")
        assertTrue(chat.viewBinding.inputMessage.isShown)
    }
}
