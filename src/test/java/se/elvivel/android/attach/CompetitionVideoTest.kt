/*
 * Builds a video competition on the server through HTTP, then follows the app from the community
 * list to the competitor's channel and its vote button. The button must open VideoPlayerActivity
 * on the submitted clip's URL. All server data is created before the app logs in, so the screens
 * load it on first open.
 */
package se.elvivel.android.attach

import android.net.Uri
import com.google.android.material.tabs.TabLayout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.community.community
import se.elvivel.android.community.join
import se.elvivel.android.community.tapRow
import se.elvivel.android.community.texts
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.community.page.CommunityPageActivity
import se.elvivel.android.ui.videoplayer.VideoPlayerActivity

/** A competitor's video in a video competition plays in the video player from the competitor's channel. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class CompetitionVideoTest {
    /**
     * logIn = false keeps the app logged out until the server data below exists; it logs in on its
     * own further down.
     */
    @get:Rule val standIn = StandInRule(true, logIn = false)
    private val server get() = standIn.server

    @Test fun aCompetitorsVideoPlaysFromItsChannel() {
        val carl = StandInUser(server, "+46701111111", "Carl")
        val club = carl.community("Film Club", "Short films")
        // The app's own user joins the club, so the club shows among its communities.
        StandInUser(server, AppJourney.ME, "Ann").join(club)
        val competition = server.createCompetition(club, "Short Film", "video", 1)
        // The other member joins as a competitor; the competitor_name is the row the test later
        // taps.
        carl.callJson("POST", "/v1/competitions/$competition/join", JSONObject().put("competitor_name", "Carl's clip"))
        // The clip is posted as a multipart form upload with the MP4 bytes under the "file" part.
        val upload = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "clip.mp4", AttachTestSupport.mp4.toRequestBody("video/mp4".toMediaType())).build()
        val token = server.loginToken(carl.phone, carl.nickname)
        // The upload is sent straight through OkHttp with the member's login token in the
        // Auth-Token header. The response's file.id is what the submission refers to.
        val fileId = OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "/v1/competitions/$competition/upload")
            .header("Auth-Token", token).post(upload).build()).execute().use { JSONObject(it.body!!.string()).getJSONObject("file").getString("id") }
        // Adds the uploaded file as a submission and keeps the first submission's file URL, which
        // the player must receive.
        val clipUrl = carl.callJson("POST", "/v1/competitions/$competition/add_submission", JSONObject().put("submission_file_id", fileId))
            .getJSONObject("competitor").getJSONArray("submissions").getJSONObject(0).getJSONObject("file").getString("url")

        // The app logs in only now, after the club, competition and submission exist.
        AppJourney.logIn(server)
        val main = AppJourney.startApp()
        // The join-community menu item opens the list in which the club's description "Short
        // films" is shown.
        shadowOf(main).clickMenuItem(R.id.joinCommunityMenuButton)
        AppJourney.waitUntil { texts(main).contains("Short films") }
        tapRow(main.window.decorView, "Short films")
        val page = AppJourney.next(CommunityPageActivity::class.java)
        // The competition's tab is added once the page has loaded the community's competition.
        val tabs = page.findViewById<TabLayout>(R.id.tabs)
        // Index 2 is the third tab. It only exists once the page has added the competition tab, so
        // the test waits for more than two tabs before selecting it.
        AppJourney.waitUntil { tabs.tabCount > 2 }
        tabs.getTabAt(2)!!.select()
        AppJourney.waitUntil { texts(page).contains("Carl's clip") }
        tapRow(page.window.decorView, "Carl's clip")

        val chat = AppJourney.next(ChatViewActivity::class.java)
        // The vote button is shown in the competitor's channel only after that channel has loaded.
        AppJourney.waitUntil { chat.viewBinding.competitionVote.isShown }
        AppJourney.draw(chat, "competition-01-channel-vote")
        chat.viewBinding.competitionVote.performClick()
        val player = AppJourney.next(VideoPlayerActivity::class.java)
        // The player is opened with the submitted clip's URL as its "uri" extra.
        assertEquals(Uri.parse(clipUrl), player.intent.getParcelableExtra<Uri>("uri"))
        AppJourney.draw(player, "competition-02-video-player")
    }
}
