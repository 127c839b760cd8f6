/*
 * Holds one immutable row of the forward list, with its values copied field by field from a
 * mutable ForwardListItemBuilder when it is constructed. The builder's secondary constructor
 * copies an existing row while replacing only its selection flag, so changing selection means
 * building a new ForwardAction rather than mutating the old one. equals compares all ten fields,
 * so two rows that differ only in selected are unequal, and hashCode mixes the same fields.
 */
package se.elvivel.android.ui.forward

import se.elvivel.android.domain.contact.Contact
import se.elvivel.librarycurrentuser.PhoneNumber

class ForwardAction(builder: ForwardListItemBuilder) {

    val messageType: Int = builder.messageType
    val name: String? = builder.name
    val timestamp: Long = builder.timestamp
    val lastUpdated: Long = builder.lastUpdated
    val createdAt: Long = builder.createdAt
    val phoneNumber: PhoneNumber? = builder.phoneNumber
    val contact: Contact? = builder.contact
    val text: String? = builder.text
    val isOwn: Boolean = builder.isOwn
    val selected: Boolean = builder.selected

    /**
     * Only a row not marked own whose contact has isOther set qualifies; a null contact gives null
     * == true, which is false.
     */
    fun canForward(): Boolean {
        return !isOwn && contact?.isOther == true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ForwardAction

        if (messageType != other.messageType) return false
        if (timestamp != other.timestamp) return false
        if (lastUpdated != other.lastUpdated) return false
        if (createdAt != other.createdAt) return false
        if (name != other.name) return false
        if (phoneNumber != other.phoneNumber) return false
        if (contact != other.contact) return false
        if (text != other.text) return false
        if (isOwn != other.isOwn) return false
        return selected == other.selected
    }

    override fun hashCode(): Int {
        // Starts from messageType and folds in each later field by first multiplying the running
        // value by 31, e.g. messageType 2 with a timestamp hash of 5 gives 31 * 2 + 5 = 67 before
        // lastUpdated is added; Int overflow simply wraps.
        var result = messageType
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + lastUpdated.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        // The contact contributes only its id to the hash
        result = 31 * result + (contact?.id?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + isOwn.hashCode()
        result = 31 * result + selected.hashCode()
        return result
    }

    companion object

    open class ForwardListItemBuilder(
        var messageType: Int = 0,
        var name: String? = null,
        var timestamp: Long = 0,
        var lastUpdated: Long = 0,
        var createdAt: Long = 0,
        var contact: Contact? = null,
        var phoneNumber: PhoneNumber? = null,
        var text: String? = null,
        var isOwn: Boolean = false,
        var selected: Boolean = false
    ) {

        /**
         * Takes every value from the given action except selected, which the caller chooses;
         * passing the result to ForwardAction(builder) yields a copy with only that flag changed.
         */
        constructor(forwardAction: ForwardAction, selected: Boolean) : this(
            messageType = forwardAction.messageType,
            contact = forwardAction.contact,
            timestamp = forwardAction.timestamp,
            lastUpdated = forwardAction.lastUpdated,
            createdAt = forwardAction.createdAt,
            name = forwardAction.name,
            phoneNumber = forwardAction.phoneNumber,
            text = forwardAction.text,
            isOwn = forwardAction.isOwn,
            selected = selected
        )

        companion object
    }
}
