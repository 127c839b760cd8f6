/*
 * Room result type that pairs a message with the chat sharing its chatId, with value equality over
 * both parts.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.MessageDbEntity

class MessageChatDbJoin(
    @Embedded val message: MessageDbEntity,
    @Relation(
        parentColumn = "chatId",
        entityColumn = "chatId"
    )
    val chatDbEntity: ChatDbEntity,
) {
    /**
     * Both the message and its chat must be equal; without this override, two loads of the same
     * rows would compare unequal, because a plain class compares by identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageChatDbJoin) return false

        if (message != other.message) return false
        if (chatDbEntity != other.chatDbEntity) return false

        return true
    }

    /**
     * Mixes the same two parts as equals with the usual 31 multiplier.
     */
    override fun hashCode(): Int {
        var result = message.hashCode()
        result = 31 * result + chatDbEntity.hashCode()
        return result
    }

    override fun toString(): String {
        return "MessageChatDbJoin(message=$message, chatDbEntity=$chatDbEntity)"
    }
}
