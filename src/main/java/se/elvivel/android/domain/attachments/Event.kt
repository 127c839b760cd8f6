/*
 * Holds the details of a conversation event, copied once from a mutable EventBuilder into
 * read-only properties when the event is constructed. Callers set only the builder fields that
 * matter for the event and leave the rest at null or zero, then pass the builder to the
 * constructor. Later changes to the builder don't reach an existing event. Equality and hashing
 * are final, so subclasses share them unchanged.
 */
package se.elvivel.android.domain.attachments

import java.io.Serializable

open class Event(builder: EventBuilder) : Serializable {

    val targetUserId: Long = builder.targetUserId
    val oldName: String? = builder.oldName
    val newName: String? = builder.newName
    val conversationName: String? = builder.conversationName
    val conversationDescription: String? = builder.conversationDescription
    val customText: String? = builder.customText
    val timestamp: Long = builder.timestamp

    /**
     * Mutable staging object for the constructor; any field left unset stays null, or 0 for the
     * target user id and timestamp.
     */
    class EventBuilder {
        var targetUserId: Long = 0
        var oldName: String? = null
        var newName: String? = null
        var conversationName: String? = null
        var conversationDescription: String? = null
        var timestamp: Long = 0
        var customText: String? = null
    }

    // The conversation description is not part of equality.
    final override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Event) return false
        if (targetUserId != other.targetUserId) return false
        if (oldName != other.oldName) return false
        if (newName != other.newName) return false
        if (conversationName != other.conversationName) return false
        if (customText != other.customText) return false
        if (timestamp != other.timestamp) return false
        return true
    }

    /**
     * Folds the same fields that equals compares with the usual multiply-by-31 scheme, counting
     * null strings as 0, so events that compare equal always hash alike.
     */
    final override fun hashCode(): Int {
        var result = targetUserId.hashCode()
        result = 31 * result + (oldName?.hashCode() ?: 0)
        result = 31 * result + (newName?.hashCode() ?: 0)
        result = 31 * result + (conversationName?.hashCode() ?: 0)
        result = 31 * result + (customText?.hashCode() ?: 0)
        result = 31 * result + timestamp.hashCode()
        return result
    }
}
