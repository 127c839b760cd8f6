/*
 * Binds one message so that a chosen reaction string is passed with it to the message action view
 * model.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.message.Message

class ReactionPopupAction(
	val activity: ChatViewActivity,
	val message: Message
): (String) -> Unit {
	override fun invoke(reaction: String) {
		activity.messageActionViewModel.onReactionPopUpClick(message, reaction)
	}
}
