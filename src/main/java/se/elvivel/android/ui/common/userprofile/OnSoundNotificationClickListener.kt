/*
 * Adapts a chat-id callback into a coroutine launched in viewModelScope, so the suspend work stops
 * with the view model and the caller is not blocked.
 */
package se.elvivel.android.ui.common.userprofile

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.domain.chat.ChatID

class OnSoundNotificationClickListener(
    private val viewModel: UserProfileViewModel,
) : (ChatID) -> Unit {
    override fun invoke(
        chatId: ChatID,
    ) {
        viewModel.viewModelScope.launch {
            OnSoundNotificationClickCoroutine(
                viewModel,
                chatId
            ).invoke()
        }
    }
}
