/*
 * Tests voice notes by sending synthetic MotionEvents to the overlay's record button. record
 * presses the button, writes the given bytes into the recorder's private outputFile through
 * reflection, then runs the supplied release gesture. touch dispatches one event at a point and
 * idles. The first test sends two notes around one slid-away recording, then checks their sizes,
 * the voice flag and the downloaded bytes. It then plays the first row and checks the player and
 * its notification service. The second test checks that a quick tap after one sent note adds
 * nothing.
 */
package se.elvivel.android.attach

import android.app.NotificationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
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
import se.elvivel.android.player.MessageAudioPlayer
import se.elvivel.android.player.MessageAudioRecorder
import se.elvivel.android.player.PlayerNotificationService
import se.elvivel.android.ui.chatview.ChatViewActivity

/** Voice notes: held on the record button, sent on release, thrown away when slid off; played from the row. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VoiceNoteTest : TripWithSendService() {
    /**
     * Down time and event time are the same instant with metastate 0. The event is dispatched, not
     * clicked, so the button's touch handling sees it.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        MotionEvent.obtain(time, time, action, x, y, 0).apply { setLocation(x, y) }.also { view.dispatchTouchEvent(it) }
        AppJourney.idle()
    }

    /** Holds the record button; the microphone's bytes land in the recorder's file; then [release] ends the hold. */
    private fun record(chat: ChatViewActivity, voice: ByteArray, release: (View) -> Unit) {
        val button = chat.addAttachmentOverlayDialog.viewBinding.inputRecordAudioLayout.voiceRecordButton
        // The press comes first, so the outputFile read below is the file given for this hold. The
        // field is read by its name, so renaming it breaks this lookup at run time.
        touch(button, MotionEvent.ACTION_DOWN, 10f, 10f)
        // The host's MediaRecorder writes nothing: the test writes the microphone's bytes to the file the recorder was given.
        val output = MessageAudioRecorder::class.java.getDeclaredField("outputFile").apply { isAccessible = true }
        (output.get(chat.chatViewModel.messageAudioRecorder) as File).writeBytes(voice)
        release(button)
    }

    @Test fun twoVoiceNotesAreSentAndPlayAndOneSlidAwayIsNot() {
        val chat = openChat(AppJourney.startApp(), "Trip")
        tapOverlayEntry(chat, "Audio")
        AttachTestSupport.drawWindow(chat.addAttachmentOverlayDialog.window!!.decorView, "voice-01-record-panel")
        // 2048 bytes repeating 0 to 6, so the downloaded file can be compared with it byte for
        // byte.
        val first = ByteArray(2048) { (it % 7).toByte() }
        record(chat, first) { touch(it, MotionEvent.ACTION_UP, 10f, 10f) }
        // Slid off the button and the lock: the recording is cancelled and its file never sent.
        record(chat, ByteArray(512) { 1 }) {
            // 5000,5000 lies far outside the button, and the comment above says the lock too; the
            // release there cancels the recording.
            touch(it, MotionEvent.ACTION_MOVE, 5000f, 5000f)
            touch(it, MotionEvent.ACTION_UP, 5000f, 5000f)
        }
        // A third note of 1024 bytes, so the server should end with 2048 then 1024.
        record(chat, ByteArray(1024) { 3 }) { touch(it, MotionEvent.ACTION_UP, 10f, 10f) }
        AppJourney.waitUntil { serverAttachments(carl, trip, "audio").size == 2 && rowViews(chat, R.id.audio_adapter_view).size == 2 }
        // The pause gives a late upload, such as the slid-off one, time to appear before the list
        // is read.
        Thread.sleep(1000)
        val sent = serverAttachments(carl, trip, "audio")
        // Sizes and order together show that the 512-byte recording never went out.
        assertEquals(listOf(2048, 1024), sent.map { it.getInt("size") })
        assertTrue(sent.all { it.getBoolean("is_voice") })
        assertTrue(AttachTestSupport.download(sent[0].getString("url")).contentEquals(first))
        AppJourney.draw(chat, "voice-02-rows")

        rowViews(chat, R.id.audio_play_button).first().performClick()
        AppJourney.idle()
        // The player is taken from the Koin container.
        val player = KoinJavaComponent.get<MessageAudioPlayer>(MessageAudioPlayer::class.java)
        assertTrue(player.currentPlayer != null)
        // Robolectric only records the service start; building the service and issuing
        // startCommand runs it so it can post its notification.
        val started = checkNotNull(AttachTestSupport.startedService(PlayerNotificationService::class.java))
        Robolectric.buildService(PlayerNotificationService::class.java, started).create().startCommand(0, 1)
        val notifications = shadowOf(AppJourney.app.getSystemService(NotificationManager::class.java))
        AppJourney.waitUntil { notifications.allNotifications.isNotEmpty() }
        // Checked once the notification is up: the current player holds an audio id above zero.
        assertTrue(player.currentPlayer!!.currentAudioId > 0)
        AppJourney.draw(chat, "voice-03-playing")
    }

    @Test fun aTapThatKeepsNoRecordingSendsNothing() {
        val chat = openChat(AppJourney.startApp(), "Trip")
        tapOverlayEntry(chat, "Audio")
        record(chat, ByteArray(1024) { 5 }) { touch(it, MotionEvent.ACTION_UP, 10f, 10f) }
        // One note is sent first, so the final size list shows the tap added nothing beyond it.
        AppJourney.waitUntil { serverAttachments(carl, trip, "audio").size == 1 }
        // A tap too short to record: the recorder keeps no file.
        val button = chat.addAttachmentOverlayDialog.viewBinding.inputRecordAudioLayout.voiceRecordButton
        touch(button, MotionEvent.ACTION_DOWN, 10f, 10f)
        // Down and up at once, with no bytes written to the file, as the comment above says the
        // tap is too short to record.
        touch(button, MotionEvent.ACTION_UP, 10f, 10f)
        // Two seconds, so any stray upload would have reached the server before the check.
        Thread.sleep(2000)
        AppJourney.idle()
        assertEquals(listOf(1024), serverAttachments(carl, trip, "audio").map { it.getInt("size") })
    }
}
