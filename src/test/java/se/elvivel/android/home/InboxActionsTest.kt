/*
 * Drives the inbox's selection mode from end to end. Each test starts the app against the rule's
 * server and selects rows with long presses through the Home helpers. It then taps an action-bar
 * item and checks the local repository, the server's view of the chat, or both. start() waits for
 * the Trip and Dinner rows that setUp creates, so setUp must have run first. The tests cover
 * pinning up to a limit of five, read state, muting, home-screen and launcher shortcuts, and
 * deleting chats that came in by marketing push.
 */
package se.elvivel.android.home

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.main.MainActivity

/** The inbox's selection actions: a long press selects rows, the action bar acts on them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h900dp")
class InboxActionsTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own rule,
     * server and chats.
     */
    @get:Rule val standIn = StandInRule(quiet = true)
    /**
     * A getter, not a stored value, so the server is taken from the rule only when the rule has
     * run, not when the class is built.
     */
    private val server get() = standIn.server
    /**
     * The account of the app's own number, used for REST calls as the app's user so the server's
     * side of each action can be read back.
     */
    private lateinit var ann: StandInUser
    /**
     * Server ids of the two groups made in setUp; they stay 0 until setUp runs.
     */
    private var trip = 0L
    private var dinner = 0L

    /**
     * Two other users each make a group that includes the app's number and post to it: two
     * messages in Trip and one in Dinner, so both rows appear with unread counts.
     */
    @Before fun setUp() {
        ann = StandInUser(server, AppJourney.ME, "Ann")
        val carl = StandInUser(server, "+46701111111", "Carl")
        val dora = StandInUser(server, "+46702222222", "Dora")
        trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann"))
        carl.send(trip, "one"); carl.send(trip, "two")
        dinner = dora.group("Dinner", mapOf(AppJourney.ME to "Ann"))
        dora.send(dinner, "hi")
    }

    /**
     * Blocks until both setUp chats have rows, so the long presses that follow can look rows up by
     * title.
     */
    private fun start(): MainActivity = AppJourney.startApp().also { Home.waitForRows(it, "Trip", "Dinner") }

    /**
     * The chat as the server holds it for the app's user, to prove that an action reached the
     * server and was not only stored locally.
     */
    private fun serverView(chatId: Long) = ann.call("GET", "/v2/conversations/$chatId").getJSONObject("conversation")

    @Test fun pinAndUnpinTwoChats() {
        val main = start()
        Home.longPress(main, "Trip"); Home.longPress(main, "Dinner")
        AppJourney.draw(main, "home-02-selection")
        Home.tapAction(main, R.id.menu_pin)
        // Set equality: both chats must be pinned, and the order of the pins does not matter.
        AppJourney.waitUntil { runBlocking { Home.repository.getPinnedChatIds() }.toSet() == setOf(trip, dinner) }
        // The server marks a pinned chat with a non-empty pinned_at; for an unpinned chat it reads
        // back an empty string.
        assertTrue(serverView(trip).getString("pinned_at").isNotEmpty())
        assertTrue(serverView(dinner).getString("pinned_at").isNotEmpty())
        val rows = Home.waitForRows(main, "Trip", "Dinner")
        // Each pass of this check reads the rows again, because the pin icons only show once the
        // list has bound the rows anew.
        AppJourney.waitUntil { Home.rows(main).values.all { it.findViewById<android.view.View>(R.id.pinned_image_view).isShown } }

        Home.longPress(main, "Trip"); Home.longPress(main, "Dinner")
        // When every selected chat is already pinned, the menu hides pin and offers unpin.
        assertFalse(Home.actionMenu(main).findItem(R.id.menu_pin).isVisible)
        Home.tapAction(main, R.id.menu_unpin)
        AppJourney.waitUntil { runBlocking { Home.repository.getPinnedChatIds() }.isEmpty() }
        assertEquals("", serverView(trip).getString("pinned_at"))
        assertEquals(2, rows.size)
    }

    @Test fun aSixthPinnedChatIsRefused() {
        // Five more groups are pinned through the server before the app starts, so the app begins
        // already at the limit.
        val others = (1..5).map { n -> StandInUser(server, "+4670333000$n", "P$n").group("Pinned $n", mapOf(AppJourney.ME to "Ann")) }
        others.forEach { ann.call("PUT", "/v2/conversations/$it/pin") }
        val main = start()
        Home.longPress(main, "Trip")
        Home.tapAction(main, R.id.menu_pin)
        // The pinned set is still exactly the five earlier chats: Trip is refused and does not
        // replace another pin.
        assertEquals(others.toSet(), runBlocking { Home.repository.getPinnedChatIds() }.toSet())
        assertEquals("", serverView(trip).getString("pinned_at"))
    }

    @Test fun pinsInSeparateStepsStopAtFiveAndAnUnpinMakesRoom() {
        // Four pins beforehand, so pinning Trip brings the count to five.
        val others = (1..4).map { n -> StandInUser(server, "+4670333000$n", "P$n").group("Pinned $n", mapOf(AppJourney.ME to "Ann")) }
        others.forEach { ann.call("PUT", "/v2/conversations/$it/pin") }
        val main = start()
        // Reads the view model's private pinnedChatIds by reflection, because that is the inbox's
        // own copy of the pins, which the next pin decision is checked against.
        fun pinnedIdsOfTheInbox() = main.inboxViewModel.javaClass.getDeclaredField("pinnedChatIds").apply { isAccessible = true }.get(main.inboxViewModel) as List<*>
        // Taps [action] on Trip and waits until [pinned] chats are pinned, and the inbox has had time to read them back.
        fun tapOnTrip(action: Int, pinned: Int) {
            Home.longPress(main, "Trip")
            Home.tapAction(main, action)
            AppJourney.waitUntil { runBlocking { Home.repository.getPinnedChatIds() }.size == pinned }
            // runCatching lets this 3-second wait run out without failing the test; it only gives
            // the inbox time to catch up before the next tap.
            runCatching { AppJourney.waitUntil(3000) { pinnedIdsOfTheInbox().size == pinned } }
        }
        tapOnTrip(R.id.menu_pin, 5)
        // A sixth pin, in a step of its own, is refused.
        Home.longPress(main, "Dinner")
        Home.tapAction(main, R.id.menu_pin)
        AppJourney.idle()
        // The refusal appears as a toast: the limit string formatted with 5.
        assertEquals(main.getString(R.string.inbox_pin_limit_reached, 5), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals("", serverView(dinner).getString("pinned_at"))
        // Closes the action mode, so that the next long press starts a new selection.
        main.window.decorView.findViewById<android.view.View>(androidx.appcompat.R.id.action_mode_close_button).performClick()
        // Once Trip is unpinned, Dinner can be pinned.
        tapOnTrip(R.id.menu_unpin, 4)
        Home.longPress(main, "Dinner")
        Home.tapAction(main, R.id.menu_pin)
        // Here the pin is awaited on the server side, with a 5-second limit.
        AppJourney.waitUntil(5000) { serverView(dinner).getString("pinned_at").isNotEmpty() }
    }

    @Test fun markReadThenUnread() {
        val main = start()
        Home.longPress(main, "Trip"); Home.longPress(main, "Dinner")
        Home.tapAction(main, R.id.menu_mark_as_read)
        // A row hides its counter when it has no unread messages, so Home.counter gives null for
        // every row once both chats are read.
        AppJourney.waitUntil { Home.rows(main).values.all { Home.counter(it) == null } }
        // Both the local chat record and the server's count drop to zero.
        assertEquals(0, runBlocking { Home.repository.getChat(ChatID(trip)) }!!.unreadCount)
        assertEquals(0, serverView(trip).getInt("unread_message_count"))
        assertEquals(0, serverView(dinner).getInt("unread_message_count"))

        Home.longPress(main, "Trip"); Home.longPress(main, "Dinner")
        // With every selected chat read, mark-as-read is hidden and mark-unread is offered.
        assertFalse(Home.actionMenu(main).findItem(R.id.menu_mark_as_read).isVisible)
        Home.tapAction(main, R.id.menu_mark_unread)
        AppJourney.waitUntil { Home.rows(main).values.all { Home.counter(it) != null } }
    }

    @Test fun muteTwoChatsForAWeek() {
        val main = start()
        Home.longPress(main, "Trip"); Home.longPress(main, "Dinner")
        Home.tapAction(main, R.id.menu_mute)
        // Mute opens a sheet fragment tagged MuteOptions, and the row is found by its localized
        // one-week label.
        Home.pickFromSheet(main, "MuteOptions", main.getString(R.string.mute_type_one_week))
        // The server stores the chosen duration as the mute type one_week.
        AppJourney.waitUntil { serverView(trip).getJSONObject("user_settings").getJSONObject("mute").getString("type") == "one_week" }
        assertEquals("one_week", serverView(dinner).getJSONObject("user_settings").getJSONObject("mute").getString("type"))
        // An unmuted row holds an empty bitmap drawable (setImageBitmap(null)); a muted one the mute icon (a vector).
        AppJourney.waitUntil { Home.rows(main).values.all { it.findViewById<android.widget.ImageView>(R.id.mute_image_view).drawable.let { d -> d != null && d !is android.graphics.drawable.BitmapDrawable } } }

        Home.longPress(main, "Trip")
        // A muted chat offers unmute instead of mute.
        assertFalse(Home.actionMenu(main).findItem(R.id.menu_mute).isVisible)
        Home.tapAction(main, R.id.menu_un_mute)
        // Unmuting sets the server's mute type back to none.
        AppJourney.waitUntil { serverView(trip).getJSONObject("user_settings").getJSONObject("mute").getString("type") == "none" }
    }

    @Test fun addOneChatToTheHomeScreen() {
        val main = start()
        Home.longPress(main, "Trip")
        Home.tapAction(main, R.id.menu_add_to_home_screen)
        // Under Robolectric, ShortcutManager records the shortcuts that the app asks to pin.
        val shortcuts = main.getSystemService(android.content.pm.ShortcutManager::class.java)
        AppJourney.waitUntil { shortcuts.pinnedShortcuts.isNotEmpty() }
        // Exactly one shortcut is pinned, and its id is the chat id as text.
        assertEquals(trip.toString(), shortcuts.pinnedShortcuts.single().id)
        // Two chats make no home-screen entry.
        Home.longPress(main, "Trip"); Home.longPress(main, "Dinner")
        assertFalse(Home.actionMenu(main).findItem(R.id.menu_add_to_home_screen).isVisible)
    }

    @Test fun launcherShortcutsFollowTheRecentChats() {
        val main = start()
        AppJourney.goOnline()
        val shortcuts = main.getSystemService(android.content.pm.ShortcutManager::class.java)
        fun labels() = shortcuts.dynamicShortcuts.map { it.shortLabel.toString() }
        // The dynamic shortcuts are the launcher entries, and their short labels are the chat
        // titles.
        AppJourney.waitUntil { labels().containsAll(listOf("Trip", "Dinner")) }
        // A chat that starts while the app runs gets its shortcut with its first message.
        val eve = StandInUser(server, "+46703333333", "Eve")
        val party = eve.group("Party", mapOf(AppJourney.ME to "Ann"))
        eve.send(party, "come")
        AppJourney.waitUntil { "Party" in labels() }
        // A tap on it in the launcher opens that chat.
        val tap = shortcuts.dynamicShortcuts.single { it.shortLabel == "Party" }.intents.last()
        // Starts MainActivity with the shortcut's intent, as the launcher would; the chat screen
        // is then expected as the next started activity.
        org.robolectric.Robolectric.buildActivity(MainActivity::class.java, tap).setup()
        AppJourney.waitUntil { org.robolectric.Shadows.shadowOf(AppJourney.app).peekNextStartedActivity() != null }
        val chat = AppJourney.next(se.elvivel.android.ui.chatview.ChatViewActivity::class.java)
        // Every extra is scanned for a ChatID value, so the check does not depend on the extra's
        // key.
        assertEquals(party, chat.intent.extras!!.keySet().firstNotNullOf { chat.intent.extras!!.get(it) as? ChatID }.value)
    }

    @Test fun deleteTwoMarketingChats() {
        // Two marketing pushes (a push is the outside entry) each bring a chat of their own.
        val fcm = org.robolectric.Robolectric.buildService(se.elvivel.android.communication.notifications.fcm.FCMService::class.java).create().get()
        for (name in listOf("News", "Deals")) fcm.onMessageReceived(com.google.firebase.messaging.RemoteMessage(android.os.Bundle().apply {
            // The marketing payload is JSON under the marketing key, and the channel's name
            // becomes the chat title.
            putString("marketing", """{"channel":{"type":"$name","name":"$name"},"message":{"id":"m-$name","message":"Sale at $name"}}""")
        }))
        val main = start()
        Home.waitForRows(main, "News", "Deals")
        // A chat of the server is not deleted here.
        Home.longPress(main, "Trip"); Home.longPress(main, "News")
        // Delete is not offered when a server chat is in the selection.
        assertFalse(Home.actionMenu(main).findItem(R.id.menu_delete).isVisible)
        main.window.decorView.findViewById<android.view.View>(androidx.appcompat.R.id.action_mode_close_button).performClick()

        Home.longPress(main, "News"); Home.longPress(main, "Deals")
        Home.tapAction(main, R.id.menu_delete)
        // Only the two marketing chats disappear; the next line checks that the server chats
        // remain.
        AppJourney.waitUntil { Home.rows(main).keys.none { it == "News" || it == "Deals" } }
        assertEquals(setOf("Trip", "Dinner"), Home.rows(main).keys)
    }
}
