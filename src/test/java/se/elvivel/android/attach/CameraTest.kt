/*
 * Walks the chat's Camera entry end to end: the camera's output folder is checked, a photo and
 * then a video are written into it by the test, and each result is handed back to the chat and
 * sent. The two helpers below carry an activity-for-result round trip, and the test must use them
 * in order: openCamera, then the capture or preview events, then returnToChat. The request intent
 * from openCamera has to be kept and passed to returnToChat, because it is the key that routes the
 * result to the chat. Robolectric starts no activity by itself, so every screen the app launches
 * is built here from its recorded intent.
 */
package se.elvivel.android.attach

import android.Manifest
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import java.awt.Color
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import se.mitarix.utils.livedata.Event
import se.elvivel.android.AppJourney
import se.elvivel.android.R
import se.elvivel.android.attach.AttachTestSupport.openChat
import se.elvivel.android.attach.AttachTestSupport.rowViews
import se.elvivel.android.attach.AttachTestSupport.serverAttachments
import se.elvivel.android.attach.AttachTestSupport.tapOverlayEntry
import se.elvivel.android.ui.camera.CameraXActivity
import se.elvivel.android.ui.camera.SupertextCamera
import se.elvivel.android.ui.camera.videopreview.VideoPreviewActivity
import se.elvivel.android.ui.chatview.ChatViewActivity

