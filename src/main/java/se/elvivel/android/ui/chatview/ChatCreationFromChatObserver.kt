/*
 * Opens the chat creation screen with options built from the given chat, so creation starts from
 * that chat's data.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions

class ChatCreationFromChatObserver(private val activity: ChatViewActivity) : (Chat) -> Unit {
    override fun invoke(chat: Chat) {
        ChatCreationActivity.start(activity, ChatCreationOptions.fromChat(chat))
    }
}
