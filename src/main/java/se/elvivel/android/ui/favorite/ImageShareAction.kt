package se.elvivel.android.ui.favorite

import se.elvivel.android.domain.message.Message

/**
 * Forwards the message to onShareAttachmentClick, reading the view model when invoked.
 */
internal class ImageShareAction(
    private val fragment: BaseMessageListFragment,
    private val message: Message) : () -> Unit {

    override fun invoke() {
        fragment.messageActionViewModel.onShareAttachmentClick(message)
    }
}
