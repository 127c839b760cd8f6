/*
 * Fetches the persona for the current chat and shares its join link, if one is found.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEvent

internal suspend fun ChatViewModel.onToolbarShareClicked() {
    val currentChatEntity = currentChat!!

    fetchPersona(currentChatEntity)?.let {
        shareEvent.postEvent(it.joinLink)
    }
}
