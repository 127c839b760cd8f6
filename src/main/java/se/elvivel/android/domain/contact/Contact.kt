/*
 * Holds a contact snapshot copied from a ContactBuilder, with a few mutable flags (kind, isHidden,
 * isDeleted, isSelected) and derived views for names, blocking and ids. Equality and hashing rest
 * on displayName alone, so changing the flags never changes a contact's identity in sets or maps.
 */
package se.elvivel.android.domain.contact

import android.content.res.Resources
import android.provider.ContactsContract
import java.io.Serializable
import se.elvivel.android.domain.chat.BlockedStatus
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.PhoneNumber

class Contact internal constructor(builder: ContactBuilder) : Serializable {
    /**
     * Prefers the cleaned phone number, then rawName, then the literal "unknown".
     */
    val displayName: String = builder.phoneNumber?.cleanPhoneNumber ?: builder.rawName ?: "unknown"
    val rawName: String? = builder.rawName
    val fallbackName: String? = builder.fallbackName
    val email: String? = builder.email
    val width: Long = builder.contactId
    val id: Long = builder.localId
    val nickname: String? = builder.nickname
    val phoneNumber: PhoneNumber? = builder.phoneNumber
    val lastName: String? = builder.lastName
    val firstName: String? = builder.firstName
    val isFavorite: Boolean = builder.isFavorite
    val isShareable: Boolean = builder.isShareable
    val isLocal: Boolean = builder.isLocal
    val phoneType: Int = builder.phoneType
    val label: String? = builder.label
    var kind: Int = builder.kind
    var isHidden: Boolean = builder.isHidden
    var isDeleted: Boolean = builder.isDeleted
    val blockedStatus: BlockedStatus = builder.blockedStatus
    val contactId: Long get() = width
    // The contacts cache stores the label in its avatar_url column (SupertextContactsManager).
    val avatarUrl: String? get() = label
    var isSelected: Boolean = false

    val isBlocked: Boolean
        get() = blockedStatus != BlockedStatus.NotBlocked

    val nicknameOrFallback: String
        get() = if (nickname.isNotNullOrBlank()) nickname!!
        else fallbackName ?: ""

    /**
     * Falls back to the negated local id when width is zero or negative. For example, width 0 and
     * id 42 give -42, which cannot clash with any positive width.
     */
    val stableId: Long
        get() = if (width <= 0) -1 * id
        else width

    val isOther: Boolean
        get() = kind != CONTACT_MOBILE

    val other: Boolean
        get() = isOther

    /**
     * A custom type returns the stored label. Negative, other and mobile types return an empty
     * string. Any other type asks the platform for its localized label.
     */
    fun getPhoneTypeLabel(resources: Resources): String? =
        when {
            phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM -> label
            phoneType < 0 || phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER
                    || phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE -> ""
            else -> ContactsContract.CommonDataKinds.Phone.getTypeLabel(resources, phoneType, "").toString()
        }

    val trimmedName: String?
        get() = firstName?.takeIf { it.isNotNullOrBlank() }?.trim()
            ?: lastName?.takeIf { it.isNotNullOrBlank() }?.trim()

    /**
     * Two contacts with the same phone number, or the same rawName when neither has a phone
     * number, are equal even if every other field differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Contact) return false
        return displayName == other.displayName
    }

    override fun hashCode(): Int = displayName.hashCode()

    companion object {
        const val CONTACT_HIDDEN = 0
        const val CONTACT_MOBILE = 1
        const val CONTACT_FIXED = 2
    }
}
