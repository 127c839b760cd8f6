/*
 * Drives the Notifications, Storage and data, and Contacts screens through their views and checks
 * what lands in AppSettingsManager and NotificationSoundManager. Each test reaches its screen with
 * Menu.tap on Menu.open(server), draws it, then clicks rows and asserts both the stored value and
 * the widget state. Sound picks go back through the shadow activity's receiveResult, download
 * rules through a bottom sheet, and clearing storage through a confirm dialog. AppJourney.idle or
 * waitUntil follows each click, so work the click starts has settled before anything is asserted.
 */
package se.elvivel.android.appsettings

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.AutoDownloadOption
import se.elvivel.android.ui.appsettings.SettingItemSimpleView
import se.elvivel.android.ui.appsettings.SettingItemView
import se.elvivel.android.ui.appsettings.contacts.ContactsAppSettingsActivity
import se.elvivel.android.ui.appsettings.notification.NotificationAppSettingsActivity
import se.elvivel.android.ui.appsettings.storage.AutoDownloadBottomDialog
import se.elvivel.android.ui.appsettings.storage.StorageAppSettingsActivity
import se.elvivel.android.ui.appsettings.storage.StorageAppSettingsFragment
import se.elvivel.android.util.NotificationSoundManager

/** The Notifications, Storage and data, and Contacts screens from the Menu tab: each setting stored. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreensTest {
    /**
     * Built with logIn = false; each test reaches its screen through Menu.open(server) instead.
     */
    @get:Rule val standIn = StandInRule(quiet = true, logIn = false)
    private val server get() = standIn.server
    /**
     * Both getters look the object up in Koin on every read rather than holding one, so each read
     * gets whatever the graph holds at that moment.
     */
    private val sounds get() = KoinJavaComponent.get<NotificationSoundManager>(NotificationSoundManager::class.java)
    private val settings get() = KoinJavaComponent.get<AppSettingsManager>(AppSettingsManager::class.java)

    /**
     * Finds the row as a SettingItemView, then its inner switch_compat. Clicks go to the row; this
     * only reads the resulting checked state.
     */
    private fun switchOf(activity: Activity, id: Int) = activity.findViewById<SettingItemView>(id).findViewById<SwitchCompat>(R.id.switch_compat)

    @Test fun notificationSwitchesAndTheSoundAreStoredAndAnUnplayablePickIsNot() {
        val screen = Menu.tap(Menu.open(server), R.string.app_settings_notifications, NotificationAppSettingsActivity::class.java)
        AppJourney.draw(screen, "appsettings-notifications")
        assertTrue(texts(screen.window.decorView).containsAll(listOf(screen.getString(R.string.settings_in_chat_sounds), screen.getString(R.string.settings_message_remind))))

        // In-chat sounds start on, so one click turns them off. The 1L default in getLong means a
        // missing key would also fail the next check, so the 0 must really have been written.
        // Likewise the true default in getBoolean for the reminder.
        assertTrue(switchOf(screen, R.id.setting_in_chat_sounds).isChecked)
        screen.findViewById<View>(R.id.setting_in_chat_sounds).performClick()
        screen.findViewById<View>(R.id.setting_message_remind).performClick()
        assertEquals(0L, settings.settings.getLong(1L, "in_chat_sounds_enabled"))
        assertFalse(settings.settings.getBoolean("message_remind_enabled", true))
        assertFalse(switchOf(screen, R.id.setting_message_remind).isChecked)

        // Media id 7 is the one given media info below (800 ms long, no preparation delay); the id
        // 8 used later gets none, which is what makes that pick unplayable.
        val sound = Uri.parse("content://media/internal/audio/media/7")
        // A sound on the host's media player, as a device's ringtone list would offer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppJourney.app, sound), ShadowMediaPlayer.MediaInfo(800, 0))
        screen.findViewById<View>(R.id.setting_notification_sound).performClick()
        // The row starts the system ringtone picker for a result; its intent is taken here and
        // checked by action.
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        // Answers as the picker would: RESULT_OK with the chosen URI in EXTRA_RINGTONE_PICKED_URI.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound))
        AppJourney.idle()
        assertEquals(sound, sounds.getDefaultSoundUri())

        // A pick that is no playable sound is not stored.
        screen.findViewById<View>(R.id.setting_notification_sound).performClick()
        val again = shadowOf(screen).nextStartedActivityForResult
        // No media info was registered for id 8, so the shadow media player cannot play it and the
        // stored default must stay at id 7.
        shadowOf(screen).receiveResult(again.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/8")))
        AppJourney.idle()
        assertEquals(sound, sounds.getDefaultSoundUri())
        // Silence (the picker gives no sound) is not stored either, and the screen says so.
        screen.findViewById<View>(R.id.setting_notification_sound).performClick()
        val silence = shadowOf(screen).nextStartedActivityForResult
        // An empty result Intent carries no picked URI at all.
        shadowOf(screen).receiveResult(silence.intent, Activity.RESULT_OK, Intent())
        AppJourney.idle()
        assertEquals(screen.getString(R.string.notification_sound_not_set), latestToast())
        assertEquals(sound, sounds.getDefaultSoundUri())
    }

    @Test fun downloadRulesAreStoredAndStorageIsClearedAfterConfirming() {
        val screen = Menu.tap(Menu.open(server), R.string.app_settings_storage, StorageAppSettingsActivity::class.java)
        AppJourney.draw(screen, "appsettings-storage")
        val fragment = fragmentOf<StorageAppSettingsFragment>(screen)
        // Opens the row's bottom sheet and taps one option. single() fails if no sheet or more
        // than one is open, so each pick must close its sheet before the next.
        fun pick(row: Int, option: AutoDownloadOption) {
            screen.findViewById<View>(row).performClick()
            AppJourney.idle()
            val sheet = fragment.childFragmentManager.fragments.filterIsInstance<AutoDownloadBottomDialog>().single()
            val list = sheet.requireView().findViewById<RecyclerView>(R.id.list)
            // The list is measured and laid out by hand so it creates view holders;
            // findViewHolderForAdapterPosition gives null for rows that were never laid out. The
            // option's ordinal is used as the adapter position, so the list's order must match
            // AutoDownloadOption's order.
            list.measure(0, 0); list.layout(0, 0, 1000, 3000)
            list.findViewHolderForAdapterPosition(option.ordinal)!!.itemView.performClick()
            AppJourney.idle()
        }
        pick(R.id.image_auto_download_setting, AutoDownloadOption.NEVER)
        pick(R.id.video_auto_download_setting, AutoDownloadOption.MOBILE_DATA_WIFI)
        assertEquals(AutoDownloadOption.NEVER, settings.autoDownloadImage)
        assertEquals(AutoDownloadOption.MOBILE_DATA_WIFI, settings.autoDownloadVideo)
        // Reads a row's subtitle, which shows the chosen option's label.
        fun description(row: Int) = screen.findViewById<SettingItemSimpleView>(row).findViewById<TextView>(R.id.setting_description).text.toString()
        assertEquals(screen.getString(R.string.auto_download_never), description(R.id.image_auto_download_setting))

        val path = KoinJavaComponent.get<SupertextPath>(SupertextPath::class.java)
        // A 2048-byte file under dataDir/attachments gives clear storage something to delete and a
        // non-zero size to report.
        val cached = File(File(path.dataDir, "attachments").apply { mkdirs() }, "photo.jpg").apply { writeBytes(ByteArray(2048)) }
        screen.findViewById<View>(R.id.clear_storage_setting).performClick()
        AppJourney.idle()
        // Cancelling first must leave the file in place.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppJourney.idle()
        assertTrue(cached.exists())
        screen.findViewById<View>(R.id.clear_storage_setting).performClick()
        AppJourney.idle()
        // The title is read before confirming, because the dialog closes on the click.
        val asked = latestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deletion happens off the click, so the test waits until the file is gone and a toast has
        // appeared.
        AppJourney.waitUntil { !cached.exists() && latestToast() != null }
        // The message names the size the question asked about.
        val freed = latestToast()!!.removeSuffix(screen.getString(R.string.s_was_deleted, ""))
        assertEquals(screen.getString(R.string.settings_clear_storage_message, freed), asked)
    }

    @Test fun contactSwitchesAreStoredEachOnItsOwnAndSyncMakesTheAccount() {
        // Granted up front so turning sync on can go ahead without a permission prompt.
        shadowOf(AppJourney.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val screen = Menu.tap(Menu.open(server), R.string.app_settings_contacts, ContactsAppSettingsActivity::class.java)
        AppJourney.draw(screen, "appsettings-contacts")
        val accounts = AccountManager.get(screen)
        val type = screen.getString(R.string.account_type)

        // The events switch sets isPhonebookContactsSyncEnabled only; the saved-contacts flag and
        // switch must stay off, and one account of the app's type must exist.
        screen.findViewById<View>(R.id.sync_events_switch).performClick()
        AppJourney.idle()
        assertTrue(settings.isPhonebookContactsSyncEnabled)
        assertFalse(settings.isPhonebookSyncEnabled)
        assertTrue(switchOf(screen, R.id.sync_events_switch).isChecked)
        assertFalse(switchOf(screen, R.id.saved_contacts_switch).isChecked)
        assertEquals(1, accounts.getAccountsByType(type).size)

        screen.findViewById<View>(R.id.saved_contacts_switch).performClick()
        AppJourney.idle()
        // Turning on saved contacts sets its own flag; the events flag was set earlier and is not
        // asserted again here.
        assertTrue(settings.isPhonebookSyncEnabled)
        assertTrue(switchOf(screen, R.id.saved_contacts_switch).isChecked)

        // Both off: sync stops and the account goes.
        screen.findViewById<View>(R.id.saved_contacts_switch).performClick()
        screen.findViewById<View>(R.id.sync_events_switch).performClick()
        AppJourney.idle()
        assertFalse(settings.isPhonebookSyncEnabled || settings.isPhonebookContactsSyncEnabled)
        // Account removal is awaited rather than checked at once.
        AppJourney.waitUntil { accounts.getAccountsByType(type).isEmpty() }
    }
}
