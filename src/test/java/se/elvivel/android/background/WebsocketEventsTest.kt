package se.elvivel.android.background

import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.elvivel.android.AppJourney
import se.elvivel.android.AppJourney.waitUntil
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.chatview.ChatTestSupport
import se.elvivel.android.communication.WssClient

/** Ann reads the chat Trip while Carl (and Ann's other device) act through the stand-in: each websocket event lands in the database and on the open screen. */
@RunWith(RobolectricTestRunner::class)
class WebsocketEventsTest {
    @get:Rule val standIn = StandInRule(true, logIn = false) {
        server.setFeature("android-message-reactions", true)
        AppJourney.logIn(server)
        carl // made now (the rule makes Carl when first used)
    }
    private val server get() = standIn.server
    private val carl get() = standIn.carl

    /**
     * Stops the websocket client that goOnline started, so no live connection is carried into the
     * next test.
     */
    @After fun tearDown() = Background.get<WssClient>().stopWs()

    /**
     * Returns the first column of each row as a string, with args bound to the ? placeholders in
     * order.
     */
    private fun column(sql: String, vararg args: Any): List<String> =
        Background.repository.database.openHelper.readableDatabase.query(sql, args).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    @Test fun carlsReactionDeletionAndAMuteFromAnnsOtherDeviceReachTheOpenChat() {
        val trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann"))
        val bus = carl.send(trip, "Bus at nine")
        val typo = carl.send(trip, "Bus at nien")
        val main = AppJourney.startApp()
        AppJourney.goOnline()
        val chat = ChatTestSupport.openChat(main, "Trip")
        waitUntil { ChatTestSupport.shownMessages(chat) == listOf("Bus at nine", "Bus at nien") }
        // The test waits for the connection first, because events sent before the socket is
        // connected would not arrive over it.
        waitUntil { Background.get<WssClient>().isConnected() }

        carl.callJson("POST", "/v2/conversations/$trip/messages/$bus/reactions", JSONObject().put("reaction", "👍"))
        waitUntil { column("SELECT reaction_id FROM message_reaction") == listOf("👍") }

        // The deletion endpoint takes the message ids as strings.
        carl.callJson("POST", "/v2/conversations/$trip/delete/messages", JSONObject().put("message_ids", JSONArray(listOf(typo.toString()))))
        // The query is empty only once the row for that server id has been removed.
        waitUntil { column("SELECT message_text FROM message WHERE message_server_id = ?", typo).isEmpty() }
        waitUntil { ChatTestSupport.shownMessages(chat) == listOf("Bus at nine") }

        // A second StandInUser with Ann's number acts as her other device; its mute has to reach
        // this app through the socket.
        StandInUser(server, AppJourney.ME, "Ann").callJson("PUT", "/v2/conversations/$trip/mute", JSONObject().put("type", "always"))
        waitUntil { column("SELECT chat_mute_type FROM chat WHERE chat_id = ?", trip) == listOf("always") }
    }
}
