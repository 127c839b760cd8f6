/*
 * Deletes a one-to-one chat through the view model's repository and reports the outcome through
 * the view model's observable fields.
 */
package se.elvivel.android.ui.common.userprofile

import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.librarynetwork.api.ResultApi

internal class LeaveOneToOneClickAction(
    private val viewModel: UserProfileViewModel,
    private val chatId: ChatID,
) {
    suspend operator fun invoke() {
        // Both success variants post an Event(Unit) to titleText. Any other result posts the
        // generic error string instead.
        when (viewModel.repository.deleteChat(chatId)) {
            is ResultApi.SuccessEmpty, is ResultApi.Success -> viewModel.titleText.value = Event(Unit)
            else -> viewModel.errorMessage.value = Event(R.string.something_went_wrong)
        }
        // Runs after the call whatever the outcome, so chatColor always ends up false.
        viewModel.chatColor.value = false
    }
}
