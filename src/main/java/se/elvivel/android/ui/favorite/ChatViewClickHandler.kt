/*
 * Opens the chat view for a clicked chat ID from the fragment's host activity.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.chatview.ChatViewActivity

internal class ChatViewClickHandler(
    private val fragment: BaseMessageListFragment) : (ChatID) -> Unit {

    override fun invoke(id: ChatID) {
        // requireActivity throws if the fragment is detached.
        ChatViewActivity.startWithOptions(
            fragment.requireActivity(),
            id)
    }
}
