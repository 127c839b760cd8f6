package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.common.showShareSelectionBottomDialog

/**
 * No-argument callback that opens the share selection bottom dialog over the activity.
 */
class ShareSelectionAction(
	val activity: ChatViewActivity
): (() -> Unit) {
	override fun invoke() {
		showShareSelectionBottomDialog(activity)
	}
}
