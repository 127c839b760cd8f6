/*
 * Room-annotated record of a conversation's interaction time, with value equality, hashing and a
 * readable toString over all three fields.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
class LastNotificationInteractionEntity (
        val conversationId: String,
        val conversationStId: String?,
        val interactionTime: Long)
{
    override fun toString(): String {
        return ("LastNotificationInteractionEntity(conversationId=$conversationId, conversationStId=$conversationStId, interactionTime=$interactionTime)")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LastNotificationInteractionEntity) return false

        if (conversationId != other.conversationId) return false
        if (conversationStId != other.conversationStId) return false
        if (interactionTime != other.interactionTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = conversationId.hashCode()
        // A null conversationStId contributes 0, so two records that both lack it and otherwise
        // match get the same hash and compare equal.
        result = 31 * result + (conversationStId?.hashCode() ?: 0)
        result = 31 * result + interactionTime.hashCode()
        return result
    }
}
