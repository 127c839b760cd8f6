/*
 * Immutable user profile built from a mutable MeBuilder: callers set the builder's vars, then pass
 * it in, and the constructor copies each value into a read-only property and keeps the builder
 * itself. Property initializers run before the init block, so the phone checks there see the
 * copied values.
 */
package se.elvivel.librarycurrentuser

import java.io.Serializable

open class Me(builder: MeBuilder) : Serializable {
    val id: Long = builder.id
    val displayName: String? = builder.displayName
    /**
     * A null builder nickname becomes "", so this property is never null.
     */
    val nickname: String = builder.nickname?.let { it } ?: ""
    val language: String? = builder.language
    val email: UserEmail? = builder.email
    val phoneNumber: String? = builder.phoneNumber
    val mobileNumber: String? = builder.mobileNumber
    /**
     * The builder's avatarId defaults to 0, so this is 0 rather than null when unset.
     */
    val avatarId: Long? = builder.avatarId
    val avatarUrl: String? = builder.avatarUrl
    val address: String? = builder.address
    val interests: List<String> = builder.interests
    val updatedAt: Long? = builder.updatedAt
    val country: String? = builder.country
    val postalCode: String? = builder.postalCode
    val images: List<CurrentUser.Interest> = builder.images

    /**
     * Assigned in init. Holding it here is why MeBuilder must also be Serializable.
     */
    val builder: MeBuilder

    class MeBuilder : Serializable {
        var id = 0L
        var displayName: String? = null
        var nickname: String? = null
        var language: String? = null
        var email: UserEmail? = null
        var address: String? = null
        var mobileNumber: String? = null
        var phoneNumber: String? = null
        var avatarId: Long = 0
        var avatarUrl: String? = null
        var updatedAt: Long? = null
        var country: String? = null
        var postalCode: String? = null
        var interests: List<String> = ArrayList()
        var images : List<CurrentUser.Interest> = emptyList()
    }

    /**
     * phoneNumber wins over mobileNumber; a null or blank value counts as absent.
     */
    init {
        this.builder = builder
        if (hasText(phoneNumber)) {
            PhoneNumber.create(phoneNumber!!)
        } else if (hasText(mobileNumber)) {
            PhoneNumber.create(mobileNumber!!)
        }
    }
}
