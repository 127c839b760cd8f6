/*
 * Turns an admin-checkbox change into a function of the chat id, usable wherever a (ChatID) ->
 * Unit is expected. Each call launches AdminCheckBoxSetCoroutine in the view model's scope, which
 * is cancelled when the view model is cleared.
 */
package se.elvivel.android.ui.common.userprofile

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.domain.chat.ChatID

internal class AdminCheckBoxSetLambda(
    private val viewModel: UserProfileViewModel,
    private val isAdmin: Boolean,
): (ChatID) -> Unit {
    override fun invoke(chatId: ChatID) {
        viewModel.viewModelScope.launch {
            AdminCheckBoxSetCoroutine(
                viewModel = viewModel,
                chatId = chatId,
                isAdmin = isAdmin,
            ).execute()
        }
    }
}
