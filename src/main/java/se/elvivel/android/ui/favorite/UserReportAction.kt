/*
 * Bound to one message, it asks the view model to report the user and passes on the deleteChat
 * flag.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.domain.message.Message

internal class UserReportAction(
    private val fragment: BaseMessageListFragment,
    private val message: Message) : (Boolean) -> Unit {

    override fun invoke(deleteChat: Boolean) {
        fragment.messageActionViewModel.reportUser(message, deleteChat)
    }
}
