package se.elvivel.android.appsettings

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertNotNull
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import se.elvivel.android.AppJourney
import se.elvivel.android.exitRefusingManager
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.ui.appsettings.MainAppSettingsFragment
import se.elvivel.android.ui.main.MainActivity
import stubs.server.StubServer

/** The way from the app's start to the Menu tab and its rows, for the settings job tests. */
object Menu {
    /** Logs Ann in on [server], runs [afterLogIn], starts the app and taps the bottom bar's Menu tab. */
    fun open(server: StubServer, draw: String? = null, afterLogIn: () -> Unit = {}): MainActivity {
        AppJourney.logIn(server)
        afterLogIn()
        val firstSync = se.elvivel.android.repository.Repository.getNeedDataRefetch(AppJourney.app)
        val main = AppJourney.startApp()
        // The first sync after a login puts the inbox back in place when it ends, over a menu shown
        // before (HandleLaunchIntentObserver): the menu is opened once it has ended.
        if (firstSync) AppJourney.waitUntil { main.inboxViewModel.loadingFlag.value == false }
        // The main screen syncs the app's configuration (the feature flags some rows depend on).
        val gate = KoinJavaComponent.get<FeatureGate>(FeatureGate::class.java)
        AppJourney.waitUntil { gate.remoteConfigSupertextBackend.serverFeatures.isNotEmpty() }
        main.findViewById<View>(R.id.navigation_menu).performClick()
        AppJourney.waitUntil { fragment(main)?.view?.findViewById<RecyclerView>(R.id.rv_options)?.adapter != null }
        draw?.let { AppJourney.draw(main, it) }
        return main
    }

    fun fragment(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<MainAppSettingsFragment>().firstOrNull()

    /** The menu's row titles, top to bottom. */
    fun rows(main: MainActivity): List<String> {
        val list = checkNotNull(main.findViewById<RecyclerView>(R.id.rv_options)) { "the menu is not shown: ${main.supportFragmentManager.fragments}, destroyed ${main.isDestroyed}" }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.setting_title).text.toString() }
    }

    /** Taps the row titled [title] and builds the screen it starts. */
    fun <A : Activity> tap(main: MainActivity, title: Int, screen: Class<A>): A {
        tapRow(main, title)
        return AppJourney.next(screen)
    }

    fun tapRow(main: MainActivity, title: Int) {
        val text = main.getString(title)
        rows(main)
        val list = main.findViewById<RecyclerView>(R.id.rv_options)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.setting_title).text == text }
        row.findViewById<View>(R.id.item).performClick()
        AppJourney.idle()
    }
}

/** Waits until the app starts a screen (after an answer of the stand-in), then builds it as [type]. */
fun <A : Activity> awaitNext(type: Class<A>): A {
    AppJourney.waitUntil { shadowOf(AppJourney.app).peekNextStartedActivity() != null }
    return AppJourney.next(type)
}

/** The fragment of type [F] that [activity] shows. */
inline fun <reified F> fragmentOf(activity: FragmentActivity): F =
    activity.supportFragmentManager.fragments.filterIsInstance<F>().single()

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

fun latestDialog(): AlertDialog {
    val dialog: Dialog? = ShadowDialog.getLatestDialog()
    assertNotNull("no dialog is shown", dialog)
    return dialog as AlertDialog
}

/** All the texts a view tree shows, for checking a screen's words. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * The app ends its process where a device restarts it (restartApp after a logout or a new language):
 * while installed, such an end is counted and stopped (on whichever thread it comes).
 */
@Suppress("DEPRECATION", "removal")
object ProcessEnd {
    class Stopped : SecurityException("the app ended its process")
    @Volatile var count = 0
    private var before: SecurityManager? = null

    fun install() {
        count = 0
        before = System.getSecurityManager()
        System.setSecurityManager(exitRefusingManager { count++; throw Stopped() })
    }

    /** The two as a rule around the stand-in's (order 0): installed first, taken away after the stand-in stops. */
    val rule = object : org.junit.rules.ExternalResource() { override fun before() = install(); override fun after() = uninstall() }

    /**
     * Takes the manager away once no end has come for half a second: each late 401 of the old token logs out
     * and ends the process again, and one after this would end the test run. Stop the stand-in first.
     */
    fun uninstall() {
        var seen = -1
        while (seen != count) { seen = count; Thread.sleep(500) }
        System.setSecurityManager(before)
    }
}

/** Draws a dialog's window to target/screens/[name].png, as AppJourney.draw does for a screen. */
fun drawDialog(dialog: Dialog, name: String) {
    AppJourney.idle()
    val view = dialog.window!!.decorView
    val bitmap = android.graphics.Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888)
    view.draw(android.graphics.Canvas(bitmap))
    java.io.File("target/screens").apply { mkdirs() }.resolve("$name.png").outputStream().use {
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
    }
}
