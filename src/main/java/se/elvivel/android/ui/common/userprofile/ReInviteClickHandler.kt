/*
 * Turns the re-invite action into a (ChatID) -> Unit callback and launches it in the view model's
 * coroutine scope for each chat ID.
 */
package se.elvivel.android.ui.common.userprofile

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.domain.chat.ChatID

internal class ReInviteClickHandler(
    private val viewModel: UserProfileViewModel,
) : (ChatID) -> Unit {
    override fun invoke(chatId: ChatID) {
        viewModel.viewModelScope.launch {
            ReInviteClickAction(viewModel, chatId)()
        }
    }
}
