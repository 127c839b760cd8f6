package se.elvivel.android

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import se.elvivel.android.attach.DeviceFiles
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.ui.main.MainActivity
import se.elvivel.librarycurrentuser.CurrentUser
import stubs.server.StubServer

/**
 * A user's way through the app against the server stand-in, for the job tests: the app's user logged in
 * as after a PIN login, the launcher to the main screen, the screens each tap starts, other users writing
 * through the stand-in's own endpoints, and each screen drawn to target/screens/ to be looked at.
 */
object AppJourney {
    const val ME = "+46701234567"
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Points the app at [server] and logs its user in with a stand-in token; /v1/me stores the account. */
    fun logIn(server: StubServer, phone: String = ME, nickname: String = "Ann") {
        pointAppAt(server)
        KoinJavaComponent.get<CurrentUser>(CurrentUser::class.java).saveToken(server.loginToken(phone, nickname))
        runBlocking { KoinJavaComponent.get<Repository>(Repository::class.java).syncLoggedUserData() }
    }

    /** The launcher, then the main screen it routes a logged-in user to. */
    fun startApp(): MainActivity {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        return next(MainActivity::class.java)
    }

    /** Builds the screen that the last tap started (the next started intent), and checks its kind. */
    fun <A : Activity> next(type: Class<A>): A {
        idle()
        val intent: Intent = checkNotNull(shadowOf(app).nextStartedActivity) { "no screen was started" }
        check(intent.component?.className == type.name) { "started ${intent.component} instead of ${type.name}" }
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper while the app works on its own threads and the stand-in answers. */
    fun waitUntil(timeoutMs: Long = 45_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(50)
        }
    }

    /** Online and in the foreground, as a user reading the app (the websocket needs both). */
    fun goOnline() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.STARTED
    }

    /** Draws [activity]'s window to target/screens/[name].png (run the test with @GraphicsMode(NATIVE)). */
    fun draw(activity: Activity, name: String) {
        idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").apply { mkdirs() }.resolve("$name.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}

/** Another user of the stand-in, writing through its own endpoints. */
class StandInUser(private val server: StubServer, val phone: String, val nickname: String) {
    private val token = server.loginToken(phone, nickname)
    private val http = OkHttpClient()
    val id: Long get() = server.userId(phone)

    fun call(method: String, path: String, form: Map<String, String> = emptyMap()): JSONObject =
        send(method, path, if (method == "GET") null else FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build())

    fun callJson(method: String, path: String, json: JSONObject): JSONObject =
        send(method, path, json.toString().toRequestBody("application/json".toMediaType()))

    private fun send(method: String, path: String, body: okhttp3.RequestBody?): JSONObject {
        val request = Request.Builder().url(server.baseUrl() + path).header("Auth-Token", token).method(method, body).build()
        http.newCall(request).execute().use {
            val text = it.body!!.string()
            assertTrue("$method $path -> ${it.code} $text", it.isSuccessful)
            return if (text.isBlank()) JSONObject() else JSONObject(text)
        }
    }

    /** Opens (or finds) the one-to-one chat with [other] (a phone number), and gives its id. */
    fun chatWith(other: String = AppJourney.ME, name: String = "Ann"): Long =
        group(null, mapOf(other to name))

    /** Creates a chat with the given members (phone to name), named [name] when it is a group. */
    fun group(name: String?, members: Map<String, String>): Long {
        val form = LinkedHashMap<String, String>()
        name?.let { form["name"] = it }
        members.entries.forEachIndexed { i, (phone, nick) ->
            form["member[$i][type]"] = "phone"; form["member[$i][value]"] = phone; form["member[$i][name]"] = nick
        }
        return call("POST", "/v2/conversations", form).getJSONObject("conversation").getLong("id")
    }

    /** Sends [text] to the chat and gives the server's message id. */
    fun send(chatId: Long, text: String): Long = call("POST", "/v1/conversations/$chatId/messages", mapOf(
        "message" to text, "created_at" to (System.currentTimeMillis() / 1000).toString(),
        "client_id" to (System.nanoTime() % 1_000_000_000).toString()
    )).getLong("id")

    /** The chat's messages as the server keeps them: id to text, oldest first. */
    fun messages(chatId: Long): Map<Long, String> {
        val list = call("GET", "/v2/conversations/$chatId/messages").getJSONArray("messages")
        return (0 until list.length()).map { list.getJSONObject(it) }.associate { it.getLong("id") to it.optString("message") }
    }
}

/** A security manager that allows everything but the end of the process (Runtime.exit), which [refuse] answers. */
@Suppress("DEPRECATION", "removal")
fun exitRefusingManager(refuse: () -> Nothing): SecurityManager = object : SecurityManager() {
    override fun checkPermission(perm: java.security.Permission?) {}
    override fun checkPermission(perm: java.security.Permission?, context: Any?) {}
    override fun checkExit(status: Int) = refuse()
}

/**
 * Each test's stand-in, as a rule: started in-process with Ann logged in unless not [logIn] (then [setUp], e.g. Carl's chats),
 * and Koin and the stand-in stopped after the test. [quiet] keeps the stand-in's log out of the output.
 */
class StandInRule(private val quiet: Boolean = false, private val logIn: Boolean = true, private val setUp: StandInRule.() -> Unit = {}) : ExternalResource() {
    lateinit var server: StubServer
    val carl by lazy { StandInUser(server, "+46701111111", "Carl") }
    var trip = 0L

    /**
     * Set while the test runs where no test set its own: an earlier test's app that still runs can send its old token
     * to this stand-in, and the 401's logout would end the test run (restartApp); that end is refused.
     */
    @Suppress("DEPRECATION", "removal")
    private var exitGuard: SecurityManager? = null

    @Suppress("DEPRECATION", "removal")
    override fun before() {
        if (System.getSecurityManager() == null) exitGuard = exitRefusingManager { throw SecurityException("an earlier test's app ended the process") }
            .also { System.setSecurityManager(it) }
        server = StubServer.start(0)
        server.setQuiet(quiet)
        if (logIn) AppJourney.logIn(server)
        setUp()
    }

    override fun after() {
        // The screens a test leaves open end with it, as the system would end them: their view models'
        // coroutines stop, and no late value lays out an old screen while the next test sets up.
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        listOf(Stage.RESUMED, Stage.PAUSED, Stage.STOPPED, Stage.STARTED, Stage.CREATED).flatMap { monitor.getActivitiesInStage(it) }.forEach {
            runCatching { it.windowManager.removeViewImmediate(it.window.decorView) }
            runCatching { InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it) }
        }
        DeviceFiles.clear()
        stopKoin()
        server.stop()
        if (System.getSecurityManager() === exitGuard) System.setSecurityManager(null)
        exitGuard = null
    }
}
