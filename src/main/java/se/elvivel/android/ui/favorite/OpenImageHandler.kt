/*
 * Opens the image viewer without doodle on a clicked media row, giving it both the grouped list of
 * messages and the clicked message from ClickedGroupedMediaRow.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.imagesviewer.ImagesViewerActivity
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel

internal class OpenImageHandler(private val fragment: BaseMessageListFragment) : (MessageClickHandlerViewModel.ClickedGroupedMediaRow) -> Unit {
    override fun invoke(clickedGroupedMediaRow: MessageClickHandlerViewModel.ClickedGroupedMediaRow) {
        ImagesViewerActivity.startWithoutDoodle(
            fragment.requireActivity(),
            clickedGroupedMediaRow.listMessages,
            clickedGroupedMediaRow.clickedMessage
        )
    }
}
