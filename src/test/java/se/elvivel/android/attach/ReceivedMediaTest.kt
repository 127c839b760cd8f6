/*
 * Has Carl send an image, a PDF and an MP4 into the Trip chat, then drives Ann's rows. The image
 * row opens ImagesViewerActivity. The file's row and its icon each start an ACTION_VIEW intent
 * whose content URI reads back the sent PDF bytes. The video row opens the viewer with a resumed
 * VideoVisualizerFragment. Taps go through tapRow, which climbs from an inner view to the
 * clickable bubble. Started activities are taken from the application's shadow queue and built by
 * hand with Robolectric.
 */
package se.elvivel.android.attach

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.awt.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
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
import se.elvivel.android.imagesviewer.ImagesViewerActivity
import se.elvivel.android.imagesviewer.VideoVisualizerFragment
import se.elvivel.android.ui.chatview.views.AttachmentVideoView
import se.elvivel.android.ui.chatview.views.AttachmentImageView
import se.elvivel.android.ui.chatview.views.FileIconView

/** Carl's image and document reach Ann's chat; a tap on the row (or the file's icon) opens the downloaded file. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceivedMediaTest {
    @get:Rule val standIn = AttachTestSupport.tripRule()
    private val server get() = standIn.server
    private val carl get() = standIn.carl
    private val trip get() = standIn.trip

    /** A tap on [view]'s bubble: the nearest view that takes the click. */
    private fun tapRow(view: View) {
        var row = view
        // Climbs parents until one has a click listener, stopping at the RecyclerView's direct
        // child. A row with no listener therefore gets the click on its root. Every parent up to
        // there must be a View for the cast.
        while (!row.hasOnClickListeners() && row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        // Idles so the click's work, such as starting an activity, has run before the caller reads
        // the queue.
        AppJourney.idle()
    }

    @Test fun aReceivedImageOpensInTheViewerAndAFileInItsOwnHandler() {
        // Kept to compare byte for byte with what the opened URI yields.
        val pdf = "%PDF-1.4 plan".toByteArray()
        AttachTestSupport.sendFile(server, carl, trip, "cabin.jpg", "image/jpeg", AttachTestSupport.jpeg(Color.ORANGE))
        AttachTestSupport.sendFile(server, carl, trip, "plan.pdf", "application/pdf", pdf)
        AttachTestSupport.sendFile(server, carl, trip, "lake.mp4", "video/mp4", AttachTestSupport.mp4)
        val chat = openChat(AppJourney.startApp(), "Trip")
        // A local function, so each poll searches the list afresh; isShown skips views that are
        // attached but hidden.
        fun image() = AttachTestSupport.views(chat.viewBinding.listMessages).firstOrNull { it is AttachmentImageView && it.isShown }
        // Both the image and a file row must be there before any tap, since the file tap takes the
        // first file_name row.
        AppJourney.waitUntil { image() != null && rowViews(chat, R.id.file_name).isNotEmpty() }

        tapRow(image()!!)
        // nextStartedActivity removes the intent, so later checks see only starts made after this
        // one.
        val viewerIntent = shadowOf(AppJourney.app).nextStartedActivity
        assertEquals(ImagesViewerActivity::class.java.name, viewerIntent.component?.className)
        val viewer = Robolectric.buildActivity(ImagesViewerActivity::class.java, viewerIntent).setup().get()
        // Ten seconds, until an ImageView in the viewer is shown with a drawable and a width above
        // zero, before the screenshot.
        AppJourney.waitUntil(10_000) {
            AttachTestSupport.views(viewer.window.decorView).any { it is android.widget.ImageView && it.isShown && it.drawable != null && it.width > 0 }
        }
        AppJourney.draw(viewer, "received-01-image-viewer")

        tapRow(rowViews(chat, R.id.file_name)[0])
        // peek leaves the intent queued for the next line; the longer timeout covers any delay
        // before the start.
        AppJourney.waitUntil(10_000) { shadowOf(AppJourney.app).peekNextStartedActivity() != null }
        val opened = shadowOf(AppJourney.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("application/pdf", opened.type)
        // Reads the file back through the app's content resolver to show that the URI serves
        // exactly the sent bytes.
        val bytes = AppJourney.app.contentResolver.openInputStream(opened.data!!)!!.use { it.readBytes() }
        assertTrue(bytes.contentEquals(pdf))
        // A tap on the file's icon opens it too.
        (AttachTestSupport.views(chat.viewBinding.listMessages).first { it is FileIconView && it.isShown }).performClick()
        // The icon click starts its own intent, which is again waited for and checked by its type.
        AppJourney.waitUntil(10_000) { shadowOf(AppJourney.app).peekNextStartedActivity() != null }
        assertEquals("application/pdf", shadowOf(AppJourney.app).nextStartedActivity.type)

        // The video opens in the viewer on its video page (decoding it needs a device).
        AppJourney.waitUntil { AttachTestSupport.views(chat.viewBinding.listMessages).any { it is AttachmentVideoView && it.isShown } }
        // The video row is tapped through the same climb to its bubble; the intent must again
        // target the images viewer.
        tapRow(AttachTestSupport.views(chat.viewBinding.listMessages).first { it is AttachmentVideoView && it.isShown })
        val videoIntent = shadowOf(AppJourney.app).nextStartedActivity
        assertEquals(ImagesViewerActivity::class.java.name, videoIntent.component?.className)
        val videoViewer = Robolectric.buildActivity(ImagesViewerActivity::class.java, videoIntent).setup().get()
        AppJourney.waitUntil {
            // The viewer's pages are child fragments of its fragments, so both levels are
            // flattened before looking for a resumed video page.
            videoViewer.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is VideoVisualizerFragment && it.isResumed }
        }
        AppJourney.draw(videoViewer, "received-02-video-viewer")
    }
}
