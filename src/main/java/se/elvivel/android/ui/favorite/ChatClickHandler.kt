/*
 * Opens the other participant's profile for a clicked chat, without the media carousel.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.common.userprofile.UserProfileActivity

internal class ChatClickHandler(
    private val fragment: BaseMessageListFragment) : (Chat) -> Unit {

    override fun invoke(chat: Chat) {
        // The chat must have an otherUser; a null one makes the !! throw here.
        UserProfileActivity.start(
            activity = fragment.requireActivity(),
            chatID = chat.id,
            userId = chat.otherUser!!.userId,
            showMediaCarousel = false)
    }
}
