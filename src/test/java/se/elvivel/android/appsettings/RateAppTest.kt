package se.elvivel.android.appsettings

import android.content.DialogInterface
import android.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.mitarix.utils.AppSP

/** The rate-the-app question on the main screen: asked after enough use, and not again soon after "no thanks". */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RateAppTest {
    @get:Rule val standIn = StandInRule(quiet = true, logIn = false)
    private val server get() = standIn.server
    private val prefs get() = KoinJavaComponent.get<AppSP>(AppSP::class.java)

    /** Ann's use of the app so far: texts and media sent, the first day she met the rules' clock. */
    private fun used(texts: Long) {
        prefs.putLong(texts, "rate_sent_txt_count")
        prefs.putLong(3, "rate_sent_media_count")
        prefs.putLong(System.currentTimeMillis() - 25 * 3_600_000L, "rate_condition_first_seen")
    }

    /** Starts the app anew and returns the rate question if it is showing (other dialogs, e.g. Play services', aside). */
    private fun askedOnStart(): AlertDialog? {
        ShadowDialog.reset()
        val main = AppJourney.startApp()
        AppJourney.waitUntil { main.supportFragmentManager.fragments.isNotEmpty() }
        val question = AppJourney.app.getString(R.string.rate_our_app_msg)
        return ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .firstOrNull { it.isShowing && question in texts(it.window!!.decorView) }
    }

    @Test fun askedAfterEnoughUseAndNotAgainSoonAfterNoThanks() {
        AppJourney.logIn(server)
        used(texts = 19)
        assertEquals(null, askedOnStart())

        used(texts = 20)
        val dialog = askedOnStart()!!
        drawDialog(dialog, "appsettings-rate-the-app")
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        AppJourney.idle()
        assertFalse(dialog.isShowing)
        assertEquals(1L, prefs.getLong(0, "rate_choose_notnow"))

        assertEquals(null, askedOnStart())
    }

    @Test fun yesAsksForAReviewAndWithoutThePlayStoreOpensTheStorePage() {
        AppJourney.logIn(server)
        used(texts = 20)
        askedOnStart()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppJourney.waitUntil(10_000) { shadowOf(AppJourney.app).peekNextStartedActivity() != null }
        val store = shadowOf(AppJourney.app).nextStartedActivity
        assertEquals("market://details?id=" + AppJourney.app.packageName, store.dataString)
        assertEquals(1L, prefs.getLong(0, "rate_do_not_ask_ever_again"))
    }
}
