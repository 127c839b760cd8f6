/*
 * Opens the other participant's profile, without a carousel, when called with a chat.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.common.userprofile.UserProfileActivity

class ChatUserProfileClickHandler(
    private val activity: ChatViewActivity
) : (Chat) -> Unit {

    override fun invoke(chat: Chat) {
        // The !! throws if the chat has no other user.
        UserProfileActivity.startWithoutCarousel(activity, chat.id, chat.otherUser!!.userId)
    }
}
