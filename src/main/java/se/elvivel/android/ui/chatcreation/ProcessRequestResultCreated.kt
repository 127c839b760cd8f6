/*
 * An action that clears the view model's loading state, then publishes the response chat's id as
 * the creation result. Throws if the chat is missing.
 */
package se.elvivel.android.ui.chatcreation

import se.elvivel.android.communication.model.ApiChatCreationOrAddUser

internal class ProcessRequestResultCreated(
    private val viewModel: ChatCreationViewModel,
    private val user: ApiChatCreationOrAddUser
) : () -> Unit {
    override fun invoke() {
        viewModel.setLoading(false)
        val chat = user.chat!!
        viewModel.chatCreationResult.value = ChatCreationResult(chat.id)
    }
}
