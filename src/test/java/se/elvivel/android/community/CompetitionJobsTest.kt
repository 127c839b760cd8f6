/*
 * Drives the competition features end to end under Robolectric. Each test first seeds the server
 * through the rule's users (community, competition, entries, votes), then logs the device user in,
 * starts the app and walks its screens, checking shown texts, server state and drawn screenshots.
 * The private helpers chain together: competition() builds the data, competitionTab() opens the
 * community page's third tab, and infoPage() goes from that tab's row through the chat to the info
 * page. competitors() reads stage 1 back from the server, so assertions check what the app sent.
 * Each test seeds its data before calling AppJourney.logIn and startApp.
 */
package se.elvivel.android.community

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
import se.elvivel.android.attach.DeviceFiles
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.community.page.CommunityPageActivity
import se.elvivel.android.ui.competition.CompetitionChannelInfoPageActivity
import se.elvivel.android.ui.competition.CompetitionLeaderboardListActivity
import se.elvivel.android.ui.competition.SubmitContributionActivity
import se.elvivel.android.ui.competition.UploadCompetitionForegroundService
import se.elvivel.android.ui.png.PngListActivity

/** The competition jobs from the app's start: a competitor's info page, a contribution, a vote, the leaderboard, the PNG list. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class CompetitionJobsTest {
    /** Carl, then Dan, are the stand-in's first users. */
    @get:Rule val standIn = StandInRule(quiet = true, logIn = false) { carl; dan = StandInUser(server, "+46702222222", "Dan") }
    /**
     * Getters rather than stored values, so they read the rule's objects each time a test uses
     * them, after the rule has set them up.
     */
    private val server get() = standIn.server
    private val carl get() = standIn.carl
    /**
     * Assigned inside the rule's block, so reading it before the rule has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dan: StandInUser

    /** Chess Club with the competition Spring Cup (essays, two stages) that Dan has entered; Ann is a member. */
    private fun competition(): String {
        // The description is the text of the join list's row, which competitionTab waits for and
        // taps.
        val id = carl.community("Chess Club", "We play chess")
        dan.join(id)
        // AppJourney.ME is the phone the app logs in with, so this makes the device user a member
        // without entering them.
        StandInUser(server, AppJourney.ME, "Ann").join(id)
        val competition = server.createCompetition(id, "Spring Cup", "essay", 2)
        // Dan's entry is named "Dan's essay", the default text competitionTab waits for and
        // infoPage taps.
        enterCompetition(server, dan.phone, "Dan", competition, "Dan's essay")
        return competition
    }

    /** Main screen -> "Join a community" -> the community's row -> its page on the competition tab (its one-time tip closed). */
    private fun competitionTab(shown: String = "Dan's essay"): CommunityPageActivity {
        val main = AppJourney.startApp()
        shadowOf(main).clickMenuItem(R.id.joinCommunityMenuButton)
        waitUntil { texts(main).contains("We play chess") }
        tapRow(main.window.decorView, "We play chess")
        val page = AppJourney.next(CommunityPageActivity::class.java)
        val tabs = page.findViewById<TabLayout>(R.id.tabs)
        // getTabAt(2) is only safe once three tabs exist; selecting earlier would hit a null tab.
        waitUntil { tabs.tabCount == 3 }
        tabs.getTabAt(2)!!.select()
        waitForText(page, shown)
        val decor = page.window.decorView as ViewGroup
        (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<com.getkeepsafe.taptargetview.TapTargetView>().forEach { it.dismiss(false) }
        AppJourney.idle()
        return page
    }

    /** The competition tab's row -> the competitor's channel -> its title -> the competitor's info page. */
    private fun infoPage(page: CommunityPageActivity, drawChat: String? = null): CompetitionChannelInfoPageActivity {
        tapRow(page.window.decorView, "Dan's essay")
        val chat = AppJourney.next(ChatViewActivity::class.java)
        // The title is tapped only after the chat's view model holds the competitor's submissions.
        waitUntil { chat.chatViewModel.channelJoin?.competitorSubmissions != null }
        drawChat?.let { draw(chat, it) }
        chat.supportActionBar!!.customView.findViewById<View>(R.id.actionbar_title_container).performClick()
        // The info page is ready once its stage 1 title shows.
        return AppJourney.next(CompetitionChannelInfoPageActivity::class.java).also { waitForText(it, "Dan's essay, stage 1") }
    }

    /** The stand-in's competitors of stage 1, as Carl reads them. */
    private fun competitors(competition: String) = carl.call("GET", "/v1/competitions/$competition/competitors?stage=1").getJSONArray("competitors")

    @Test
    fun aCompetitorsInfoPageFromTheCommunityPage() {
        competition()
        AppJourney.logIn(server)
        val page = competitionTab()
        // The device user is a member who has not entered, so the page offers entry.
        assertTrue(texts(page).contains("Enter the competition"))
        draw(page, "competition-01-tab")
        val info = infoPage(page, "competition-02-competitor-channel")
        // Nobody has voted in this setup, so the count starts at zero.
        waitForText(info, "0 votes")
        assertTrue(texts(info).containsAll(listOf("Dan's essay", "Chess Club", "Like", "Share")))
        draw(info, "competition-02-info-page")
    }

    @Test
    fun aMemberSubmitsAnEssayThroughTheUploadService() {
        val competition = competition()
        // The bytes open with a PDF header; their count is checked against the server's stored
        // size at the end.
        val essay = "%PDF-1.4 Ann's essay on openings".toByteArray()
        val essayUri = DeviceFiles.add(DeviceFiles.documents, 1, "essay.pdf", "application/pdf", essay)
        AppJourney.logIn(server)
        val page = competitionTab()
        page.findViewById<View>(R.id.join_competition_button).performClick()
        val submit = AppJourney.next(SubmitContributionActivity::class.java)
        waitForText(submit, "Send an essay to the competition")
        val continueButton = submit.findViewById<View>(R.id.continue_button)
        // Continue stays disabled until a file is chosen.
        assertFalse(continueButton.isEnabled)

        submit.findViewById<View>(R.id.select_button).performClick()
        AppJourney.idle()
        val picker = shadowOf(submit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // Answers the captured document picker as if the user had picked essayUri.
        shadowOf(submit).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(essayUri))
        waitForText(submit, "essay.pdf")
        assertTrue(continueButton.isEnabled)
        draw(submit, "competition-03-file-chosen")

        continueButton.performClick()
        waitUntil { submit.findViewById<View>(R.id.text_input_layout) != null }
        val name = submit.findViewById<TextInputLayout>(R.id.text_input_layout)
        val send = submit.findViewById<View>(R.id.button)
        name.editText!!.setText("Ann")
        // "Ann" has 3 characters; moving the clock past the debounce lets validation run and show
        // the minimum-length error.
        advance(1100)
        assertEquals("At least 5 characters", name.error)
        assertFalse(send.isEnabled)
        // "Ann's essay" has 11 characters, which clears the 5-character minimum.
        name.editText!!.setText("Ann's essay")
        advance(1100)
        assertTrue(send.isEnabled)
        draw(submit, "competition-04-entry-name")

        // The system runs the service the screen starts and binds: here the test plays it.
        val service = Robolectric.buildService(UploadCompetitionForegroundService::class.java).create()
        val component = ComponentName(AppJourney.app, UploadCompetitionForegroundService::class.java)
        // Registers the service's binder, so the screen's bindService call connects to this
        // instance.
        shadowOf(AppJourney.app).setComponentNameAndServiceForBindService(component, service.get().onBind(Intent()))
        send.performClick()
        AppJourney.idle()
        val started = checkNotNull(shadowOf(AppJourney.app).nextStartedService) { "no service started" }
        assertEquals(component.className, started.component!!.className)
        assertTrue(texts(submit).contains("Uploading"))
        // Delivers the intent the screen started (flags 0, start id 1), which runs the upload.
        service.withIntent(started).startCommand(0, 1)
        waitForText(submit, "Your entry is in. Share it so people vote for it.")
        draw(submit, "competition-05-entry-sent")
        val entries = competitors(competition).toString()
        // Passing entries as the message prints the server's competitor list if the check fails.
        assertTrue(entries, entries.contains("\"name\":\"Ann's essay\""))
        assertTrue(entries, entries.contains("\"size\":${essay.size}"))
    }

    @Test
    fun aMemberVotesForAnEntry() {
        val competition = competition()
        AppJourney.logIn(server)
        val info = infoPage(competitionTab())
        waitForText(info, "Like")
        tapRow(info.window.decorView, "Like")
        // Dan is the only entrant here, so index 0 is his entry; the vote counts once the server
        // records 1.
        waitUntil { competitors(competition).getJSONObject(0).getJSONArray("submissions").getJSONObject(0).getInt("votes") == 1 }
        waitUntil { texts(lastDialog().window!!.decorView).contains("You voted for Dan's essay") }
        draw(info, "competition-06-voted")
        se.elvivel.android.home.Home.drawWindow(lastDialog().window!!.decorView, "competition-07-vote-dialog")
    }

    @Test
    fun aVoteForOnesOwnEntryIsRefused() {
        val competition = competition()
        // The device user enters as well, so the Like on their own entry is a vote for themselves.
        enterCompetition(server, AppJourney.ME, "Ann", competition, "Ann's essay")
        AppJourney.logIn(server)
        val page = competitionTab("Ann's essay")
        tapRow(page.window.decorView, "Ann's essay")
        val chat = AppJourney.next(ChatViewActivity::class.java)
        waitUntil { chat.chatViewModel.channelJoin?.competitorSubmissions != null }
        chat.supportActionBar!!.customView.findViewById<View>(R.id.actionbar_title_container).performClick()
        val info = AppJourney.next(CompetitionChannelInfoPageActivity::class.java)
        waitForText(info, "Like")
        tapRow(info.window.decorView, "Like")
        // The refused vote surfaces only as a generic error toast.
        waitUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Something went wrong, try again" }
        // Reads the competitor at index 1, whose vote count must stay at 0.
        assertEquals(0, competitors(competition).getJSONObject(1).getJSONArray("submissions").getJSONObject(0).getInt("votes"))
        // Like remains shown, so the page did not mark a vote.
        assertTrue(texts(info).contains("Like"))
    }

    @Test
    fun theLeaderboardListsTheResultsOnceAStageEnds() {
        val competition = competition()
        enterCompetition(server, carl.phone, "Carl", competition, "Carl's essay")
        // Carl's vote goes to Dan's user id in stage 1, giving the board a leader to show as
        // Winner.
        carl.callJson("POST", "/v1/competitions/$competition/vote", JSONObject().put("user_id", dan.id.toString()).put("stage", 1))
        // Ending stage 1 is what makes the tab show the "Stage 2" row tapped below.
        server.finishCompetitionStage(competition)
        AppJourney.logIn(server)
        val page = competitionTab("Stage 2")
        tapRow(page.window.decorView, "Stage 2")
        val board = AppJourney.next(CompetitionLeaderboardListActivity::class.java)
        // The rows and the toolbar's stage come from two stored rows: wait for both.
        waitUntil { texts(board).containsAll(listOf("Carl's essay", "Dan's essay", "Winner", "Completed", "Stage 2", "Spring Cup")) }
        draw(board, "competition-08-leaderboard")
    }

    @Test
    fun joinPngListsThePublicChats() {
        // Each user joins a different public group, so the list must show both #chess and
        // #football.
        carl.call("POST", "/v2/png/join", mapOf("groupname" to "chess"))
        dan.call("POST", "/v2/png/join", mapOf("groupname" to "football"))
        AppJourney.logIn(server)
        val main = AppJourney.startApp()
        // The inbox first syncs the server's feature toggles, which let the PNG list open.
        waitUntil { org.koin.java.KoinJavaComponent.get<se.elvivel.android.app.FeatureGate>(se.elvivel.android.app.FeatureGate::class.java).isAllowPNGFeatureEnabled }
        // Tapped only after the gate allows PNG, so the button leads to PngListActivity.
        shadowOf(main).clickMenuItem(R.id.joinPNGButton)
        val png = AppJourney.next(PngListActivity::class.java)
        // Waits for one group to load, then checks the other is in the same list.
        waitForText(png, "#football")
        assertTrue(texts(png).contains("#chess"))
        draw(png, "competition-09-png-list")
    }
}
