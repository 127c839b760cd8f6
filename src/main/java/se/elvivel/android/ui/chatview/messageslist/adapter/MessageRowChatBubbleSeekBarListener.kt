/*
 * Forwards audio seek bar progress changes to the row's action listener, together with the row's
 * message and whether the user moved the thumb. Touch start and stop are ignored.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import android.widget.SeekBar

class MessageRowChatBubbleSeekBarListener(private val messageRow: MessageRowChatBubble<*>) :
    SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        messageRow.onRowActionListener.onAudioSeek(messageRow.message, seekBar, progress, fromUser)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // ignore
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // ignore
    }
}
