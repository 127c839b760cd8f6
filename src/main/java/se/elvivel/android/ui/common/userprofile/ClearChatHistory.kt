/*
 * Clears the chat locally, then posts a titleText event once the suspending clear has finished.
 */
package se.elvivel.android.ui.common.userprofile

import se.mitarix.utils.livedata.Event
import se.elvivel.android.domain.chat.ChatID

suspend fun UserProfileViewModel.clearChatHistory(chatId: ChatID) {
    repository.clearChatLocally(chatId)
    titleText.postValue(Event(Unit))
}
