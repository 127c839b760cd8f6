/*
 * A no-argument callback that hands its bound message to the fragment's view model for file
 * sharing.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.domain.message.Message

internal class FileDocumentShareAction(
    private val fragment: BaseMessageListFragment,
    private val message: Message) : () -> Unit {

    override fun invoke() {
        fragment.messageActionViewModel.onShareFileClick(message)
    }
}
