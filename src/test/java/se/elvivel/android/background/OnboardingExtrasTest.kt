/*
 * Walks a new, logged-out user from the launcher through the intro and onboarding screens. Along
 * the way it checks the extras around them: the language pick and its restart, the invitation-code
 * gate, a changed number, resending and reading the PIN, the choices after the profile form, and
 * the PNG suggestion. openOnboarding, typeNumber and the step finders drive the screens through
 * their fragments' view bindings, while the server from the rule supplies PINs and accounts.
 * Activities the app starts are taken from the shadow application's queue of started intents, so
 * each test consumes them in order.
 */
package se.elvivel.android.background

import android.app.Activity
import android.app.Instrumentation
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import se.elvivel.android.AppJourney
import se.elvivel.android.exitRefusingManager
import se.elvivel.android.AppJourney.waitUntil
import se.elvivel.android.StandInRule
import se.elvivel.android.BuildValues
import se.elvivel.android.R
import se.elvivel.android.repository.PNGReminderWorker
import se.elvivel.android.pointAppAt
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.inbox.InboxContainerFragment
import se.elvivel.android.ui.intro.AskToCreateGroupActivity
import se.elvivel.android.ui.intro.InterestOccupationFragment
import se.elvivel.android.ui.intro.SlidesActivity
import se.elvivel.android.ui.intro.UserDataFormFragment
import se.elvivel.android.ui.main.MainActivity
import se.elvivel.android.ui.intro.UserDataFormActivity
import se.elvivel.android.ui.login.countrypicker.CountryPickerDialogFragment
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.ui.onboarding.EnterInvitationCodeFragment
import se.elvivel.android.ui.onboarding.EnterPhoneNumberFragment
import se.elvivel.android.ui.onboarding.EnterPinFragment
import se.elvivel.android.ui.onboarding.OnboardingActivity

