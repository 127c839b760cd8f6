package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEmptyEvent

class LeavePngChatConfirmedAction(private val viewModel: ChatViewModel) {
    suspend fun run() {
        // Throws if there is no current chat. chatUnavailableEvent is posted only after leavePNG
        // completes.
        viewModel.pngRepository.leavePNG(chatId = viewModel.currentChat!!.id)
        viewModel.chatUnavailableEvent.postEmptyEvent()
    }
}
