/*
 * Loads one more page of older messages, deciding from the local database or a server request
 * whether older messages exist. When they do, it emits a new page limit that drives the message
 * query, and every path clears the read status and the pending-scroll flag.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.chatview.ChatViewModel.PageInformation.PageLimit
import se.elvivel.librarynetwork.api.ResultApi

internal class LoadOlderMessages(
    private val viewModel: ChatViewModel
) {
    suspend operator fun invoke() {
        val oldestMessage = viewModel.oldestMessage
        if (oldestMessage == null) {
            viewModel.lastReadStatus.value = false
            viewModel.hasPendingScroll = false
            return
        }

        val chat = viewModel.currentChat
        val isDlr = chat != null && chat.isOneSignal

        val canLoadOlderMessages =
            if (isDlr) {
                viewModel.chatRepository.containMessageBeforeIdInDb(viewModel.currentChat!!.id, oldestMessage)
            } else {
                // The success payload is read as a count of fetched messages. A count of 25 shows
                // the header and still emits a page, while 0 shows the header but emits nothing.
                val response = viewModel.requestOlderMessages(oldestMessage)
                if (response is ResultApi.Success) {
                    val responseSize = response.data as Int
                    if (responseSize < 40) {
                        viewModel.showAndUpdateHeader()
                    }
                    responseSize > 0
                } else {
                    // fallback to db
                    viewModel.chatRepository.containMessageBeforeIdInDb(viewModel.chatID, oldestMessage)
                }
            }

        if (canLoadOlderMessages) {
            viewModel.pageInformation.emit(PageLimit(viewModel.pageCount))
        }

        viewModel.lastReadStatus.value = false

        viewModel.hasPendingScroll = false
    }

}
