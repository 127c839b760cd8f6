/*
 * A no-argument callback that hands its bound message to the fragment's view model for video
 * sharing.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.domain.message.Message

internal class VideoShareAction(
    private val fragment: BaseMessageListFragment,
    private val message: Message) : () -> Unit {

    override fun invoke() {
        fragment.messageActionViewModel.onShareVideoClick(message)
    }
}
