/*
 * Runs a deferred chat list update chosen by action: 0 scrolls to the newest message, and any
 * other value either requests the latest page or jumps to the pending selected message.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEvent

class ChatViewUpdateRunnable(val activity: ChatViewActivity,
							 val action: Int) : Runnable {
	override fun run() {
		when (action) {
			0 -> activity.viewBinding.listMessages.scrollToBottom()
			else -> with(activity) {
				with(chatViewModel) {
					if (isLatestPageRequested) {
						latestPageEvent.postEvent(Unit)
					} else {
						val message = selectedMessage
						if (message != null) {
							messageJumpEvent.postEvent(message)
							pageInformation.value =
								ChatViewModel.PageInformation.PageLimit(
									pageCount
								)
							// Cleared so that a later run does not jump again.
							selectedMessage = null
						}
					}
				}
			}
		}
	}
}
