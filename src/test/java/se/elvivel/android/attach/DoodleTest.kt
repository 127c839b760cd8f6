package se.elvivel.android.attach

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.MotionEvent
import com.yalantis.ucrop.UCropActivity
import java.awt.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.attach.AttachTestSupport.openChat
import se.elvivel.android.attach.AttachTestSupport.serverAttachments
import se.elvivel.android.attach.AttachTestSupport.tapOverlayEntry
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.chatview.views.AttachmentImageView
import se.mitarix.doodle.ui.activity.DoodleActivity

/** The overlay's Doodle entry: a drawing made on a blank canvas, or on a cropped picture, goes out as an image. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DoodleTest : TripWithSendService() {
    private lateinit var chat: ChatViewActivity
    private var request: ShadowActivity.IntentForResult? = null

    /** Opens the chat "Trip" and its overlay's Doodle entry. */
    private fun openDoodle(): DoodleActivity {
        chat = openChat(AppJourney.startApp(), "Trip")
        tapOverlayEntry(chat, "Doodle")
        // The doodle opens once its stickers are loaded; earlier screen starts are not it.
        AppJourney.waitUntil {
            request = generateSequence { shadowOf(chat).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == DoodleActivity::class.java.name } ?: request
            request != null
        }
        val doodle = Robolectric.buildActivity(DoodleActivity::class.java, request!!.intent).setup().visible().get()
        AppJourney.idle()
        return doodle
    }

    /** Done on [doodle]: its picture waits in the chat input's preview, the user sends it; gives the picture the stand-in got. */
    private fun sendDoodle(doodle: DoodleActivity): java.awt.image.BufferedImage {
        assertTrue(shadowOf(doodle).clickMenuItem(R.id.activity_doodle_done))
        assertTrue(doodle.isFinishing)
        shadowOf(chat).receiveResult(request!!.intent, shadowOf(doodle).resultCode, shadowOf(doodle).resultIntent)
        AppJourney.waitUntil { chat.viewBinding.inputMessageAttachmentPreview.isShown }
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        AppJourney.waitUntil {
            serverAttachments(carl, trip, "image").size == 1 &&
                AttachTestSupport.views(chat.viewBinding.listMessages).any { it is AttachmentImageView && it.isShown }
        }
        return javax.imageio.ImageIO.read(AttachTestSupport.download(serverAttachments(carl, trip, "image").single().getString("url")).inputStream())
    }

    @Test fun aDoodleIsSentAndShown() {
        val doodle = openDoodle()
        // The first colour is the eraser: the user picks green, then draws a stroke across the canvas.
        doodle.findViewById<android.view.View>(R.id.actions_color7).performClick()
        val canvas = doodle.doodle!!
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40f, 60f, 0))
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 120f, 160f, 0))
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 200f, 200f, 0))
        AppJourney.idle()
        AppJourney.draw(doodle, "doodle-01-canvas")
        // The uploaded picture holds the green stroke.
        val sent = sendDoodle(doodle)
        assertTrue((0 until sent.width).any { x -> (0 until sent.height).any { y -> java.awt.Color(sent.getRGB(x, y)).let { it.green > 120 && it.red < 120 } } })
        AppJourney.draw(chat, "doodle-02-row")
    }

    /** The doodle's Background tool: a picture from the device's gallery, cropped in the crop screen, lies under the drawing that goes out. */
    @Test fun aCroppedGalleryPictureBecomesTheBackground() {
        val picture = DeviceFiles.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 31, "red.jpg", "image/jpeg", AttachTestSupport.jpeg(Color.RED, 640, 480))
        val doodle = openDoodle()
        doodle.findViewById<android.view.View>(R.id.toolbar_background).performClick()
        val pick = shadowOf(doodle).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The device's gallery hands back the picture.
        shadowOf(doodle).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        AppJourney.idle()
        val cropRequest = shadowOf(doodle).nextStartedActivityForResult
        assertEquals(UCropActivity::class.java.name, cropRequest.intent.component!!.className)
        AttachTestSupport.cropAsItStands(doodle, cropRequest.intent, "doodle-03-crop")
        AppJourney.draw(doodle, "doodle-04-background")
        val sent = sendDoodle(doodle)
        val middle = Color(sent.getRGB(sent.width / 2, sent.height / 2))
        assertTrue("$middle", middle.red > 200 && middle.green < 60)
    }
}
