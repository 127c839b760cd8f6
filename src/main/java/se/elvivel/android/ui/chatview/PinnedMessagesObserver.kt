/*
 * Opens the pinned messages screen for the emitted chat, started for a result under request code
 * 89.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.pinmessages.PinnedMessagesActivity

internal class PinnedMessagesObserver(private val activity: ChatViewActivity):(Chat)->Unit{
    override fun invoke(chat: Chat) {
        activity.startActivityForResult(PinnedMessagesActivity.createIntent(activity, chat), 89)
    }
}
