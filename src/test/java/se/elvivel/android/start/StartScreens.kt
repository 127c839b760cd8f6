package se.elvivel.android.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.pointAppAt
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.main.LauncherActivity
import stubs.server.StubServer

/**
 * Starts the app as a phone would, under Robolectric: Robolectric creates App from the manifest
 * (Koin, Firebase and OneSignal with their placeholder settings), the app's server setting is
 * pointed at the server stand-in, then the launcher runs and every screen it leads to is launched
 * in turn. Each screen is drawn to target/screens/NN-ScreenName.png.
 *
 *     mvn -B test -Dtest=StartScreens            (a new user: ends on the intro)
 *     mvn -B test -Dtest=StartScreens -Dstart.phone=+46701234567 -Dstart.nickname=Ada
 *                                                 (a logged-in user: ends on the main screen)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartScreens {
    private lateinit var server: StubServer
    private val out = File("target/screens").apply { mkdirs() }

    @Before
    fun startServer() {
        server = StubServer.start(0)
        // App.onCreate has run (Robolectric created it before this) and built its REST client for the
        // default server: point the app at the stand-in (src/test/.../StandInApp.kt).
        pointAppAt(server)
        val phone = System.getProperty("start.phone")
        if (!phone.isNullOrBlank()) {
            // A logged-in user: the stand-in issues the token; the app stores it and its account
            // (GET /v1/me) as after a PIN login, so the launcher sees isLogin().
            val token = server.loginToken(phone, System.getProperty("start.nickname") ?: "")
            val currentUser = KoinJavaComponent.get<se.elvivel.librarycurrentuser.CurrentUser>(
                se.elvivel.librarycurrentuser.CurrentUser::class.java
            )
            currentUser.saveToken(token)
            // Then the account, as the app's after-login step stores it (GET /v1/me, saved by
            // CurrentUser.saveLoggedUserData).
            kotlinx.coroutines.runBlocking {
                KoinJavaComponent.get<Repository>(Repository::class.java).syncLoggedUserData()
            }
        }
    }

    @After
    fun stop() {
        server.stop()
        stopKoin()
    }

    @Test
    fun start() {
        var intent: Intent? = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), LauncherActivity::class.java)
        var n = 0
        // The launcher finishes at once; each screen it (or the next one) starts is launched and drawn.
        while (intent != null && n < 10) {
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            if (!activity.isFinishing) save(activity, n)
            intent = shadowOf(activity).nextStartedActivity
            n++
        }
    }

    private fun save(activity: Activity, n: Int) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "%02d-%s.png".format(n, activity.javaClass.simpleName)).outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
