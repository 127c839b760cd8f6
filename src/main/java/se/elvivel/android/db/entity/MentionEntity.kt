/*
 * Room-annotated mention of a user in a chat message, holding both the server and local message
 * ids plus the mentioned name, with value equality over all five fields.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
class MentionEntity(
        val chatId: Long,
        val userStId: String,
        val messageServerId: Long,
        val messageLocalId: Long,
        val name: String) {

    override fun hashCode(): Int {
        // The Long and String fields fold with multiplier 31 in the same order that equals checks
        // them; none of them is nullable, so no null branch is needed.
        var result = chatId.hashCode()
        result = 31 * result + userStId.hashCode()
        result = 31 * result + messageServerId.hashCode()
        result = 31 * result + messageLocalId.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "MentionEntity(chatId=$chatId, userStId=$userStId, messageServerId=$messageServerId, messageLocalId=$messageLocalId, name=$name)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MentionEntity) return false

        if (chatId != other.chatId) return false
        if (userStId != other.userStId) return false
        if (messageServerId != other.messageServerId) return false
        if (messageLocalId != other.messageLocalId) return false
        if (name != other.name) return false

        return true
    }
}
