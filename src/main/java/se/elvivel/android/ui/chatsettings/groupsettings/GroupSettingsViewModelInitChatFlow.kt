/*
 * Turns a stream of loaded chats into Unit or null, leaving the screen when the chat is missing or
 * its settings fail to load.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import se.mitarix.utils.livedata.Event
import se.elvivel.android.domain.chat.Chat

// Emits Unit when a usable chat was loaded, null when the screen should be left.
fun GroupSettingsViewModel.initChatFlow(modelChatFlow: Flow<Chat?>): Flow<Unit?> {
    return modelChatFlow.map { chat ->
        if (chat == null) {
            leaveScreenEvent.value = Event(Unit)
            null
        } else {
            // Stored before loadGroupSettings, so later actions use this emission's chat.
            this.chat = chat
            if (!loadGroupSettings()) {
                leaveScreenEvent.value = Event(Unit)
                null
            } else {
                // Once isSaving is true, later emissions skip the phonebook sync.
                if (!isSaving) {
                    phonebookChatsSyncHelper.syncSingleChatWithLocalContacts(chat)
                    isSaving = true
                }
                Unit
            }
        }
    }
}
