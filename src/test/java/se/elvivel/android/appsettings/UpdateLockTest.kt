package se.elvivel.android.appsettings

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.pointAppAt
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.ui.inbox.InboxContainerFragment
import se.elvivel.android.ui.intro.SlidesActivity
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.ui.main.MainActivity
import se.elvivel.android.ui.onboarding.OnboardingActivity

/** The update lock: a server whose minimum Android version is above this build's 1548. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UpdateLockTest {
    @get:Rule val standIn = StandInRule(quiet = true, logIn = false)
    private val server get() = standIn.server

    /**
     * Null until an InboxContainerFragment has been added and has created its view.
     */
    private fun inbox(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<InboxContainerFragment>().firstOrNull()?.view

    /** The main screen's update warning, once the inbox shows. */
    private fun warning(main: MainActivity): View {
        AppJourney.waitUntil { inbox(main) != null }
        return inbox(main)!!.findViewById(R.id.warning_update)
    }

    @Test fun loggedOutTheOnboardingAsksForTheUpdateAndItsButtonOpensTheStore() {
        // 2000 is above 1548, so this build counts as too old.
        server.setMinAndroidClientVersion(2000)
        pointAppAt(server)
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        AppJourney.next(SlidesActivity::class.java).findViewById<View>(R.id.start_button).performClick()
        val onboarding = AppJourney.next(OnboardingActivity::class.java)
        // The dialog comes only after the config answer arrives, so the test waits for it to show.
        AppJourney.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = latestDialog()
        drawDialog(dialog, "appsettings-update-dialog")
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf(onboarding.getString(R.string.oneSignalErrorTitle), onboarding.getString(R.string.oneSignalErrorMessage))))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppJourney.idle()
        val store = shadowOf(AppJourney.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Only the ending is checked, so any store URL that ends in "id=" plus the package name
        // passes.
        assertTrue(store.dataString!!.endsWith("id=" + onboarding.packageName))
        assertTrue(onboarding.isFinishing)
    }

    @Test fun loggedInTheMainScreenWarnsWhileTheVersionIsBelowTheMinimum() {
        server.setMinAndroidClientVersion(2000)
        AppJourney.logIn(server)
        // An earlier sync (SyncWorker's) brought the minimum, so the main screen's resume and its own
        // config sync, which both set the warning, agree whichever ends last.
        runBlocking { KoinJavaComponent.get<AppConfigSyncRepository>(AppConfigSyncRepository::class.java).syncAppConfigurationForLoggedUser(false) }
        val main = AppJourney.startApp()
        // The warning turns visible asynchronously once the inbox shows.
        AppJourney.waitUntil { warning(main).visibility == View.VISIBLE }
        AppJourney.draw(main, "appsettings-update-warning")
        warning(main).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(AppJourney.app).nextStartedActivity.action)
    }

    @Test fun loggedInAtTheMinimumVersionNoWarningShows() {
        // Equal to the build's version: the minimum itself counts as new enough.
        server.setMinAndroidClientVersion(1548)
        AppJourney.logIn(server)
        val main = AppJourney.startApp()
        val warning = warning(main)
        val inboxModel = main.supportFragmentManager.fragments.filterIsInstance<InboxContainerFragment>().single().viewModel
        // Waits for the inbox model's first chat list state, so GONE is asserted only after the
        // inbox has loaded.
        AppJourney.waitUntil { inboxModel.chatListState.value != null }
        assertEquals(View.GONE, warning.visibility)
    }
}
