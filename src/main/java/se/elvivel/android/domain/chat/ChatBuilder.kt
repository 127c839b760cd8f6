/*
 * Mutable holder for every value a Chat needs. It is filled field by field after the empty
 * constructor, or by one of three constructors that read a channel entity, a chat database row
 * with its member joins, or a OneSignal chat join. Chat's constructor then copies the fields once,
 * so id, users, settings and flags must be set before that call. The companion functions wrap the
 * database constructor for two join shapes, and only one of them passes the local read data that
 * can clear unread state.
 */
package se.elvivel.android.domain.chat

import java.io.Serializable
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.join.BlockStatusJoin
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.db.entity.join.MessageChatJoin
import se.elvivel.android.db.onesignal.entity.OneSignalChatFullDbJoin
import se.elvivel.android.domain.ChatPersistentLocalData
import se.elvivel.android.domain.ChatSettings
import se.elvivel.android.domain.Image
import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.marketing.MarketingFakeChat
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber

class ChatBuilder : Serializable {
    var name: String = ""
    lateinit var users: ListUser
    var image: Image? = null
    lateinit var settings: ChatSettings
    lateinit var flags: ChatFlags
    var lastSeenMessageId: Long = 0
    var lastDeliveredId: Long = 0
    var title: String? = null
    var subtitle: String? = null
    var avatarKey: String? = null
    var settingsFlags: Int = 0
    var muteFlags: Int = 0
    var pinnedTime: Long = 0
    var externalId: String? = null
    var unreadCount: Int = 0
    var ownerId: Long = 0
    var lastMessageId: Long = 0
    var timeCreated: SupertextTime? = null
    var type: Int = 0
    /**
     * Must be non-zero when Chat is built, or Chat's constructor throws
     * MissingBuilderValueException.
     */
    lateinit var id: ChatID
    var messageCount: Int = 0
    var active: Boolean = false
    var admin: Boolean = false
    var currentUserId: Long = 0
    var lastReadMessageId: Long = 0
    var phoneNumber: PhoneNumber? = null
    var fallbackName: String = ""
    /**
     * Holds the join code object; Chat stores it as easyJoin.
     */
    var username: EasyJoin? = null
    var muteType: MuteTypeV2 = MuteTypeV2.NOT_SUPPORTED
    var hidden = false
    var aiChat = false
    var topic: String? = null
    var sourceKey: String? = null
    var expiresIn: Long? = null
    var sourceUrl: String? = null

    /**
     * Leaves id, users, settings and flags unset; assign all four before passing this builder to
     * Chat.
     */
    constructor() {
    }


    /**
     * Builds a chat from a channel entity and its fake users.
     */
    constructor(channelEntity: ChannelEntity, fakeUsers: ListUser, channelType: Int) {
        // The channel's old numeric id becomes the chat id, and the channel's string id goes to
        // sourceKey.
        id = ChatID(channelEntity.oldId)
        sourceKey = channelEntity.channelId
        val avatar = channelEntity.avatarImageUrl
        // The avatar URL serves as both the full image and the thumbnail.
        val imageBuilder = Image.ImageBuilder()
        imageBuilder.url = avatar
        imageBuilder.thumbnailUrl = avatar
        image = imageBuilder.build()
        users = fakeUsers
        val settingsBuilder = ChatSettings.ChatSettingsBuilder()
        // Channel chats start muted; all other settings and every flag keep the builder defaults.
        settingsBuilder.muted = true
        settings = ChatSettings(settingsBuilder)
        flags = ChatFlags(ChatFlags.ChatFlagsBuilder())
        type = channelType
        name = channelEntity.channelName
    }

