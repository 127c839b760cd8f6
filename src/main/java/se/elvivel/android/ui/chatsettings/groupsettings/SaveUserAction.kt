/*
 * Saves the current user's edits in this chat and reports the outcome. A success may warn about an
 * account change and requests a contacts sync. Failures post messages, and loading is cleared
 * afterwards.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.librarynetwork.api.ResultApi

suspend fun GroupSettingsViewModel.saveUserAction() {
    val userBeforeSave = user
    // The type is captured before the call so it can be compared with the account type returned by
    // the server.
    val originalAccountType = userBeforeSave.accountType
    val result = repository.editChatUser(chat, user)

    if (result is ResultApi.Success) {
        val editedUser = user
        // Message about your changes to your account
        if (
            editedUser.accountType != 0 &&
            !editedUser.isPhoneOnlyUser() &&
            !editedUser.isRegularUser() &&
            result.data.accountType != originalAccountType
        ) {
            // The warning is posted only when the account type is non-zero, is neither phone-only
            // nor regular, and the saved type differs from the type before saving.
            warningMessageEvent.postEvent(WarningMessage(R.string.group_settings_save_account_info_title, R.string.group_settings_save_account_info_body))
        }
        phoneBookSyncModule.requestContactsSync()
    } else if (result is ResultApi.Failure) {
        warningMessageEvent.postEvent(WarningMessage(R.string.group_message_error_title, R.string.group_message_error_body))
    } else if (result is ResultApi.NetworkError) {
        errorMessageEvent.postEvent(resourceProvider.getString(R.string.error_lost_network_connection_title))
    }
    isLoading.postValue(false)
}
