/*
 * Opens chat creation with options built from the given chat, then finishes the group settings
 * activity.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions

internal class OpenChatCreationObserver(
    private val activity: GroupSettingsActivity,
) : (Chat) -> Unit {
    override fun invoke(chat: Chat) {
        ChatCreationActivity.start(activity, ChatCreationOptions.fromChat(chat))
        activity.finish()
    }
}
