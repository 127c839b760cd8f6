/*
 * Passes every seek bar progress change to an OnAudioRowListener, together with the message the
 * row was bound to; touch start and touch stop do nothing.
 */
package se.elvivel.android.ui.attachmenthistory

import android.widget.SeekBar
import se.elvivel.android.domain.message.Message

class AudioRowSeekBarListener(private val listener: AudioAttachmentHistoryRowView.OnAudioRowListener, private val message: Message) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        listener.onSeekBarProgressChanged(message, seekBar, progress, fromUser)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
