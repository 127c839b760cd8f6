/*
 * A no-argument callback that passes its bound message to the fragment's view model to save the
 * image.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.domain.message.Message

internal class ImageSaveAction(
    private val fragment: BaseMessageListFragment,
    private val message: Message) : () -> Unit {

    override fun invoke() {
        fragment.messageActionViewModel.onSaveImageClick(message)
    }
}
