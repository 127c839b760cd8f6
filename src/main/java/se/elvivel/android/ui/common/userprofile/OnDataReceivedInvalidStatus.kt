/*
 * Wraps the view model's setInvalidStatus for one chat as a suspending action that can be invoked.
 */
package se.elvivel.android.ui.common.userprofile

import se.elvivel.android.domain.chat.Chat

internal class OnDataReceivedInvalidStatus(
    private val viewModel: UserProfileViewModel,
    private val chat: Chat,
) {
    suspend operator fun invoke() {
        viewModel.setInvalidStatus(chat)
    }
}
