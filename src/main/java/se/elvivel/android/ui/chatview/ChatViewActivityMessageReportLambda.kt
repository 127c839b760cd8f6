/*
 * Reports the message through the message action view model; the callback argument must be a
 * Boolean, or the cast throws ClassCastException.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message

class ChatViewActivityMessageReportLambda(
    private val activity: ChatViewActivity,
    private val message: Message
) : ((Any?) -> Unit) {
    override fun invoke(p1: Any?) {
        with(ChatViewActivity) {
            p1 as Boolean
            activity.messageActionViewModel.reportMessage(message)
        }
    }
}
