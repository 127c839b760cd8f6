/*
 * Asks the user to confirm clearing a chat's history, with the chat's name in the message; a
 * RemindersObserver bound to the activity handles the confirm button.
 */
package se.elvivel.android.ui.common.userprofile

import androidx.appcompat.app.AlertDialog
import se.mitarix.utils.DialogActionListener
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat

private class ClearChatHistoryHandler(
    private val activity: UserProfileActivity
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        with(activity) {
            val chat = p1 as Chat
            // Keeps at most 40 characters; coerceAtMost keeps the end index valid for shorter
            // names, so a 12-character name stays whole.
            val chatName = chat.displayName.substring(0, chat.displayName.length.coerceAtMost(40))
            AlertDialog.Builder(this)
                .setTitle(R.string.chat_clear_history_title)
                .setMessage(String.format(getString(R.string.chat_clear_history_message), chatName))
                .setPositiveButton(R.string.chat_clear_history_title, RemindersObserver(activity, 1))
                .setNegativeButton(android.R.string.cancel, DialogActionListener(11))
                .show()
        }
    }
}
