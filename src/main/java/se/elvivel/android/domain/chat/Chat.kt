/*
 * Immutable chat model made from a ChatBuilder. The constructor copies every builder value once
 * into read-only properties and refuses a zero id. Everything else is derived from those values:
 * the integer type is compared with ChatTypes constants to classify the chat, the member list
 * supplies the other user of a private chat, and hidden backs several state queries. equals and
 * hashCode cover a fixed subset of the fields, so two chats that differ only in, for example,
 * lastMessageId are equal. The class is open and Serializable, and it keeps the builder it was
 * made from.
 */
package se.elvivel.android.domain.chat

import java.io.Serializable
import se.elvivel.android.communication.model.MissingBuilderValueException
import se.elvivel.android.domain.ChatSettings
import se.elvivel.android.domain.Image
import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.chatsettings.hybrid.MessageMode
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber

open class Chat : Serializable {
    /**
     * The builder is kept as it was passed in, but every property below was read from it once, so
     * reassigning a builder field afterwards does not change this chat.
     */
    val builder: ChatBuilder
    val type: Int
    val active: Boolean
    val isAdmin: Boolean
    val unreadCount: Int
    val lastMessageId: Long
    val lastSeenMessageId: Long
    val lastDeliveredId: Long
    val lastReadMessageId: Long
    val currentUserId: Long
    val messageCount: Int
    val ownerId: Long
    /**
     * Always non-zero once the chat exists, because the constructor refuses a zero id.
     */
    val id: ChatID
    val sourceKey: String?
    val muteType: MuteTypeV2
    val name: String
    val image: Image?
    val settings: ChatSettings
    val flags: ChatFlags
    val phoneNumber: PhoneNumber?
    val timeCreated: SupertextTime?
    val users: ListUser
    val aiChat: Boolean
    val title: String?
    val subtitle: String?
    val avatarKey: String?
    val settingsFlags: Int
    val muteFlags: Int
    val externalId: String?
    val pinnedTime: Long
    /**
     * isReadOnly, isArchived and hasSubscriptionBeenDeleted all return this unchanged, and a
     * hidden chat is always reported as older by isOlderThan.
     */
    val hidden: Boolean
    val fallbackName: String
    val expiresIn: Long?
    val topic: String?
    val sourceUrl: String?

    // external_info of an external chat: name, link and creator_name (ApiChat.fromJson).
    val externalName: String? get() = title
    val externalUrl: String? get() = subtitle
    val myNumber: String? get() = avatarKey

    /**
     * Builder fields declared lateinit (id, users, settings, flags) that were never assigned make
     * this throw UninitializedPropertyAccessException when they are read.
     */
    constructor(builder: ChatBuilder) {
        this.builder = builder
        // A zero id such as ChatID(0) is refused before any other field is copied.
        if (!builder.id.isValid) {
            throw MissingBuilderValueException("Invalid id")
        }
        name = builder.name
        fallbackName = builder.fallbackName
        currentUserId = builder.currentUserId
        lastMessageId = builder.lastMessageId
        type = builder.type
        isAdmin = builder.admin
        active = builder.active
        image = builder.image
        messageCount = builder.messageCount
        unreadCount = builder.unreadCount
        id = builder.id
        sourceKey = builder.sourceKey
        ownerId = builder.ownerId
        timeCreated = builder.timeCreated
        phoneNumber = builder.phoneNumber
        lastReadMessageId = builder.lastReadMessageId
        users = builder.users
        settings = builder.settings
        flags = builder.flags
        lastSeenMessageId = builder.lastSeenMessageId
        lastDeliveredId = builder.lastDeliveredId
        title = builder.title
        subtitle = builder.subtitle
        avatarKey = builder.avatarKey
        // The builder's username field holds the join code object that getEasyJoin and hasJoinCode
        // read.
        easyJoin = builder.username
        settingsFlags = builder.settingsFlags
        muteFlags = builder.muteFlags
        pinnedTime = builder.pinnedTime
        externalId = builder.externalId
        muteType = builder.muteType
        hidden = builder.hidden
        aiChat = builder.aiChat
        topic = builder.topic
        expiresIn = builder.expiresIn
        sourceUrl = builder.sourceUrl
    }

