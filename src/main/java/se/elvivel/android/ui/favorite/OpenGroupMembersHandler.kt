/*
 * Opens the group members screen for a numeric chat ID; requireActivity throws if the fragment is
 * detached.
 */
package se.elvivel.android.ui.favorite

import android.app.Activity
import se.elvivel.android.ui.chatsettings.groupmembers.GroupMembersActivity

internal class OpenGroupMembersHandler(private val fragment: BaseMessageListFragment) : (Long) -> Unit {
    override fun invoke(chatId: Long) {
        GroupMembersActivity.start(fragment.requireActivity(), chatId)
    }
}
