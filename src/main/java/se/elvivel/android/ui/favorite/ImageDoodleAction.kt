/*
 * A no-argument callback that hands its bound message to the fragment's view model to start
 * doodling.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.domain.message.Message

internal class ImageDoodleAction(
    private val fragment: BaseMessageListFragment,
    private val message: Message) : () -> Unit {

    override fun invoke() {
        fragment.messageActionViewModel.onDoodleClick(message)
    }
}
