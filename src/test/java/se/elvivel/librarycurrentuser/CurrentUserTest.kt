/*
 * Each test writes through one CurrentUser and checks through a new one over the same AppSP
 * preferences, so a value passes only if it was stored and not merely held in memory. Robolectric
 * supplies the application context that the preferences need.
 */
package se.elvivel.librarycurrentuser

import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import se.mitarix.utils.AppSP

/** The login state that the launcher routes on, kept in the app's preferences. */
@RunWith(RobolectricTestRunner::class)
class CurrentUserTest {
    private val prefs = AppSP(ApplicationProvider.getApplicationContext())

    /** Once the manifest names App, each test's App starts Koin. */
    @After fun tearDown() = stopKoin()

    @Test fun aPhoneLoginLastsUntilCleared() {
        val user = CurrentUser(prefs)
        assertFalse(user.isLogin())
        user.saveToken(" token ")
        // The token is saved with spaces and reads back as "token". The number "0046 70-123" reads
        // back as "+4670123": the leading 00 becomes + and the space and dash are dropped.
        user.saveLoggedUserData(Me(Me.MeBuilder().apply { id = 42; phoneNumber = "0046 70-123"; nickname = "Ann" }))

        val reloaded = CurrentUser(prefs)
        assertTrue(reloaded.isPhoneLogin())
        assertEquals("token", reloaded.authToken)
        assertEquals("+4670123", reloaded.phoneNumber?.cleanPhoneNumber)
        // After clear, a fresh instance is logged out and the cleared instance has no login key
        // left.
        reloaded.clear()
        assertFalse(CurrentUser(prefs).isLogin())
        assertNull(reloaded.getLoginKey())
    }

    /** Two interests that share a name, as the server may send them, still load. */
    @Test fun interestsWithTheSameNameLoad() {
        val user = CurrentUser(prefs)
        user.saveLoggedUserData(Me(Me.MeBuilder().apply {
            // The interests travel through the builder's images field.
            id = 42; images = listOf(CurrentUser.Interest("1", "Music"), CurrentUser.Interest("2", "Music"))
        }))
        // Ids are compared as a set, so the order of interests after reload is not checked.
        assertEquals(setOf("1", "2"), CurrentUser(prefs).interests.map { it.id }.toSet())
    }

    /** Each interest keeps its own name when reloaded. */
    @Test fun interestsKeepTheirNames() {
        val interests = listOf(CurrentUser.Interest("1", "Music"), CurrentUser.Interest("2", "Art"), CurrentUser.Interest("3", "Music"))
        CurrentUser(prefs).saveLoggedUserData(Me(Me.MeBuilder().apply { id = 42; images = interests }))
        assertEquals(interests.toSet(), CurrentUser(prefs).interests.toSet())
    }

    @Test fun aTokenWithoutAPlausibleNumberIsNoLogin() {
        val user = CurrentUser(prefs)
        user.saveToken("token")
        user.saveLoggedUserData(Me(Me.MeBuilder().apply { id = 42; phoneNumber = "00" }))
        // A token alone makes isAuthenticated true, but isLogin also needs a phone number, and
        // "00" does not count as one.
        assertTrue(user.isAuthenticated())
        assertFalse(user.isLogin())
    }
}
