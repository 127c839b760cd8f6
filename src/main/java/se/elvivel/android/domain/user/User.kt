/*
 * Immutable, serializable user profile whose helpers derive display names and classify the user
 * from userKind, accountType, hasAiPersona and isSelf. expiresAt serves both the
 * pending-invalidity checks and isExpired. UserBuilder.build fills muteType from muteSetting and
 * muteDuration. equals and hashCode cover every field except aiPersonaEnabled and activeStories,
 * so two users that differ only in those fields compare equal.
 */
package se.elvivel.android.domain.user

import java.io.Serializable
import java.util.regex.Pattern

import org.joda.time.DateTime

import se.elvivel.android.domain.Image
import se.elvivel.android.domain.chat.BlockedStatus
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarycurrentuser.UserEmail

open class User(
        val userId: Long,
        val stid: String?,
        val remoteId: Long,
        val lastSeen: DateTime?,
        val accountType: Int,
        val chatNickname: String, // Anggota123
        val username: String?,
        val email: UserEmail?,
        val phoneNumber: PhoneNumber?,
        val image: Image?,
        val isSelf:Boolean,
        val isFriend:Boolean,
        val hasAiPersona:Boolean,
        val aiPersonaEnabled:Boolean,
        val muteSetting: Int,
        val muteDuration: Int,
        val muteType: Int,
        val isVerified: Boolean,
        val activeStories: List<Any>,
        val userKind: Int,
        val expiresAt: Long,
        val blockedStatus: BlockedStatus
) : Serializable {

    /**
     * Constants compared against userKind; UserBuilder.fromApi picks one of the three from the API
     * fields.
     */
    class UserType {
        companion object {
            const val Pending: Int = 1
            const val Phone: Int = 2
            const val RegularUser: Int = 9
        }
    }

    /**
     * Starts from chatNickname. For another user whose non-blank username differs from the
     * nickname (ignoring case and surrounding spaces), it either swaps in the username or appends
     * it. Example: nickname "Anggota123" with username "sam" gives "sam", and "Sam K" with "sam"
     * gives "Sam K (sam)". The self user always gets chatNickname.
     */
    fun getDisplayName(): String {
        var displayNickname = chatNickname

        if (!isSelf && !username.isNullOrBlank()) {
            val cleanUsername = username.trim()
            val cleanDisplayNick = displayNickname.trim()

            if (!cleanUsername.equals(cleanDisplayNick, ignoreCase = true)) {
                // Matches only when the whole untrimmed nickname is Anggota followed by exactly
                // three digits, so "Anggota1234" or " Anggota123" gets the username appended
                // instead.
                val displayNickPattern = Pattern.compile("^Anggota\\d{3}$").toRegex()

                val matches = displayNickname.matches(displayNickPattern)

                // The username is used as stored, without the trim applied for the comparison.
                displayNickname = if (matches) username else "$displayNickname ($username)"
            }
        }

        return displayNickname
    }

    fun getNicknameOrUsername(): String {
        return if (chatNickname.isNotNullOrBlank()) chatNickname else username ?: ""
    }

    fun getUsernameOrNickname(): String {
        return if (username.isNotNullOrBlank()) username!! else chatNickname
    }

    fun hasImage(): Boolean {
        // Needs an image with a non-blank thumbnail or fallback URL; a full URL alone does not
        // count.
        return if (image == null) false else image.getThumbnailUrl().isNotNullOrBlank() || image.fallbackUrl.isNotNullOrBlank()
    }

    /**
     * True only for a RegularUser kind with no AI persona that is not the current user;
     * isSystemUser reuses this.
     */
    fun isRegularUser():Boolean { return (this.userKind == UserType.RegularUser) && !hasAiPersona && !isSelf}

    /**
     * Requires accountType 1 and rules out Phone-kind users and anything isRegularUser accepts. A
     * RegularUser that is self or has an AI persona can therefore still count as active.
     */
    fun isActiveUser(): Boolean { return (accountType == 1) && !isPhoneOnlyUser() && !isRegularUser()}

    fun hasRemoteId(): Boolean = remoteId != 0L

    fun hasActiveStories(): Boolean = activeStories.isNotEmpty()

    fun hasLastSeen(): Boolean = lastSeen != null

    fun isPhoneOnlyUser(): Boolean = userKind == UserType.Phone

    fun isBlocked(): Boolean = blockedStatus != BlockedStatus.NotBlocked

    @get:JvmName("usernameOrNicknameValue")
    val usernameOrNickname: String get() = getUsernameOrNickname()

    // A pending user is invalid until its pending timeout (epoch seconds); none means for good.
    val isInvalid: Boolean get() = userKind == UserType.Pending

    val invalidUntil: Long get() = expiresAt

    /**
     * Zero and negative timeouts both count as having no timeout.
     */
    fun isPermanentlyInvalid(): Boolean = isInvalid && expiresAt <= 0

    // remoteId holds the account's deleted_at.
    fun isDeactivated(): Boolean = remoteId != 0L

    // Bots are built as RegularUser kind (see UserBuilder.fromApi).
    val isSystemUser: Boolean get() = isRegularUser()

    val muteMode: Int get() = muteType

    /**
     * Compares epoch seconds. With expiresAt 1000, the user is expired once the clock reaches 1000
     * seconds; a value of 0 or less never expires. The check applies to any userKind, not only
     * Pending.
     */
    fun isExpired(): Boolean {
        return (expiresAt > 0) && ((DateTime.now().millis / 1000) >= expiresAt)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is User) return false

        if (userId != other.userId) return false
        if (stid != other.stid) return false
        if (remoteId != other.remoteId) return false
        if (lastSeen != other.lastSeen) return false
        if (accountType != other.accountType) return false
        if (chatNickname != other.chatNickname) return false
        if (username != other.username) return false
        if (email != other.email) return false
        if (phoneNumber != other.phoneNumber) return false
        if (image != other.image) return false
        if (isSelf != other.isSelf) return false
        if (isFriend != other.isFriend) return false
        if (hasAiPersona != other.hasAiPersona) return false
        if (muteSetting != other.muteSetting) return false
        if (muteDuration != other.muteDuration) return false
        if (muteType != other.muteType) return false
        if (isVerified != other.isVerified) return false
        if (userKind != other.userKind) return false
        if (blockedStatus != other.blockedStatus) return false

        return expiresAt == other.expiresAt
    }

    /**
     * Mixes the same fields that equals compares, with the email contributing the hash of its
     * email string.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + (stid?.hashCode() ?: 0)
        result = 31 * result + remoteId.hashCode()
        result = 31 * result + (lastSeen?.hashCode() ?: 0)
        result = 31 * result + accountType
        result = 31 * result + chatNickname.hashCode()
        result = 31 * result + (username?.hashCode() ?: 0)
        result = 31 * result + (email?.email?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + image.hashCode()
        result = 31 * result + isSelf.hashCode()
        result = 31 * result + isFriend.hashCode()
        result = 31 * result + hasAiPersona.hashCode()
        result = 31 * result + muteSetting
        result = 31 * result + muteDuration
        result = 31 * result + muteType.hashCode()
        result = 31 * result + isVerified.hashCode()
        result = 31 * result + userKind
        result = 31 * result + blockedStatus.hashCode()
        result = 31 * result + expiresAt.hashCode()

        return result
    }
}
