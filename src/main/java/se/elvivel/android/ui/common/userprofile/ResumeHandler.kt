/*
 * A (ChatID) -> Unit callback that ignores the chat ID and launches UpdateAddContactAction with
 * the fixed addContact flag in the view model's scope.
 */
package se.elvivel.android.ui.common.userprofile

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.domain.chat.ChatID

internal class ResumeHandler(
    private val viewModel: UserProfileViewModel,
    private val addContact: Boolean,
) : (ChatID) -> Unit {
    override fun invoke(chatId: ChatID) {
        viewModel.viewModelScope.launch {
            UpdateAddContactAction(viewModel, addContact)()
        }
    }
}
