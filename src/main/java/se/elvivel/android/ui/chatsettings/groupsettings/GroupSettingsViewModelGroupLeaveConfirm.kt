/*
 * Removes the current user from the chat; on success it logs, drops the chat from the phonebook
 * and leaves the screen.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.librarynetwork.api.ResultApi

suspend fun GroupSettingsViewModel.onGroupLeaveConfirm() {
    val result = repository.removeUserFromChat(user.userId, chat.id)
    if (result is ResultApi.Success || result is ResultApi.SuccessEmpty) {
        statsModule.logEvent("user_left_group", null)
        phoneBookSyncModule.deleteChatFromPhonebook(chat)
        leaveScreenEvent.value = Event(Unit)
    } else if (result is ResultApi.NetworkError) {
        errorMessageEvent.postEvent(resourceProvider.getString(R.string.basic_operation_not_completed_because_of_no_network))
    }
    isLoading.value = false
}
