/*
 * Clears the current chat's history locally, then leaves the settings screen.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.livedata.Event

suspend fun GroupSettingsViewModel.onClearChatHistoryConfirm() {
    repository.clearChatLocally(chat.id)
    leaveScreenEvent.value = Event(Unit)
}
