/*
 * Forwards a doodle action on an image message to the activity's message action view model.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message

class ChatViewActivityOptionImageDoodleLambda(
    private val activity: ChatViewActivity,
    private val message: Message
) : () -> Unit {
    override fun invoke() {
        with(ChatViewActivity) {
            activity.messageActionViewModel.onDoodleClick(message)
        }
    }
}
