/*
 * Shows a delete-confirmation dialog for a message, with a Cancel button that does nothing and
 * only the delete options that the DeleteData flags enable. Each enabled option gets a
 * MessageActionClickListener holding the fragment, the same DeleteData and an action code: 0 for
 * the delete-for-me button, 1 for the delete-for-everybody button.
 */
package se.elvivel.android.ui.favorite

import androidx.appcompat.app.AlertDialog
import se.elvivel.android.R
import se.elvivel.android.imagesviewer.EmptyDialogClickListener
import se.elvivel.android.ui.chatview.MessageActionViewModel

internal class ConfirmDeleteHandler(private val fragment: BaseMessageListFragment) : (MessageActionViewModel.DeleteData) -> Unit {
    override fun invoke(deleteData: MessageActionViewModel.DeleteData) {
        val builder = AlertDialog.Builder(fragment.requireContext())
        builder.setTitle(R.string.dialog_title_delete_message_t)
        // If neither flag is set, the dialog has only the title and Cancel.
        if (deleteData.enableDeleteForMe) {
            builder.setPositiveButton(
                R.string.dialog_delete_message_me_but_t,
                MessageActionClickListener(
                    fragment,
                    deleteData,
                    0
                )
            )
        }
        builder.setNegativeButton(R.string.cancel_t, EmptyDialogClickListener())
        if (deleteData.enableDeleteForEverybody) {
            builder.setNeutralButton(
                R.string.dialog_delete_message_for_everyone_but_t,
                MessageActionClickListener(
                    fragment,
                    deleteData,
                    1
                )
            )
        }
        builder.show()
    }
}
