/*
 * Removes the current chat from the local database by its id.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

suspend fun GroupSettingsViewModel.deleteChatFromDatabase() {
    repository.deleteChatFromDatabase(chat.id)
}
