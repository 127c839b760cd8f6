/*
 * Mutable, serializable staging object for User. It is filled from defaults, an existing User, an
 * API payload or a stored chat-user row, then turned into a User by build. The factories often
 * write into fields whose names do not describe the source, for example deletedAt into remoteId
 * and smsOnly into accountType. These mappings, toChatUserDbEntity and User's helpers must
 * therefore agree. muteType is never held here; build derives it from muteSetting and
 * muteDuration.
 */
package se.elvivel.android.domain.user

import java.io.Serializable

import org.joda.time.DateTime

import se.elvivel.android.BuildValues
import se.elvivel.android.db.entity.BlockedUsersEntity
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.domain.Image
import se.elvivel.android.domain.MuteType
import se.elvivel.android.domain.api.UserApi
import se.elvivel.android.domain.api.toDomainImage
import se.elvivel.android.domain.chat.BlockedStatus
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarycurrentuser.UserEmail

class UserBuilder : Serializable{
    /**
     * The defaults give a non-self, unblocked user with userKind 0, which matches none of the
     * UserType constants.
     */
    var userId: Long = 0
    var stid: String? = null
    var remoteId: Long = 0
    var lastSeen: DateTime? = null

    var accountType: Int = 0
    var chatNickname: String = ""
    var username: String? = null
    var email: UserEmail? = null
    var phoneNumber: PhoneNumber? = null
    var image: Image? = null
    var isSelf: Boolean = false
    var isFriend: Boolean = false
    var hasAiPersona: Boolean = false
    var aiPersonaEnabled: Boolean = false
    var muteSetting: Int = 0
    var muteDuration: Int = 0
    var isVerified: Boolean = false
    var activeStories: List<Any> = listOf()
    var userKind: Int = 0
    var expiresAt: Long = 0
    var blockedStatus: BlockedStatus = BlockedStatus.NotBlocked

