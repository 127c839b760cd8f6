/*
 * Runs an UnBlockUserAction for the chat in viewModelScope, so it is cancelled when the view model
 * clears.
 */
package se.elvivel.android.ui.chatview

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import se.elvivel.android.domain.chat.Chat

internal fun ChatViewModel.refreshInputVisibilityStatusUnblock(chat: Chat) {
    viewModelScope.launch {
        UnBlockUserAction(this@refreshInputVisibilityStatusUnblock, chat)()
    }
}
