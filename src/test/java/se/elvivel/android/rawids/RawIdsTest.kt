/*
 * Exercises screens whose texts and images are picked by resource id: a marketing chat's inbox row
 * with its avatar, and the QR screen's caption and its no-code error dialog. Before each test, a
 * StubServer is started and AppJourney logs in against it; tearDown stops Koin and then the
 * server. Text lookups go through findText. findText walks the window's view tree depth-first and
 * returns the first shown TextView whose text matches exactly.
 */
package se.elvivel.android.rawids

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.communication.notifications.fcm.FCMService
import se.elvivel.android.ui.qr.personal.PersonalQRActivity
import stubs.server.StubServer

/** Words and art that the code names by number, seen where a user meets them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RawIdsTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0)
        AppJourney.logIn(server)
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    @Test
    fun aMarketingPushShowsItsChatInTheInboxWithItsIcon() {
        // The push comes from outside the app: FCM hands it to the app's messaging service.
        val marketing = JSONObject()
            .put("channel", JSONObject().put("name", "Promos").put("type", "promos"))
            .put("message", JSONObject().put("id", "promo-1").put("message", "Half price today"))
        // This push carries a channel name and is not awaited; the test polls the inbox for that
        // name instead.
        Robolectric.buildService(FCMService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf("marketing" to marketing.toString())).build())

        val main = AppJourney.startApp()
        AppJourney.waitUntil { main.findText("Promos") != null }
        // Walks up the parents from the "Promos" text to the first ancestor that contains
        // avatar_view, and takes that ancestor as the chat's row; first throws if the root is
        // passed without finding one.
        val row = generateSequence(main.findText("Promos") as View?) { it.parent as? View }
            .first { it.findViewById<View>(R.id.avatar_view) != null }
        assertNotNull((row.findViewById<ImageView>(R.id.avatar_view)).drawable)
        AppJourney.draw(main, "rawids-inbox-marketing-chat")
    }

    @Test
    fun theQrScreenCaptionsTheUsersCodeAndTellsAPickedImageHasNoCode() {
        val main = AppJourney.startApp()
        // Opens PersonalQRActivity through the main screen's scan menu item.
        shadowOf(main).clickMenuItem(R.id.menuScanQrCode)
        val qr = AppJourney.next(PersonalQRActivity::class.java)

        val tabs = qr.findViewById<TabLayout>(R.id.tab_layout)
        // Tab 1 shows the user's own code with the caption checked below; tab 0 holds the gallery
        // button used afterwards.
        tabs.getTabAt(1)!!.view.performClick()
        AppJourney.idle()
        assertNotNull(qr.findText("Scan this code to add me to a group."))
        AppJourney.draw(qr, "rawids-qr-my-code")

        // The user picks an image without a code from the device's picker.
        tabs.getTabAt(0)!!.view.performClick()
        AppJourney.idle()
        qr.findViewById<View>(R.id.qr_code_from_gallery).performClick()
        // The gallery button starts an activity for a result, and its intent is needed so the
        // result can be delivered back to it.
        val pick = shadowOf(qr).nextStartedActivityForResult
        // Writes a 64 by 64 all-white PNG: a real image file that holds no QR code.
        val image = File.createTempFile("blank", ".png").apply {
            outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Delivers the temp file's URI as the picker's RESULT_OK answer, as if the user had chosen
        // it.
        shadowOf(qr).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        AppJourney.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's title and message are compared as whole English strings.
        assertEquals("QR code error", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("No Supertext QR code was found.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    private fun Activity.findText(text: String): TextView? = window.decorView.findText(text)

    /**
     * isShown skips matches in hidden views or under a hidden parent; children are searched in
     * index order, and the first hit wins.
     */
    private fun View.findText(text: String): TextView? = when {
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(text) }
        else -> null
    }
}
