package se.elvivel.android.attach

import android.content.Intent
import java.awt.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.attach.AttachTestSupport.serverAttachments
import se.elvivel.android.ui.chatview.views.AttachmentImageView
import se.elvivel.android.ui.main.MainActivity

/**
 * An image another app shares into this one goes to the chat the user picks, and is uploaded there.
 * The sharing app's provider answers queries for its URI as a FileProvider or the media store does:
 * the app reads a content URI only once a query for it gives a row.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SharedImageTest : TripWithSendService() {
    @Test fun aSharedImageIsUploadedToThePickedChat() {
        AppJourney.startApp()
        val image = DeviceFiles.add(DeviceFiles.documents, 21, "sunset.jpg", "image/jpeg", AttachTestSupport.jpeg(Color.ORANGE, 80, 60))
        val share = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image)
        assertEquals(MainActivity::class.java.name, AppJourney.app.packageManager.resolveActivity(share, 0)!!.activityInfo.name)
        val main = Robolectric.buildActivity(MainActivity::class.java, share).setup().get()
        val chat = AttachTestSupport.openChat(main, "Trip")
        AttachTestSupport.allowRequested(chat)
        AppJourney.waitUntil { chat.viewBinding.inputMessage.viewBinding.sendButton.isEnabled }
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        AppJourney.waitUntil {
            serverAttachments(carl, trip, "image").size == 1 &&
                AttachTestSupport.views(chat.viewBinding.listMessages).any { it is AttachmentImageView && it.isShown }
        }
        assertTrue(AttachTestSupport.download(serverAttachments(carl, trip, "image").single().getString("url")).isNotEmpty())
        AppJourney.draw(chat, "share-01-image-row")
    }
}
