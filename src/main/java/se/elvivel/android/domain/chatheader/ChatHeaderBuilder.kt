package se.elvivel.android.domain.chatheader

import se.elvivel.android.db.entity.join.ChatAndLastMessageDbJoin
import se.elvivel.android.db.onesignal.entity.OneSignalChatAndLastMessageDbJoin
import se.elvivel.android.db.onesignal.entity.OneSignalMessageDbEntity
import se.elvivel.android.domain.ChatPersistentLocalData
import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.domain.user.User
import se.elvivel.android.domain.user.UserBuilder
import se.elvivel.android.marketing.MarketingFakeChat
import se.elvivel.android.marketing.MarketingMessage
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber

class ChatHeaderBuilder {
    val chatId: ChatID
    val topic: String?
    val externalId: String?
    val users: ListUser
    var phoneName: String? = null
    val subtitle: String?
    var displayName: String? = null
    val avatarUrl: String?
    var timeValue: SupertextTime? = null
    var unreadCount: Long = 0
    val chatType: Int
    var isRead = false
    var isCommunity = false
    var isPinned = false
    val phoneNumber: PhoneNumber?
    val lastActivity: Long
    val displayMode: Int
    val displayFlags: Int
    var lastMessage: Message? = null
    var sender: User? = null
    val sortOrder: Long
    val sendingStatus: MessageSendingStatus?
    var displayTime: SupertextTime? = null
    var muteType = MuteTypeV2.NOT_SUPPORTED
    val attachments = ArrayList<Any>()

