package se.elvivel.android.ui.chatview

import android.text.format.DateUtils
import se.mitarix.utils.setVisibleOrGone
import se.mitarix.utils.vibrate
import se.elvivel.android.player.MessageAudioRecorder

/**
 * Reacts to each recorder status update by updating the attachment overlay, buzzing, and sending
 * the finished recording.
 */
internal class RecordingStatusObserver(private val activity: ChatViewActivity) : (MessageAudioRecorder.AudioRecordStatus) -> Unit {
    
    override fun invoke(status: MessageAudioRecorder.AudioRecordStatus) {
        val dialog: AddAttachmentOverlayDialog = with(activity) { addAttachmentOverlayDialog }
        // The time label is shown exactly while recording and not discarded; its text and the
        // closing buzz below are updated under that same condition.
        val showTime = status.recording && !status.discarded
        dialog.viewBinding.inputRecordAudioLayout.voiceRecordingTime.setVisibleOrGone(showTime)
        // A stop with save requested gets a 150 ms buzz and resets the dialog before the send
        // below runs.
        if (!status.recording && status.stopped && status.saveRequested) {
            dialog.context.vibrate(150)
            dialog.resetRecording()
        }
        if (showTime) {
            dialog.viewBinding.inputRecordAudioLayout.voiceRecordingTime.text = DateUtils.formatElapsedTime((System.currentTimeMillis() - status.previousTapMillis) / 1000)
            // Recordings are limited to ten minutes; vibrate during the last ten seconds
            if (600_000L - (System.currentTimeMillis() - status.previousTapMillis) < 10_000L) {
                // For example, 592 s since previousTapMillis leaves 8 s, so each update buzzes for
                // 3 ms.
                dialog.context.vibrate(3)
            }
        }
        // A stop that was not discarded sends, with duration lastChangeMillis minus
        // previousTapMillis, e.g. 45_000 - 15_000 = 30_000 ms; no kept file sends nothing.
        if (!status.recording && status.stopped && !status.discarded) {
            status.recordedFile?.let { file ->
                activity.chatViewModel.sendAudioMessage(file, status.lastChangeMillis - status.previousTapMillis)
            }
        }
    }
    
}
