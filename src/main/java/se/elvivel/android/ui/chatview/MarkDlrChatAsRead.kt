/*
 * Asks the DLR module to mark the current view type as read.
 */
package se.elvivel.android.ui.chatview

internal class MarkDlrChatAsRead(
        private val viewModel: ChatViewModel
) {

    suspend operator fun invoke() {
        viewModel.dlrModule.markChatAsRead(viewModel.chatViewType)
    }

}
