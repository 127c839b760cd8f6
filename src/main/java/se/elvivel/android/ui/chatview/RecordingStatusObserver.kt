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
        // The time label is shown exactly when discarded is set; its text and the closing buzz
        // below are updated under that same flag.
        dialog.viewBinding.inputRecordAudioLayout.voiceRecordingTime.setVisibleOrGone(status.discarded)
        // A stop with save requested gets a 150 ms buzz and resets the dialog before the send
        // below runs.
        if (!status.recording && status.stopped && status.saveRequested) {
            dialog.context.vibrate(150)
            dialog.resetRecording()
        }
        if (status.discarded) {
            dialog.viewBinding.inputRecordAudioLayout.voiceRecordingTime.text = DateUtils.formatElapsedTime((System.currentTimeMillis() - status.previousTapMillis) / 1000)
            // Recordings are limited to ten minutes; vibrate during the last ten seconds
            if (600_000L - (System.currentTimeMillis() - status.previousTapMillis) < 10_000L) {
                // For example, 592 s since previousTapMillis leaves 8 s, so each update buzzes for
                // 3 ms.
                dialog.context.vibrate(3)
            }
        }
        // Any stop sends, with duration lastChangeMillis minus previousTapMillis, e.g. 45_000 -
        // 15_000 = 30_000 ms; checkNotNull throws if recordedFile is null.
        if (!status.recording && status.stopped) {
            val file = checkNotNull(status.recordedFile)
            activity.chatViewModel.sendAudioMessage(file, status.lastChangeMillis - status.previousTapMillis)
        }
    }
    
}
