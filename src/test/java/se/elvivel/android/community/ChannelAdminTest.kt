/*
 * Walks the app through a channel's admin tasks from login onward, with every other user and all
 * the server state created over HTTP before the app starts. Each test first builds the community
 * and channel as Ann and Carl (usually through annsChannel), then logs the app in with AppJourney,
 * moves between screens by tapping rows, menu items and dialogs, and checks the result by querying
 * the server as Carl. Server calls and screen updates finish asynchronously, so each check polls
 * with waitUntil rather than asserting once. The rule's block creates Carl before Ann, which is
 * the order the class comment relies on.
 */
package se.elvivel.android.community

import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.AppJourney.draw
import se.elvivel.android.AppJourney.waitUntil
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.chatview.ChatTestSupport
import se.elvivel.android.ui.community.adminchannellist.ChannelAdminListActivity
import se.elvivel.android.ui.community.channelmemberpermissions.ChannelMemberPermissionActivity
import se.elvivel.android.ui.community.channelmemberssearch.ChannelMembersListActivity
import se.elvivel.android.ui.community.communitymemberpermissions.SwitchCheckMaterialView

/** Channel jobs from the app's start: a member's permissions, the admins and their log from the channel page, one's own post, the chat's share options. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class ChannelAdminTest {
    /** Carl, then Ann, are the stand-in's first users. */
    @get:Rule val standIn = StandInRule(quiet = true, logIn = false) { carl; ann = StandInUser(server, AppJourney.ME, "Ann") }
    /**
     * A getter rather than a stored value, so each access reads the rule's current server instead
     * of a copy taken when the test object was built.
     */
    private val server get() = standIn.server
    private val carl get() = standIn.carl
    /**
     * Assigned inside the rule's block; reading it before the rule has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ann: StandInUser

    /** Ann's community "Chess Club" with her channel "Openings", which Carl joined; gives the channel's stid. */
    private fun annsChannel(): String {
        // Ann owns the community, so the app's login in each test sees her rights: she can promote
        // and read logs, while Carl is the member acted on.
        val id = ann.community("Chess Club", "We play chess")
        carl.join(id)
        val channel = ann.callJson("POST", "/v1/communities/$id/channels", JSONObject().put("name", "Openings").put("description", "Talk about openings"))
            .getJSONObject("channel").getString("stid")
        // Joining the community at 179 is a separate call from joining the channel, so Carl joins
        // here as well; only then is he a channel member the owner's search can find.
        carl.callJson("POST", "/v1/channels/$channel/join", JSONObject())
        return channel
    }

    /**
     * Holds the switch pressed only for the length of the click and releases it afterwards, so the
     * view is not left in a pressed state.
     */
    private fun press(row: SwitchCheckMaterialView) = row.switchMaterialView.run { isPressed = true; performClick(); isPressed = false }

    @Test
    fun theOwnerMakesAMemberAnAdminAndGrantsAPermission() {
        val channel = annsChannel()
        AppJourney.logIn(server)
        val page = channelPage(openingsChat())
        waitForText(page, "Members and permissions")
        tapRow(page.window.decorView, "Members and permissions")
        val members = AppJourney.next(ChannelMembersListActivity::class.java)
        // Two letters are typed, since a single letter only brings a prompt on the members
        // screens; the clock is then moved 500 ms on before results are awaited.
        members.findViewById<android.widget.EditText>(R.id.search_bar).setText("ca")
        advance(500)
        waitForText(members, "Carl")
        tapRow(members.window.decorView, "Carl")
        val permissions = AppJourney.next(ChannelMemberPermissionActivity::class.java)
        waitForText(permissions, "Carl")
        val promote = permissions.findViewById<SwitchCheckMaterialView>(R.id.promote_admin)
        // The switch is pressed only once it is enabled; the check then polls the server's admin
        // list, because the change reaches it asynchronously.
        waitUntil { promote.switchMaterialView.isEnabled }
        press(promote)
        waitUntil { carl.call("GET", "/v1/channels/$channel/admins").toString().contains("Carl") }

        val deleteComments = permissions.findViewById<SwitchCheckMaterialView>(R.id.delete_comments)
        waitUntil { deleteComments.switchMaterialView.isEnabled }
        press(deleteComments)
        // Both conditions must hold for the same admin object: Carl is listed and his permissions
        // have delete_comments true; optBoolean gives false when the key is missing, so a row
        // without it keeps the wait going.
        waitUntil {
            val admins = carl.call("GET", "/v1/channels/$channel/admins").getJSONArray("admins")
            (0 until admins.length()).map { admins.getJSONObject(it) }
                .any { it.toString().contains("Carl") && it.getJSONObject("permissions").optBoolean("delete_comments") }
        }
        draw(permissions, "channel-09-member-permissions")

        // Closing the permissions screen brings the channel page back on top before its next row
        // is tapped.
        permissions.finish()
        tapRow(page.window.decorView, "Permission settings")
        val admins = AppJourney.next(ChannelAdminListActivity::class.java)
        waitForText(admins, "Carl")
        // containsAll checks that the labels appear somewhere on the screen, not that each role
        // sits next to its name.
        assertTrue(texts(admins).containsAll(listOf("Ann", "Owner", "Carl", "Admin")))
        draw(admins, "channel-10-admins")
    }

    @Test
    fun theOwnerReadsTheAdminsLogFromTheChannelPage() {
        val channel = annsChannel()
        // The channel's community_id is read from the server so that Ann can promote Carl at
        // community level, the action the log entry at 236 describes.
        val community = carl.call("GET", "/v1/channels/$channel").getJSONObject("channel").getString("community_id")
        ann.callJson("POST", "/v1/communities/$community/admins/${carl.id}", JSONObject())
        AppJourney.logIn(server)
        val page = channelPage(openingsChat())
        waitForText(page, "Members and permissions")
        tapRow(page.window.decorView, "Activity log")
        // Waits until the log activity's start has been recorded, so AppJourney.next has an intent
        // to take.
        waitUntil { shadowOf(AppJourney.app).peekNextStartedActivity() != null }
        val log = AppJourney.next(se.elvivel.android.ui.adminslogs.AdminsLogsListActivity::class.java)
        waitForText(log, "Ann made Carl an admin")
        draw(log, "channel-11-admins-log")
    }

    @Test
    fun aMembersOwnPostShowsHerName() {
        // Here the roles are swapped: Carl owns the community and writes the first post, and Ann
        // joins the community and the channel afterwards.
        val id = carl.community("Chess Club", "We play chess")
        ann.join(id)
        val channel = carl.callJson("POST", "/v1/communities/$id/channels", JSONObject().put("name", "Openings").put("description", "Talk about openings"))
            .getJSONObject("channel").getString("stid")
        carl.post(channel, "Which opening do you play?")
        ann.callJson("POST", "/v1/channels/$channel/join", JSONObject())
        AppJourney.logIn(server)
        // The app is put online, since the author's row comes from a websocket event, as the
        // comment at 255 explains.
        AppJourney.goOnline()
        val chat = openingsChat()
        waitUntil { ChatTestSupport.shownMessages(chat).contains("Which opening do you play?") }
        ChatTestSupport.type(chat, "The Sicilian")
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        waitUntil { carl.call("GET", "/v1/channels/$channel/posts").toString().contains("The Sicilian") }
        // The websocket's post event carries the post's participants, which store the author's row in the channel's chat.
        waitUntil { ChatTestSupport.row(chat.viewBinding.listMessages, "The Sicilian")?.let { texts(it).contains("Ann") } == true }
        // Carl's name, as the author of the first post, is still shown after Ann's post has
        // arrived.
        assertTrue(texts(chat).contains("Carl"))
        draw(chat, "channel-12-own-post")
    }

    @Test
    fun aMemberSharesTheChannelsQrFromItsChat() {
        annsChannel()
        AppJourney.logIn(server)
        val chat = openingsChat()
        // The share options here come from the chat's own menu item, not from the channel page as
        // in ChannelJobsTest.
        shadowOf(chat).clickMenuItem(R.id.action_share)
        AppJourney.idle()
        ChatTestSupport.drawView(lastDialog().window!!.decorView, "channel-13-chat-share-options")
        // lastDialog is read again rather than reused, so the tap goes to whichever dialog is on
        // top now.
        tapRow(lastDialog().window!!.decorView, "Scan QR code")
        val qr = AppJourney.next(se.elvivel.android.ui.qr.channel.ChannelQRActivity::class.java)
        waitForText(qr, "Openings")
        draw(qr, "channel-14-chat-qr")
    }
}
