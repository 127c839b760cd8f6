/*
 * Routes a dialog click to the fragment's message action view model. kind fixes the cast of data:
 * kinds 0 and 1 expect DeleteData, and any other kind expects AddReminderDialogData.
 */
package se.elvivel.android.imagesviewer

import android.content.DialogInterface
import se.elvivel.android.ui.chatview.MessageActionViewModel

class MessageDialogClickListener(
    private val fragment: SingleMediaVisualizerFragment,
    private val data: Any,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            // SingleMediaVisualizerFragment:
            0 -> fragment.messageActionViewModel.onDeleteForMeClick((data as MessageActionViewModel.DeleteData).selectedMessages)
            1 -> fragment.messageActionViewModel.onDeleteForEverybodyClick((data as MessageActionViewModel.DeleteData).selectedMessages)
            else -> {
                val dialogData = data as MessageActionViewModel.AddReminderDialogData
                val viewModel = fragment.messageActionViewModel
                // which is used as an index into options, so it must be a list item position. A
                // negative button constant would throw IndexOutOfBoundsException.
                val option = dialogData.options[which]
                viewModel.onReminderOptionClick(dialogData.message, option)
            }
        }
    }
}
