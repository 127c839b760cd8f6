/*
 * Binds one mute option index to a (ChatID) -> Unit callback. Each call launches a new
 * MuteClickAction for the given chat in the view model's scope.
 */
package se.elvivel.android.ui.common.userprofile

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.domain.chat.ChatID

internal class MuteClickHandler(
    private val viewModel: UserProfileViewModel,
    private val muteType: Int,
) : (ChatID) -> Unit {
    override fun invoke(chatId: ChatID) {
        viewModel.viewModelScope.launch {
            MuteClickAction(viewModel, chatId, muteType)()
        }
    }
}
