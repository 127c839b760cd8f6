/*
 * Starts the easy-join link screen for the given chat's raw id, for a result with request code 90,
 * so the result returns to the activity's onActivityResult.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.chatsettings.easyjoin.GroupEasyJoinLinkActivity

class OpenEasyJoinLinkObserver(
    private val activity: GroupSettingsActivity
) : (ChatID) -> Unit {
    override fun invoke(chatId: ChatID) {
        val intent = GroupEasyJoinLinkActivity.intent(activity, chatId.value)
        activity.startActivityForResult(intent, 90)
    }
}
