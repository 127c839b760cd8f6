package se.elvivel.android.chatsettings

import android.content.DialogInterface
import android.view.Menu
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.chatsettings.ChatSettingsSupport.enterText
import se.elvivel.android.chatsettings.ChatSettingsSupport.openGroupSettings
import se.elvivel.android.chatsettings.ChatSettingsSupport.pressDialog
import se.elvivel.android.chatsettings.ChatSettingsSupport.serverChat
import se.elvivel.android.chatsettings.ChatSettingsSupport.serverMembers
import se.elvivel.android.chatsettings.ChatSettingsSupport.storedChat
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsActivity

/** Group settings from the app's start: the inbox row, the chat's title, then the settings' own rows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GroupSettingsTest {
    @get:Rule val standIn = StandInRule(System.getProperty("cs.verbose") == null) {
        ann = StandInUser(server, AppJourney.ME, "Ann")
        carl // made now (the rule makes Carl when first used)
        StandInUser(server, "+46702222222", "Dora")
        trip = ann.group("Trip", mapOf(carl.phone to "Carl", "+46702222222" to "Dora"))
    }
    private val server get() = standIn.server
    private lateinit var ann: StandInUser
    private val carl get() = standIn.carl
    private val trip get() = standIn.trip

    private fun open(): GroupSettingsActivity = openGroupSettings(AppJourney.startApp(), "Trip")

    private fun menu(settings: GroupSettingsActivity, title: Int) {
        // The menu's items follow the loaded chat (admin or not, hidden or not): wait for it, then for the
        // menu built again from it.
        AppJourney.waitUntil { settings.viewModel.loadedEvent.value != null }
        val items = { shadowOf(settings).optionsMenu.let { menu -> (0 until menu.size()).map { menu.getItem(it) } } }
        AppJourney.waitUntil { items().any { it.title == settings.getString(title) } }
        val item = items().first { it.title == settings.getString(title) }
        settings.onOptionsItemSelected(item)
        AppJourney.idle()
    }

    @Test fun renamesTheGroupAndRefusesAnEmptyName() {
        val settings = open()
        AppJourney.draw(settings, "chatsettings-01-group-settings")
        settings.viewBinding.nameRow.performClick()
        val refused = enterText("   ")
        assertTrue(refused.isShowing)
        assertEquals(settings.getString(R.string.error_text_input_minimum_length, 5), refused.findViewById<TextInputLayout>(R.id.editTextInputLayout)!!.error)
        refused.dismiss()

        settings.viewBinding.nameRow.performClick()
        enterText("Beach trip")
        AppJourney.waitUntil { serverChat(carl, trip).getString("name") == "Beach trip" }
        AppJourney.waitUntil { storedChat(trip)?.name == "Beach trip" && settings.viewBinding.groupName.text.toString() == "Beach trip" }
    }

    @Test fun editsTheDescription() {
        val settings = open()
        // The menu's item adds the first description (the group has none yet).
        menu(settings, R.string.params_menu)
        enterText("Beach")
        AppJourney.waitUntil { serverChat(carl, trip).optString("description") == "Beach" }
        AppJourney.waitUntil { settings.viewBinding.subtitleRow.descriptionView.text.toString() == "Beach" }
        settings.viewBinding.subtitleRow.performClick()
        enterText("Beach weekend")
        AppJourney.waitUntil { serverChat(carl, trip).optString("description") == "Beach weekend" }
        AppJourney.waitUntil { settings.viewBinding.subtitleRow.descriptionView.text.toString() == "Beach weekend" }
    }

    @Test fun mutesAndUnmutesTheGroup() {
        val settings = open()
        // Switched on, the row mutes the group: it says so.
        assertEquals("Mute", settings.viewBinding.muteToggle.labelView.text.toString())
        settings.viewBinding.muteToggle.container.performClick()
        AppJourney.waitUntil { storedChat(trip)?.muteType == MuteTypeV2.MODE_ALWAYS }
        assertEquals("always", serverChat(ann, trip).getJSONObject("user_settings").getJSONObject("mute").getString("type"))
        settings.viewBinding.muteToggle.container.performClick()
        AppJourney.waitUntil { storedChat(trip)?.muteType == MuteTypeV2.MODE_NONE }
    }

    @Test fun leavesTheGroup() {
        val settings = open()
        settings.viewBinding.leaveButton.performClick()
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        AppJourney.waitUntil { settings.isFinishing }
        assertFalse(ann.id in serverMembers(carl, trip))
        AppJourney.waitUntil { storedChat(trip) == null }
    }

    @Test fun deletesTheGroup() {
        val settings = open()
        menu(settings, R.string.delete_chat_menu)
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        AppJourney.waitUntil { settings.isFinishing }
        assertFalse(ann.id in serverMembers(carl, trip))
        AppJourney.waitUntil { storedChat(trip) == null }
    }

    @Test fun picksTheMuteMode() {
        val settings = open()
        val row = settings.viewBinding.muteMode
        for (mode in listOf(MuteTypeV2.MODE_ONE_DAY, MuteTypeV2.MODE_NIGHT)) {
            row.findViewById<android.view.View>(R.id.preference_toggle_container).performClick()
            AppJourney.idle()
            val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog
            if (mode == MuteTypeV2.MODE_ONE_DAY) se.elvivel.android.chatview.ChatTestSupport.drawView(dialog.window!!.decorView, "chatsettings-02-mute-mode-dialog")
            val list = dialog.listView
            val at = (0 until list.count).first { list.adapter.getItem(it).toString() == settings.getString(mode.titleResId) }
            list.performItemClick(list.getChildAt(at), at, list.adapter.getItemId(at))
            pressDialog(DialogInterface.BUTTON_POSITIVE)
            AppJourney.waitUntil { storedChat(trip)?.muteType == mode && row.descriptionView.text.toString() == settings.getString(mode.titleResId) }
            assertEquals(mode.key, serverChat(ann, trip).getJSONObject("user_settings").getJSONObject("mute").getString("type"))
            assertTrue(settings.viewBinding.muteToggle.switchView.isChecked)
        }
        settings.viewBinding.notificationSound.let { it.requestRectangleOnScreen(android.graphics.Rect(0, 0, it.width, it.height), true) }
        AppJourney.draw(settings, "chatsettings-03-mute-mode")
    }

    @Test fun picksTheNotificationSound() {
        ChatSettingsSupport.playableSounds()
        val settings = open()
        val manager = settings.getSystemService(android.app.NotificationManager::class.java)
        for ((id, name) in listOf(11L to "Chime", 12L to "Bell")) {
            settings.viewBinding.notificationSound.performClick()
            AppJourney.idle()
            // On API 26+ the chat's notification channel holds its sound: the row opens that channel's
            // system settings, where the user picks it; the system stores it in the channel.
            val opened = shadowOf(settings).nextStartedActivity
            assertEquals(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, opened.action)
            val channel = manager.getNotificationChannel(opened.getStringExtra(android.provider.Settings.EXTRA_CHANNEL_ID))
            channel.setSound(se.elvivel.android.attach.DeviceFiles.add(android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI, id, name, "audio/ogg", ByteArray(8)), channel.audioAttributes)
            manager.createNotificationChannel(channel)
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(settings); callActivityOnResume(settings) }
            AppJourney.waitUntil { settings.viewBinding.notificationSound.descriptionView.text.toString() == name }
        }
    }
}
