/*
 * Opens the image viewer for a clicked grouped media row, passing its message list, the clicked
 * message, the doodle flag and the current chat's channel data.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.imagesviewer.ImagesViewerActivity

internal class GroupedMediaObserver(private val activity: ChatViewActivity):(MessageClickHandlerViewModel.ClickedGroupedMediaRow)->Unit{
    override fun invoke(row: MessageClickHandlerViewModel.ClickedGroupedMediaRow) {
        ImagesViewerActivity.start(activity, row.listMessages, row.clickedMessage, row.enableDoodle, activity.chatViewModel.chatViewType.getChannelData())
    }
}
