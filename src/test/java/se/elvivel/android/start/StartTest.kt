/*
 * Runs LauncherActivity under Robolectric and checks which screen it forwards to: the intro slides
 * when nothing is stored, and the main screen once login values are in the app's preferences.
 * launchAndFollow takes the intent the launcher started, builds that activity from the same intent
 * and returns the activity's class. stopKoin after each test lets the next test start its own Koin
 * context.
 */
package se.elvivel.android.start

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.elvivel.android.ui.intro.SlidesActivity
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.ui.main.MainActivity
import se.elvivel.librarycurrentuser.CurrentUser
import se.mitarix.utils.AppSP

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun tearDown() = stopKoin()

    private fun launchAndFollow(): Class<*> {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // If the launcher starts no activity, next is null and the following line throws, which
        // fails the test.
        val next = shadowOf(launcher).nextStartedActivity
        val target = Class.forName(next.component!!.className)
        // The screen it reaches comes in with its own layout and resources.
        val screen = Robolectric.buildActivity(target.asSubclass(android.app.Activity::class.java), next).setup().get()
        // Idling the main looper runs the work the screen posted, so a crash during its first
        // layout fails here.
        shadowOf(Looper.getMainLooper()).idle()
        assert(screen.window.decorView.findViewById<android.view.View>(android.R.id.content) != null)
        return target
    }

    @Test
    fun aNewUsersStartEndsOnTheIntro() {
        assertEquals(SlidesActivity::class.java, launchAndFollow())
    }

    @Test
    fun aLoggedInUsersStartEndsOnTheMainScreen() {
        val prefs = KoinJavaComponent.get<AppSP>(AppSP::class.java)
        prefs.putLong(42L, "loggeduser_id")
        prefs.putString("auth_token", "token-42")
        prefs.putString("loggeduser_phone_nr", "+46701234567")
        prefs.putString("loggeduser_country_code", "46")
        prefs.putString("loggeduser_nickname", "Ada")
        // The values are written first and CurrentUser is reloaded afterwards, so the launcher
        // finds the logged-in user.
        KoinJavaComponent.get<CurrentUser>(CurrentUser::class.java).reloadFromPrefs()
        assertEquals(MainActivity::class.java, launchAndFollow())
    }
}
