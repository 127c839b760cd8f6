package se.elvivel.android.chatsettings

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInUser
import se.elvivel.android.chatsettings.ChatSettingsSupport.openGroupSettings
import se.elvivel.android.chatsettings.ChatSettingsSupport.row
import se.elvivel.android.databinding.ActivityUserProfileBinding
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.chatsettings.groupmembers.GroupMembersActivity
import se.elvivel.android.ui.common.userprofile.UserProfileActivity
import stubs.server.StubServer

/** Another user's profile, from her row in the group's members list: her data, block and unblock, media, message. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UserProfileTest {
    private lateinit var server: StubServer
    private lateinit var ann: StandInUser
    private lateinit var dora: StandInUser
    private var trip = 0L

    @Before fun setUp() {
        server = StubServer.start(0)
        server.setQuiet(System.getProperty("cs.verbose") == null)
        AppJourney.logIn(server)
        ann = StandInUser(server, AppJourney.ME, "Ann")
        val carl = StandInUser(server, "+46701111111", "Carl")
        dora = StandInUser(server, "+46702222222", "Dora")
        trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann", dora.phone to "Dora"))
    }

    @After fun tearDown() {
        stopKoin()
        server.stop()
    }

    private fun openDora(): Pair<UserProfileActivity, ActivityUserProfileBinding> {
        val settings = openGroupSettings(AppJourney.startApp(), "Trip")
        settings.viewBinding.showAllMembersButton.performClick()
        val members = AppJourney.next(GroupMembersActivity::class.java)
        AppJourney.waitUntil { row(members.window.decorView, "Dora") != null }
        row(members.window.decorView, "Dora")!!.performClick()
        val profile = AppJourney.next(UserProfileActivity::class.java)
        return profile to profile.viewBinding
    }

    private fun blocked(): List<Long> = ann.call("GET", "/v1/me/blocked").getJSONArray("blocked_users")
        .let { list -> (0 until list.length()).map { list.getJSONObject(it).getLong("blocked_user_id") } }

    @Test fun showsHerDataBlocksAndUnblocksHerAndOpensTheMedia() {
        val (profile, binding) = openDora()
        AppJourney.waitUntil { binding.header.titleView.text.toString() == "Dora" }
        assertEquals(dora.phone, binding.header.subtitleView.text.toString())
        AppJourney.draw(profile, "chatsettings-08-user-profile")

        binding.buttonEight.performClick()
        AppJourney.waitUntil { (binding.buttonEight as android.widget.TextView).text == profile.getString(R.string.unblock_person) }
        assertEquals(listOf(dora.id), blocked())
        binding.buttonEight.performClick()
        AppJourney.waitUntil { (binding.buttonEight as android.widget.TextView).text == profile.getString(R.string.block_person) }
        assertEquals(emptyList<Long>(), blocked())

        binding.buttonNine.performClick()
        AppJourney.idle()
        val media = shadowOf(profile).nextStartedActivity
        assertEquals(trip, media.getLongExtra("chat_id", 0))
        assertTrue(media.component!!.className.endsWith("AttachmentHistoryActivity"))
    }

    @Test fun messageStartsAChatWithHerNotTheGroup() {
        val (profile, binding) = openDora()
        AppJourney.waitUntil { binding.header.titleView.text.toString() == "Dora" }
        binding.buttonOne.performClick()
        // No one-to-one chat with her is stored: chat creation opens with her as the contact.
        AppJourney.waitUntil { shadowOf(AppJourney.app).peekNextStartedActivity() != null }
        assertFalse(profile.isFinishing)
        val started = shadowOf(AppJourney.app).nextStartedActivity
        assertEquals(ChatCreationActivity::class.java.name, started.component!!.className)
        val options = started.getSerializableExtra("chat_creation_options") as ChatCreationOptions
        assertTrue(options.isContactMode)
        assertEquals(dora.phone, options.contact!!.phoneNumber!!.cleanPhoneNumber)
    }

    @Test fun messageOpensTheOneToOneChatWithHer() {
        val direct = dora.chatWith()
        val (profile, binding) = openDora()
        AppJourney.waitUntil { binding.header.titleView.text.toString() == "Dora" }
        binding.buttonOne.performClick()
        AppJourney.waitUntil { profile.isFinishing }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(profile).resultCode)
        assertEquals(direct, UserProfileActivity.getChatIdFromIntent(shadowOf(profile).resultIntent)!!.value)
    }
}
