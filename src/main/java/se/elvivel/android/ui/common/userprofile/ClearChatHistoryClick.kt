/*
 * A chat-id callback that launches clearChatHistory in viewModelScope, so it returns at once and
 * the work is cancelled with that scope.
 */
package se.elvivel.android.ui.common.userprofile

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.domain.chat.ChatID

class ClearChatHistoryClick(private val viewModel: UserProfileViewModel) : (ChatID) -> Unit {
    override fun invoke(chatId: ChatID) {
        viewModel.viewModelScope.launch {
            viewModel.clearChatHistory(chatId)
        }
    }
}
