/*
 * Shows mention suggestions: the matched users are submitted to the mentions list adapter, and the
 * suggestion list is displayed only when at least one user matched.
 */
package se.elvivel.android.ui.chatview

import com.linkedin.android.spyglass.suggestions.SuggestionsResult
import se.elvivel.android.ui.chatview.composemessage.InputMessageView

class MentionSuggestionsAction(
	val activity: ChatViewActivity
): (SuggestionsResult, String) -> Unit {
	override fun invoke(result: SuggestionsResult, bucket: String) {
		val users = result.suggestions as List<InputMessageView.UserMentionable>
		activity.mentionsUsersListAdapter.run {
			differ.submitList(users)
		}
		activity.displaySuggestions(users.isNotEmpty())
	}
}
