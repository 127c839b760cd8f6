/*
 * Narrows a message flow to the messages whose isFavorite is true.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter

import se.elvivel.android.domain.message.Message

internal fun favoriteMessages(upstream: Flow<Message>): Flow<Message> = upstream.filter(Message::isFavorite)