    /**
     * Maps one chat row and its member joins into builder fields; null joins are dropped before
     * the member list is built.
     */
    constructor(dbEntity: ChatDbEntity, users: List<BlockStatusJoin?>, localData: ChatPersistentLocalData?, currentUserId: Long) {
        val listUser = ListUser.fromBlockStatusJoins(currentUserId, users.filterNotNull())

        // A null description or subtitle throws NullPointerException. Column names differ from
        // field names throughout, for example type comes from memberCount and unreadCount from
        // state, so a change on either side has to be matched in this mapping.
        name = dbEntity.description!!
        sourceKey = dbEntity.title
        fallbackName = dbEntity.subtitle!!
        this.currentUserId = currentUserId
        lastMessageId = dbEntity.joinedAt
        type = dbEntity.memberCount
        active = dbEntity.hasUnread

        // An image is built only for a non-blank image URL; the thumbnail URL is copied as it is,
        // null included.
        var image: Image.ImageBuilder? = null
        if (!dbEntity.imageUrl.isNullOrBlank()) {
            image = Image.ImageBuilder()
            image.url = dbEntity.imageUrl
            image.thumbnailUrl = dbEntity.imageThumbnailUrl
        }
        this.image = image?.build()
        unreadCount = dbEntity.state
        messageCount = dbEntity.unreadCount!!
        id = ChatID(dbEntity.chatId)
        ownerId = dbEntity.lastActivity
        admin = dbEntity.isHidden == 1
        // A number that fails the digit plausibility check is stored as null.
        phoneNumber = if (PhoneNumber.isPlausibleDigits(dbEntity.phoneNumber)) {
            PhoneNumber.create(dbEntity.phoneNumber!!)
        } else {
            null
        }

        // The creation time is stored in supertextTimestamp (chat_time_created_at); 0 means none,
        // and Chat.isOlderThan then returns true.
        timeCreated =
            if (dbEntity.supertextTimestamp != 0L)
                SupertextTime(dbEntity.supertextTimestamp)
            else
                null
        lastReadMessageId = dbEntity.lastSeenTimestamp
        this.users = listUser
        val settingsBuilder = ChatSettings.ChatSettingsBuilder()
        settingsBuilder.soundMode = dbEntity.sendMode
        settingsBuilder.vibrateMode = dbEntity.readMode
        settingsBuilder.previewMode = dbEntity.notificationMode
        settingsBuilder.lightMode = dbEntity.pushMode
        settingsBuilder.notificationPriority = dbEntity.inviteMode
        settingsBuilder.retentionDays = dbEntity.maxMembers
        settingsBuilder.muted = dbEntity.isLocked
        settings = ChatSettings(settingsBuilder)
        // A flag is true for any non-zero column value, while dlrVisibility keeps the raw integer.
        val flagsBuilder = ChatFlags.ChatFlagsBuilder()
        flagsBuilder.globalUsername = dbEntity.canPost != 0
        flagsBuilder.immutableSettings = dbEntity.canInvite != 0
        flagsBuilder.external = dbEntity.canEdit != 0
        flagsBuilder.dlrVisibility = dbEntity.canRemove
        flags = ChatFlags(flagsBuilder)
        lastSeenMessageId = dbEntity.readTimestamp
        lastDeliveredId = dbEntity.removedTimestamp
        username = EasyJoin.fromCode(dbEntity.lastMessageKey)
        title = dbEntity.createdBy
        subtitle = dbEntity.lastMessageText
        avatarKey = dbEntity.lastMessageSender
        settingsFlags = dbEntity.accessLevel
        muteFlags = dbEntity.permissions
        muteType = dbEntity.muteType
        pinnedTime = dbEntity.pinnedTime
        externalId = dbEntity.draftText
        topic = dbEntity.pinnedMessage
        expiresIn = dbEntity.previousUserId
        sourceUrl = dbEntity.previousKey
        hidden = dbEntity.isArchived
        aiChat = dbEntity.isPublic

        // When the locally saved read timestamp is positive and equals lastMessageId, the chat is
        // treated as fully read and active, unreadCount and messageCount are cleared. Example:
        // lastMessageId 500 with a saved 500 clears them; a saved 0 or 499 keeps the row values.
        if (localData != null) {
            val lastReadTimestamp = localData.lastReadTimestamp
            if (lastReadTimestamp > 0 && lastMessageId == lastReadTimestamp) {
                active = false
                unreadCount = 0
                messageCount = 0
            }
        }
    }

    /**
     * Builds a OneSignal chat: type ONE_SIGNAL, active, one message, ownerId -100 and a creation
     * time of now with the server offset. Its members are fake users made for the current user.
     */
    constructor(currentUser: CurrentUser, oneSignalChatFullDbJoin: OneSignalChatFullDbJoin) {
        val chat = oneSignalChatFullDbJoin.chat
        name = chat.name ?: ""
        pinnedTime = chat.pinnedTime
        id = ChatID(chat.chatId)
        type = ChatTypes.ONE_SIGNAL
        active = true

        // A null or blank full URL leaves the chat without an image.
        if (chat.fullUrl == null || chat.fullUrl.isNullOrBlank()) {
            image = null
        } else {
            val image = Image.ImageBuilder()
            image.url = chat.fullUrl
            image.thumbnailUrl = chat.thumbnailUrl
            this.image = image.build()
        }

        unreadCount = 0
        messageCount = 1
        ownerId = -100
        timeCreated = SupertextTime.Companion.nowWithServerOffset()

        lastReadMessageId = 0
        users = MarketingFakeChat.buildFakeUsers(currentUser)
        settings = ChatSettings(ChatSettings.ChatSettingsBuilder())
        flags = ChatFlags(ChatFlags.ChatFlagsBuilder())
    }

    companion object {
        /**
         * Passes no local data, so the read-state reset in the database constructor never applies;
         * a null join.chat throws NullPointerException.
         */
        fun fromMessageJoin(join: MessageChatJoin, currentUserId: Long): ChatBuilder {
            return ChatBuilder(join.chat!!, join.users, null, currentUserId)
        }

        /**
         * Forwards the local data, which clears unread state when its read timestamp matches the
         * last message.
         */
        fun fromFullDataJoin(dbJoin: ChatFullDataDbJoin, localData: ChatPersistentLocalData?, currentUserId: Long): ChatBuilder {
            return ChatBuilder(dbJoin.chat, dbJoin.users, localData, currentUserId)
        }
    }
}
