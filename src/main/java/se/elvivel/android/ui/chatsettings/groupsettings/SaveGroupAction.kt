/*
 * Saves the edited chat through the repository and reacts to the result. A success requests a
 * contacts sync and refreshes the chat's notification channel. A failure or lost network reloads
 * the group settings and posts a warning or error message.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import android.os.Build
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.librarynetwork.api.ResultApi

suspend fun GroupSettingsViewModel.saveGroupAction(chat: Chat, projectId: Long?) {
    val result = repository.editChat(chat, projectId)
    if (result is ResultApi.Success) {
        phoneBookSyncModule.requestContactsSync()
        // Notification channels exist only from Android O (API 26), so older devices skip the
        // channel update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val editedChat = result.data
            notificationChannelProvider.getChannelForChat(editedChat).updateChannel(editedChat)
        }
    } else if (result is ResultApi.Failure) {
        loadGroupSettings()
        warningMessageEvent.postEvent(WarningMessage(R.string.group_message_error_title, R.string.group_message_error_body))
    } else if (result is ResultApi.NetworkError) {
        loadGroupSettings()
        errorMessageEvent.postEvent(resourceProvider.getString(R.string.error_lost_network_connection_title))
    }
    // This runs after whatever result the repository returns, so loading is cleared after success,
    // failure or network error.
    isLoading.postValue(false)
}
