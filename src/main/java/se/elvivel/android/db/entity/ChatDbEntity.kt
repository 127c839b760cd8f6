/*
 * Stores one chat as a mutable Room row and builds that row from a domain Chat. The mapping
 * constructor copies Chat values into columns, turning booleans into 1 or 0 and a missing image,
 * time, phone number or other user into empty strings or 0. When the already stored row is passed
 * as well, it then takes readTimestamp, removedTimestamp, lastSeenTimestamp, pinnedAt, joinedAt,
 * sortOrder, previousUserId and previousKey from that row and may clear state. The empty
 * constructor leaves every column at its default. equals and hashCode cover the same columns,
 * leaving out previousUserId and previousKey.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.chat.Chat
import se.elvivel.librarycurrentuser.PhoneNumber

@Entity
class ChatDbEntity {
    /**
     * Set from chat.id.value by the mapping constructor; stays 0 in a row built by the empty
     * constructor.
     */
    var chatId: Long = 0
    var title: String? = null
    var lastActivity: Long = 0
    /**
     * Null only in a row from the empty constructor, because the mapping constructor always sets
     * chat.messageCount; hashCode treats null as 0, while equals still tells null from 0.
     */
    var unreadCount: Int? = null
    var description: String? = null
    var subtitle: String? = null
    var hasUnread: Boolean = false
    var sortOrder: Int = 0
    var joinedAt: Long = 0
    var imageUrl: String? = null
    var imageThumbnailUrl: String? = null
    /**
     * The mapping constructor never assigns this, so rows built from a Chat hold false.
     */
    var isArchived: Boolean = false
    var isPublic: Boolean = false
    var memberCount: Int = 0
    var lastSeenTimestamp: Long = 0
    var pinnedAt: Long = 0
    var supertextTimestamp: Long = 0
    var state = 0
    var phoneNumber: String? = null
    /**
     * Int flag rather than Boolean: the mapping constructor writes 1 when chat.isAdmin is true,
     * else 0.
     */
    var isHidden = 0
    var userId: Long = 0
    /**
     * Neither constructor assigns this column, so rows they build hold 0; it still takes part in
     * equals and hashCode.
     */
    var lastMessageId: Long = 0
    var readTimestamp: Long = 0
    var removedTimestamp: Long = 0
    var lastMessageKey: String? = null
    var createdBy: String? = null
    var lastMessageText: String? = null
    var lastMessageSender: String? = null
    var accessLevel = 0
    var permissions = 0
    /**
     * Non-null with NOT_SUPPORTED as default, which lets hashCode call muteType.hashCode() without
     * a null check.
     */
    var muteType: MuteTypeV2 = MuteTypeV2.NOT_SUPPORTED
    var sendMode = 0
    var notificationMode = 0
    var pushMode = 0
    var readMode = 0
    var inviteMode = 0
    var maxMembers = 0
    var isLocked = false
    var canPost = 0
    var canInvite = 0
    var canRemove = 0
    /**
     * Declared default is 0 and the mapping constructor always writes 1, so 1 marks a row built
     * from a Chat unless a caller changes it.
     */
    var version = 0
    var canEdit = 0
    var pinnedTime: Long = 0
    var draftText: String? = null
    var pinnedMessage: String? = null
    /**
     * Like previousKey, this gets a value only from a stored row and is left out of both equals
     * and hashCode, so two rows differing only here compare equal.
     */
    var previousUserId: Long? = null
    var previousKey: String? = null

    /**
     * Leaves every column at its declared default; Room can use it together with the var setters
     * to build rows read from the database.
     */
    constructor()

    /**
     * Maps chat into columns. With messageIds null every mapped column comes from chat; otherwise
     * the stored row's locally tracked values win.
     */
    constructor(chat: Chat, messageIds: ChatDbEntity?) {
        // Column names often differ from the Chat property they receive, for example title gets
        // chat.sourceKey, lastActivity gets chat.ownerId and createdBy gets chat.title, so trace a
        // column through these assignments rather than by its name.
        chatId = chat.id.value
        title = chat.sourceKey
        lastActivity = chat.ownerId
        subtitle = chat.fallbackName
        description = chat.name
        isHidden = if (chat.isAdmin) 1 else 0
        hasUnread = chat.messageCount > 0
        // A null chat.image yields empty strings, not null, in both image columns.
        imageUrl = if (chat.image != null) chat.image!!.getFullUrl() else ""
        imageThumbnailUrl = if (chat.image != null) chat.image!!.getThumbnailUrl() else ""
        memberCount = chat.type
        // A null timeCreated stores 0; otherwise the column gets the DateTime's epoch
        // milliseconds.
        supertextTimestamp = if (chat.timeCreated != null) chat.timeCreated!!.millis else 0
        // When isPlausible rejects the number, the column gets an empty string rather than null.
        phoneNumber =
            if (PhoneNumber.isPlausible(chat.phoneNumber)) chat.phoneNumber!!.cleanPhoneNumber else ""
        // Only a private chat with a known otherUser keeps a user id; a non-private chat, or a
        // private one whose otherUser is null, stores 0L.
        userId = if (chat.isPrivate && chat.otherUser != null) chat.otherUser!!.userId else 0L

        // These two, like lastSeenTimestamp and joinedAt below, survive only when messageIds is
        // null; otherwise the stored values replace them.
        readTimestamp = chat.lastSeenMessageId
        removedTimestamp = chat.lastDeliveredId
        lastMessageKey = chat.getEasyJoin().code
        createdBy = chat.title
        lastMessageText = chat.subtitle
        lastMessageSender = chat.avatarKey

        // Settings values are copied as raw ints or booleans; accessLevel and permissions take
        // chat.settingsFlags and chat.muteFlags unchanged.
        accessLevel = chat.settingsFlags
        permissions = chat.muteFlags
        muteType = chat.muteType
        sendMode = chat.settings.soundMode
        notificationMode = chat.settings.previewMode
        pushMode = chat.settings.lightMode
        readMode = chat.settings.vibrateMode
        inviteMode = chat.settings.notificationPriority
        isLocked = chat.settings.muted
        // canPost, canInvite and canEdit store chat flags as 1 or 0, while canRemove copies
        // dlrVisibility as an int unchanged.
        canPost = if (chat.flags.globalUsername) 1 else 0
        canInvite = if (chat.flags.immutableSettings) 1 else 0
        canRemove = chat.flags.dlrVisibility
        version = 1
        canEdit = if (chat.flags.external) 1 else 0
        // Shares its source with hasUnread: messageCount 3 gives unreadCount 3 and hasUnread true,
        // and 0 gives 0 and false.
        unreadCount = chat.messageCount

        lastSeenTimestamp = chat.lastReadMessageId
        joinedAt = chat.lastMessageId
        // state starts as chat.unreadCount and may be cleared further down.
        state = chat.unreadCount

        maxMembers = chat.settings.retentionDays
        draftText = chat.externalId
        pinnedMessage = chat.topic
        pinnedTime = chat.pinnedTime
        isPublic = chat.aiChat

        // Keep the locally tracked values of the already stored row
        if (messageIds != null) {
            // This block must run after all chat assignments; moved earlier, chat would overwrite
            // the kept values.
            readTimestamp = messageIds.readTimestamp
            removedTimestamp = messageIds.removedTimestamp
            lastSeenTimestamp = messageIds.lastSeenTimestamp
            // pinnedAt, sortOrder, previousUserId and previousKey get no value from chat at all,
            // so without a stored row they stay 0, 0, null and null.
            pinnedAt = messageIds.pinnedAt
            joinedAt = messageIds.joinedAt
            sortOrder = messageIds.sortOrder
            previousUserId = messageIds.previousUserId
            previousKey = messageIds.previousKey

            // Compares the incoming chat.lastMessageId with the stored lastSeenTimestamp. Example:
            // both 42 sets state to 0 whatever chat.unreadCount was.
            if (chat.lastMessageId == messageIds.lastSeenTimestamp) {
                state = 0
            }
        }
    }

    /**
     * Requires the exact same class, then compares every column except previousUserId and
     * previousKey, returning false at the first difference; any column added here must also be
     * added to hashCode.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as ChatDbEntity

        if (chatId != that.chatId) return false
        if (title != that.title) return false
        if (lastActivity != that.lastActivity) return false
        if (unreadCount != that.unreadCount) return false
        if (description != that.description) return false
        if (subtitle != that.subtitle) return false
        if (hasUnread != that.hasUnread) return false
        if (sortOrder != that.sortOrder) return false
        if (joinedAt != that.joinedAt) return false
        if (imageUrl != that.imageUrl) return false
        if (imageThumbnailUrl != that.imageThumbnailUrl) return false
        if (isArchived != that.isArchived) return false
        if (isPublic != that.isPublic) return false
        if (memberCount != that.memberCount) return false
        if (lastSeenTimestamp != that.lastSeenTimestamp) return false
        if (pinnedAt != that.pinnedAt) return false
        if (supertextTimestamp != that.supertextTimestamp) return false
        if (state != that.state) return false
        if (phoneNumber != that.phoneNumber) return false
        if (isHidden != that.isHidden) return false
        if (userId != that.userId) return false
        if (lastMessageId != that.lastMessageId) return false
        if (readTimestamp != that.readTimestamp) return false
        if (removedTimestamp != that.removedTimestamp) return false
        if (lastMessageKey != that.lastMessageKey) return false
        if (createdBy != that.createdBy) return false
        if (lastMessageText != that.lastMessageText) return false
        if (lastMessageSender != that.lastMessageSender) return false
        if (accessLevel != that.accessLevel) return false
        if (permissions != that.permissions) return false
        if (muteType != that.muteType) return false
        if (sendMode != that.sendMode) return false
        if (notificationMode != that.notificationMode) return false
        if (pushMode != that.pushMode) return false
        if (readMode != that.readMode) return false
        if (inviteMode != that.inviteMode) return false
        if (maxMembers != that.maxMembers) return false
        if (isLocked != that.isLocked) return false
        if (canPost != that.canPost) return false
        if (canInvite != that.canInvite) return false
        if (canRemove != that.canRemove) return false
        if (version != that.version) return false
        if (canEdit != that.canEdit) return false
        if (pinnedTime != that.pinnedTime) return false
        if (draftText != that.draftText) return false
        return pinnedMessage == that.pinnedMessage
    }

    /**
     * Combines the same columns as equals with the multiplier 31, so equal rows hash alike. A Long
     * is folded by xor with its upper half: chatId 0x100000002 xor 0x1 gives 0x100000003, which
     * toInt cuts to 3.
     */
    override fun hashCode(): Int {
        var result = (chatId xor (chatId ushr 32)).toInt()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (lastActivity xor (lastActivity ushr 32)).toInt()
        result = 31 * result + (unreadCount ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        // Booleans add 1231 for true and 1237 for false, the same values
        // java.lang.Boolean.hashCode returns.
        result = 31 * result + if (hasUnread) 1231 else 1237
        result = 31 * result + sortOrder
        result = 31 * result + (joinedAt xor (joinedAt ushr 32)).toInt()
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (imageThumbnailUrl?.hashCode() ?: 0)
        result = 31 * result + if (isArchived) 1231 else 1237
        result = 31 * result + if (isPublic) 1231 else 1237
        result = 31 * result + memberCount
        result = 31 * result + (lastSeenTimestamp xor (lastSeenTimestamp ushr 32)).toInt()
        result = 31 * result + (pinnedAt xor (pinnedAt ushr 32)).toInt()
        result = 31 * result + (supertextTimestamp xor (supertextTimestamp ushr 32)).toInt()
        result = 31 * result + state
        // Nullable strings add 0 when null, so a null and an absent value hash alike, though
        // equals still compares them with !=.
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + isHidden
        result = 31 * result + (userId xor (userId ushr 32)).toInt()
        result = 31 * result + (lastMessageId xor (lastMessageId ushr 32)).toInt()
        result = 31 * result + (readTimestamp xor (readTimestamp ushr 32)).toInt()
        result = 31 * result + (removedTimestamp xor (removedTimestamp ushr 32)).toInt()
        result = 31 * result + (lastMessageKey?.hashCode() ?: 0)
        result = 31 * result + (createdBy?.hashCode() ?: 0)
        result = 31 * result + (lastMessageText?.hashCode() ?: 0)
        result = 31 * result + (lastMessageSender?.hashCode() ?: 0)
        result = 31 * result + accessLevel
        result = 31 * result + permissions
        result = 31 * result + muteType.hashCode()
        result = 31 * result + sendMode
        result = 31 * result + notificationMode
        result = 31 * result + pushMode
        result = 31 * result + readMode
        result = 31 * result + inviteMode
        result = 31 * result + maxMembers
        result = 31 * result + if (isLocked) 1231 else 1237
        result = 31 * result + canPost
        result = 31 * result + canInvite
        result = 31 * result + canRemove
        result = 31 * result + version
        result = 31 * result + canEdit
        result = 31 * result + (pinnedTime xor (pinnedTime ushr 32)).toInt()
        result = 31 * result + (draftText?.hashCode() ?: 0)
        result = 31 * result + (pinnedMessage?.hashCode() ?: 0)
        return result
    }

    companion object
}
