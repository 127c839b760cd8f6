package se.elvivel.android.attach

import android.view.MotionEvent
import org.junit.After
import org.junit.Assert.assertEquals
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
class DoodleTest {
    private lateinit var server: StubServer
    private lateinit var carl: StandInUser
    private var trip = 0L
    private lateinit var sendService: org.robolectric.android.controller.ServiceController<*>

    @Before fun setUp() {
        server = StubServer.start(0)
        server.setQuiet(true)
        AppJourney.logIn(server)
        carl = StandInUser(server, "+46701111111", "Carl")
        trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann"))
        AppJourney.goOnline()
        sendService = AttachTestSupport.sendService()
    }

    @After fun tearDown() {
        sendService.destroy()
        stopKoin()
        server.stop()
    }

    @Test fun aDoodleIsSentAndShown() {
        val chat = openChat(AppJourney.startApp(), "Trip")
        tapOverlayEntry(chat, "Doodle")
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        AppJourney.waitUntil { request = shadowOf(chat).nextStartedActivityForResult ?: request; request != null }
        assertEquals(DoodleActivity::class.java.name, request!!.intent.component!!.className)
        val doodle = Robolectric.buildActivity(DoodleActivity::class.java, request!!.intent).setup().visible().get()
        AppJourney.idle()
        // A stroke across the canvas.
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
        assertTrue(AttachTestSupport.download(serverAttachments(carl, trip, "image").single().getString("url")).isNotEmpty())
        AppJourney.draw(chat, "doodle-02-row")
    }
}
