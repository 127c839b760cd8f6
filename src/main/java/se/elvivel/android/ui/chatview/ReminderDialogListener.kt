/*
 * Handles list-dialog clicks: action 0 treats payload as reminder dialog data and passes the
 * option at the tapped index, and any other action copies payload as text.
 */
package se.elvivel.android.ui.chatview

import android.content.DialogInterface

class ReminderDialogListener(val activity: ChatViewActivity,
							 val payload: Any,
							 val action: Int) : DialogInterface.OnClickListener {
	override fun onClick(di: DialogInterface, which: Int) {
		when (action) {
			0 -> with(payload as MessageActionViewModel.AddReminderDialogData) {
				activity.messageActionViewModel.onReminderOptionClick(message, options[which] as MessageActionViewModel.ReminderDialogOption)
			}
			else -> with(activity) {
				chatViewModel.copyText(payload as String)
			}
		}
	}
}
