/*
 * Handles the leave-chat confirmation: the negative button cancels the dialog, the positive one
 * confirms leaving, and any other button does nothing.
 */
package se.elvivel.android.ui.chatview

import android.content.DialogInterface

class LeavePngChatDialogListener(val activity: ChatViewActivity): DialogInterface.OnClickListener {
	override fun onClick(di: DialogInterface, which: Int) {
		when(which) {
			DialogInterface.BUTTON_NEGATIVE -> di.cancel()
			DialogInterface.BUTTON_POSITIVE -> activity.chatViewModel.onLeavePNGChatConfirmed()
		}
	}
}
