/*
 * Forwards a like click to the activity's chat view model.
 */
package se.elvivel.android.ui.chatview

class LikeClickAction(
	val activity: ChatViewActivity
): () -> Unit {
	override fun invoke() {
		activity.chatViewModel.onLikeClick()
	}
}
