/*
 * Checks what the inbox on the main screen shows after start: rows with their unread counters, the
 * story strip, the tab badges and the empty Communities tab, the suggested AI persona card, and
 * filtering by search. setUp fills the server first and only then starts the app, so the first
 * sync finds two groups with unread messages and one direct chat. The tests wait on views through
 * the Home helpers, because rows are not there the moment the app starts.
 */
package se.elvivel.android.home

import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import se.elvivel.android.ui.main.MainActivity

/** The main screen's inbox: its rows with their unread counters, and the search over them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h900dp")
class InboxTest {
    /**
     * A new rule for each test, so every test starts from a fresh server.
     */
    @get:Rule val standIn = StandInRule(quiet = true)
    private val server get() = standIn.server
    /**
     * Started once in setUp, after the server holds the chats; each test reads its inbox from
     * here.
     */
    private lateinit var main: MainActivity

    /**
     * Trip gets two messages and Dinner one, which gives the counters 2 and 1 checked below.
     */
    @Before fun setUp() {
        val carl = StandInUser(server, "+46701111111", "Carl")
        val dora = StandInUser(server, "+46702222222", "Dora")
        val trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann"))
        carl.send(trip, "one"); carl.send(trip, "two")
        val dinner = dora.group("Dinner", mapOf(AppJourney.ME to "Ann"))
        dora.send(dinner, "hi")
        // The first message of a direct chat the app has not seen yet is stored as read.
        carl.send(carl.chatWith(), "hello")
        main = AppJourney.startApp()
    }

    @Test fun theInboxListsChatsWithTheirUnreadCounts() {
        val rows = Home.waitForRows(main, "Trip", "Dinner", "Carl")
        AppJourney.draw(main, "home-01-inbox")
        assertEquals("2", Home.counter(rows.getValue("Trip")))
        assertEquals("1", Home.counter(rows.getValue("Dinner")))
        // Carl's direct chat shows no counter, though it holds one message.
        assertNull(Home.counter(rows.getValue("Carl")))
        // The story strip offers adding a story once.
        val strip = main.findViewById<android.view.View>(R.id.stories)
        val adds = mutableListOf<android.view.View>()
        // The callback collects each shown match and returns false, so find walks the whole strip
        // instead of stopping at the first match.
        Home.find(strip) { if (it is android.widget.TextView && it.isShown && it.text.toString() == main.getString(R.string.add_story)) adds.add(it); false }
        assertEquals(1, adds.size)
        // The Chats tab marks its unread chats; the Communities tab, with no community, has no mark.
        fun badgeShown(tab: Int) = (Home.find(main.window.decorView) { it is TextView && it.id == R.id.walkThroughText && it.text == main.getString(tab) }!!
            .parent as android.view.View).findViewById<android.view.View>(R.id.unreadBadge).isShown
        // A tab is found by its walkThroughText label, and its badge sits under the same parent;
        // Chats has unread chats and Communities has none.
        assertEquals(listOf(true, false), listOf(badgeShown(R.string.inbox_tabs_chats), badgeShown(R.string.inbox_tabs_communities)))
        // That tab, empty, says so instead of opening blank.
        (Home.find(main.window.decorView) { it is TextView && it.id == R.id.walkThroughText && it.text == main.getString(R.string.inbox_tabs_communities) }!!.parent as android.view.View).performClick()
        val empty = main.getString(R.string.inbox_empty_communities_title)
        // The empty-state title only shows once the tab switch has taken effect.
        AppJourney.waitUntil { Home.find(main.window.decorView) { it is TextView && it.isShown && it.text.toString() == empty } != null }
        AppJourney.draw(main, "home-01b-no-communities")
    }

    @Test fun aSuggestedAiPersonaOpensItsCardWhoseContinueStartsTheChat() {
        // The personas the first start fetched are suggested on the next.
        Home.waitForRows(main, "Trip")
        // The stored personas are read straight from the background repository's database.
        val db = se.elvivel.android.background.Background.repository.database
        AppJourney.waitUntil { db.openHelper.readableDatabase.query("SELECT name FROM ai_persona").use { it.count > 0 } }
        // A second start, which shadows the outer main; the suggestion is expected on this one.
        val main = AppJourney.startApp()
        var ada: android.view.View? = null
        // The match is a shown suggestion item with an Ada text inside it; the 20-second limit
        // allows for the suggestions to load.
        AppJourney.waitUntil(20_000) { ada = Home.find(main.window.decorView) { it is se.elvivel.android.ui.inbox.InboxSuggestionBoxItemView && it.isShown && Home.find(it) { t -> t is TextView && t.text.toString() == "Ada" } != null }; ada != null }
        ada!!.performClick()
        AppJourney.idle()
        // The persona card is the last dialog that is still showing.
        val dialog = org.robolectric.shadows.ShadowDialog.getShownDialogs().last { it.isShowing }
        val card = dialog.window!!.decorView
        // A dialog draws in a window of its own, so it is drawn with drawWindow instead of with
        // the activity.
        Home.drawWindow(card, "home-04-ai-persona")
        val go = card.findViewById<TextView>(R.id.ai_persona_continue_button)
        assertEquals(main.getString(R.string.continue_button), go.text.toString())
        go.performClick()
        AppJourney.waitUntil { org.robolectric.Shadows.shadowOf(AppJourney.app).peekNextStartedActivity() != null }
        val chat = AppJourney.next(se.elvivel.android.ui.chatview.ChatViewActivity::class.java)
        // Ada is enabled, so her chat offers the input rather than the persona-disabled warning.
        AppJourney.waitUntil { chat.chatViewModel.messageInputVisibility.value != null }
        AppJourney.draw(chat, "home-05-ai-persona-chat")
        assertEquals(true, chat.chatViewModel.messageInputVisibility.value?.show)
        assertEquals(true, chat.viewBinding.inputMessage.isShown)
    }

    @Test fun searchFiltersTheRows() {
        Home.waitForRows(main, "Trip", "Dinner", "Carl")
        // The toolbar is picked as the one whose menu has the search item.
        val toolbar = Home.find(main.window.decorView) { it is Toolbar && it.menu.findItem(R.id.item_search) != null } as Toolbar
        val item = toolbar.menu.findItem(R.id.item_search)
        item.expandActionView()
        val search = item.actionView as SearchView
        // Sets the query without submitting it, as typing would; the partial lower-case dinn
        // matches only Dinner.
        search.setQuery("dinn", false)
        AppJourney.waitUntil { Home.rows(main).keys == setOf("Dinner") }
        AppJourney.draw(main, "home-03-search")
        search.setQuery("zzqx", false)
        // A query that matches no title leaves no rows, and rows() then gives an empty map.
        AppJourney.waitUntil { Home.rows(main).isEmpty() }
    }
}
