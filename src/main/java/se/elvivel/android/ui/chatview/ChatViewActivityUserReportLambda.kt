/*
 * Reports the message's user through the message action view model, passing the callback's Boolean
 * argument as emailEnabled; any other argument type makes the cast throw.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message

class ChatViewActivityUserReportLambda(
    private val activity: ChatViewActivity,
    private val message: Message
) : ((Any?) -> Unit) {
    override fun invoke(p1: Any?) {
        with(ChatViewActivity) {
            val emailEnabled = p1 as Boolean
            activity.messageActionViewModel.reportUser(message, emailEnabled)
        }
    }
}
