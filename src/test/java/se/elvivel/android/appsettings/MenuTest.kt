/*
 * Taps each row of the Menu tab, starting from a freshly logged-in app, and checks which screen,
 * chooser, sheet or dialog it opens. It also checks that server feature flags can hide rows. The
 * ProcessEnd rule has order 0, so it wraps the server rule. A process end that the app asks for
 * during a language change therefore throws ProcessEnd.Stopped, and the test run goes on. The
 * chosen theme and locale are process-wide state, so stop clears AppCompat's delegate list and
 * resets the night mode and the default locale after every test. Started intents are read from the
 * application shadow's queue, one per tap.
 */
package se.elvivel.android.appsettings

import android.content.Intent
import org.junit.After
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.koin.java.KoinJavaComponent
import org.robolectric.shadows.ShadowDialog
import se.elvivel.android.ui.appsettings.ThemeBottomDialog
import se.elvivel.android.ui.appsettings.ThemeOption
import se.elvivel.android.ui.main.LauncherActivity
import se.mitarix.utils.AppSP
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.story.StoryArchiveActivity
import se.elvivel.android.ui.appsettings.appinfo.AppInfoActivity
import se.elvivel.android.ui.appsettings.contacts.ContactsAppSettingsActivity
import se.elvivel.android.ui.appsettings.editaccount.EditAccountActivity
import se.elvivel.android.ui.appsettings.help.HelpAppSettingsActivity
import se.elvivel.android.ui.appsettings.notification.NotificationAppSettingsActivity
import se.elvivel.android.ui.appsettings.storage.StorageAppSettingsActivity
import se.elvivel.android.ui.blockedusers.BlockedUsersListActivity
import se.elvivel.android.ui.contacts.ContactsActivity
import se.elvivel.android.ui.favorite.FavoritesListActivity
import se.elvivel.android.ui.hybridgroupsettings.HybridMessagingSettingsActivity
import se.elvivel.android.ui.misc.debug.DebugActivityV2
import se.elvivel.android.ui.qr.personal.PersonalQROnlyActivity
import se.elvivel.android.ui.reminder.RemindersActivity
import se.elvivel.android.store.StickerStoreActivity

