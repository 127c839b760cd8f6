package se.elvivel.android.background

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import se.elvivel.android.AppJourney
import se.elvivel.android.AppJourney.waitUntil
import se.elvivel.android.R
import se.elvivel.android.StandInUser
import se.elvivel.android.background.Background.notifications
import se.elvivel.android.background.Background.push
import se.elvivel.android.background.Background.texts
import se.elvivel.android.community.community
import se.elvivel.android.community.enterCompetition
import se.elvivel.android.community.join
import se.elvivel.android.stories.StoriesTestSupport as Stories
import stubs.server.StubServer

/** Pushes of the community and story kinds into FCMService: each carries the server's event in module_payload. */
@RunWith(RobolectricTestRunner::class)
class FeedPushTest {
    private lateinit var server: StubServer
    private lateinit var carl: StandInUser
    private val app get() = AppJourney.app

    @Before fun setUp() {
        server = StubServer.start(0)
        server.setQuiet(true)
        AppJourney.logIn(server)
        carl = StandInUser(server, "+46701111111", "Carl")
    }

    @After fun tearDown() {
        server.stop()
        stopKoin()
    }

    private fun pushed(type: String, event: JSONObject) = push(mapOf("payload_type" to type, "module_payload" to event.toString()))

    private fun column(sql: String, vararg args: Any): List<String> =
        Background.repository.database.openHelper.readableDatabase.query(sql, args).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    @Test fun aStoryAddedToTheFeedIsKeptAndAnnounced() {
        carl.chatWith().also { carl.send(it, "hi") }
        val ann = StandInUser(server, AppJourney.ME, "Ann")
        val id = Stories.postStory(server, carl)
        pushed("story_added_to_feed", JSONObject().put("story", Stories.feed(ann).getValue(id)))

        waitUntil { notifications().any { app.getString(R.string.new_story) in texts(it) && "Carl" in texts(it) } }
        waitUntil { column("SELECT story_id FROM story_entity").contains(id) }
    }

    @Test fun aDeletedCommunityLeavesTheAppAndIsAnnounced() {
        val community = carl.community("Birders", "Birds")
        StandInUser(server, AppJourney.ME, "Ann").join(community)
        AppJourney.startApp()
        waitUntil { column("SELECT id FROM community").contains(community) }
        carl.call("DELETE", "/v1/communities/$community")
        pushed("community_deleted", JSONObject().put("community_id", community).put("community_name", "Birders"))

        waitUntil { column("SELECT id FROM community").isEmpty() }
        waitUntil { notifications().any { app.getString(R.string.notification_community_deleted, "Birders") in texts(it) } }
        assertTrue(column("SELECT community_id FROM community_member WHERE community_id = ?", community).isEmpty())
    }

    @Test fun aVoteForAnnsEntryIsAnnounced() {
        val community = carl.community("Chess Club", "We play chess")
        StandInUser(server, AppJourney.ME, "Ann").join(community)
        val competition = server.createCompetition(community, "Spring Cup", "essay", 2)
        enterCompetition(server, AppJourney.ME, "Ann", competition, "Ann's essay")
        carl.callJson("POST", "/v1/competitions/$competition/vote", JSONObject().put("user_id", server.userId(AppJourney.ME).toString()).put("stage", 1))
        val list = carl.call("GET", "/v1/competitions/$competition/competitors?stage=1")
        val entry = list.getJSONArray("competitors").getJSONObject(0)
        val submission = entry.getJSONArray("submissions").getJSONObject(0)
        pushed("competition_submission_voted", JSONObject().put("competition_id", competition).put("user_id", entry.getString("user_id"))
            .put("name", entry.getString("name")).put("channel_id", entry.getString("channel_id"))
            .put("channel_backward_id", list.getJSONArray("channels").getJSONObject(0).getLong("id"))
            .put("submission", submission))

        waitUntil { notifications().any { app.getString(R.string.comp_push_submission_vote, "Ann's essay") in texts(it) && app.getString(R.string.competition) in texts(it) } }
    }

    @Test fun anAdminRoleInAChannelIsAnnounced() {
        val community = carl.community("Chess Club", "We play chess")
        val ann = StandInUser(server, AppJourney.ME, "Ann").also { it.join(community) }
        val channel = carl.callJson("POST", "/v1/communities/$community/channels", JSONObject().put("name", "Openings").put("description", "Talk about openings"))
            .getJSONObject("channel").getString("stid")
        ann.callJson("POST", "/v1/channels/$channel/join", JSONObject())
        val member = carl.callJson("POST", "/v1/channels/$channel/promote_to_admin", JSONObject().put("user_id", server.userId(AppJourney.ME).toString())).getJSONObject("member")
        val admins = carl.call("GET", "/v1/channels/$channel/admins").getJSONArray("admins")
        val by = (0 until admins.length()).map { admins.getJSONObject(it) }.single { it.getString("user_name") == "Carl" }
        pushed("channel_admin_updated", JSONObject().put("channel_id", channel).put("channel_name", "Openings").put("member", member).put("updated_by", by))

        waitUntil { notifications().any { app.getString(R.string.comm_new_role_notification, "Carl", "Openings") in texts(it) } }
    }
}
