/*
 * Factory object that creates a fresh MessageAudioRecorder on each call.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.player.MessageAudioRecorder

internal object MessageAudioRecorderInitializer : () -> MessageAudioRecorder {
    override fun invoke() = MessageAudioRecorder()
}
