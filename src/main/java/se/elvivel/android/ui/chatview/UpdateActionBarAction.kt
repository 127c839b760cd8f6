package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.Chat
import se.elvivel.librarycurrentuser.hasText

internal class UpdateActionBarAction(
    private val viewModel: ChatViewModel,
    private val chat: Chat
) {

    suspend operator fun invoke() {
        val aiPersona = viewModel.fetchPersona(chat)
        // True only for a persona with a join link; without a persona, false.
        if (aiPersona != null) {
            viewModel.hasPersonaJoinLink.postValue(aiPersona.joinLink.hasText())
        } else {
            viewModel.hasPersonaJoinLink.postValue(false)
        }
    }
}
