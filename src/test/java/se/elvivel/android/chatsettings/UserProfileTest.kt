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
import se.elvivel.android.chatsettings.ChatSettingsSupport.pressDialog
import se.elvivel.android.chatsettings.ChatSettingsSupport.serverChat
import se.elvivel.android.chatsettings.ChatSettingsSupport.storedChat
import se.elvivel.android.chatsettings.ChatSettingsSupport.row
import se.elvivel.android.databinding.ActivityUserProfileBinding
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.chatsettings.groupmembers.GroupMembersActivity
import se.elvivel.android.ui.common.userprofile.UserProfileActivity
import stubs.server.StubServer

/** Another user's profile, from her row in the group's members list: her data, block and unblock, media, message, admin rights, mute. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UserProfileTest {
    private lateinit var server: StubServer
    private lateinit var ann: StandInUser
    private lateinit var dora: StandInUser
    private lateinit var carl: StandInUser
    private var trip = 0L

    @Before fun setUp() {
        server = StubServer.start(0)
        server.setQuiet(System.getProperty("cs.verbose") == null)
        AppJourney.logIn(server)
        ann = StandInUser(server, AppJourney.ME, "Ann")
        carl = StandInUser(server, "+46701111111", "Carl")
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

    /** Dora's admin flag as the stand-in keeps it in Trip. */
    private fun doraIsAdmin(): Boolean = serverChat(ann, trip).getJSONArray("users").let { users ->
        (0 until users.length()).map { users.getJSONObject(it).getJSONObject("user") }.first { it.getLong("user_id") == dora.id }.getBoolean("is_admin")
    }

    private fun storedDoraIsAdmin() = storedChat(trip)!!.users.getUserById(dora.id)!!.isFriend

    @Test fun anAdminMakesHerAdminAndTakesItBack() {
        carl.call("PUT", "/v1/conversations/$trip/users/${ann.id}", mapOf("is_admin" to "1"))
        val (profile, binding) = openDora()
        AppJourney.waitUntil { binding.adminCheckBox.isShown }
        assertFalse(binding.adminCheckBox.isChecked)
        AppJourney.draw(profile, "chatsettings-08b-user-profile-admin-mute")

        binding.adminCheckBox.performClick()
        AppJourney.waitUntil { doraIsAdmin() && storedDoraIsAdmin() }
        assertTrue(binding.adminCheckBox.isChecked)

        binding.adminCheckBox.performClick()
        AppJourney.waitUntil { !doraIsAdmin() && !storedDoraIsAdmin() }
        assertFalse(binding.adminCheckBox.isChecked)
    }

    @Test fun aMemberWhoIsNoAdminIsRefusedAndTheBoxGoesBack() {
        val (profile, binding) = openDora()
        AppJourney.waitUntil { binding.adminCheckBox.isShown }
        binding.adminCheckBox.performClick()
        AppJourney.waitUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == profile.getString(R.string.generic_error_try_again) }
        assertFalse(binding.adminCheckBox.isChecked)
        assertFalse(doraIsAdmin())
    }

    @Test fun muteFromHerProfileMutesTheChatOnServerAndDatabase() {
        val (profile, binding) = openDora()
        AppJourney.waitUntil { binding.notificationsItem.isShown }
        assertEquals(profile.getString(R.string.mute_type_off), binding.notificationsItem.descriptionView.text.toString())
        binding.notificationsItem.performClick()
        AppJourney.idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val always = MuteTypeV2.getSelectableTypes().indexOf(MuteTypeV2.MODE_ALWAYS)
        assertEquals(profile.getString(R.string.mute_type_until_turn_on), dialog.listView.adapter.getItem(always).toString())
        dialog.listView.performItemClick(null, always, always.toLong())
        pressDialog(android.content.DialogInterface.BUTTON_POSITIVE)

        AppJourney.waitUntil { storedChat(trip)!!.muteType == MuteTypeV2.MODE_ALWAYS }
        assertEquals("always", serverChat(ann, trip).getJSONObject("user_settings").getJSONObject("mute").getString("type"))
        AppJourney.waitUntil { binding.notificationsItem.descriptionView.text.toString() == profile.getString(R.string.mute_type_until_turn_on) }
        AppJourney.draw(profile, "chatsettings-08c-user-profile-muted")
    }
}
