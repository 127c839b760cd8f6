/*
 * Shows a plain list dialog with one row per reminder option in AddReminderDialogData, and clicks
 * go to ReminderDialogListener.
 */
package se.elvivel.android.ui.chatview

import androidx.appcompat.app.AlertDialog
import se.elvivel.android.ui.chatview.MessageActionViewModel.AddReminderDialogData

/** Show dialog to set reminder options for a message. */
internal class ReminderOptionsDialogAction(
    private val activity: ChatViewActivity,
) : (AddReminderDialogData) -> Unit {
    override fun invoke(dialogData: AddReminderDialogData) {
        // map keeps the order of the options, so the row index a click reports is also the index
        // into dialogData.options.
        val options =
            dialogData.options
                .map { it.getLabel(activity) }

        AlertDialog
            .Builder(activity)
            .setItems(
                options.toTypedArray(),
                ReminderDialogListener(activity, dialogData, 0),
            ).show()
    }
}
