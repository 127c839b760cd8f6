/*
 * Tests the Help screen reached from the Menu tab: its FAQ and privacy-policy links, the
 * contact-support form's checks, the debug area hidden behind the app-info version text, and the
 * feature-toggle screen. Each test logs in and starts the app through Menu.open. It then clicks
 * views and drains pending work with AppJourney.idle before checking the toasts, the dialogs or
 * the intents Robolectric recorded. Started intents are taken from the application shadow's queue,
 * so each read consumes the next one in the order the taps made them. The two debug tests share
 * enterPassword, which answers the latest AlertDialog, and debugItem, which lays out the debug
 * list so its rows exist as child views.
 */
package se.elvivel.android.appsettings

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.app.ForcedFeatureDebug
import se.elvivel.android.ui.appsettings.appinfo.AppInfoActivity
import se.elvivel.android.ui.appsettings.help.HelpAppSettingsActivity
import se.elvivel.android.ui.misc.debug.DebugActivityV2
import se.elvivel.android.ui.misc.debug.DebugAppFeaturesActivity
import se.elvivel.android.ui.zendesk.ContactSupportActivity

/** Help from the Menu tab: the FAQ, the privacy policy, app info with the debug area behind it, contact support. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HelpTest {
    /**
     * The rule starts the server without a login, because Menu.open logs in and starts the app
     * itself inside each test.
     */
    @get:Rule val standIn = StandInRule(quiet = true, logIn = false)
    private val server get() = standIn.server

    /**
     * Each call runs a new login and app start, taps the Help row and builds the activity that the
     * tap started, saving a screenshot named appsettings-help.
     */
    private fun openHelp(): HelpAppSettingsActivity {
        val help = Menu.tap(Menu.open(server), R.string.app_settings_help, HelpAppSettingsActivity::class.java)
        AppJourney.draw(help, "appsettings-help")
        return help
    }

    /**
     * The click is followed by idle so that any activity it starts is already queued when the test
     * reads nextStartedActivity.
     */
    private fun tap(activity: android.app.Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        AppJourney.idle()
    }

    @Test fun theFaqAndThePrivacyPolicyOpenTheirPagesWithTheAppsVersion() {
        val help = openHelp()
        tap(help, R.id.faq)
        // nextStartedActivity removes the intent it returns, so the read after the second tap gets
        // the privacy-policy intent and not the FAQ one.
        assertEquals(help.getString(R.string.faq_link), shadowOf(AppJourney.app).nextStartedActivity.dataString)
        tap(help, R.id.privacy_policy)
        val privacy = shadowOf(AppJourney.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        // The full data string is the assertion message, so a failure shows the address that was
        // built.
        assertTrue(privacy.dataString, privacy.dataString!!.contains("version=4.16.1"))
    }

    @Test fun contactSupportRefusesAnEmptyMessageAndABadAddressAndShowsTheSupportServicesAnswer() {
        val help = openHelp()
        tap(help, R.id.contact_support)
        val support = AppJourney.next(ContactSupportActivity::class.java)
        AppJourney.draw(support, "appsettings-contact-support")
        val email = support.findViewById<EditText>(R.id.email_view)
        val message = support.findViewById<EditText>(R.id.description_view)
        // The send action is picked through the activity shadow as a toolbar menu item, and idle
        // lets the form's checks and their toasts run before the assertions.
        fun send() { shadowOf(support).clickMenuItem(R.id.action_send); AppJourney.idle() }

        // The first send has an address but no message and must give the no-message toast; the
        // second has a message but an address the form rejects and must give the no-email toast.
        email.setText("ann@example.com")
        send()
        assertEquals(support.getString(R.string.contactsupport_nomessage), latestToast())
        message.setText("The app does not start")
        email.setText("ann(at)example")
        send()
        assertEquals(support.getString(R.string.contactsupport_noemail), latestToast())

        // A valid send goes to the support service's stand-in, which cannot be reached from here.
        email.setText("ann@example.com")
        send()
        // The support service cannot be reached from the test, so the send ends on the no-internet
        // toast; the loading view must then be GONE and not left showing.
        AppJourney.waitUntil { latestToast() == support.getString(R.string.zendesk_error_no_internet) }
        assertEquals(View.GONE, support.findViewById<View>(R.id.loading).visibility)
    }

    @Test fun appInfoShowsTheVersionAndElevenTapsOpenTheDebugAreaBehindItsPassword() {
        val help = openHelp()
        tap(help, R.id.app_info)
        val info = AppJourney.next(AppInfoActivity::class.java)
        val version = info.findViewById<TextView>(R.id.app_version)
        // The version text is filled in after the screen starts, so the test waits for it before
        // drawing or tapping.
        AppJourney.waitUntil { version.text.isNotEmpty() }
        AppJourney.draw(info, "appsettings-app-info")
        // Eleven taps on the version start the debug screen, which first asks for a password in a
        // dialog.
        repeat(11) { version.performClick() }
        AppJourney.idle()

        // A wrong password makes the debug screen finish. A second round of eleven taps starts a
        // new debug screen, which gets the password from the app's resources.
        val wrong = AppJourney.next(DebugActivityV2::class.java)
        enterPassword("guess")
        assertTrue(wrong.isFinishing)
        repeat(11) { version.performClick() }
        val debug = AppJourney.next(DebugActivityV2::class.java)
        // After the right password a further AlertDialog appears, and its positive button must be
        // pressed before the debug list can be used.
        enterPassword(debug.getString(R.string.debug_password))
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppJourney.idle()
        AppJourney.draw(debug, "appsettings-debug")

        // This action writes to the screen's log view; the check needs only "Received:" to appear
        // there.
        debugItem(debug, "Print network usage").performClick()
        AppJourney.idle()
        assertTrue(debug.findViewById<TextView>(R.id.text_view_logcat).text.contains("Received:"))
    }

    /**
     * Here the debug screen is opened from its own Menu row rather than through app info, followed
     * by the same password and confirmation dialogs.
     */
    @Test fun featureTogglesOpenWithTheirCodeAndAForcedFlagIsStored() {
        val main = Menu.open(server)
        val debug = Menu.tap(main, R.string.app_settings_debug, DebugActivityV2::class.java)
        enterPassword(debug.getString(R.string.debug_password))
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        debugItem(debug, "Set feature toggles!").performClick()
        val features = AppJourney.next(DebugAppFeaturesActivity::class.java)
        val code = features.findViewById<EditText>(R.id.code_input)

        // A rejected code shows a "Wrong code" toast and keeps the feature container GONE; an
        // accepted code shows the container and a searchable list of more than twenty flags.
        code.setText("1111")
        tap(features, R.id.button_return)
        assertEquals("Wrong code", latestToast())
        assertEquals(View.GONE, features.findViewById<View>(R.id.features_container).visibility)

        code.setText("1208")
        tap(features, R.id.button_return)
        val list = features.findViewById<ListView>(R.id.all_feature_search)
        assertEquals(View.VISIBLE, features.findViewById<View>(R.id.features_container).visibility)
        assertEquals(View.VISIBLE, list.visibility)
        assertTrue(list.adapter.count > 20)
        AppJourney.draw(features, "appsettings-feature-toggles")

        // The filter narrows the list to a single flag. A ListView creates its row views only
        // during layout, so the list is measured and laid out before child 0 is read.
        features.findViewById<EditText>(R.id.filter).setText("save-message")
        AppJourney.idle()
        assertEquals(1, list.adapter.count)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, 3000)
        list.getChildAt(0).findViewById<CheckBox>(R.id.checkbox_debug_feature).performClick()
        AppJourney.idle()
        // The tick must persist a forced state for the flag; it is read back through a new
        // ForcedFeatureDebug on the application context.
        assertTrue(ForcedFeatureDebug(AppJourney.app).isFeatureForced("android-save-message"))
    }

    /**
     * The method drains pending work first so the prompt exists, then types into the EditText set
     * as the dialog's view and confirms with the positive button.
     */
    private fun enterPassword(password: String) {
        AppJourney.idle()
        val prompt = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        (shadowOf(prompt).view as EditText).setText(password)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppJourney.idle()
    }

    /**
     * The test button shows the list of debug actions. A layout 1000 wide and up to 20000 tall
     * turns every row into a child, each matched as a TextView by its exact title; first throws if
     * no row matches.
     */
    private fun debugItem(debug: DebugActivityV2, title: String): View {
        debug.findViewById<View>(R.id.debug_btn_test).performClick()
        val list = debug.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { (it as TextView).text == title }
    }
}
