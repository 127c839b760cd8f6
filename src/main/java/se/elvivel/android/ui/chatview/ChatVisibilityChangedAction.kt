/*
 * Clears the current chat's local data through the view model's chat repository.
 */
package se.elvivel.android.ui.chatview

class ChatVisibilityChangedAction(
    private val viewModel: ChatViewModel,
) {
    suspend fun run() {
        viewModel.chatRepository.clearChatLocally(viewModel.chatID)
    }
}
