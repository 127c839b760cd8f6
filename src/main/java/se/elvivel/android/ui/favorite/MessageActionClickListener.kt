/*
 * Dialog button handler for deleting the selected messages: kind 0 deletes them only for the user,
 * and any other kind deletes them for everybody.
 */
package se.elvivel.android.ui.favorite

import android.content.DialogInterface
import se.elvivel.android.ui.chatview.MessageActionViewModel

class MessageActionClickListener(
    private val fragment: BaseMessageListFragment,
    private val deleteData: MessageActionViewModel.DeleteData,
    private val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                fragment.messageActionViewModel.onDeleteForMeClick(deleteData.selectedMessages)
                // Action mode ends after either choice, so the selection closes once the delete
                // request is made.
                fragment.finishActionMode()
            }

            else -> {
                fragment.messageActionViewModel.onDeleteForEverybodyClick(deleteData.selectedMessages)
                fragment.finishActionMode()
            }
        }
    }
}
