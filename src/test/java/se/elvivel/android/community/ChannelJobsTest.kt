/*
 * Runs a community channel's everyday jobs through the app's screens, from login onward: joining
 * and posting, reacting and commenting, the channel page, its QR and muting. The rule creates
 * Carl, who in most tests owns the community "Chess Club" and its channel "Openings" built by
 * openings(); Ann, created with AppJourney.ME, is the user the app logs in as. Each test prepares
 * server state over HTTP as these users, calls AppJourney.logIn, then opens screens with
 * AppJourney.next and proves the outcome on the server and on screen through waitUntil polls,
 * since both update asynchronously.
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
import se.elvivel.android.ui.chatview.ChatViewActivity

/** A community channel's jobs from the app's start: its chat (post, comment, react), members, admins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class ChannelJobsTest {
    /**
     * The block only reads carl, so he exists before each test; Ann is made per test where one
     * needs her.
     */
    @get:Rule val standIn = StandInRule(quiet = true, logIn = false) { carl }
    private val server get() = standIn.server
    /**
     * Getters read the rule's values afresh on each access rather than keeping a copy from
     * construction.
     */
    private val carl get() = standIn.carl

    /** Carl's community "Chess Club" with his channel "Openings" (Ann a member of the community); gives the channel's stid. */
    private fun openings(): String {
        val id = carl.community("Chess Club", "We play chess")
        // Ann joins the community but not the channel, so a test that needs her in the channel
        // joins her separately; aMemberJoinsAChannelAndPosts relies on her not being in it yet, so
        // that a join dialog appears.
        StandInUser(server, AppJourney.ME, "Ann").join(id)
        return carl.callJson("POST", "/v1/communities/$id/channels", JSONObject().put("name", "Openings").put("description", "Talk about openings"))
            .getJSONObject("channel").getString("stid")
    }

    @Test
    fun aMemberJoinsAChannelAndPosts() {
        val channel = openings()
        carl.post(channel, "Which opening do you play?")
        AppJourney.logIn(server)
        val page = channelsTab()
        tapRow(page.window.decorView, "Openings")
        AppJourney.idle()
        // The join dialog is drawn before its button is pressed, while it is still the last dialog
        // shown.
        ChatTestSupport.drawView(lastDialog().window!!.decorView, "channel-01-join")
        lastDialog().findViewById<android.view.View>(R.id.join_button).performClick()
        // Waits until the chat's start has been recorded before AppJourney.next takes it.
        waitUntil { shadowOf(AppJourney.app).peekNextStartedActivity() != null }
        val chat = AppJourney.next(ChatViewActivity::class.java)
        waitUntil { ChatTestSupport.shownMessages(chat).contains("Which opening do you play?") }
        draw(chat, "channel-02-posts")

        ChatTestSupport.type(chat, "The Sicilian")
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        // Checks the server before the screen: the post must have reached the channel's posts,
        // then the chat must show it.
        waitUntil { carl.call("GET", "/v1/channels/$channel/posts").toString().contains("The Sicilian") }
        waitUntil { ChatTestSupport.shownMessages(chat).contains("The Sicilian") }
        // The chat shows the channel's name with a leading # somewhere on screen.
        assertTrue(texts(chat).contains("#Openings"))
        draw(chat, "channel-03-posted")
    }

    @Test
    fun aMemberReactsToAPostAndCommentsOnIt() {
        val channel = openings()
        // The post's id is kept for the comments query at 362, which filters by post_id.
        val post = carl.post(channel, "Which opening do you play?")
        // Joining the channel before login lets openingsChat open the chat directly, without the
        // join dialog.
        StandInUser(server, AppJourney.ME, "Ann").callJson("POST", "/v1/channels/$channel/join", JSONObject())
        AppJourney.logIn(server)
        val chat = openingsChat()
        waitUntil { ChatTestSupport.shownMessages(chat).contains("Which opening do you play?") }

        ChatTestSupport.longPress(chat, "Which opening do you play?")
        val picker = shadowOf(AppJourney.app).latestPopupWindow
        val emojis = picker.contentView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.reaction_recycler_view)
        // At least two emojis must be listed, because the second one (index 1) is the one chosen;
        // single() also fails unless that item shows exactly one text.
        waitUntil { emojis.childCount > 1 }
        val emoji = ChatTestSupport.texts(emojis.getChildAt(1)).single()
        emojis.getChildAt(1).performClick()
        // The same emoji text must show up both in the server's posts and in the post's row on
        // screen.
        waitUntil { carl.call("GET", "/v1/channels/$channel/posts").toString().contains(emoji) }
        waitUntil { ChatTestSupport.row(chat.viewBinding.listMessages, "Which opening do you play?")?.let { ChatTestSupport.texts(it).contains(emoji) } == true }
        draw(chat, "channel-04-reacted")

        val row = ChatTestSupport.row(chat.viewBinding.listMessages, "Which opening do you play?")!!
        // Only a LeaveCommentView that is actually shown counts; if there is none, the
        // AssertionError carries dump(row) so the failure shows what the row held.
        val leaveComment = ChatTestSupport.views(row).firstOrNull { it is se.elvivel.android.ui.chatview.views.LeaveCommentView && it.isShown } ?: throw AssertionError(dump(row))
        leaveComment.findViewById<android.view.View>(R.id.iv_icon).performClick()
        waitUntil { shadowOf(AppJourney.app).peekNextStartedActivity() != null }
        // The comments open in a second ChatViewActivity, on top of the channel's chat.
        val comments = AppJourney.next(ChatViewActivity::class.java)
        ChatTestSupport.type(comments, "e4 always")
        comments.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        // The comment is checked on the server through post_comments for the post's id, not
        // through the posts list.
        waitUntil { carl.call("GET", "/v1/channels/$channel/post_comments?post_id=$post").toString().contains("e4 always") }
        draw(comments, "channel-05-comment")
    }
    @Test
    fun theOwnerOpensTheChannelPageAndFindsAMember() {
        // Here Ann owns the community and Carl is the member, so the page shows the owner's rows.
        val me = StandInUser(server, AppJourney.ME, "Ann")
        val id = me.community("Chess Club", "We play chess")
        carl.join(id)
        val channel = me.callJson("POST", "/v1/communities/$id/channels", JSONObject().put("name", "Openings").put("description", "Talk about openings"))
            .getJSONObject("channel").getString("stid")
        carl.callJson("POST", "/v1/channels/$channel/join", JSONObject())
        AppJourney.logIn(server)
        val settings = channelPage(openingsChat())
        waitForText(settings, "Members and permissions")
        draw(settings, "channel-06-page")

        tapRow(settings.window.decorView, "Members and permissions")
        val members = AppJourney.next(se.elvivel.android.ui.community.channelmemberssearch.ChannelMembersListActivity::class.java)
        val search = members.findViewById<android.widget.EditText>(R.id.search_bar)
        search.setText("ca")
        // The clock moves 500 ms on after the two letters are typed, before Carl is awaited in the
        // results.
        advance(500)
        waitForText(members, "Carl")
        draw(members, "channel-07-members")
    }

    @Test
    fun aMemberOpensTheChannelsQrFromItsPage() {
        val channel = openings()
        StandInUser(server, AppJourney.ME, "Ann").callJson("POST", "/v1/channels/$channel/join", JSONObject())
        AppJourney.logIn(server)
        val page = channelPage(openingsChat())
        // Waits for the row's text, since the page fills in after it opens.
        waitForText(page, "Share channel")
        tapRow(page.window.decorView, "Share channel")
        AppJourney.idle()
        // Share channel opens a dialog; the QR screen is reached from its "Scan QR code" row.
        tapRow(lastDialog().window!!.decorView, "Scan QR code")
        val qr = AppJourney.next(se.elvivel.android.ui.qr.channel.ChannelQRActivity::class.java)
        waitForText(qr, "Openings")
        draw(qr, "channel-08-qr")
    }

    @Test
    fun aMemberMutesTheChannelFromItsPage() {
        val channel = openings()
        StandInUser(server, AppJourney.ME, "Ann").callJson("POST", "/v1/channels/$channel/join", JSONObject())
        AppJourney.logIn(server)
        val page = channelPage(openingsChat())
        waitForText(page, "Mute")
        tapRow(page.window.decorView, "Mute")
        AppJourney.idle()
        // The mute sheet is found by its fragment tag; the cast fails at once if something else
        // holds that tag.
        val sheet = page.supportFragmentManager.findFragmentByTag("MuteV2Dialog") as androidx.fragment.app.DialogFragment
        tapRow(sheet.requireView(), "Until I turn it on")
        // The page shows the mode the server took, from the channel's stored row.
        waitForText(page, "Until I turn it on")
        draw(page, "channel-09-muted")
    }
}
