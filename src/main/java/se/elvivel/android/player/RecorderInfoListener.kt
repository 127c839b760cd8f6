/*
 * Ends a recording when MediaRecorder reports that the maximum duration was reached. It cancels
 * the recorder's timer, marks the status stopped, then calls toggleRecording.
 */
package se.elvivel.android.player

import android.media.MediaRecorder

class RecorderInfoListener(private val audioRecorder: MessageAudioRecorder) : MediaRecorder.OnInfoListener {

    override fun onInfo(mediaRecorder: MediaRecorder?, what: Int, extra: Int) {
        audioRecorder.run {
            val MEDIA_RECORDER_INFO_MAX_DURATION_REACHED = 800
            if (what == MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                timer?.cancel()
                status.stopped = true
                toggleRecording()
            }
        }
    }
}
