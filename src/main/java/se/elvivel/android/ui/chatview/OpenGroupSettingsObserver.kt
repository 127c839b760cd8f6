/*
 * Opens group settings for each emitted chat ID through GroupSettingsActivity's start helper,
 * called with the chat activity.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsActivity

internal class OpenGroupSettingsObserver(private val activity: ChatViewActivity) : (ChatID) -> Unit {
    override fun invoke(chatId: ChatID) {
        GroupSettingsActivity.start(activity, chatId)
    }
    
}
