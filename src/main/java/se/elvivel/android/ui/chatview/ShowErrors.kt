/*
 * Deletes locally stored messages whose warnings are blocking, then refreshes the chat's last
 * message from the database.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.api.Warning
import se.elvivel.android.domain.message.Message

/** @suppress **/
suspend fun showErrors(viewModel: MessageActionViewModel, errors: List<Warning>, messages: List<Message>) {
    viewModel.messageRepository.deleteLocalMessagesByIds(errors.filter { it.isBlocking }.map { it.messageId })

    // Uses the first message's chat id; an empty messages list makes first() throw
    // NoSuchElementException.
    viewModel.messageRepository.updateChatLastMessageFromDb(messages.first().chatId)
}
