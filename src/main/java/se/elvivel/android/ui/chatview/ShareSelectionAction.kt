/*
 * Opens the share selection dialog on the chat activity when invoked.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.common.showShareSelectionDialog

class ShareSelectionAction(
	val activity: ChatViewActivity
): (() -> Unit) {
	override fun invoke() {
		activity.showShareSelectionDialog()
	}
}
