/*
 * Shows a dialog for deleting or leaving a chat with three buttons: sound notification, delete and
 * keep. The first two wrap the view-model callbacks SoundNotificationAction and DeleteLeaveAction
 * in DialogButtonClickListener, while keep goes to a DialogActionListener.
 */
package se.elvivel.android.ui.common.userprofile

import androidx.appcompat.app.AlertDialog
import java.util.Locale
import se.mitarix.utils.DialogActionListener
import se.elvivel.android.R
import se.elvivel.android.util.extensions.DialogButtonClickListener

private class ShowLeaveDialogHandler(
    private val activity: UserProfileActivity
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        val showLeaveOption = p1 as Boolean
        val deleteLeaveListener = DeleteLeaveAction(activity)
        val soundNotificationListener = SoundNotificationAction(activity)

        AlertDialog.Builder(activity).apply {
            // Because it is not cancelable, back or an outside tap cannot dismiss it, and the user
            // must pick one of the buttons.
            setCancelable(false)
            // True picks the delete message with the app name put into it; false uses the plain
            // leave message.
            val leaveMessage = if (showLeaveOption) {
                String.format(
                    activity.getString(R.string.chat_delete_message2),
                    activity.getString(com.onesignal.R.string.app_name)
                )
            } else {
                activity.getString(R.string.leaveMessage)
            }
            setMessage(leaveMessage)
            setNeutralButton(
                activity.getString(R.string.sound_notification_title),
                DialogButtonClickListener(soundNotificationListener, 0)
            )
            setPositiveButton(
                activity.getString(R.string.delete).toUpperCase(Locale.ROOT),
                DialogButtonClickListener(deleteLeaveListener, 1)
            )
            setNegativeButton(
                activity.getString(R.string.keep).toUpperCase(Locale.ROOT),
                DialogActionListener(22)
            )
            show()
        }
    }
}
