/*
 * Clears the chat's saved text draft by saving an empty string, asynchronously in viewModelScope.
 */
package se.elvivel.android.ui.chatview

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal fun ChatViewModel.clearChatDraft() {
    viewModelScope.launch {
        localPersistentRepository.saveChatTextDraft(chatID, "")
    }
}
