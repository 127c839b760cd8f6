/*
 * Builds a delete confirmation dialog whose buttons depend on the DeleteData flags. A for-me
 * positive button and a for-everybody neutral button appear only when their flag is set, and
 * Cancel is always shown.
 */
package se.elvivel.android.ui.chatview

import androidx.appcompat.app.AlertDialog
import se.elvivel.android.R
import se.elvivel.android.ui.chatview.MessageActionViewModel.DeleteData

/** Show dialog to confirm deleting message. */
internal class DeleteMessagesDialogAction(
    private val activity: ChatViewActivity,
) : (DeleteData) -> Unit {
    override fun invoke(data: DeleteData) {
        AlertDialog
            .Builder(activity)
            .apply {
                setTitle(R.string.ml_messages_delete)

                // Both listeners get the same data and differ only in the last argument: 0 here
                // and 1 for the for-everybody button.
                if (data.enableDeleteForMe) {
                    setPositiveButton(R.string.for_me, DeleteMessageDialogListener(activity, data, 0))
                }

                // Cancel has no listener, so it only dismisses the dialog. When both flags are
                // false it is the only button.
                setNegativeButton(R.string.cancel, null)

                if (data.enableDeleteForEverybody) {
                    setNeutralButton(R.string.for_everybody, DeleteMessageDialogListener(activity, data, 1))
                }
            }.show()
    }
}
