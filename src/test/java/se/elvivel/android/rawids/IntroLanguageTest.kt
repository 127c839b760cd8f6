/*
 * Starts the app with no logged-in user and follows LauncherActivity to SlidesActivity. It then
 * taps the language button and checks that a dialog opens whose locale list has more than one
 * entry. stopKoin after the test lets the next test's app start Koin again.
 */
package se.elvivel.android.rawids

import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.ui.intro.SlidesActivity
import se.elvivel.android.ui.main.LauncherActivity

/** The intro's language button, joined to its split-out click class (SlidesClickListener). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IntroLanguageTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun aNewUserOpensTheLanguagePickerFromTheIntro() {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val intro = AppJourney.next(SlidesActivity::class.java)
        AppJourney.draw(intro, "rawids-intro")

        intro.findViewById<android.view.View>(R.id.language_button).performClick()
        AppJourney.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // More than one item means the picker offers a real choice, not just a single locale.
        assertTrue(dialog.findViewById<RecyclerView>(R.id.locale_list)!!.adapter!!.itemCount > 1)
    }
}
