/*
 * An action that publishes the response chat's id as the creation result. Throws if the response
 * has no chat.
 */
package se.elvivel.android.ui.chatcreation

import se.elvivel.android.communication.model.ApiChatCreationOrAddUser

internal class ProcessRequestResultAddedUser(
    private val viewModel: ChatCreationViewModel,
    private val user: ApiChatCreationOrAddUser
) : () -> Unit {
    override fun invoke() {
        viewModel.chatCreationResult.value = ChatCreationResult(user.chat!!.id)
    }
}
