/*
 * Refreshes presence for the given chat through the presences module.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.ChatID

internal fun ChatViewModel.onTextMessageInputChanged(id: ChatID) {
    presencesModule.refreshPresence(id)
}
