/*
 * Dialog click handler with two modes fixed by the constructor used: the reminder form passes the
 * clicked option to onReminderOptionClick, and the string form copies the string to the clipboard.
 */
package se.elvivel.android.ui.favorite

import android.content.DialogInterface
import se.elvivel.android.ui.chatview.MessageActionViewModel
import se.elvivel.android.util.extensions.copyToClipboard

class ReminderDialogClickListener private constructor(
    private val kind: Int,
    private val fragment: BaseMessageListFragment,
    private val data: Any,
) : DialogInterface.OnClickListener {
    constructor(
        fragment: BaseMessageListFragment,
        data: MessageActionViewModel.AddReminderDialogData,
    ) : this(0, fragment, data)

    constructor(data: String, fragment: BaseMessageListFragment) : this(1, fragment, data)

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                // which is the index of the clicked list item, so options must hold one entry per
                // item shown, or the lookup throws.
                fragment.messageActionViewModel.onReminderOptionClick(
                    (data as MessageActionViewModel.AddReminderDialogData).message,
                    data.options[which]
                )
            }

            else -> {
                (data as String).copyToClipboard(fragment.requireContext())
            }
        }
    }
}
