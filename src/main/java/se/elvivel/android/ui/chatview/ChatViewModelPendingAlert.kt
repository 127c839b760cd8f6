/*
 * A callback that asks the chat header controller to dismiss the pending alert for the chat
 * captured at construction. The chat's favorite users are passed as the pending users.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.Chat

internal class ChatViewModelPendingAlert(
    private val viewModel: ChatViewModel,
    private val chat: Chat
) : Function0<Unit> {

    override fun invoke() {
        viewModel.chatHeaderController
            .dismissPendingAlert(
                chatID = chat.id,
                pendingUsers = chat.users.favoriteUsers
            )
    }
}
