package se.elvivel.android.attach

import android.view.MotionEvent
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.StandInUser
import se.elvivel.android.attach.AttachTestSupport.openChat
import se.elvivel.android.attach.AttachTestSupport.serverAttachments
import se.elvivel.android.attach.AttachTestSupport.tapOverlayEntry
import se.elvivel.android.ui.chatview.views.AttachmentImageView
import se.mitarix.doodle.ui.activity.DoodleActivity
import stubs.server.StubServer

/** The overlay's Doodle entry: a drawing made on a blank canvas goes out as an image. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DoodleTest : TripWithSendService() {
    @Test fun aDoodleIsSentAndShown() {
        val chat = openChat(AppJourney.startApp(), "Trip")
        tapOverlayEntry(chat, "Doodle")
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The doodle opens once its stickers are loaded; earlier screen starts are not it.
        AppJourney.waitUntil {
            request = generateSequence { shadowOf(chat).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == DoodleActivity::class.java.name } ?: request
            request != null
        }
        val doodle = Robolectric.buildActivity(DoodleActivity::class.java, request!!.intent).setup().visible().get()
        AppJourney.idle()
        // The first colour is the eraser: the user picks green, then draws a stroke across the canvas.
        doodle.findViewById<android.view.View>(R.id.actions_color7).performClick()
        val canvas = doodle.doodle!!
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40f, 60f, 0))
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 120f, 160f, 0))
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 200f, 200f, 0))
        AppJourney.idle()
        AppJourney.draw(doodle, "doodle-01-canvas")
        assertTrue(shadowOf(doodle).clickMenuItem(R.id.activity_doodle_done))
        assertTrue(doodle.isFinishing)
        shadowOf(chat).receiveResult(request!!.intent, shadowOf(doodle).resultCode, shadowOf(doodle).resultIntent)
        // The drawing waits in the input's preview until the user sends it.
        AppJourney.waitUntil { chat.viewBinding.inputMessageAttachmentPreview.isShown }
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        AppJourney.waitUntil {
            serverAttachments(carl, trip, "image").size == 1 &&
                AttachTestSupport.views(chat.viewBinding.listMessages).any { it is AttachmentImageView && it.isShown }
        }
        // The uploaded picture holds the green stroke.
        val sent = javax.imageio.ImageIO.read(AttachTestSupport.download(serverAttachments(carl, trip, "image").single().getString("url")).inputStream())
        assertTrue((0 until sent.width).any { x -> (0 until sent.height).any { y -> java.awt.Color(sent.getRGB(x, y)).let { it.green > 120 && it.red < 120 } } })
        AppJourney.draw(chat, "doodle-02-row")
    }
}
