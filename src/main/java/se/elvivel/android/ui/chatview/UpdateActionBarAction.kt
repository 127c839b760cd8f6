package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.Chat
import se.elvivel.librarycurrentuser.hasText

internal class UpdateActionBarAction(
    private val viewModel: ChatViewModel,
    private val chat: Chat
) {

    suspend operator fun invoke() {
        val aiPersona = viewModel.fetchPersona(chat)
        // The SMS tag shows only for a persona with a join link; no persona hides it.
        if (aiPersona != null) {
            viewModel.sendSmsTagVisible.postValue(aiPersona.joinLink.hasText())
        } else {
            viewModel.sendSmsTagVisible.postValue(false)
        }
    }
}
