/*
 * Shows a delete confirmation dialog built from GroupDeletionPromptData. It picks a short or long
 * message and gives both buttons the same click listener.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import androidx.appcompat.app.AlertDialog
import java.util.Locale
import se.elvivel.android.R
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsViewModel.GroupDeletionPromptData

internal class DeletionPromptAction(
        private val activity: GroupSettingsActivity
) : (GroupDeletionPromptData) -> Unit {

    override fun invoke(data: GroupDeletionPromptData) {
        // Both buttons share this listener; the dialog passes which button was pressed, so the
        // listener can tell delete from keep.
        val listener = GroupSettingsDialogClickListener(activity, 0)

        val message = activity.run {
            if (!data.showLongMessage) {
                // Short confirmation message for deleting the conversation
                getString(R.string.delete_conversation_confirm)
            } else {
                // Long message, one for groups and one for one-to-one chats
                String.format(
                        getString(
                                if (data.chat.isGroupOrPrivate) {
                                    // For example, showLongMessage true with isGroupOrPrivate
                                    // false picks the chat text. Either long text is a format
                                    // string filled with the app name.
                                    R.string.delete_conversation_long_group
                                } else R.string.delete_conversation_long_chat),
                        activity.getString(com.onesignal.R.string.app_name))
            }
        }

        AlertDialog.Builder(activity).run {
            setMessage(message)

            // Locale.ROOT keeps the upper-casing independent of the device language.
            setPositiveButton(activity.getString(R.string.delete).uppercase(Locale.ROOT), listener)
            setNegativeButton(activity.getString(R.string.keep).uppercase(Locale.ROOT), listener)

            show()
        }
    }
}
