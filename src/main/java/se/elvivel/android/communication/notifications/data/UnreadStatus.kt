package se.elvivel.android.communication.notifications.data

import se.mitarix.utils.AppSP
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder

/**
 * The unread messages of a set of chats, all together and by chat. A message whose chat is not
 * among the given chats is left out.
 */
class UnreadStatus(
    messagesDb: List<MessageDataDbJoin>,
    chatsDb: List<ChatFullDataDbJoin>,
    userId: Long,
    userIdSt3: String
) {
    val messages = ListUnreadMessage()
    val messagesByChat = HashMap<ChatID, ListUnreadMessage>()

    init {
        val chats = chatsDb.associate {
            ChatID(it.chat.chatId) to Chat(ChatBuilder.fromFullDataJoin(it, null, userId))
        }
        for (join in messagesDb) {
            val message = Message(MessageBuilder.fromMessageDataDbJoin(join, userId, userIdSt3))
            val chat = chats[message.chatId] ?: continue
            val unread = UnreadMessage(message, UnreadMessage.UnreadChat(chat), chat.users)
            messages.messages.add(unread)
            messagesByChat.getOrPut(message.chatId) { ListUnreadMessage() }.messages.add(unread)
        }
        messages.order()
        messagesByChat.values.forEach { it.order() }
    }

    fun isEmpty(): Boolean = messages.messages.isEmpty()

    private val lastReceivedAt: Long
        get() = messages.messages.maxOfOrNull { it.message.receivedAt.millis } ?: 0L

    fun saveLastReported(appSP: AppSP) {
        appSP.putLong(lastReceivedAt, "notification_last_reported_message_time")
    }

    /**
     * True when a message came after the last one reported; the newest is then saved as reported.
     */
    fun updateLastReported(appSP: AppSP): Boolean {
        val hasNew = lastReceivedAt > appSP.getLong(0, "notification_last_reported_message_time")
        if (hasNew) saveLastReported(appSP)
        return hasNew
    }
}
