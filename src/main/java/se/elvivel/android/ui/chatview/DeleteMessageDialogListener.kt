/*
 * Confirms message deletion from a dialog: action 0 calls the delete-for-me handler and any other
 * action calls the delete-for-everybody handler, both with the selected messages; the pressed
 * button is ignored.
 */
package se.elvivel.android.ui.chatview

import android.content.DialogInterface

class DeleteMessageDialogListener(val activity: ChatViewActivity,
								  val deleteData: MessageActionViewModel.DeleteData,
								  val action: Int) : DialogInterface.OnClickListener {
	override fun onClick(di: DialogInterface, which: Int) {
		when (action) {
			0 -> with(activity) {
				messageActionViewModel.onDeleteForMeClick(deleteData.selectedMessages)
				actionMode?.finish()
				// Both branches end action mode and drop the reference.
				actionMode = null
			}
			else -> with(activity) {
				messageActionViewModel.onDeleteForEverybodyClick(deleteData.selectedMessages)
				actionMode?.finish()
				actionMode = null
			}
		}
	}
}
