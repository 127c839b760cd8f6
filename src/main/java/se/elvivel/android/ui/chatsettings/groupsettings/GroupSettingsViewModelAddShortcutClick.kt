/*
 * Fetches the current chat's header and creates a pinned shortcut from it.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

suspend fun GroupSettingsViewModel.onAddShortcutClick() {
    val chatHeader =
        repository.getChatHeader(chat.id.value)
    appShortcutManager.createChatPinnedShortcut(chatHeader)
}
