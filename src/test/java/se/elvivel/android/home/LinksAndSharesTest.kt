/*
 * Covers what other apps hand the app: chat links, easy-join links, shared text and shared images.
 * Each test opens its intent through open(), which resolves the intent against the manifest's
 * filters and builds the activity that takes it. The test then follows the activities that
 * activity starts. setUp makes Trip with one message and waits for its inbox row before any intent
 * arrives. TaskStackInstrumentation is installed, so activities started as a task stack are
 * recorded like single starts.
 */
package se.elvivel.android.home

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInRule
import se.elvivel.android.StandInUser
import se.elvivel.android.attach.DeviceFiles
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.chatview.SupertextEasyJoinLinkOpenerActivity
import se.elvivel.android.ui.chatview.SupertextLinkOpenerActivity
import se.elvivel.android.ui.main.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** What other apps hand the app: chat and easy-join links, shared text and images. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp", shadows = [TaskStackInstrumentation::class])
class LinksAndSharesTest {
    @get:Rule val standIn = StandInRule(quiet = true)
    private val server get() = standIn.server
    /**
     * The group's creator, also used to read back what the app sends into Trip.
     */
    private lateinit var carl: StandInUser
    private var trip = 0L

    @Before fun setUp() {
        carl = StandInUser(server, "+46701111111", "Carl")
        trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann")).also { carl.send(it, "one") }
        Home.waitForRows(AppJourney.startApp(), "Trip")
    }

    /** Opens [intent] as the system does: the activity its filters resolve to. */
    private fun open(intent: Intent): android.app.Activity {
        // If no activity takes the intent, the test fails with the intent in the message rather
        // than with a null pointer.
        val name = AppJourney.app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name ?: throw AssertionError("nothing takes $intent")
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<android.app.Activity>, intent).setup().get()
        AppJourney.idle()
        return activity
    }

    /**
     * Finds the ChatID among all the extras, so the extra's key does not matter.
     */
    private fun chatIdOf(chat: ChatViewActivity): Long =
        chat.intent.extras!!.keySet().firstNotNullOf { chat.intent.extras!!.get(it) as? ChatID }.value

    @Test fun aChatLinkOpensTheChat() {
        // The link's last path segment is the chat id; its opener starts MainActivity, which then
        // opens the chat.
        assert(open(Intent(Intent.ACTION_VIEW, Uri.parse("https://g.example/$trip"))) is SupertextLinkOpenerActivity)
        AppJourney.next(MainActivity::class.java)
        assertEquals(trip, chatIdOf(AppJourney.next(ChatViewActivity::class.java)))
        // A chat the user is not in opens in the browser.
        open(Intent(Intent.ACTION_VIEW, Uri.parse("https://g.example/999999")))
        val browser = shadowOf(AppJourney.app).nextStartedActivity
        // A null component marks an implicit view intent, left for a browser to resolve, and it
        // still carries the same link.
        assertNull(browser.component)
        assertEquals("https://g.example/999999", browser.dataString)
    }

    @Test fun anEasyJoinLinkJoinsTheGroup() {
        val dora = StandInUser(server, "+46702222222", "Dora")
        val party = dora.group("Party", mapOf("+46701111111" to "Carl"))
        // The server issues the join code for the group.
        val code = dora.call("POST", "/v2/conversations/$party/code").getString("code")
        // No class is set on this intent, so the manifest's filter must route the link to the
        // easy-join opener.
        assert(open(Intent(Intent.ACTION_VIEW, Uri.parse("https://chatapp.example/dela/$code"))) is SupertextEasyJoinLinkOpenerActivity)
        // Joining raises the group's members from two to three.
        AppJourney.waitUntil { dora.call("GET", "/v2/conversations/$party").getJSONObject("conversation").getJSONArray("users").length() == 3 }
        // A link of another host is no easy-join link.
        open(Intent(Intent.ACTION_VIEW, Uri.parse("https://chatapp.example/other")).setClass(AppJourney.app, SupertextEasyJoinLinkOpenerActivity::class.java))
        assertEquals(AppJourney.app.getString(R.string.generic_error_msg), ShadowToast.getTextOfLatestToast())
    }

    @Test fun sharedTextIsSentToThePickedChat() {
        // A text share lands on MainActivity, and the text is sent once a row is tapped.
        val main = open(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this")) as MainActivity
        Home.waitForRows(main, "Trip").getValue("Trip").performClick()
        val chat = AppJourney.next(ChatViewActivity::class.java)
        assertEquals(trip, chatIdOf(chat))
        // The text must reach the server, seen from the other member's side.
        AppJourney.waitUntil { carl.messages(trip).values.contains("Look at this") }
    }

    @Test fun anImageShareWithOnlyTextIsNothingToShare() {
        var crash: Throwable? = null
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Only uncaught errors on this thread are captured; errors on other threads still go to
        // the previous handler.
        Thread.setDefaultUncaughtExceptionHandler { t, e -> if (t == Thread.currentThread()) crash = e else handler?.uncaughtException(t, e) }
        try {
            open(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "Look at this"))
        } finally {
            // The previous handler is restored even if open throws.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertNull(crash)
    }

    @Test fun aSharedImageReachesThePickedChat() {
        // A solid 40 by 30 bitmap encoded as PNG, so the share carries real image bytes.
        val png = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.rgb(255, 140, 0)) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Another app's file, shared by content URI.
        val image = DeviceFiles.add(DeviceFiles.documents, 1, "shared.png", "image/png", png.toByteArray())

        val share = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image)
        val main = open(share) as MainActivity
        Home.waitForRows(main, "Trip").getValue("Trip").performClick()
        val chat = AppJourney.next(ChatViewActivity::class.java)
        assertEquals(trip, chatIdOf(chat))
        // The chat asks to read the shared image, and the user allows it in the system's dialog.
        AppJourney.waitUntil { shadowOf(chat).lastRequestedPermission != null }
        val asked = shadowOf(chat).lastRequestedPermission
        // Granting the permission alone does not notify the chat, so the result callback is also
        // called by hand; an IntArray of zeros means every permission is
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(AppJourney.app).grantPermissions(*asked.requestedPermissions)
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        // The image waits in the input as the message to send; the user sends it.
        AppJourney.waitUntil { chat.viewBinding.inputMessage.viewBinding.sendButton.isEnabled }
        AppJourney.draw(chat, "home-30-shared-image")
        // The send binds the app's message service, which the system connects under its name.
        shadowOf(AppJourney.app).setComponentNameAndServiceForBindService(
            android.content.ComponentName(AppJourney.app, se.elvivel.android.app.message.SendMessageService::class.java), android.os.Binder())
        // The binding registered just above gives the send a service to connect to.
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        // The image is the chat's new outgoing message (its upload is the attachments' part).
        AppJourney.waitUntil {
            // remoteServerId 0 marks a message the server has not yet given an id; with an
            // attachment type set, it is the shared image.
            runBlocking { Home.repository.database.mainDao().observeRecentMessages(trip, -1).first() }
                .any { it.message.remoteServerId == 0L && it.message.attachmentType != null }
        }
    }
}
