/*
 * Shows an alert dialog titled "Debug info" with the given text as its message. Its Copy button
 * hands that same text to ReminderDialogListener.
 */
package se.elvivel.android.ui.chatview

import androidx.appcompat.app.AlertDialog

/** Show dialog with debug info. */
internal class DebugInfoDialogAction(
    private val activity: ChatViewActivity,
) : (String) -> Unit {
    override fun invoke(info: String) {
        AlertDialog
            .Builder(activity)
            .apply {
                setMessage(info)
                setTitle("Debug info")
                setPositiveButton("Copy", ReminderDialogListener(activity, info, 1))
            }.show()
    }
}
