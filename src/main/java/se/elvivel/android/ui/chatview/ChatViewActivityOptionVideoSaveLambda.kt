/*
 * Forwards a save action for a video message to the activity's message action view model.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message

class ChatViewActivityOptionVideoSaveLambda(
    private val activity: ChatViewActivity,
    private val message: Message
) : () -> Unit {
    override fun invoke() {
        with(ChatViewActivity) {
            activity.messageActionViewModel.onSaveVideoClick(message)
        }
    }
}
