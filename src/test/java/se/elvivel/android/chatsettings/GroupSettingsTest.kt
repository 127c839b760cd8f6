/*
 * Tests the group settings screen for Trip, the group that the rule's setup block has Ann make
 * with Carl and Dora, opened through the inbox and the chat's title by open. Each test acts on one
 * row, menu item or dialog, then waits until the app's stored chat and the server's copy, read as
 * Carl or Ann, match the change. The private helpers hold the longer paths: menu waits for the
 * options menu rebuilt from the loaded chat, and pickPicture picks a picture from the device's
 * gallery and crops it. Waits are used wherever the app updates after a server call.
 */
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

    /**
     * Selects the options item whose title equals the string [title], matching by title rather
     * than by id.
     */
    private fun menu(settings: GroupSettingsActivity, title: Int) {
        // The menu's items follow the loaded chat (admin or not, hidden or not): wait for it, then for the
        // menu built again from it.
        AppJourney.waitUntil { settings.viewModel.loadedEvent.value != null }
        // A lambda, so that each check reads the menu afresh, since the menu may be rebuilt
        // between checks.
        val items = { shadowOf(settings).optionsMenu.let { menu -> (0 until menu.size()).map { menu.getItem(it) } } }
        AppJourney.waitUntil { items().any { it.title == settings.getString(title) } }
        val item = items().first { it.title == settings.getString(title) }
        // The item is passed straight to onOptionsItemSelected rather than clicked in a shown
        // menu.
        settings.onOptionsItemSelected(item)
        AppJourney.idle()
    }

    @Test fun renamesTheGroupAndRefusesAnEmptyName() {
        val settings = open()
        AppJourney.draw(settings, "chatsettings-01-group-settings")
        settings.viewBinding.nameRow.performClick()
        // Three spaces count as empty: the dialog stays open with the minimum-length error for 5,
        // and it is returned so these checks can read it.
        val refused = enterText("   ")
        assertTrue(refused.isShowing)
        assertEquals(settings.getString(R.string.error_text_input_minimum_length, 5), refused.findViewById<TextInputLayout>(R.id.editTextInputLayout)!!.error)
        assertEquals("Group name", refused.findViewById<android.widget.EditText>(R.id.editText)!!.hint.toString())
        // Dismissed by hand, since the refusal left it open; the next tap opens a new dialog.
        refused.dismiss()

        settings.viewBinding.nameRow.performClick()
        enterText("Beach trip")
        // The server changes first; the stored chat and the shown name follow, and the loading
        // dialog must be gone before the test ends.
        AppJourney.waitUntil { serverChat(carl, trip).getString("name") == "Beach trip" }
        AppJourney.waitUntil { storedChat(trip)?.name == "Beach trip" && settings.viewBinding.groupName.text.toString() == "Beach trip" }
        AppJourney.waitUntil { !settings.loadingDialog.isShowing }
    }

    @Test fun editsTheDescription() {
        val settings = open()
        // The menu's item adds the first description (the group has none yet).
        menu(settings, R.string.params_menu)
        // The same enterText serves both the menu item's dialog and the row's dialog.
        enterText("Beach")
        AppJourney.waitUntil { serverChat(carl, trip).optString("description") == "Beach" }
        AppJourney.waitUntil { settings.viewBinding.subtitleRow.descriptionView.text.toString() == "Beach" }
        // Once a description is set, the subtitle row itself opens the edit.
        settings.viewBinding.subtitleRow.performClick()
        enterText("Beach weekend")
        AppJourney.waitUntil { serverChat(carl, trip).optString("description") == "Beach weekend" }
        AppJourney.waitUntil { settings.viewBinding.subtitleRow.descriptionView.text.toString() == "Beach weekend" }
        AppJourney.waitUntil { !settings.loadingDialog.isShowing }
    }

    /** The picture tapped, Choose from gallery, the device's picture [cell] picked, then cropped as it stands. */
    private fun pickPicture(settings: GroupSettingsActivity, cell: Int) {
        // Kept to tell whether the tap makes a new permission request; the request is only allowed
        // when it differs from this one.
        val asked = shadowOf(settings).lastRequestedPermission
        settings.viewBinding.groupImage.performClick()
        AppJourney.idle()
        val sheet = settings.supportFragmentManager.fragments.filterIsInstance<se.elvivel.android.ui.common.pickavatar.PickImageFragment>().single()
        val choose = { se.elvivel.android.attach.AttachTestSupport.shown(sheet.requireView(), settings.getString(R.string.existing_photo)) }
        AppJourney.waitUntil { choose() != null }
        (choose()!!.parent as android.view.View).performClick()
        AppJourney.idle()
        // The system asks for the pictures only the first time.
        if (shadowOf(settings).lastRequestedPermission !== asked) se.elvivel.android.attach.AttachTestSupport.allowRequested(settings)
        se.elvivel.android.attach.AttachTestSupport.pickFromGallery(settings, cell)
        // The crop screen is found among the activities started for result, and its intent is
        // answered as if the picture was cropped unchanged.
        se.elvivel.android.attach.AttachTestSupport.cropAsItStands(settings, se.elvivel.android.attach.AttachTestSupport.startedForResult(settings, com.yalantis.ucrop.UCropActivity::class.java).intent)
        AppJourney.idle()
    }

    /** The middle pixel of [image]'s picture, red or blue. */
    private fun colour(image: android.graphics.Bitmap) = image.getPixel(image.width / 2, image.height / 2).let { if (android.graphics.Color.red(it) > android.graphics.Color.blue(it)) "red" else "blue" }

    @Test fun changesTheGroupPictureTwice() {
        val images = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        se.elvivel.android.attach.DeviceFiles.add(images, 31, "red.jpg", "image/jpeg", se.elvivel.android.attach.AttachTestSupport.jpeg(java.awt.Color.RED, 320, 240))
        se.elvivel.android.attach.DeviceFiles.add(images, 32, "blue.jpg", "image/jpeg", se.elvivel.android.attach.AttachTestSupport.jpeg(java.awt.Color.BLUE, 320, 240))
        val settings = open()
        AppJourney.waitUntil { settings.viewModel.loadedEvent.value != null }
        val cells = mapOf("blue" to 0, "red" to 1) // the gallery lists the newest first
        // The url of the server's group image, or null while the group has none.
        val onServer = { serverChat(carl, trip).optJSONObject("image")?.getJSONObject("meta")?.getString("url") }
        for (picked in listOf("red", "blue")) {
            // Compared with the url before the pick, since the second pick must replace the first.
            val before = onServer()
            pickPicture(settings, cells.getValue(picked))
            AppJourney.waitUntil { onServer() != before && !settings.loadingDialog.isShowing }
            // The uploaded bytes are decoded and their middle colour checked, so the picked file
            // itself, not just some new url, must reach the server.
            val bytes = se.elvivel.android.attach.AttachTestSupport.download(onServer()!!)
            assertEquals(picked, colour(android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)))
            val shown = { settings.viewBinding.groupImage.avatarView.drawable as? android.graphics.drawable.BitmapDrawable }
            // The shown avatar must turn to the picked colour as well; a drawable that is not a
            // bitmap counts as not yet shown.
            AppJourney.waitUntil { shown()?.bitmap?.let(::colour) == picked }
        }
        AppJourney.draw(settings, "chatsettings-02-group-picture")
    }

    @Test fun aMemberWhoIsNoAdminCannotStartARenameOrAPictureChange() {
        // Carl makes Camp with Ann, so Ann is only a member there.
        carl.group("Camp", mapOf(AppJourney.ME to "Ann"))
        val settings = openGroupSettings(AppJourney.startApp(), "Camp")
        AppJourney.waitUntil { settings.viewModel.loadedEvent.value != null }
        AppJourney.draw(settings, "chatsettings-03-member-settings")
        assertFalse(settings.viewBinding.groupNameEditButton.isShown || settings.viewBinding.nameRow.isShown)
        // The count of shown dialogs before the taps; any dialog or dialog fragment the taps
        // opened would fail the checks below.
        val dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size
        for (view in listOf(settings.viewBinding.groupName, settings.viewBinding.groupNameEditButton, settings.viewBinding.groupImage)) view.performClick()
        AppJourney.idle()
        assertEquals(dialogs, org.robolectric.shadows.ShadowDialog.getShownDialogs().size)
        assertTrue(settings.supportFragmentManager.fragments.none { it is androidx.fragment.app.DialogFragment })
    }

    @Test fun mutesAndUnmutesTheGroup() {
        val settings = open()
        // Switched on, the row mutes the group: it says so.
        assertEquals("Mute", settings.viewBinding.muteToggle.labelView.text.toString())
        settings.viewBinding.muteToggle.container.performClick()
        // The toggle mutes with MODE_ALWAYS, and the row's value must agree with the stored chat.
        AppJourney.waitUntil { storedChat(trip)?.muteType == MuteTypeV2.MODE_ALWAYS && settings.viewBinding.muteToggle.value == true }
        // user_settings is read as Ann, whose own setting it is.
        assertEquals("always", serverChat(ann, trip).getJSONObject("user_settings").getJSONObject("mute").getString("type"))
        settings.viewBinding.muteToggle.container.performClick()
        // A second tap unmutes the group.
        AppJourney.waitUntil { storedChat(trip)?.muteType == MuteTypeV2.MODE_NONE }
    }

    @Test fun leavesTheGroup() {
        val settings = open()
        settings.viewBinding.leaveButton.performClick()
        // The confirm dialog's positive button leaves; settings then finishes, and the chat leaves
        // both the server's members and the database.
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        AppJourney.waitUntil { settings.isFinishing }
        assertFalse(ann.id in serverMembers(carl, trip))
        AppJourney.waitUntil { storedChat(trip) == null }
    }

    @Test fun deletesTheGroup() {
        val settings = open()
        // Deleting is checked the same way as leaving: Ann is out of the server's members and the
        // chat is out of the app's database.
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
            // The row's inner container takes the click and opens a single-choice dialog of mute
            // modes.
            row.findViewById<android.view.View>(R.id.preference_toggle_container).performClick()
            AppJourney.idle()
            val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog
            if (mode == MuteTypeV2.MODE_ONE_DAY) se.elvivel.android.chatview.ChatTestSupport.drawView(dialog.window!!.decorView, "chatsettings-02-mute-mode-dialog")
            val list = dialog.listView
            // The item is found by its shown title, the string of mode.titleResId, not by a fixed
            // position.
            val at = (0 until list.count).first { list.adapter.getItem(it).toString() == settings.getString(mode.titleResId) }
            // The list's own item click selects the mode as a tap would, and OK then applies it.
            list.performItemClick(list.getChildAt(at), at, list.adapter.getItemId(at))
            pressDialog(DialogInterface.BUTTON_POSITIVE)
            AppJourney.waitUntil { storedChat(trip)?.muteType == mode && row.descriptionView.text.toString() == settings.getString(mode.titleResId) }
            // mode.key is what the server stores as the mute type.
            assertEquals(mode.key, serverChat(ann, trip).getJSONObject("user_settings").getJSONObject("mute").getString("type"))
            // Each timed mode leaves the mute toggle on.
            assertTrue(settings.viewBinding.muteToggle.switchView.isChecked)
        }
        // Scrolls the sound row into view so that the drawing shows the mode row above it.
        settings.viewBinding.notificationSound.let { it.requestRectangleOnScreen(android.graphics.Rect(0, 0, it.width, it.height), true) }
        AppJourney.draw(settings, "chatsettings-03-mute-mode")
    }

    @Test fun picksTheNotificationSound() {
        // Called before the screen opens, so any sound it plays has a length.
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
            // The channel id comes from the started intent, so the test edits the very channel
            // that the row opened.
            val channel = manager.getNotificationChannel(opened.getStringExtra(android.provider.Settings.EXTRA_CHANNEL_ID))
            // Adds an 8-byte file under the given id and name to the device's internal audio; only
            // its name is checked later.
            channel.setSound(se.elvivel.android.attach.DeviceFiles.add(android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI, id, name, "audio/ogg", ByteArray(8)), channel.audioAttributes)
            // Saved back through the manager in place of the system settings screen.
            manager.createNotificationChannel(channel)
            // Pause then resume, as on returning from system settings, so the row reads the
            // channel's sound again.
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(settings); callActivityOnResume(settings) }
            // The row must show the picked sound's name, Chime first and then Bell.
            AppJourney.waitUntil { settings.viewBinding.notificationSound.descriptionView.text.toString() == name }
        }
    }
}