    /**
     * Returns false only when the chat qualifies for the check and was created no more than
     * ageSeconds ago. A missing creation time counts as older.
     */
    fun isOlderThan(ageSeconds: Long): Boolean {
        var older = true
        // Only private chats, or chats whose non-removed member count is not exactly 1, are
        // checked, and only when not hidden; any other chat is reported as older.
        if ((isPrivate || users.usersNotRemoved.size != 1) && !hidden) {
            val created = timeCreated
            // Because of the absolute value, a creation time in the future also counts as recent.
            // Example: created 600 s ago with ageSeconds 3600 gives 600 <= 3600, so false; created
            // 7200 s ago gives 7200 > 3600, so true.
            if (created != null && Math.abs(System.currentTimeMillis() - created.millis) / 1000 <= ageSeconds) {
                older = false
            }
        }
        return older
    }

    val thumbnailUrl: String?
        get() = image?.getThumbnailUrl()
    /**
     * Null when the builder had no join code; getEasyJoin returns EasyJoin.Companion.EMPTY
     * instead.
     */
    private val easyJoin: EasyJoin?

    val displayName: String
        get() {
            // A private chat uses the other user's display name when it is not blank and otherwise
            // keeps name, even a blank one. Any other chat uses name unless it is blank, then
            // fallbackName.
            var displayName = name
            if (type == ChatTypes.PRIVATE) {
                val otherUser = users.findFirstOtherUser()
                if (otherUser != null && otherUser.getDisplayName().isNotNullOrBlank()) {
                    displayName = otherUser.getDisplayName()
                }
            } else if (!displayName.isNotNullOrBlank()) {
                displayName = fallbackName
            }
            return displayName
        }

    fun getEasyJoin(): EasyJoin {
        return easyJoin ?: EasyJoin.Companion.EMPTY
    }

    val otherUser: User?
        /**
         * Returns the first found user which isn't the CurrentUser, or null if there is none.
         *
         * @return other User
         */
        get() {
            // Follows the map's own iteration order, so with several other users the one returned
            // depends on that order.
            for (user in users.usersById.values) {
                if (user.userId != currentUserId) {
                    return user
                }
            }
            return null
        }

    /**
     * Compares id and a fixed list of fields. lastMessageId, lastReadMessageId, lastSeenMessageId,
     * lastDeliveredId, currentUserId, isAdmin, hidden, aiChat, topic, expiresIn, sourceKey and
     * sourceUrl are left out, so chats differing only in those are equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is Chat) return false
        val chat = o
        if (id != chat.id) return false
        if (name != chat.name) return false
        if (fallbackName != chat.fallbackName) return false
        if (type != chat.type) return false
        if (active != chat.active) return false
        if (image != chat.image) return false
        if (messageCount != chat.messageCount) return false
        if (ownerId != chat.ownerId) return false
        if (timeCreated != chat.timeCreated) return false
        if (phoneNumber != chat.phoneNumber) return false
        if (users != chat.users) return false
        if (settings != chat.settings) return false
        if (flags != chat.flags) return false
        if (easyJoin != chat.easyJoin) return false
        if (pinnedTime != chat.pinnedTime) return false
        if (unreadCount != chat.unreadCount) return false
        if (title != chat.title) return false
        if (subtitle != chat.subtitle) return false
        if (avatarKey != chat.avatarKey) return false
        if (settingsFlags != chat.settingsFlags) return false
        if (muteFlags != chat.muteFlags) return false
        if (muteType != chat.muteType) return false
        return if (externalId != chat.externalId) false else true
    }

    /**
     * Uses the 31-multiplier scheme over the same fields as equals. Booleans hash to 1231 or 1237,
     * as Boolean.hashCode does, and longs fold their high 32 bits into the low ones, as
     * Long.hashCode does.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + fallbackName.hashCode()
        result = 31 * result + type
        result = 31 * result + if (active) 1231 else 1237
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + messageCount
        result = 31 * result + (ownerId xor (ownerId ushr 32)).toInt()
        result = 31 * result + (timeCreated?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + users.usersById.hashCode()
        result = 31 * result + settings.hashCode()
        result = 31 * result + flags.hashCode()
        result = 31 * result + (easyJoin?.code?.hashCode() ?: 0)
        result = 31 * result + (pinnedTime xor (pinnedTime ushr 32)).toInt()
        result = 31 * result + unreadCount
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (avatarKey?.hashCode() ?: 0)
        result = 31 * result + settingsFlags
        result = 31 * result + muteFlags
        result = 31 * result + muteType.hashCode()
        result = 31 * result + (externalId?.hashCode() ?: 0)
        return result
    }

    /**
     * False when there is no image, or when its thumbnail URL is null or blank.
     */
    val hasThumbnail: Boolean
        get() {
            val url = image?.getThumbnailUrl()
            return url != null && url.isNotNullOrBlank()
        }