/**
 * The Camera entry opens the camera on the attachments folder; the device's photo and video come
 * back through the camera's own result (a video through its preview, where a retake throws it away)
 * and go out from the input's preview.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest : TripWithSendService({
        // The device has a back camera, and the user allowed it and the microphone.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        /**
         * The legacy ShadowCamera entry above serves android.hardware.Camera callers; camera2
         * callers such as CameraX read from the CameraManager instead, so a back-facing camera
         * with FULL hardware level is described here as well.
         */
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        /**
         * Registers those characteristics under id "0", which matches the legacy camera index
         * added just above.
         */
        shadowOf(AppJourney.app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        /**
         * All runtime permissions the camera and gallery paths check are granted up front, so
         * those checks pass without a dialog.
         */
        shadowOf(AppJourney.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }) {
    // addCameraInfo is a static call on ShadowCamera, so the camera info is cleared after each
    // test to keep it from reaching the next one.
    @After fun tearDown() = ShadowCamera.clearCameraInfo()

    /** The Camera entry; gives the camera screen it opens. */
    private fun openCamera(chat: ChatViewActivity): Pair<android.content.Intent, CameraXActivity> {
        // Taps the Camera row in the chat's attachment overlay.
        tapOverlayEntry(chat, "Camera")
        // Lets the chat get past its permission request before the started activity is read below.
        AttachTestSupport.allowRequested(chat)
        // Pops the next activity the chat started for a result; the assertion makes sure the
        // Camera entry launched CameraXActivity and nothing else.
        val request = shadowOf(chat).nextStartedActivityForResult
        assertEquals(CameraXActivity::class.java.name, request.intent.component!!.className)
        // Builds the camera from the very intent the chat sent, so it sees the same extras;
        // setup() drives it through create, start and resume.
        val camera = Robolectric.buildActivity(CameraXActivity::class.java, request.intent).setup().get()
        AppJourney.idle()
        // The request intent is returned as well, because receiveResult needs it to match the
        // result to the chat's request.
        return request.intent to camera
    }

    /** The camera's result reaches the chat, as the system hands it back. */
    private fun returnToChat(chat: ChatViewActivity, request: android.content.Intent, camera: CameraXActivity) {
        // The camera must already have called finish, otherwise its result code and intent are not
        // final.
        assertTrue(camera.isFinishing)
        // Delivers the camera's result to the chat's onActivityResult, paired with the original
        // request intent.
        shadowOf(chat).receiveResult(request, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        // Lets the main looper run what the result posted before the test looks at the chat.
        AppJourney.idle()
    }

    @Test fun aPhotoAndAVideoAreSentAndARetakenVideoIsThrownAway() {
        val chat = openChat(AppJourney.startApp(), "Trip")
        // The chat's own temp folder for attachments; the camera must be told to save into it, as
        // the next assertion checks.
        val attachments = chat.messageActionViewModel.supertextPath.attachmentsTempDir

        // A photo: the camera saves the device's frame in the chat's attachments folder.
        var (request, camera) = openCamera(chat)
        assertEquals(attachments, camera.captureOptions.outputFolder)
        AppJourney.draw(camera, "camera-01-camera")
        // No real capture happens: a red JPEG is written where the camera would have saved its
        // frame.
        val photo = File(camera.captureOptions.outputFolder, "IMG_1.jpg").apply { writeBytes(AttachTestSupport.jpeg(Color.RED)) }
        // Posting the capture event plays the part of a finished shot. The second argument is
        // false here and true for the videos below.
        camera.viewModel.captureResultEvent.value = Event(SupertextCamera.CameraCaptureResult(photo, false))
        returnToChat(chat, request, camera)
        AppJourney.waitUntil { chat.viewBinding.inputMessageAttachmentPreview.isShown }
        AppJourney.draw(chat, "camera-02-photo-preview")
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()
        // The send is checked on the server side: exactly one image attachment has arrived in the
        // chat.
        AppJourney.waitUntil { serverAttachments(carl, trip, "image").size == 1 }

        // A video: the recorder's finished file opens the preview; the first is retaken, the second kept.
        val pair = openCamera(chat); request = pair.first; camera = pair.second
        // record writes an MP4 into the camera's folder and posts openVideoPreviewEvent. That
        // makes the camera start VideoPreviewActivity for a result, which is then built from its
        // intent.
        fun record(name: String): VideoPreviewActivity {
            val video = File(camera.captureOptions.outputFolder, name).apply { writeBytes(AttachTestSupport.mp4) }
            camera.viewModel.openVideoPreviewEvent.value = Event(SupertextCamera.CameraCaptureResult(video, true))
            val previewRequest = shadowOf(camera).nextStartedActivityForResult
            assertEquals(VideoPreviewActivity::class.java.name, previewRequest.intent.component!!.className)
            return Robolectric.buildActivity(VideoPreviewActivity::class.java, previewRequest.intent).setup().get()
        }
        // Hands the preview's result back to the camera. preview.intent is the intent the preview
        // was built from, so it matches the camera's request.
        fun answer(preview: VideoPreviewActivity) {
            shadowOf(camera).receiveResult(preview.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
            AppJourney.idle()
        }
        val retaken = record("VID_1.mp4")
        AppJourney.draw(retaken, "camera-03-video-preview")
        retaken.findViewById<android.view.View>(R.id.video_preview_retake_button).performClick()
        answer(retaken)
        // Retake must delete the first recording from the attachments folder and leave the camera
        // open for another try.
        assertFalse(File(attachments, "VID_1.mp4").exists())
        assertFalse(camera.isFinishing)
        val kept = record("VID_2.mp4")
        kept.findViewById<android.view.View>(R.id.video_preview_accept_button).performClick()
        answer(kept)
        // Only after the accept answer does the camera finish, so its result now carries the kept
        // video to the chat.
        returnToChat(chat, request, camera)
        AppJourney.waitUntil { chat.viewBinding.inputMessageAttachmentPreview.isShown }
        chat.viewBinding.inputMessage.viewBinding.sendButton.performClick()

        // Media sent one after the other stand together as an album: the photo, then the video with its play mark.
        AppJourney.waitUntil {
            // The photo and the video land in one row: item1 and item2 each appear once, with one
            // play icon among them.
            serverAttachments(carl, trip, "video").size == 1 &&
                rowViews(chat, R.id.item1).size == 1 && rowViews(chat, R.id.item2).size == 1 && rowViews(chat, R.id.icon_play).size == 1
        }
        // The play icon sits inside item2, so the video follows the photo in the album.
        assertTrue(AttachTestSupport.views(rowViews(chat, R.id.item2)[0]).any { it.id == R.id.icon_play && it.isShown })
        // The downloaded video is byte for byte the MP4 written into the folder, so the upload
        // left it unchanged.
        assertTrue(AttachTestSupport.download(serverAttachments(carl, trip, "video")[0].getString("url")).contentEquals(AttachTestSupport.mp4))
        AppJourney.draw(chat, "camera-04-rows")
    }
}
