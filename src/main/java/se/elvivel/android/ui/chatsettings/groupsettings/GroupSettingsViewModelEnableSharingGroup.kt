package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.librarynetwork.api.ResultApi

/**
 * Handles group sharing toggle switch.
 * If there is a network error when contacting the server, reset the toggle back to the chat's current state, and show the user an error.
 */
suspend fun GroupSettingsViewModel.onEnableSharingGroup(enable: Boolean) {
    val result = when {
        !enable -> repository.disableGroupChatSharing(chat.id)

        else -> repository.enableGroupChatSharing(chat.id)
    }
    // Only a network error resets the toggle state and shows a message; other failures change
    // nothing here.
    if (result is ResultApi.NetworkError) {
        shareData.value = GroupSettingsViewModel.ShareData(true, chat.hasJoinCode, user.isFriend)
        errorMessageEvent.postEvent(resourceProvider.getString(R.string.basic_operation_not_completed_because_of_no_network))
    }
}
