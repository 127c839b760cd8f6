/*
 * Deletes the current chat on the server; on success it logs a stats event and leaves the screen,
 * otherwise it shows the no-network message.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.librarynetwork.api.ResultApi

suspend fun GroupSettingsViewModel.onGroupDeleteConfirm() {
    when (repository.deleteChat(chat.id)) {
        is ResultApi.Success, is ResultApi.SuccessEmpty -> {
            statsModule.logEvent("user_deleted_group", null)
            leaveScreenEvent.value = Event(Unit)
        }

        else -> {
            errorMessageEvent.postEvent(resourceProvider.getString(R.string.basic_operation_not_completed_because_of_no_network))
        }
    }
    // Reset after either outcome.
    isLoading.value = false
}