    /**
     * A join code counts only when it exists and its text is not blank.
     */
    val hasJoinCode: Boolean
        get() {
            val join = easyJoin
            return join != null && !join.code.isBlank()
        }

    /**
     * True for type 1, GROUP (2) and FIRST_TIME_CHAT (5) only.
     */
    val isGroupOrPrivate: Boolean
        get() = type == 1 || type == ChatTypes.GROUP || type == ChatTypes.FIRST_TIME_CHAT

    val isGroup: Boolean
        get() = type == ChatTypes.GROUP

    /** A chat the server removed (is_deleted) takes no new messages; group settings read it the same way. */
    fun isReadOnly(): Boolean = hidden

    fun isArchived(): Boolean = hidden

    /** A private chat whose other user is reached by SMS only. */
    fun isSmsChat(): Boolean = isPrivate && otherUser?.let { MessageMode.fromValue(it.accountType) == MessageMode.ONLY_SMS } == true

    /** A private chat whose other user's account is gone for good. */
    fun isDeactivated(): Boolean = isPrivate && otherUser?.isDeactivated() == true

    /** A group the current user is no longer a member of. */
    fun isDisabled(): Boolean = isGroup && users.usersById.isNotEmpty() && users.usersById[currentUserId] == null

    /** A chat of a type this version of the app does not know. */
    fun requiresAppUpdate(): Boolean = type !in 0..10 && type != ChatTypes.ONE_SIGNAL

    /** Delivery reports are kept for a chat whose flags make them visible. */
    val isDlr: Boolean get() = flags.dlrVisibility > 0

    /** A marketing broadcast that members follow rather than talk in. */
    fun isShareChat(): Boolean = isBroadcastMarketing

    fun hasSubscriptionBeenDeleted(): Boolean = hidden

    /** A direct chat that is not yet a private one (its first-time form). */
    fun isDirectChat(): Boolean = isFirstTimeChat

    /** Chat types 1 and 2, as ChatHeader.hasFlagB. */
    fun hasFlagB(): Boolean = type == 1 || type == 2

    val isActionTextMessageV3: Boolean
        get() = type == ChatTypes.ACTION_TEXT_MESSAGE_V3

    val isAiBusiness: Boolean
        get() = type == ChatTypes.AI_BUSINESS

    val isOneSignal: Boolean
        get() = type == ChatTypes.ONE_SIGNAL

    /**
     * Each of these getters compares type with a single ChatTypes constant; since the constants
     * differ, a chat matches at most one of them.
     */
    val isPrivate: Boolean
        get() = type == ChatTypes.PRIVATE
    val isFirstTimeChat: Boolean
        get() = type == ChatTypes.FIRST_TIME_CHAT

    val isBroadcast: Boolean
        get() = type == ChatTypes.BROADCAST

    val isBroadcastMarketing: Boolean
        get() = type == ChatTypes.BROADCAST_MARKETING

    /**
     * Counts non-removed members against settings.notificationPriority, the value the debug text
     * labels MaxMembersSize. Example: 5 members against 5 gives true, and a value of 0 makes every
     * chat full.
     */
    fun isFull(): Boolean {
        return users.usersNotRemoved.size >= settings.notificationPriority
    }

