/*
 * Wraps removing a message from favorites in a cold flow that emits the message paired with the
 * repository result.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import se.elvivel.android.domain.api.SuccessApi
import se.elvivel.android.domain.message.Message
import se.elvivel.librarynetwork.api.ResultApi

internal fun MessageActionViewModel.removeFromFavoriteFlow(message: Message): Flow<Pair<Message, ResultApi<SuccessApi>>> = flow {
    // Nothing runs until the flow is collected. Each collection calls the repository again and
    // emits once.
    emit(message to messageRepository.removeMessageFromFavorite(message.messageIds.id))
}
