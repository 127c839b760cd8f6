/*
 * Asks appShortcutManager to pin a launcher shortcut for the given chat.
 */
package se.elvivel.android.ui.inbox

import se.elvivel.android.domain.chatheader.ChatHeader

private suspend fun InboxViewModel.createShortcutForChat(header: ChatHeader) {
    appShortcutManager.createChatPinnedShortcut(header)
}
