/*
 * Shows a delete-chat alert for the received Chat, with its display name formatted into the
 * message. A 55-character name shows only its first 40 characters, while a 12-character name stays
 * whole.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import androidx.appcompat.app.AlertDialog
import se.mitarix.utils.DialogActionListener
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat

class DeleteChatPromptObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val chat = p1 as Chat
        // The name shown in the message is cut to at most 40 characters
        val displayName = chat.displayName.substring(
            0, minOf(chat.displayName.length, 40)
        )
        AlertDialog.Builder(activity).run {
            setTitle(R.string.delete_chat_menu)
            setMessage(String.format(activity.getString(R.string.delete_chat_named_message), displayName))
            // The positive button passes the activity and the code 1 to
            // GroupSettingsDialogClickListener, and cancel uses DialogActionListener with 8.
            setPositiveButton(R.string.delete_chat_menu, GroupSettingsDialogClickListener(activity, 1))
            setNegativeButton(android.R.string.cancel, DialogActionListener(8))
            show()
        }
    }
}
