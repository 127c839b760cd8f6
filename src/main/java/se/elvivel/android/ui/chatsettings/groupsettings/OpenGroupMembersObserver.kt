package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.chatsettings.groupmembers.GroupMembersActivity

class OpenGroupMembersObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // The payload must be a Chat; only its raw ID value is passed on.
        GroupMembersActivity.start(activity, (p1 as Chat).id.value)
    }
}
