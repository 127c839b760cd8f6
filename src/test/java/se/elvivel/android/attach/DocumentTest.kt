/*
 * Covers the overlay's File entry. The rule turns on the server's feature flag for it, logs in,
 * creates the group "Trip", goes online, grants read permissions and starts the send service. pick
 * answers the app's ACTION_OPEN_DOCUMENT request with a file that is registered in DeviceFiles
 * only at that moment. The test checks that the size limit is enforced, and that two documents are
 * sent in order and shown as file rows.
 */
package se.elvivel.android.attach

import android.Manifest
import android.app.Activity
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import se.elvivel.android.AppJourney
import se.elvivel.android.StandInRule
import se.elvivel.android.R
import se.elvivel.android.attach.AttachTestSupport.openChat
import se.elvivel.android.attach.AttachTestSupport.rowViews
import se.elvivel.android.attach.AttachTestSupport.serverAttachments
import se.elvivel.android.attach.AttachTestSupport.tapOverlayEntry
import se.elvivel.android.ui.chatview.ChatViewActivity

/** A document picked from the device's documents app goes out from the preview; a too big one is refused. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentTest {
    /**
     * The setup block runs inside the rule, so the flag, login and group exist before any test
     * opens the app.
     */
    @get:Rule val standIn = StandInRule(true, logIn = false) {
        // The server turns the file entry on for this app (its feature flag).
        server.setFeature("android-allow-simple-attachments", true)
        AppJourney.logIn(server)
        // Creates the group "Trip", with the app's user as a member, and keeps it for the server
        // checks.
        trip = carl.group("Trip", mapOf(AppJourney.ME to "Ann"))
        AppJourney.goOnline()
        shadowOf(AppJourney.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // The send service is started here by hand and destroyed after each test, so no service
        // outlives its test.
        sendService = AttachTestSupport.sendService()
    }
    private val server get() = standIn.server
    private val carl get() = standIn.carl
    private val trip get() = standIn.trip
    private lateinit var sendService: org.robolectric.android.controller.ServiceController<*>

    @After fun tearDown() { sendService.destroy() }

    /** The File entry, then the documents app hands back [name]. */
    private fun pick(chat: ChatViewActivity, id: Long, name: String, mime: String, data: ByteArray, size: Long = data.size.toLong()) {
        tapOverlayEntry(chat, "File")
        val request = shadowOf(chat).nextStartedActivityForResult
        // The File entry must launch the system document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // The declared size may differ from the real bytes; the provider reports it as the _size
        // column.
        val uri = DeviceFiles.add(DeviceFiles.documents, id, name, mime, data, size)
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        AppJourney.idle()
    }

    @Test fun twoDocumentsAreSentFromThePreviewAndATooBigOneIsRefused() {
        val chat = openChat(AppJourney.startApp(), "Trip")
        // Only 10 bytes exist, but the row declares 200 * 1024 * 1024 = 209,715,200 bytes. The
        // refusal therefore goes by the reported size, not by the data read.
        pick(chat, 1, "film.pdf", "application/pdf", ByteArray(10), size = 200L * 1024 * 1024)
        AppJourney.waitUntil { ShadowToast.getTextOfLatestToast() == "The file is too big (max 104.9 MB)." }

        val pdf = "%PDF-1.4 plan".toByteArray()
        pick(chat, 2, "plan.pdf", "application/pdf", pdf)
        AppJourney.waitUntil { AttachTestSupport.texts(chat.viewBinding.inputMessageAttachmentPreview).contains("plan.pdf") }
        AppJourney.draw(chat, "file-01-preview")
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        // The second document is picked while the first may still be sending. The check below
        // requires both to arrive, in the order they were picked.
        pick(chat, 3, "notes.docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", ByteArray(300) { 7 })
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()

        // Waits both for the server to hold two file attachments and for the chat to show two
        // file-name rows.
        AppJourney.waitUntil { serverAttachments(carl, trip, "file").size == 2 && rowViews(chat, R.id.file_name).size == 2 }
        val sent = serverAttachments(carl, trip, "file")
        assertEquals(listOf("plan.pdf", "notes.docx"), sent.map { it.getString("name") })
        // The first upload's bytes match the PDF written, so the content went up unchanged.
        assertTrue(AttachTestSupport.download(sent[0].getString("url")).contentEquals(pdf))
        assertEquals(listOf("plan.pdf", "notes.docx"), rowViews(chat, R.id.file_name).map { (it as android.widget.TextView).text.toString() })
        AppJourney.draw(chat, "file-02-rows")
    }
}
