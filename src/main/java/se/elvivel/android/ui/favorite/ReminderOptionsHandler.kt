/*
 * Lists the reminder options as labels in a plain item dialog; a tap is handled by
 * ReminderDialogClickListener, which gets the fragment and the dialog data.
 */
package se.elvivel.android.ui.favorite

import androidx.appcompat.app.AlertDialog
import se.elvivel.android.ui.chatview.MessageActionViewModel

internal class ReminderOptionsHandler(private val fragment: BaseMessageListFragment) : (MessageActionViewModel.AddReminderDialogData) -> Unit {
    override fun invoke(dialogData: MessageActionViewModel.AddReminderDialogData) {
        // map keeps the order of the options, so a tapped item's index matches its option.
        val optionsList = dialogData.options.map {
            it.getLabel(fragment.requireContext())
        }

        val builder = AlertDialog.Builder(fragment.requireContext())
        builder.setItems(
            optionsList.toTypedArray(),
            ReminderDialogClickListener(fragment, dialogData)
        )
        builder.show()
    }
}
