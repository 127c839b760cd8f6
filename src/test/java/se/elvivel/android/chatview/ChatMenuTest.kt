package se.elvivel.android.chatview

import android.view.View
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
import se.elvivel.android.chatview.ChatTestSupport.longPress
import se.elvivel.android.chatview.ChatTestSupport.openChat
import se.elvivel.android.chatview.ChatTestSupport.serverMessages
import se.elvivel.android.chatview.ChatTestSupport.shownMessages
import se.elvivel.android.chatview.ChatTestSupport.tapMenu
import se.elvivel.android.chatview.ChatTestSupport.texts
import se.elvivel.android.chatview.ChatTestSupport.type
import se.elvivel.android.ui.chatview.dlrview.DlrActivity
import se.elvivel.android.ui.chatview.readmode.ReadModeActivity
import stubs.server.StubServer

/** The chat screen's menu entries (the selection's action mode and the toolbar), each from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatMenuTest {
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

    /** Taps the toolbar button [id] of [activity] (an action shown on the bar). */
    private fun tapBar(activity: android.app.Activity, id: Int) {
        activity.window.decorView.findViewById<View>(id).performClick()
        AppJourney.idle()
    }

    @Test fun readModeShowsTheMessageLargeAndItsFontGrows() {
        carl.send(trip, "The long plan: bus at 8, boat at 10, lunch on the island")
        carl.send(trip, "Short one")
        val chat = openChat(AppJourney.startApp(), "Trip")
        AppJourney.waitUntil { shownMessages(chat).contains("Short one") }
        longPress(chat, "The long plan: bus at 8, boat at 10, lunch on the island")
        tapMenu(chat, R.id.menu_readmode)
        val read = AppJourney.next(ReadModeActivity::class.java)
        val page = read.window.decorView
        AppJourney.waitUntil { texts(page).containsAll(listOf("The long plan: bus at 8, boat at 10, lunch on the island", "Carl")) }
        val title = page.findViewById<android.widget.TextView>(R.id.title_view)
        val before = title.textSize
        AppJourney.draw(read, "chat-menu-01-readmode")
        tapBar(read, R.id.fontPlus)
        AppJourney.waitUntil { title.textSize > before }
        tapBar(read, R.id.fontMinus)
        AppJourney.waitUntil { title.textSize == before }
    }

    @Test fun theDeliveryReportListsEachRecipientsStatus() {
        val chatId = carl.chatWith()
        carl.send(chatId, "Hi Ann")
        AppJourney.goOnline()
        val chat = openChat(AppJourney.startApp(), "Carl")
        AppJourney.waitUntil { shownMessages(chat).contains("Hi Ann") }
        type(chat, "Lunch at one?")
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        AppJourney.waitUntil { serverMessages(carl, chatId).size == 2 }
        val sent = serverMessages(carl, chatId)[1].getLong("id")
        carl.call("POST", "/v1/conversations/$chatId/messages/$sent", mapOf("read" to "1"))
        AppJourney.waitUntil { ChatTestSupport.row(chat.viewBinding.listMessages, "Lunch at one?")
            ?.findViewById<View>(R.id.message_dlr_tickmark)?.tag == R.drawable.ic_dlr_tick_read }

        longPress(chat, "Lunch at one?")
        tapMenu(chat, R.id.menu_delivery_status)
        val report = AppJourney.next(DlrActivity::class.java)
        val list = report.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        AppJourney.waitUntil { list.childCount == 2 }
        val rows = (0 until list.childCount).map { texts(list.getChildAt(it)) }
        assertEquals(listOf("Ann (you)", "Carl"), rows.map { it[0] })
        assertTrue(rows.toString(), rows[0][1].startsWith("Sent by you (") && rows[1][1].startsWith("Read "))
        AppJourney.draw(report, "chat-menu-02-dlr")
    }

    @Test fun aLinkInAMessageShowsThePreviewOfItsPage() {
        // A web page with its preview tags, as a site serves it.
        val site = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("localhost", 0), 0)
        site.createContext("/cabin") { exchange ->
            val page = """<html><head><meta property="og:title" content="Lake Cabin"/>
                <meta property="og:description" content="Four beds by the water"/></head><body>Cabin</body></html>""".toByteArray()
            exchange.sendResponseHeaders(200, page.size.toLong())
            exchange.responseBody.use { it.write(page) }
        }
        site.start()
        try {
            val chatId = carl.chatWith()
            val link = "Booked it: http://localhost:${site.address.port}/cabin"
            val gone = "Old one: http://localhost:${site.address.port}/gone"
            carl.send(chatId, link)
            carl.send(chatId, gone)
            val chat = openChat(AppJourney.startApp(), "Carl")
            AppJourney.waitUntil { shownMessages(chat).containsAll(listOf(link, gone)) }
            val preview = ChatTestSupport.row(chat.viewBinding.listMessages, link)!!
            assertTrue(texts(preview).toString(), texts(preview).containsAll(listOf("Lake Cabin", "Four beds by the water")))
            // A page that can't be had gives no preview: the row is the plain text.
            assertTrue(ChatTestSupport.views(ChatTestSupport.row(chat.viewBinding.listMessages, gone)!!).none { it.id == R.id.url_title && it.isShown })
            AppJourney.draw(chat, "chat-menu-03-link-preview")
        } finally {
            site.stop(0)
        }
    }
}