    constructor(chatAndLastMessageDbJoin: ChatAndLastMessageDbJoin, localData: ChatPersistentLocalData?, currentUser: CurrentUser) {
        val currentUserId = if (currentUser.isLogin()) currentUser.userId else -1L
        val lastMessage = if (chatAndLastMessageDbJoin.lastMessage == null || chatAndLastMessageDbJoin.lastMessage.message.localDbId == 0L || currentUserId <= 0) null else
            Message(MessageBuilder.fromMessageDataDbJoin(chatAndLastMessageDbJoin.lastMessage, currentUserId, currentUser.userIdSt3))
        val chatDbEntity = chatAndLastMessageDbJoin.chat
        val sendingStatus = MessageSendingStatus.Companion.fromCode(chatDbEntity.sortOrder)
        var lastMessageSender: User? = null
        if (lastMessage != null) {
            val blockedJoin = chatAndLastMessageDbJoin.lastMessage!!.blockStatus
            if (blockedJoin != null) {
                lastMessageSender = UserBuilder.fromDbEntity(blockedJoin.chatUser, blockedJoin.blockedUser,
                        currentUser.userId, blockedJoin.blockedUsers).build()
            }
        }
        val users = ListUser.fromBlockStatusJoins(currentUserId, chatAndLastMessageDbJoin.users)
        val activeStories = if (chatDbEntity.memberCount == 0) users.usersNotRemoved.get(chatDbEntity.userId)?.activeStories ?: emptyList() else emptyList()
        chatId = ChatID(chatDbEntity.chatId)
        topic = chatDbEntity.title
        externalId = chatDbEntity.pinnedMessage
        subtitle = chatDbEntity.imageThumbnailUrl
        if (chatDbEntity.memberCount == 0) {
            val chatUser = users.usersNotRemoved.get(chatDbEntity.userId)
            if (chatUser != null) {
                val displayName = chatUser.username
                if (displayName.isNotNullOrBlank()) {
                    this.displayName = displayName
                }
            } else {
                this.displayName = chatDbEntity.description
            }
        } else {
            this.displayName = if (chatDbEntity.description.isNotNullOrBlank()) chatDbEntity.description else chatDbEntity.subtitle
        }
        avatarUrl = chatDbEntity.lastMessageKey
        val chatWasReadAfterLastMessageSent = !chatDbEntity.hasUnread || chatDbEntity.joinedAt == chatDbEntity.lastSeenTimestamp
        val isMarkedAsUnread = localData?.pinned ?: false

        Logcat.debug("[DEMO] isChatRead = " + chatWasReadAfterLastMessageSent.toString() + ", isMarkedAsUnread = " + isMarkedAsUnread.toString() + ", chatLocalData.isMarkedAsUnread: " + chatDbEntity.state)
        var numberOfUnreadMessages = if (chatWasReadAfterLastMessageSent) 0 else chatDbEntity.state.toLong()
        if (numberOfUnreadMessages == 0L && isMarkedAsUnread) {
            // -100 flags a chat that was manually marked as unread
            numberOfUnreadMessages = -100L
        }
        unreadCount = numberOfUnreadMessages
        chatType = chatDbEntity.memberCount
        phoneNumber = if (PhoneNumber.isPlausibleDigits(chatDbEntity.phoneNumber)) PhoneNumber.create(chatDbEntity.phoneNumber!!) else null
        lastActivity = chatDbEntity.userId
        displayMode = chatDbEntity.accessLevel
        attachments.addAll(activeStories)
        displayFlags = chatDbEntity.permissions
        muteType = chatDbEntity.muteType
        var chatTime: SupertextTime = SupertextTime.NO_TIME
        chatTime = SupertextTime(chatDbEntity.supertextTimestamp)
        timeValue = chatTime
        this.users = users
        phoneName = localData?.draftText
        this.lastMessage = lastMessage
        sender = lastMessageSender
        this.sendingStatus = sendingStatus
        isRead = chatDbEntity.hasUnread
        isPinned = chatDbEntity.isArchived
        sortOrder = chatDbEntity.pinnedTime
        val sending = sendingStatus === MessageSendingStatus.Sending || sendingStatus === MessageSendingStatus.NotSent

        // Drop the last message when the chat has none locally or it matches the stored local reference
        val isChatHasNoMessages = lastMessage == null && (localData == null || localData.lastSyncTimestamp != 0L)
        val shouldChatDeleteLastMessage = localData != null && lastMessage != null && lastMessage.messageIds.localDbId == localData.lastReadTimestamp

        if (!sending && (isChatHasNoMessages || shouldChatDeleteLastMessage)) {
            timeValue = if (localData != null) SupertextTime(localData.lastSyncTimestamp) else chatTime
            isRead = false
            unreadCount = 0
            this.lastMessage = null
            sender = null
        }

        val communityEntity = chatAndLastMessageDbJoin.community
        isCommunity = communityEntity != null && communityEntity.isVerified
        displayTime = this.lastMessage?.getDisplayTime() ?: timeValue
    }

    constructor(lastMessageDbJoin: OneSignalChatAndLastMessageDbJoin, loggerUser: CurrentUser) {
        val chat = lastMessageDbJoin.chat
        chatId = ChatID(chat.chatId)
        topic = null
        externalId = null
        subtitle = chat.subtitle
        displayName = chat.name
        avatarUrl = null
        val entities = lastMessageDbJoin.lastMessages
        val lastMessageDbEntity: OneSignalMessageDbEntity? = if (entities.isEmpty()) null else entities[entities.size - 1]
        val message = lastMessageDbEntity?.let { MarketingMessage.fromOneSignalEntity(it) }
        lastMessage = message
        unreadCount = chat.unreadCount.toLong()
        chatType = 20
        phoneNumber = null
        lastActivity = -100L
        displayMode = chat.displayMode
        displayFlags = chat.displayFlags
        users = MarketingFakeChat.buildFakeUsers(loggerUser)
        sender = UserBuilder.createDefault().build()
        sendingStatus = MessageSendingStatus.Sent
        isRead = true
        timeValue = SupertextTime.NO_TIME
        timeValue = SupertextTime.now()
        sortOrder = chat.sortOrder
        if (message == null) {
            isRead = false
            unreadCount = 0
        }

        displayTime = message?.getDisplayTime() ?: timeValue
    }

    companion object
}
