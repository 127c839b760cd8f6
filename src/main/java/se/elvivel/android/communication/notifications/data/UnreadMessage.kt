package se.elvivel.android.communication.notifications.data

import android.content.Context
import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.user.User

/**
 * One unread message as a notification shows it: the message, its chat, its sender and, for a
 * reaction, the reaction.
 */
class UnreadMessage(
    val message: Message,
    val chat: UnreadChat,
    val users: ListUser?,
    val reaction: String? = null
) {

    /**
     * The chat fields a notification needs; key is the chat's avatar url.
     */
    class UnreadChat(val chatId: ChatID, val type: Int, val title: String, val key: String?) {
        constructor(chat: Chat) : this(chat.id, chat.type, chat.title ?: chat.name, chat.image?.getThumbnailUrl())
    }

    val sender: User?
        get() = users?.getUserById(message.userId)

    /**
     * The line shown for this message; a reaction is shown before the message it reacts to.
     */
    fun buildText(context: Context, userStId: String): CharSequence {
        val text = message.buildDisplayText(context, users, false)
        return if (reaction != null) "$reaction $text" else text
    }
}
