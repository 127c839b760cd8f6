/*
 * Drives onboarding from LauncherActivity through the intro slides and the phone, PIN and profile
 * steps, with the app's network client pointed at a StubServer started for each test. Each new
 * screen is reached in startNext by catching the intent of the activity the previous one started
 * and building that activity with it. All waits go through idleUntil, which drains the main looper
 * and polls a condition until it holds or the timeout passes. The server reports the PIN it issued
 * for a number through lastPin, so a test can enter the right code or a deliberately wrong one.
 */
package se.elvivel.android.ui.onboarding

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import se.elvivel.android.R
import se.elvivel.android.pointAppAt
import se.elvivel.android.ui.intro.AskToCreateGroupActivity
import se.elvivel.android.ui.intro.InterestOccupationFragment
import se.elvivel.android.ui.intro.SlidesActivity
import se.elvivel.android.ui.intro.UserDataFormActivity
import se.elvivel.android.ui.intro.UserDataFormFragment
import se.elvivel.android.ui.login.countrypicker.CountryPickerDialogFragment
import se.elvivel.android.ui.main.LauncherActivity
import se.mitarix.utils.AppSP
import stubs.server.StubServer

/**
 * The onboarding jobs of a new user, each from the launcher, against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class OnboardingLoginTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer

    @Before fun startServer() {
        // Started before any activity is built, so the app's first requests reach it.
        server = StubServer.start(0)
        server.setQuiet(true)
        // App built its REST client at start, before the stand-in was up: point the app at it.
        pointAppAt(server)
    }

    @After fun stopServer() {
        server.stop()
        // Stopping Koin after each test means the next one begins without a running Koin context.
        stopKoin()
    }

    @Test fun aNewUserGetsFromTheIntroToTheLastOnboardingStep() {
        // The PIN is read back from the server for the international form of the typed number and
        // entered into the PIN field.
        val pinFragment = requestPin(openOnboarding(), "701234567")
        pinFragment.viewBinding.pincodeInput.setCode(server.lastPin(PHONE))

        // A correct PIN is expected to lead to UserDataFormActivity; startNext fails if a
        // different screen starts.
        val form = startNext(UserDataFormActivity::class.java)
        val formFragment = form.supportFragmentManager.fragments.filterIsInstance<UserDataFormFragment>().single()
        formFragment.viewBinding.nicknameEditText.setText("Ann")
        formFragment.viewBinding.submitButton.performClick()
        // A user with a server id goes on to the birth date step; the others are saved at once.
        idleUntil { details(form) != null || shadowOf(app).peekNextStartedActivity() != null }
        // When the birth date step shows, the typed digits are expected to gain slashes after the
        // second and fourth digits, and the interests button then moves on.
        details(form)?.let { details ->
            details.viewBinding.birthDateInput.setText("01021990")
            assertEquals("01/02/1990", details.viewBinding.birthDateInput.text.toString())
            details.viewBinding.interestsButton.performClick()
        }

        // Both branches are expected to end at AskToCreateGroupActivity.
        startNext(AskToCreateGroupActivity::class.java)
    }

    @Test fun aTurnedFormShowsItsStepOnceAndTheOccupationTypedAndPickedIsKept() {
        requestPin(openOnboarding(), "701234567").viewBinding.pincodeInput.setCode(server.lastPin(PHONE))
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        // Keeps the ActivityController, built with the intent the PIN step started, so the screen
        // can be recreated below.
        val screen = Robolectric.buildActivity(UserDataFormActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        screen.get().supportFragmentManager.fragments.filterIsInstance<UserDataFormFragment>().single().viewBinding.apply {
            nicknameEditText.setText("Ann")
            submitButton.performClick()
        }
        idleUntil { details(screen.get()) != null }
        // recreate runs a configuration change; the assertion checks that the restored fragment
        // manager holds one InterestOccupationFragment, not a restored one plus a new one.
        screen.recreate()
        idle()
        assertEquals(1, screen.get().supportFragmentManager.fragments.filterIsInstance<InterestOccupationFragment>().size)

        // Typing filters the list: the one suggestion left is tapped in the drop-down's list.
        val details = details(screen.get())!!
        // The click goes through a separate ListView that shares the input's adapter and
        // item-click listener, so it reaches the same listener a drop-down row would.
        fun pick(input: AutoCompleteTextView, typed: String) {
            // Waits for the full suggestion list first, so that the filtering below has something
            // to narrow.
            idleUntil { (input.adapter?.count ?: 0) > 1 }
            input.setText(typed)
            // Filtering runs asynchronously, and the wait ends when exactly one suggestion is
            // left.
            idleUntil { input.adapter.count == 1 }
            ListView(input.context).apply { adapter = input.adapter; onItemClickListener = input.onItemClickListener }
                .performItemClick(null, 0, input.adapter.getItemId(0))
            idle()
        }
        pick(details.viewBinding.interestsInput, "Wo")
        // Picking the interest is expected to set the occupation menu's hint to its label.
        assertEquals("Working", details.viewBinding.occupationVariantMenu.hint)
        pick(details.viewBinding.occupationInput, "Se")
        // The test reads the picked keys back from meBuilder.country and meBuilder.postalCode.
        assertEquals("working", details.viewModel.meBuilder.country)
        assertEquals("self_employed", details.viewModel.meBuilder.postalCode)
    }

    @Test fun aWrongPinIsRefusedAndTheFifthLocksTheStepForFiveMinutes() {
        val onboarding = openOnboarding()
        val pinFragment = requestPin(onboarding, "701234567")
        // Adds one to the real PIN modulo 10000 and pads to four digits, so it never equals a
        // four-digit PIN: 0042 becomes 0043, 9999 becomes 0000.
        val wrongPin = String.format("%04d", (server.lastPin(PHONE).toInt() + 1) % 10000)
        for (attempt in 1..5) {
            // Before each try, waits until the field is shown and enabled again after the previous
            // refusal.
            idleUntil { pinFragment.viewBinding.pincodeInput.visibility == View.VISIBLE && pinFragment.viewBinding.pincodeInput.isEnabled }
            pinFragment.viewBinding.pincodeInput.setCode(wrongPin)
            idleUntil { onboarding.viewModel.isPinRequesting.value == false }
            if (attempt < 5) {
                // The warning shows the tries left: 4 after try 1, 1 after try 4; no message is
                // checked after the fifth.
                assertEquals(String.format(app.getString(R.string.login_warning_wrong_pin), 5 - attempt), latestDialogMessage())
            }
        }
        // Reads the lock end under pin_lockdown_until, with 0 as the default; accepting 4.9 to 5.0
        // minutes allows up to six seconds between setting and reading it.
        val lockedUntil = AppSP(app).getLong(0, "pin_lockdown_until")
        val minutes = (lockedUntil - System.currentTimeMillis()) / 60_000.0
        assertTrue("locked for $minutes minutes", minutes > 4.9 && minutes <= 5.0)
        idleUntil { pinFragment.viewBinding.countdownProgressBar.visibility == View.VISIBLE }
        assertFalse(pinFragment.viewBinding.pincodeInput.isEnabled)
        // No next screen may have started after the failed tries.
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test fun anInvalidNumberIsRefused() {
        val onboarding = openOnboarding()
        typeNumber(onboarding, "12")
        // A two-digit number is expected to bring the invalid-number dialog, no PIN step, and no
        // PIN issued by the server.
        idleUntil { latestDialogMessage() == app.getString(R.string.error_invalid_phonenumber) }
        assertNull(onboarding.supportFragmentManager.findFragmentByTag("enter_pin_tag"))
        assertNull(server.lastPin("+4612"))
    }

    /** Launcher, intro, start: the onboarding screen with the phone number step. */
    private fun openOnboarding(): OnboardingActivity {
        // The launcher is only built; the SlidesActivity it starts is caught by startNext.
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val slides = startNext(SlidesActivity::class.java)
        slides.findViewById<View>(R.id.start_button).performClick()
        return startNext(OnboardingActivity::class.java)
    }

    /** Picks Sweden in the country picker, types [national] and confirms the number. */
    private fun typeNumber(onboarding: OnboardingActivity, national: String) {
        // The screen first selects the saved or SIM country: wait for it, or it could replace the one picked below.
        idleUntil { phoneFragment(onboarding)?.view != null && !onboarding.viewModel.countriesData.value.isNullOrEmpty() && onboarding.viewModel.selectedCountry != null }
        val fragment = phoneFragment(onboarding)!!
        fragment.viewBinding.countryCodeText.performClick()
        idleUntil { fragment.countryPickerDialog.view != null }
        val picker: CountryPickerDialogFragment = fragment.countryPickerDialog
        // The index comes from the picker's filtered list, so it matches the adapter position
        // clicked below.
        val sweden = picker.filteredCountries.indexOfFirst { it.country.countryIsoCode == "SE" }
        val list = picker.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.country_picker_list)
        // Exact 1000x20000 specs give a layout tall enough for the row at Sweden's position to be
        // bound; in a shorter list its holder could be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 20000)
        list.findViewHolderForAdapterPosition(sweden)!!.itemView.performClick()
        // Waits until the pick has reached the view model before typing the number.
        idleUntil { onboarding.viewModel.selectedCountry?.countryIsoCode == "SE" }

        fragment.viewBinding.uiMsisdn.setText(national)
        fragment.viewBinding.uiPhoneBtnConfirm.performClick()
        // Confirming the number brings up an AlertDialog, whose positive button sends it.
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Sends a Swedish number and waits for the PIN step. */
    private fun requestPin(onboarding: OnboardingActivity, national: String): EnterPinFragment {
        typeNumber(onboarding, national)
        idleUntil { (onboarding.supportFragmentManager.findFragmentByTag("enter_pin_tag") as? EnterPinFragment)?.view != null }
        // Only PHONE is checked, so national must be the digits that form PHONE with Sweden's code
        // 46.
        assertTrue(server.lastPin(PHONE) != null)
        return onboarding.supportFragmentManager.findFragmentByTag("enter_pin_tag") as EnterPinFragment
    }

    /**
     * Null until the fragment's view exists; singleOrNull also gives null if two such fragments
     * are present.
     */
    private fun details(form: UserDataFormActivity) =
        form.supportFragmentManager.fragments.filterIsInstance<InterestOccupationFragment>().singleOrNull()?.takeIf { it.view != null }

    private fun phoneFragment(onboarding: OnboardingActivity) =
        onboarding.supportFragmentManager.findFragmentByTag("enter_phone_number_tag") as? EnterPhoneNumberFragment

    private fun latestDialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    private fun <A : Activity> startNext(type: Class<A>): A {
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity consumes the intent, so each started activity is taken once, and the
        // class check makes a wrong route fail at the step where it happens.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper while the app waits on the stand-in. */
    private fun idleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        // The condition is checked after each drain and only then the deadline, so a condition met
        // on the last pass still succeeds; the 20 ms sleep gives server threads time to answer
        // between drains.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    private companion object {
        const val PHONE = "+46701234567"
    }
}