/** A new user's onboarding extras, each from the launcher: language, invitation code, change of number, PIN resend, the SMS. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnboardingExtrasTest {
    /**
     * logIn = false starts each test without an account, and the block points the app at this
     * server before any screen is built.
     */
    @get:Rule val standIn = StandInRule(true, logIn = false) { pointAppAt(server) }
    private val server get() = standIn.server
    private val app get() = AppJourney.app

    @Test fun theIntroLanguageChosenIsKeptAndApplied() {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val intro = AppJourney.next(SlidesActivity::class.java)
        intro.findViewById<View>(R.id.language_button).performClick()
        AppJourney.idle()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.locale_list)!!
        // The list is measured and laid out by hand so each language row gets a view holder;
        // findViewHolderForAdapterPosition finds only laid-out rows.
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        // single fails unless exactly one row shows "Svenska" as its local name.
        val svenska = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(R.id.language_name_local).text.toString() == "Svenska" }

        // The app restarts its process with the new language: here the test's JVM refuses to end.
        val restarted = endingTheProcessRefused { svenska.performClick() }
        assertTrue("the app restarts after a language is picked", restarted)
        // The pick is kept both in default shared preferences and as the application locales.
        assertEquals("sv", PreferenceManager.getDefaultSharedPreferences(app).getString("user_selected_locale_iso", null))
        assertEquals("sv", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // nextStartedActivity takes the restart intent off the queue, and FLAG_ACTIVITY_CLEAR_TASK
        // means the restart replaces the whole task.
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, restart.component?.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    /** Runs [block]; true when it tried to end the process (Runtime.exit), which is refused. */
    @Suppress("DEPRECATION", "removal")
    private fun endingTheProcessRefused(block: () -> Unit): Boolean {
        // A class local to this method, so only the exception thrown by this manager is caught,
        // never another SecurityException.
        class ExitRefused : SecurityException()
        val previous = System.getSecurityManager()
        // The manager's callback throws from inside the exit attempt, which stops block at that
        // point.
        System.setSecurityManager(exitRefusingManager { throw ExitRefused() })
        return try {
            // block returned normally, so no exit was tried.
            block(); false
        } catch (e: ExitRefused) {
            true
        } finally {
            // The previous manager comes back even when block fails another way, so later tests
            // run with it.
            System.setSecurityManager(previous)
        }
    }

    @Test fun anInvitationCodeIsAskedForAWrongOneRefusedAndTheRightOneLeadsToThePin() {
        // With an access code set on the server, the invitation step comes before any PIN.
        server.setBetaAccessCode("SPRING")
        val onboarding = openOnboarding()
        typeNumber(onboarding, "701234567")
        waitUntil { invitation(onboarding)?.view != null }
        // No PIN has been sent while the code is still asked for.
        assertNull(server.lastPin(PHONE))
        val step = invitation(onboarding)!!

        step.viewBinding.inputInvitationCode.setText("winter")
        step.viewBinding.uiCodeBtnConfirm.performClick()
        // A wrong code shows the invalid-code dialog and still sends no PIN.
        waitUntil { latestDialogMessage() == app.getString(R.string.pin_field_beta_invalid) }
        assertNull(server.lastPin(PHONE))

        // Lower-case "spring" passes against "SPRING", so the code must be compared without regard
        // to case.
        step.viewBinding.inputInvitationCode.setText("spring")
        step.viewBinding.uiCodeBtnConfirm.performClick()
        waitUntil { pinStep(onboarding) != null }
        assertNotNull(server.lastPin(PHONE))
    }

    @Test fun aChangedNumberGetsItsOwnPin() {
        val onboarding = openOnboarding()
        typeNumber(onboarding, "701234567")
        waitUntil { pinStep(onboarding) != null }
        pinStep(onboarding)!!.viewBinding.changePhoneNumber.performClick()
        // Waits until the number step is back on screen and the PIN step is not.
        waitUntil { phoneStep(onboarding)?.isVisible == true && pinStep(onboarding)?.isVisible != true }

        typeNumber(onboarding, "709876543")
        // The new number gets its own PIN; both it and a visible PIN step are needed before
        // typing.
        waitUntil { server.lastPin("+46709876543") != null && pinStep(onboarding)?.isVisible == true }
        // Typing the new number's PIN leads on to the profile form, after which the server knows
        // that number as a user.
        pinStep(onboarding)!!.viewBinding.pincodeInput.setCode(server.lastPin("+46709876543"))
        nextWhenStarted(UserDataFormActivity::class.java)
        assertTrue(server.userId("+46709876543") > 0)
    }

    @Test fun thePinCanBeSentAgainAfterItsWait() {
        val onboarding = openOnboarding()
        typeNumber(onboarding, "701234567")
        waitUntil { pinStep(onboarding) != null }
        val pin = pinStep(onboarding)!!
        val first = server.lastPin(PHONE)
        // While the countdown shows, the resend button must stay disabled.
        waitUntil { pin.viewBinding.resendSmsCountdown.isShown }
        assertFalse(pin.viewBinding.resendSmsButton.isEnabled)
        AppJourney.draw(onboarding, "bg-onboarding-pin-wait")

        // A real-time wait of up to 40 000 ms for the countdown to end and the button to enable.
        waitUntil(40_000) { pin.viewBinding.resendSmsButton.isEnabled }
        pin.viewBinding.resendSmsButton.performClick()
        // The stand-in keeps the last PIN it sent: a new one was sent.
        waitUntil { server.lastPin(PHONE) !== first }
        // After a resend the PIN input shows again, and the newest PIN still logs in.
        waitUntil { pin.viewBinding.pincodeInput.isShown }
        pin.viewBinding.pincodeInput.setCode(server.lastPin(PHONE))
        nextWhenStarted(UserDataFormActivity::class.java)
    }

    @Test fun theResendWaitCountsItsMinutesInAHalfHourZone() {
        val zone = DateTimeZone.getDefault()
        // Sets Joda's default zone to one offset by half an hour; the finally block restores the
        // old zone for other tests.
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Kolkata"))
        try {
            val onboarding = openOnboarding()
            typeNumber(onboarding, "701234567")
            waitUntil { pinStep(onboarding) != null }
            val countdown = pinStep(onboarding)!!.viewBinding.resendSmsCountdown
            waitUntil { countdown.isShown && countdown.text.isNotEmpty() }
            // The wait is under an hour, so the countdown must start with 00: here; a value that
            // picked up the +05:30 offset would start with 05:.
            assertTrue(countdown.text.toString(), countdown.text.startsWith("00:"))
        } finally {
            DateTimeZone.setDefault(zone)
        }
    }

    @Test fun thePinIsReadFromTheSms() {
        val onboarding = openOnboarding()
        typeNumber(onboarding, "701234567")
        waitUntil { pinStep(onboarding) != null }

        // An SMS without a four-digit code changes nothing.
        sms("Welcome to the app")
        // peekNextStartedActivity leaves the queue as it is; null shows the first SMS started
        // nothing.
        assertNull(shadowOf(app).peekNextStartedActivity())
        // The PIN sits inside other text, and it alone moves the app on to the profile form.
        sms("Your code is ${server.lastPin(PHONE)}. Do not share it.")
        nextWhenStarted(UserDataFormActivity::class.java)
    }

    @Test fun afterOnboardingANewUserCreatesAChatJoinsACommunityOrSkips() {
        val onboarding = openOnboarding()
        typeNumber(onboarding, "701234567")
        waitUntil { pinStep(onboarding) != null }
        pinStep(onboarding)!!.viewBinding.pincodeInput.setCode(server.lastPin(PHONE))
        val form = nextWhenStarted(UserDataFormActivity::class.java)
        // Only a nickname is filled in before the form is submitted.
        form.supportFragmentManager.fragments.filterIsInstance<UserDataFormFragment>().single().viewBinding.apply {
            nicknameEditText.setText("Ann")
            submitButton.performClick()
        }
        // The interests step may or may not follow the form; takeIf counts it only once its view
        // exists.
        fun details() = form.supportFragmentManager.fragments.filterIsInstance<InterestOccupationFragment>().singleOrNull()?.takeIf { it.view != null }
        // Waits for either the interests step or a started activity, since either may come next.
        waitUntil { details() != null || shadowOf(app).peekNextStartedActivity() != null }
        // Clicks through the interests step only when it appeared.
        details()?.viewBinding?.interestsButton?.performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // The ask-to-create-group intent is taken off the queue here and copied for each choice
        // below.
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(AskToCreateGroupActivity::class.java.name, ask.component?.className)
        // Each choice from the screen as the form started it; the screens it opens close after their check, as
        // a user leaving them would (a live screen's spinner would keep the host's frames coming).
        fun click(button: Int) = Robolectric.buildActivity(AskToCreateGroupActivity::class.java, Intent(ask)).setup().get()
            .findViewById<View>(button).performClick()
        // Checks that the intent targets type, builds the screen from it, lets pending work run,
        // runs check, then takes the screen down to destroyed.
        fun <A : Activity> open(type: Class<A>, intent: Intent, check: (A) -> Unit) {
            assertEquals(type.name, intent.component?.className)
            val screen = Robolectric.buildActivity(type, intent).setup()
            AppJourney.idle()
            check(screen.get())
            screen.pause().stop().destroy()
        }
        // A separate instance is built only for AppJourney.draw.
        AppJourney.draw(Robolectric.buildActivity(AskToCreateGroupActivity::class.java, Intent(ask)).setup().get(), "bg-ask-to-create-group")

        // Create a chat starts its task stack with startActivities, which the host hands to the system
        // unrecorded: an activity monitor catches the stack's screen, and it is built from that intent.
        val stack = mutableListOf<Intent>()
        // Returning a result from onStartActivity makes the instrumentation treat the start as
        // done without launching it, so the intent is only recorded.
        val monitor = object : Instrumentation.ActivityMonitor() {
            override fun onStartActivity(intent: Intent): Instrumentation.ActivityResult? {
                stack += intent
                return Instrumentation.ActivityResult(Activity.RESULT_OK, null)
            }
        }
        InstrumentationRegistry.getInstrumentation().addMonitor(monitor)
        click(R.id.never_be_alone)
        AppJourney.idle()
        // Removed at once, so later starts go back to the shadow application's queue that the
        // other checks read.
        InstrumentationRegistry.getInstrumentation().removeMonitor(monitor)
        // ask_chat_creation_after_login is 0 by default: a one-to-one chat (mode 0).
        assertEquals(0, (stack.single().getSerializableExtra("create_chat_options") as ChatCreationOptions).mode)
        // The recorded intent opens the main screen, which in turn starts the chat creation screen
        // taken from the queue.
        open(MainActivity::class.java, stack.single()) {
            open(ChatCreationActivity::class.java, shadowOf(app).nextStartedActivity) {}
        }

        // Join a community: the main screen in a new task, asked to open the community list (the list page
        // itself keeps the host's frames coming while it loads, so it is not built here).
        click(R.id.explain_watch_event)
        val communities = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, communities.component?.className)
        assertTrue(communities.getBooleanExtra("open_community_list", false))
        assertTrue(communities.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // Closing the choice screen leads to the main screen, which must show its inbox.
        click(R.id.close)
        open(MainActivity::class.java, shadowOf(app).nextStartedActivity) { main ->
            waitUntil { main.supportFragmentManager.fragments.any { it is InboxContainerFragment && it.isVisible } }
        }
    }

    @Test fun withPngAllowedAPinLoginWithoutChatsSuggestsPng() {
        server.setFeature("android-allow-png", true)
        val onboarding = openOnboarding()
        typeNumber(onboarding, "701234567")
        waitUntil { pinStep(onboarding) != null }
        pinStep(onboarding)!!.viewBinding.pincodeInput.setCode(server.lastPin(PHONE))
        nextWhenStarted(UserDataFormActivity::class.java)
        // The sync work's unique name ends with the build name, so it is OneTimeSyncWorker-
        // followed by BuildValues.buildName.
        val work = "OneTimeSyncWorker-${BuildValues.buildName}"
        waitUntil { Background.scheduled(work) != null }
        // The scheduled sync must carry the reminder worker's class name among its tags.
        assertTrue(Background.scheduled(work)!!.tags.contains(PNGReminderWorker::class.java.name))

        // Running the work by hand must post the profile suggestion.
        Background.runScheduled(work)
        waitUntil { Background.notifications().any { app.getString(R.string.title_profile_suggestion) in Background.texts(it) } }
    }

    /** Play services hands the app a retrieved SMS, as it does for a verification code. */
    private fun sms(text: String) {
        // The broadcast is limited to the app's package and carries a success status and the
        // message text in SmsRetriever's extras.
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(app.packageName)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text))
        // A short real-time pause before idling lets the broadcast's handling finish before the
        // caller checks its result.
        Thread.sleep(300)
        AppJourney.idle()
    }

    /** Launcher, intro, start: the onboarding screen with the phone number step. */
    private fun openOnboarding(): OnboardingActivity {
        // setup takes the launcher through create, start and resume.
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val slides = AppJourney.next(SlidesActivity::class.java)
        slides.findViewById<View>(R.id.start_button).performClick()
        return AppJourney.next(OnboardingActivity::class.java)
    }

    /** Picks Sweden in the country picker, types [national] and confirms the number in the dialog. */
    private fun typeNumber(onboarding: OnboardingActivity, national: String) {
        // The country picker needs the number step's view, a loaded country list and a selected
        // country before it can be used.
        waitUntil { phoneStep(onboarding)?.view != null && !onboarding.viewModel.countriesData.value.isNullOrEmpty() && onboarding.viewModel.selectedCountry != null }
        val fragment = phoneStep(onboarding)!!
        fragment.viewBinding.countryCodeText.performClick()
        waitUntil { fragment.countryPickerDialog.view != null }
        val picker: CountryPickerDialogFragment = fragment.countryPickerDialog
        // indexOfFirst gives -1 if Sweden is missing, and the view holder lookup below then fails.
        val sweden = picker.filteredCountries.indexOfFirst { it.country.countryIsoCode == "SE" }
        val list = picker.requireView().findViewById<RecyclerView>(R.id.country_picker_list)
        // Exact specs of 1000 by 20000 pixels lay out enough rows for Sweden's row to get a view
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 20000)
        list.findViewHolderForAdapterPosition(sweden)!!.itemView.performClick()
        // Waits until the view model holds Sweden before the number is typed.
        waitUntil { onboarding.viewModel.selectedCountry?.countryIsoCode == "SE" }

        fragment.viewBinding.uiMsisdn.setText(national)
        fragment.viewBinding.uiPhoneBtnConfirm.performClick()
        // Confirming opens an alert dialog, and its positive button sends the number on.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun phoneStep(onboarding: OnboardingActivity) =
        onboarding.supportFragmentManager.findFragmentByTag("enter_phone_number_tag") as? EnterPhoneNumberFragment

    /**
     * Counts as the PIN step only once its view exists, so waiting on it waits for the step to be
     * shown.
     */
    private fun pinStep(onboarding: OnboardingActivity) =
        (onboarding.supportFragmentManager.findFragmentByTag("enter_pin_tag") as? EnterPinFragment)?.takeIf { it.view != null }

    private fun invitation(onboarding: OnboardingActivity) =
        onboarding.supportFragmentManager.findFragmentByTag("enter_invitation_code_tag") as? EnterInvitationCodeFragment

    private fun latestDialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * The peek waits without taking the intent, which AppJourney.next is then given to handle.
     */
    private fun <A : Activity> nextWhenStarted(type: Class<A>): A {
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return AppJourney.next(type)
    }

    private companion object {
        /**
         * The number typeNumber yields for Sweden and "701234567": +46 followed by those national
         * digits.
         */
        const val PHONE = "+46701234567"
    }
}
