/*
 * Opens the group members screen for the emitted chat ID, which arrives as a raw Long.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.chatsettings.groupmembers.GroupMembersActivity

internal class GroupMembersObserver(private val activity: ChatViewActivity):(Long)->Unit{
    override fun invoke(chatId: Long) {
        GroupMembersActivity.start(activity, chatId)
    }
}
