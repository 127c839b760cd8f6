/*
 * Sends the tapped reaction's unicode and the message to the reactions repository's
 * changeReaction.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.ReactionUsers

class ReactionsViewClickAction(
    private val viewModel: ChatViewModel,
    private val users: ReactionUsers,
    private val message: Message,
) {
    suspend fun run() {
        viewModel.reactionsRepository.changeReaction(users.unicode, message)
    }
}
