/*
 * Checks the blocked users screen against the server the rule holds. Carl and Dora are blocked
 * through Ann's own API calls inside the block given to Menu.open, and the screen's list is then
 * awaited and drawn. Carl is unblocked through his row and the sheet's unblock row. The server's
 * blocked list is read back at the end, so the check covers both what the screen shows and what
 * the server keeps.
 */
package se.elvivel.android.chatsettings

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.appsettings.Menu
import se.elvivel.android.chatsettings.ChatSettingsSupport.row
import se.elvivel.android.chatsettings.ChatSettingsSupport.tapSheetRow
import se.elvivel.android.ui.blockedusers.BlockedUsersListActivity

/** The blocked users list from the Menu tab: the users Ann blocked, one unblocked by a tap. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BlockedUsersTest {
    /**
     * The rule's first argument is true unless the cs.verbose system property is set.
     */
    @get:Rule val standIn = StandInRule(System.getProperty("cs.verbose") == null, logIn = false)
    private val server get() = standIn.server

    @Test fun listsTheBlockedUsersAndUnblocksOne() {
        // lateinit because Ann is assigned inside the block passed to Menu.open, yet read after
        // that call returns.
        lateinit var ann: StandInUser
        val carl = StandInUser(server, "+46701111111", "Carl")
        val dora = StandInUser(server, "+46702222222", "Dora")
        val main = Menu.open(server) {
            ann = StandInUser(server, AppJourney.ME, "Ann")
            // Ann knows them from Carl's group.
            carl.group("Trip", mapOf(AppJourney.ME to "Ann", dora.phone to "Dora"))
            ann.call("PUT", "/v1/me/blocked/${carl.id}")
            ann.call("PUT", "/v1/me/blocked/${dora.id}")
        }
        val blocked = Menu.tap(main, R.string.app_settings_experimental, BlockedUsersListActivity::class.java)
        // The list fills in after the screen starts, so the drawing waits until both rows are
        // shown.
        AppJourney.waitUntil { row(blocked.window.decorView, "Carl") != null && row(blocked.window.decorView, "Dora") != null }
        AppJourney.draw(blocked, "chatsettings-07-blocked-users")
        assertEquals(listOf("Blocked users"), ChatSettingsSupport.texts(blocked.findViewById(R.id.material_toolbar)))

        row(blocked.window.decorView, "Carl")!!.performClick()
        tapSheetRow(blocked, blocked.getString(R.string.unblock_user))
        AppJourney.waitUntil { row(blocked.window.decorView, "Carl") == null }
        // Read from the server after the unblock: only Dora's id may remain, in a list of one.
        val list = ann.call("GET", "/v1/me/blocked").getJSONArray("blocked_users")
        assertEquals(listOf(dora.id), (0 until list.length()).map { list.getJSONObject(it).getLong("blocked_user_id") })
        assertEquals(true, row(blocked.window.decorView, "Dora") != null)
    }
}