/** The Menu tab: each row opens what its label says, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MenuTest {
    /**
     * With order 0, this rule's before runs ahead of the server rule's and its after runs last, so
     * the manager is in place before any app start.
     */
    @get:Rule(order = 0) val processEnd = ProcessEnd.rule
    @get:Rule(order = 1) val standIn = StandInRule(quiet = true, logIn = false)
    private val server get() = standIn.server

    /**
     * The default locale is read when the test instance is built, before the test body can change
     * it, so stop can restore it.
     */
    private val locale = java.util.Locale.getDefault()

    @After fun stop() {
        // The picked theme and language are the process's own; the next test's app starts without them.
        forgetEarlierActivities()
        // The delegate list is cleared just before this reset, so the change back to following the
        // system recreates no activity left from the test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        java.util.Locale.setDefault(locale)
    }

    /**
     * Every row is tapped on the same main screen. tapRow lays the list out again on each tap, and
     * each row must start exactly the named activity; a row that starts nothing gives null and
     * fails with the row's label as the message.
     */
    @Test fun eachRowOpensTheScreenItsLabelNames() {
        val main = Menu.open(server, "appsettings-menu")
        val screens = mapOf(
            R.string.app_settings_my_account to EditAccountActivity::class.java,
            R.string.app_settings_general to StoryArchiveActivity::class.java,
            R.string.app_settings_notifications to NotificationAppSettingsActivity::class.java,
            R.string.app_settings_contacts to ContactsAppSettingsActivity::class.java,
            R.string.app_settings_new_chat to ContactsActivity::class.java,
            R.string.app_settings_storage to StorageAppSettingsActivity::class.java,
            R.string.app_settings_icons to StickerStoreActivity::class.java,
            R.string.app_settings_experimental to BlockedUsersListActivity::class.java,
            R.string.account_groups to FavoritesListActivity::class.java,
            R.string.app_settings_reminders to RemindersActivity::class.java,
            R.string.app_settings_hybrid_messaging to HybridMessagingSettingsActivity::class.java,
            R.string.app_settings_about to AppInfoActivity::class.java,
            R.string.app_settings_debug to DebugActivityV2::class.java,
            R.string.app_settings_help to HelpAppSettingsActivity::class.java,
        )
        // mapOf keeps insertion order, so the rows are tapped in the order they are listed above.
        for ((title, screen) in screens) {
            Menu.tapRow(main, title)
            val started = shadowOf(AppJourney.app).nextStartedActivity
            assertEquals(main.getString(title), screen.name, started?.component?.className)
        }
        // The QR icon is not a row of the list, so it is clicked by its id.
        main.findViewById<android.view.View>(R.id.iv_open_qr_code).performClick()
        AppJourney.idle()
        assertEquals(PersonalQROnlyActivity::class.java.name, shadowOf(AppJourney.app).nextStartedActivity.component?.className)
        Menu.tapRow(main, R.string.app_settings_share_app)
        // Share app opens a chooser rather than a named screen, so only the intent's action is
        // checked.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(AppJourney.app).nextStartedActivity.action)
    }

    @Test fun theSmsChatsRowListsTheChatsBelowItsTitleAndOneOpensItsSettings() {
        // The afterLogIn hook makes a second user start a chat before the app starts, so the list
        // has entries once it loads.
        val main = Menu.open(server) { se.elvivel.android.StandInUser(server, "+46701111111", "Carl").chatWith() }
        val screen = Menu.tap(main, R.string.app_settings_hybrid_messaging, HybridMessagingSettingsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.messages_list)
        // The wait covers both the adapter count and the laid-out children, so getChildAt(1) below
        // exists.
        AppJourney.waitUntil { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        AppJourney.draw(screen, "appsettings-sms-chats")
        assertTrue(screen.getString(R.string.app_settings_hybrid_messaging) in texts(screen.window.decorView))
        // The list starts below the toolbar, not over its close button.
        assertTrue(list.top >= screen.findViewById<android.view.View>(R.id.toolbar).bottom)
        // Clicking the second entry must open GroupSettingsActivity, read from the queue of
        // started intents.
        list.getChildAt(1).performClick()
        AppJourney.idle()
        assertEquals(se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsActivity::class.java.name, shadowOf(AppJourney.app).nextStartedActivity.component?.className)
    }

    @Test fun aThemePickedFromItsRowIsStoredAndApplied() {
        val main = Menu.open(server)
        Menu.tapRow(main, R.string.theme_title)
        // The theme sheet is a child fragment of the settings fragment, not a window dialog, so it
        // is looked up through that fragment's childFragmentManager.
        val sheet = Menu.fragment(main)!!.childFragmentManager.fragments.filterIsInstance<ThemeBottomDialog>().single()
        val options = sheet.requireView().findViewById<RecyclerView>(R.id.list)
        // measure(0, 0) passes an UNSPECIFIED spec. The layout to 1000 by 3000 then binds the view
        // holders that findViewHolderForAdapterPosition needs.
        options.measure(0, 0); options.layout(0, 0, 1000, 3000)
        // The list is cleared right before the click; otherwise the night-mode change would
        // recreate activities left over from earlier tests.
        forgetEarlierActivities()
        // The test expects the sheet to list the options in ThemeOption's declaration order, so it
        // picks DARK by its ordinal.
        options.findViewHolderForAdapterPosition(ThemeOption.DARK.ordinal)!!.itemView.performClick()
        AppJourney.idle()
        // The pick must be stored as DARK's value under "theme" in AppSP and applied right away as
        // MODE_NIGHT_YES.
        assertEquals(ThemeOption.DARK.value, KoinJavaComponent.get<AppSP>(AppSP::class.java).getInt(0, "theme"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test fun aLanguagePickedFromItsRowIsStoredAndTheAppRestarts() {
        val main = Menu.open(server)
        Menu.tapRow(main, R.string.app_settings_locales)
        val picker = ShadowDialog.getLatestDialog()
        val locales = picker.findViewById<RecyclerView>(R.id.locale_list)
        // This is the same layout step with a taller height, so that the locale rows exist as
        // children and Svenska can be found by its local name.
        locales.measure(0, 0); locales.layout(0, 0, 1000, 5000)
        val swedish = (0 until locales.childCount).map { locales.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.language_name_local).text == "Svenska" }
        // The app restarts its process on a new language (restartApp): the test stands in for the end.
        assertThrows(ProcessEnd.Stopped::class.java) { swedish.performClick() }
        // The LauncherActivity intent is recorded even though the process end was refused, and the
        // ISO code sv must already be in the default shared preferences.
        assertEquals(LauncherActivity::class.java.name, shadowOf(AppJourney.app).nextStartedActivity.component?.className)
        assertEquals("sv", PreferenceManager.getDefaultSharedPreferences(main).getString("user_selected_locale_iso", null))
    }

    @Test fun rowsBehindAFlagTheServerTurnsOffAreNotListed() {
        // The flag is turned off before Menu.open, which waits until the app has synced its server
        // features, so the menu is built with the flag off.
        server.setFeature("android-save-message", false)
        val rows = Menu.rows(Menu.open(server))
        // The experimental row must stay listed while the account_groups row is gone, which shows
        // that only the rows behind this flag are dropped.
        assertTrue(AppJourney.app.getString(R.string.app_settings_experimental) in rows)
        assertFalse(AppJourney.app.getString(R.string.account_groups) in rows)
        // The certificates row needs a stored certificate; Ann has none.
        assertFalse(AppJourney.app.getString(R.string.app_settings_enterprise_notices) in rows)
    }

    // AppCompat recreates every activity in its static list on a night-mode change; under the host that list
    // still holds the activities of earlier tests, which are never destroyed: only this test's screens count.
    private fun forgetEarlierActivities() =
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
            .get(null) as MutableCollection<*>).clear()
}