    companion object {
        fun createDefault(): UserBuilder {
            return UserBuilder().apply {
                // With RegularUser kind, no AI persona and isSelf false, the built user passes
                // isRegularUser and therefore isSystemUser.
                this.userId = -100
                this.accountType = 0
                this.chatNickname = BuildValues.buildName
                this.userKind = User.UserType.RegularUser
                this.image = Image.ImageBuilder().apply {
                    this.url = ""
                    this.thumbnailUrl = ""
                }.build()
                this.isSelf = false
                this.isFriend = true
                this.blockedStatus = BlockedStatus.NotBlocked
            }
        }

        /**
         * Copies every field the builder holds; muteType is not copied but recomputed by build
         * from the copied muteSetting and muteDuration.
         */
        fun fromUser(user: User): UserBuilder {
            return UserBuilder().apply {
                this.userId = user.userId
                this.stid = user.stid
                this.isSelf = user.isSelf
                this.remoteId = user.remoteId
                this.lastSeen = user.lastSeen
                this.accountType = user.accountType
                this.chatNickname = user.chatNickname
                this.username = user.username
                this.email = user.email
                this.phoneNumber = user.phoneNumber
                this.image = user.image
                this.isFriend = user.isFriend
                this.hasAiPersona = user.hasAiPersona
                this.aiPersonaEnabled = user.aiPersonaEnabled
                this.muteSetting = user.muteSetting
                this.muteDuration = user.muteDuration
                this.isVerified = user.isVerified
                this.activeStories = user.activeStories
                this.expiresAt = user.expiresAt
                this.userKind = user.userKind
                this.blockedStatus = user.blockedStatus
            }
        }

        fun fromApi(userApi: UserApi, currentUserId: Long): UserBuilder {
            return UserBuilder().apply {
                this.phoneNumber = PhoneNumber.create(userApi.phoneNumber)
                this.chatNickname = userApi.nickname
                this.email = UserEmail.create(userApi.email)
                this.userId = userApi.userId
                this.stid = userApi.userStId
                // isSelf depends on userId, so it must come after userId is assigned.
                this.isSelf = this.userId == currentUserId
                this.remoteId = userApi.deletedAt
                this.lastSeen = userApi.unregisteredAt
                // A missing isAdmin becomes false; in the same way, isPending and pendingTimeout
                // fall back to false and 0.
                this.isFriend = userApi.isAdmin ?: false
                this.accountType = userApi.smsOnly
                this.hasAiPersona = userApi.aiBot != null
                this.aiPersonaEnabled = userApi.aiBot?.isDisabled ?: false
                this.isVerified = userApi.isPending ?: false
                this.expiresAt = userApi.pendingTimeout ?: 0
                this.image = userApi.imageApi?.toDomainImage()
                // Branches are checked in order. isBot true gives RegularUser, and so does phone
                // "+" with no unregisteredAt. A blank phone with no unregisteredAt gives Phone.
                // Anything with unregisteredAt, or any other phone, gives Pending.
                this.userKind = when {
                    userApi.isBot == true ||
                        (userApi.phoneNumber == "+" && userApi.unregisteredAt == null) -> User.UserType.RegularUser
                    userApi.phoneNumber.isBlank() && userApi.unregisteredAt == null -> User.UserType.Phone
                    else -> User.UserType.Pending
                }

                // muted's start and end are stored as setting and duration, which build merges
                // into muteType.
                this.muteSetting = userApi.muted.start
                this.muteDuration = userApi.muted.end
            }
        }

        /**
         * Inverse of toChatUserDbEntity: reads each column back into the field it was written
         * from. A null avatarUrl becomes an empty nickname. Blocked state comes only from whether
         * a BlockedUsersEntity is passed, and stories are supplied by the caller.
         */
        fun fromDbEntity(
            user: ChatUserDbEntity,
            blocked: BlockedUsersEntity?,
            currentUserId: Long,
            stories: List<Any>,
        ): UserBuilder {
            return UserBuilder().apply {
                this.userId = user.userId
                this.stid = user.name
                this.remoteId = user.lastSeen
                this.lastSeen = user.lastActiveAt
                this.accountType = user.rank
                this.chatNickname = user.avatarUrl ?: ""
                this.username = user.avatarThumbnailUrl
                // A stored empty string still creates an email and a phone number, since only null
                // is skipped; toChatUserDbEntity writes "" for missing values.
                this.email = user.coverUrl?.let { UserEmail.create(it) }
                this.phoneNumber = user.coverThumbnailUrl?.let { PhoneNumber.create(it) }

                // Always builds an Image, so a user read back here is never imageless, even if it
                // had no image when stored.
                this.image = Image.ImageBuilder().apply {
                    this.url = user.description
                    this.thumbnailUrl = user.status
                    this.fallbackUrl = user.locale
                }.build()

                this.isSelf = user.userId == currentUserId
                this.isFriend = user.isOnline
                this.hasAiPersona = user.isBlocked
                this.aiPersonaEnabled = user.isFollowing
                this.muteSetting = user.followersCount
                this.muteDuration = user.followingCount
                this.isVerified = user.isVerified
                this.expiresAt = user.updatedAt
                this.userKind = user.version

                this.blockedStatus = if (blocked != null) BlockedStatus.Blocked else BlockedStatus.NotBlocked

                this.activeStories = stories
            }
        }
    }

    /**
     * Passes fields by position in User's constructor order, with muteType from
     * MuteType.mergeMuteTypes placed between muteDuration and isVerified. Reordering either list
     * silently swaps values of the same type.
     */
    fun build(): User {
        return User(
            userId,
            stid,
            remoteId,
            lastSeen,
            accountType,
            chatNickname,
            username,
            email,
            phoneNumber,
            image,
            isSelf,
            isFriend,
            hasAiPersona,
            aiPersonaEnabled,
            muteSetting,
            muteDuration,
            MuteType.mergeMuteTypes(muteSetting, muteDuration),
            isVerified,
            activeStories,
            userKind,
            expiresAt,
            blockedStatus
        )
    }
}
