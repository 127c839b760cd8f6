/*
 * Shows the action bar avatar loaded from a chat's inbox avatar, and hides the avatar view, taking
 * no space, when the chat is null.
 */
package se.elvivel.android.ui.chatview

import android.view.View

import se.elvivel.android.domain.chat.Chat

class ChatAvatarObserver(private val activity: ChatViewActivity) : (Chat?) -> Unit {
    override fun invoke(chat: Chat?) {
        if (chat != null) {
            activity.viewActionbarAvatar.loadInboxAvatar(chat)
            activity.viewActionbarAvatar.visibility = View.VISIBLE
        } else {
            activity.viewActionbarAvatar.visibility = View.GONE
        }
    }
}
