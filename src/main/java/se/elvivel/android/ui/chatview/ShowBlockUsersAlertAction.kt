/*
 * Posts a message dialog whose string resource is filled in with the nicknames of the given users,
 * joined by commas.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.chat.Chat

internal class ShowBlockUsersAlertAction(
    private val viewModel: ChatViewModel,
    private val chat: Chat
) : (List<Long>, Int) -> Unit {
    override fun invoke(userIds: List<Long>, dialogText: Int) {

        // Ids not found in the chat are skipped: for ids [1, 2, 3] where only 1 (A) and 3 (C) are
        // known, names is "A, C".
        val names = userIds.mapNotNull { userId ->
            chat.users.usersById[userId]
        }.joinToString(", ") { it.chatNickname }

        val text = viewModel.resourceProvider.getString(dialogText, names)
        viewModel.messageDialogEvent.postEvent(text)
    }
}
