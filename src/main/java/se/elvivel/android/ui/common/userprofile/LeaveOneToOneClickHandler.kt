/*
 * Turns the leave action into a (ChatID) -> Unit callback and launches it in the view model's
 * coroutine scope, so callers need not suspend.
 */
package se.elvivel.android.ui.common.userprofile

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.domain.chat.ChatID

internal class LeaveOneToOneClickHandler(
    private val viewModel: UserProfileViewModel,
) : (ChatID) -> Unit {
    override fun invoke(chatId: ChatID) {
        // viewModelScope cancels the deletion if the view model is cleared before it finishes.
        viewModel.viewModelScope.launch {
            LeaveOneToOneClickAction(viewModel, chatId)()
        }
    }
}
