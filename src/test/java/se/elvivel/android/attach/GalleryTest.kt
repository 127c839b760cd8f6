/*
 * Drives the in-app gallery picker from the chat's Gallery entry, over three JPEGs put in the
 * media store, with ids 11 to 13. openGallery finds the gallery among the chat's started
 * activities and builds it. The first test picks two cells and sends them as one album. The second
 * goes through the preview screen, where a caption is added that must reach the server. Intents
 * that pass between the gallery and the preview are copied through a Parcel with delivered, as the
 * system would copy them.
 */
package se.elvivel.android.attach

import android.provider.MediaStore
import java.awt.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.attach.AttachTestSupport.openChat
import se.elvivel.android.attach.AttachTestSupport.rowViews
import se.elvivel.android.attach.AttachTestSupport.serverAttachments
import se.elvivel.android.attach.AttachTestSupport.tapOverlayEntry
import se.elvivel.android.gallerypick.presentation.gallery.GalleryActivity
import se.elvivel.android.gallerypick.presentation.preview.PreviewActivity

/** The Gallery entry lists the device's pictures; two picked ones go out together. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryTest : TripWithSendService() {
    /**
     * Returns the request intent with the gallery, so the gallery's result can later be matched to
     * the chat's request.
     */
    private fun openGallery(chat: se.elvivel.android.ui.chatview.ChatViewActivity): Pair<android.content.Intent, GalleryActivity> {
        tapOverlayEntry(chat, "Gallery")
        AttachTestSupport.allowRequested(chat)
        // The picker loads the doodle stickers first, then opens the gallery (after the system's permission screen).
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Polls until an explicit start appears; starts with no component are skipped. The ?:
        // keeps a request already found, because the queue gives null once it is drained.
        AppJourney.waitUntil {
            request = shadowOf(chat).nextStartedActivityForResult?.takeIf { it.intent.component != null } ?: request
            request != null
        }
        // The first explicit start must be the gallery.
        assertEquals(GalleryActivity::class.java.name, request!!.intent.component!!.className)
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, request!!.intent).setup().get()
        AppJourney.idle()
        return request!!.intent to gallery
    }

    /** The intent as the system hands it to the other screen: a copy made through a parcel (the host passes the same object). */
    private fun delivered(intent: android.content.Intent): android.content.Intent {
        // Writing to a parcel and reading back from position 0 gives a separate Intent object.
        // Without setDataPosition(0) the read would start at the end of the written data.
        val parcel = android.os.Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The parcel is recycled only after the copy is made.
        return android.content.Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    /**
     * Grid cells are the views with id layout_click inside the media grid.
     */
    private fun cells(gallery: GalleryActivity) = AttachTestSupport.views(gallery.viewBinding.mediaGrid).filter { it.id == R.id.layout_click }

    /**
     * With modified equal to id, the provider returns these as 13, 12, 11 for a collection query.
     */
    private fun addPictures() {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        DeviceFiles.add(images, 11, "red.jpg", "image/jpeg", AttachTestSupport.jpeg(Color.RED))
        DeviceFiles.add(images, 12, "blue.jpg", "image/jpeg", AttachTestSupport.jpeg(Color.BLUE))
        DeviceFiles.add(images, 13, "green.jpg", "image/jpeg", AttachTestSupport.jpeg(Color.GREEN))
    }

    @Test fun twoPicturesPickedInTheGalleryAreSent() {
        addPictures()
        val chat = openChat(AppJourney.startApp(), "Trip")
        val (started, gallery) = openGallery(chat)
        val cells = cells(gallery)
        // All three pictures from the provider appear in the grid.
        assertEquals(3, cells.size)
        cells[0].performClick(); AppJourney.idle()
        cells[2].performClick(); AppJourney.idle()
        AppJourney.draw(gallery, "gallery-01-picked")
        // The primary button ends the picking; the gallery must finish with its result set.
        gallery.viewBinding.fabPrimary.performClick()
        AppJourney.idle()
        assertTrue(gallery.isFinishing)
        shadowOf(chat).receiveResult(started, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        // Two image attachments on the server and an item2 view in the chat show that both
        // pictures went out as one album row.
        AppJourney.waitUntil { serverAttachments(carl, trip, "image").size == 2 && rowViews(chat, R.id.item2).size == 1 }
        val sent = serverAttachments(carl, trip, "image")
        assertTrue(AttachTestSupport.download(sent[0].getString("url")).isNotEmpty())
        AppJourney.draw(chat, "gallery-02-rows")
    }

    /** One picture, previewed with a caption: the caption comes back into the input and goes out with it. */
    @Test fun aPreviewedPictureGoesOutWithItsCaption() {
        addPictures()
        val chat = openChat(AppJourney.startApp(), "Trip")
        val (started, gallery) = openGallery(chat)
        // A single cell is selected, so only one picture goes to the preview.
        cells(gallery)[1].performClick(); AppJourney.idle()
        // The action bar's galleryButtonCancel button is what starts the preview here, as the next
        // assertion checks.
        gallery.supportActionBar!!.customView.findViewById<android.view.View>(R.id.galleryButtonCancel).performClick()
        val previewRequest = shadowOf(gallery).nextStartedActivityForResult
        assertEquals(PreviewActivity::class.java.name, previewRequest.intent.component!!.className)
        // The preview is built from a parceled copy, as the system would deliver it.
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, delivered(previewRequest.intent)).setup().get()
        AppJourney.idle()
        val caption = preview.findViewById<android.widget.EditText>(R.id.text_input_edit_text)
        caption.setText("Sunset")
        AppJourney.draw(preview, "gallery-03-preview")
        preview.findViewById<android.view.View>(R.id.done_button).performClick()
        assertTrue(preview.isFinishing)
        // The preview's result intent is parceled too before the gallery reads it, so the caption
        // has to survive that copy.
        shadowOf(gallery).receiveResult(previewRequest.intent, shadowOf(preview).resultCode, delivered(shadowOf(preview).resultIntent))
        AppJourney.idle()
        // Receiving the preview's result finishes the gallery as well, and its result then goes on
        // to the chat.
        assertTrue(gallery.isFinishing)
        shadowOf(chat).receiveResult(started, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        AppJourney.waitUntil { chat.viewBinding.inputMessageAttachmentPreview.isShown }
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        AppJourney.waitUntil { serverAttachments(carl, trip, "image").size == 1 }
        // Exactly one message reaches the server, and its text is the caption typed in the
        // preview.
        assertEquals(listOf("Sunset"), AttachTestSupport.serverMessages(carl, trip).map { it.optString("message") })
    }
}
