package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.chatsettings.groupmembers.GroupMembersActivity

class OpenGroupMembersObserver(
    private val activity: GroupSettingsActivity
) : (Chat) -> Unit {
    override fun invoke(chat: Chat) {
        // Only the chat's raw ID value is passed on.
        GroupMembersActivity.start(activity, chat.id.value)
    }
}
