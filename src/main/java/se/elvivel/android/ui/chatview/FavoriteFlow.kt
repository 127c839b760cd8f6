/*
 * Emits one pair of the message and its favorite request result, which addToFavorite merges.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.flow
import se.elvivel.android.domain.message.Message

internal fun MessageActionViewModel.favoriteFlow(message: Message) = flow {
    emit(message to messageRepository.setMessageFavorite(message.messageIds.messageKey, message.chatId.value))
}
