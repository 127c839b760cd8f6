/*
 * Opens the group settings screen for each emitted chat ID, launched from the current chat screen.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsActivity

internal class GroupSettingsObserver(private val activity: ChatViewActivity):(ChatID)->Unit{
    override fun invoke(chatId: ChatID) {
        GroupSettingsActivity.start(activity, chatId)
    }
}