    /**
     * Checks in order: remote id, an expired other user in a private chat, verification, then last
     * seen. Each helper returns false for a chat that is not private.
     */
    val canBeManaged: Boolean
        get() {
            if (otherUserHasRemoteId()) return true
            if (isPrivate && otherUser!!.isExpired()) return true
            return if (isOtherUserVerified() || otherUserHasLastSeen()) true else false
        }

    /**
     * A private chat must list a user other than currentUserId; otherwise otherUser!! throws
     * NullPointerException here and in the two helpers below.
     */
    fun otherUserHasRemoteId(): Boolean {
        return if (isPrivate) {
            otherUser!!.hasRemoteId()
        } else false
    }

    fun isOtherUserVerified(): Boolean {
        return if (isPrivate) {
            otherUser!!.isVerified
        } else false
    }

    fun otherUserHasLastSeen(): Boolean {
        return if (isPrivate) {
            otherUser!!.hasLastSeen()
        } else false
    }

    /**
     * When currentUser.hasUserIdSt3() is true, only the plausibility of the chat's phone number
     * decides. Otherwise the number must also be plausible and the member entry's account type
     * must map to ONLY_SMS or SMART.
     */
    fun getSmsCapable(currentUser: CurrentUser): Boolean {
        if (currentUser.hasUserIdSt3()) {
            return PhoneNumber.isPlausible(phoneNumber)
        }
        // The lookup uses the current user's own id, so the account type checked is that of the
        // current user's entry in this chat; with no such entry the result is false.
        val otherUser = users.getUserById(currentUser.userId)
        if (otherUser != null) {
            if (PhoneNumber.isPlausible(phoneNumber)) {
                val messageMode = otherUser.accountType
                if (MessageMode.fromValue(messageMode) == MessageMode.ONLY_SMS ||
                    MessageMode.fromValue(messageMode) == MessageMode.SMART
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * False when the current user is not a member; otherwise that member entry's isFriend flag
     * decides.
     */
    val isChatVisibleForCurrentUser: Boolean
        get() {
            if (users.usersById.containsKey(currentUserId)) {
                val currentUserInChat = users.usersById[currentUserId]!!
                return currentUserInChat.isFriend
            }
            return false
        }

    /**
     * Builds multi-line text for logs; trimIndent strips the shared indentation of the raw string.
     * The settings section prints values under labels of its own, for example notificationPriority
     * under MaxMembersSize.
     */
    fun toDebugString(): String {
        var debugString = """
            
            [CHAT]
            - UnreadCount: $unreadCount
            - IsAdmin: $isAdmin
            - isAIChat: $aiChat
            - LastReadMessageId: $lastReadMessageId
            - LastMessageId: $lastMessageId
            - MessageCount: $messageCount
            - ChatType: $type
            """.trimIndent()


        // Prints no when there is no join object or its code is null.
        debugString += "\n- JoinCode: ${
            if (easyJoin?.code == null) "no" else easyJoin?.code
        }"
        debugString += "\n- OwnerId: $ownerId"
        debugString += "\n- PinnedTime: $pinnedTime"

        debugString += "\n- TimeCreatedAt: ${timeCreated?.toLogString()}"
        debugString += "\n- ActiveUsersListCount: ${users.usersNotRemoved.size}"
        val chatSettings = settings
        debugString += "\n- \n[CHAT-SETTINGS]\n- AllInvite: ${chatSettings.soundMode}" +
            "\n- ReplyTo: ${chatSettings.vibrateMode}" +
            "\n- ShowNumbersToAll: ${chatSettings.previewMode}" +
            "\n- UserNotificationsToAll: ${chatSettings.lightMode}" +
            "\n- MaxMembersSize: ${chatSettings.notificationPriority}" +
            "\n- Admin pin messages: ${chatSettings.retentionDays}" +
            "\n- Reaction message: ${chatSettings.muted}"

        debugString += "\n- \n[CHAT-FLAG]\n- GlobalUsername: ${flags.globalUsername}" +
            "\n- ImmutableSettings: ${flags.immutableSettings}" +
            "\n- IsExternal: ${flags.external}" +
            "\n- DLRVisibilityStatus: ${flags.dlrVisibility}"


        return debugString
    }

    /**
     * Returns false whatever the chat's state.
     */
    val isOlderThanDefault: Boolean
        get() = false

    companion object
}
