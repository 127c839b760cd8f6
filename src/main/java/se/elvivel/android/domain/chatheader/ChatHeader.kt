/*
 * Holds a serializable snapshot of one chat for list display, filled once from a ChatHeaderBuilder
 * in init. Derived properties read chatType and the member list (users) to classify the chat,
 * while getTitle picks a display title through a chain of fallbacks ending at
 * BuildValues.buildName. Equality and hashing cover identity, naming, read, mute, message and
 * member fields. They leave out topic, externalId, lastActivity, displayTime, attachments and
 * messagePreviewText, so two headers that differ only in those compare equal.
 */
package se.elvivel.android.domain.chatheader

import android.content.Context
import java.io.Serializable
import se.elvivel.android.BuildValues
import se.elvivel.android.R
import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.MuteType
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.chatsettings.hybrid.MessageMode
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber

class ChatHeader internal constructor(builder: ChatHeaderBuilder) : Serializable {
    val chatId: ChatID
    val topic: String?
    val externalId: String?
    val displayName: String?
    private val shortName: String?
    private val fallbackName: String?
    val avatarUrl: String?
    private val lastActivity: SupertextTime?
    val phoneNumber: PhoneNumber?
    val userId: Long
    val isPinned: Boolean
    val isCommunity: Boolean
    val chatType: Int
    val unreadCount: Long
    val isRead: Boolean
    val muteType: Int
    val muteTypeV2: MuteTypeV2
    val lastMessage: Message?
    val sender: User?
    val users: ListUser
    val sendingStatus: MessageSendingStatus?
    val sortOrder: Long
    val displayTime: SupertextTime?
    val attachments = ArrayList<Any>()
    /** The chat's unsent draft, shown in the inbox as its preview. */
    val messagePreviewText: String?

    fun findUserNames(displayName: String): ArrayList<String> {
        // Trims the query and matches it as a case-insensitive substring of each non-current
        // member's nickname-or-username, then returns the matching names.
        return users.usersNotCurrent.filter {
            it.getNicknameOrUsername().contains(displayName.trim(), true)
        }.map { it.getNicknameOrUsername() } as ArrayList<String>
    }

    /**
     * One-to-one chats look up the member whose id equals userId and try its username, then
     * chatNickname, then the last-seen string. If none applies, the member is missing, or context
     * is null at the last-seen step, the result is buildName. Other chats try fallbackName, then
     * the joined member usernames, then buildName.
     */
    fun getTitle(context: Context?): String? {
        val title: String? = when {
            isOneToOne -> {
                val titleUser = users.getUserById(userId)
                if (titleUser != null) {
                    val username = titleUser.username
                    when {
                        username.isNotNullOrBlank() -> {
                            username
                        }

                        titleUser.chatNickname.isNotNullOrBlank() -> {
                            titleUser.chatNickname
                        }

                        titleUser.hasLastSeen() -> {
                            context?.getString(R.string.last_seen)
                        }

                        else -> {
                            null
                        }
                    } ?: BuildValues.buildName
                } else {
                    BuildValues.buildName
                }
            }

            fallbackName.isNotNullOrBlank() -> {
                fallbackName
            }

            else -> {
                if(users.joinUsernames(100, 5).isNotBlank()){
                    users.joinUsernames(100, 5)
                }else{
                    BuildValues.buildName
                }
            }
        }

        return title
    }

    /**
     * True only for one-to-one chats whose first other member reports isBlocked(); when there is
     * no other member, it is false.
     */
    val shouldShowVerifiedIcon: Boolean
        get() = isOneToOne && users.findFirstOtherUser()?.isBlocked() ?: false

    val isTypeSmartCustomerService: Boolean
        get() = chatType == 6

    val isTypeCustomerService: Boolean
        get() = chatType == 20

    /**
     * Requires an exact class match, so an instance of a subclass never equals a plain ChatHeader.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ChatHeader

        if (chatId != other.chatId) return false
        if (displayName != other.displayName) return false
        if (avatarUrl != other.avatarUrl) return false
        if (shortName != other.shortName) return false
        if (fallbackName != other.fallbackName) return false
        if (isRead != other.isRead) return false
        if (isPinned != other.isPinned) return false
        if (unreadCount != other.unreadCount) return false
        if (chatType != other.chatType) return false
        if (phoneNumber != other.phoneNumber) return false
        if (userId != other.userId) return false
        if (muteType != other.muteType) return false
        if (muteTypeV2 != other.muteTypeV2) return false
        if (lastMessage != other.lastMessage) return false
        if (sender != other.sender) return false
        if (users != other.users) return false
        if (sortOrder != other.sortOrder) return false
        if (sendingStatus != other.sendingStatus) return false
        if (isCommunity != other.isCommunity) return false

        return true
    }

    /**
     * Mixes the compared fields with the usual multiply-by-31 scheme. Booleans map to 1231 or 1237
     * and longs fold their high 32 bits into the low ones, matching java.lang.Boolean and
     * java.lang.Long hashing.
     */
    override fun hashCode(): Int {
        var result = chatId.hashCode()
        result = 31 * result + (displayName?.hashCode() ?: 0)
        result = 31 * result + (avatarUrl?.hashCode() ?: 0)
        result = 31 * result + (shortName?.hashCode() ?: 0)
        result = 31 * result + (fallbackName?.hashCode() ?: 0)
        result = 31 * result + if (isRead) 1231 else 1237
        result = 31 * result + if (isPinned) 1231 else 1237
        result = 31 * result + if (isCommunity) 1231 else 1237
        result = 31 * result + (unreadCount xor (unreadCount ushr 32)).toInt()
        result = 31 * result + chatType
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (userId xor (userId ushr 32)).toInt()
        result = 31 * result + muteTypeV2.hashCode()
        result = 31 * result + muteType
        result = 31 * result + (lastMessage?.hashCode() ?: 0)
        result = 31 * result + (sender?.hashCode() ?: 0)
        result = 31 * result + users.usersById.hashCode()
        result = 31 * result + (sortOrder xor (sortOrder ushr 32)).toInt()
        result = 31 * result + (sendingStatus?.hashCode() ?: 0)
        return result
    }

    /**
     * chatType 0 is the one-to-one case, and each member-based flag in this class checks it first,
     * so for any other type those flags are false.
     */
    val isOneToOne: Boolean
        get() = chatType == 0

    /** Types 1, 2 and 5, the chats with several members (as Chat.isGroupOrPrivate). */
    fun isGroupOrPair(): Boolean = chatType == 1 || chatType == 2 || chatType == 5

    fun isChatType6(): Boolean = chatType == 6

    fun isChatType20(): Boolean = chatType == 20

    /** A one-to-one chat whose other user is blocked. */
    val isBlocked: Boolean
        get() = isOneToOne && users.findFirstOtherUser()?.isBlocked() == true

    fun hasFlagB(): Boolean =
        chatType == 1 || chatType == 2

    val isBotOrContactChat: Boolean
        get() {
            // True when any one of three one-to-one checks on the first other member holds:
            // hasRemoteId, isExpired (through isBotChat), or isVerified (through
            // hasDirectContact).
            val bot = isOneToOne && users.findFirstOtherUser()?.hasRemoteId() ?: false
            return bot || isBotChat || hasDirectContact()
        }

    val isBotChat: Boolean
        get() {
            return isOneToOne && users.findFirstOtherUser()?.isExpired() ?: false
        }

    fun hasDirectContact(): Boolean {
        // A member for which isBotChat holds never counts as a direct contact, even when it is
        // verified.
        return isOneToOne && users.findFirstOtherUser()?.let {
            it.isVerified && !isBotChat
        } ?: false
    }

    /**
     * Hides chatType 20 and chatType 10 from the list; every other type is shown.
     */
    fun isVisibleInList(): Boolean {
        return !isTypeCustomerService && chatType != 10
    }

    /**
     * When the current user has hasUserIdSt3, a plausible phoneNumber is enough. Otherwise the
     * current user must appear in users with an accountType whose MessageMode is ONLY_SMS or
     * SMART, and the phone number must also be plausible. If the current user is not a member, the
     * result is false.
     */
    fun canReceiveSms(currentUser: CurrentUser): Boolean {
        if (currentUser.hasUserIdSt3()) {
            return PhoneNumber.isPlausible(phoneNumber)
        } else {
            return (users.getUserById(currentUser.userId)
                ?.let { userId ->
                    PhoneNumber.isPlausible(phoneNumber) &&
                            (MessageMode.fromValue(userId.accountType) == MessageMode.ONLY_SMS
                                    || MessageMode.fromValue(userId.accountType) == MessageMode.SMART)
                })
                ?: false
        }
    }

    /**
     * Treats a sortOrder of 0 as having none.
     */
    fun hasSortOrder(): Boolean = sortOrder != 0L

    /**
     * Several builder values land under different names: displayName comes from subtitle, and both
     * shortName and messagePreviewText come from phoneName. fallbackName comes from displayName,
     * userId from lastActivity, and lastActivity from timeValue. Go by these assignments, not by
     * the names, when tracing a value.
     */
    init {
        chatId = builder.chatId
        topic = builder.topic
        externalId = builder.externalId
        displayName = builder.subtitle
        shortName = builder.phoneName
        fallbackName = builder.displayName
        avatarUrl = builder.avatarUrl
        lastActivity = builder.timeValue
        phoneNumber = builder.phoneNumber
        userId = builder.lastActivity
        isPinned = builder.isPinned
        isCommunity = builder.isCommunity
        chatType = builder.chatType
        unreadCount = builder.unreadCount
        isRead = builder.isRead
        // muteType is derived by merging the builder's displayMode and displayFlags, while
        // muteTypeV2 takes builder.muteType unchanged.
        muteType = MuteType.mergeMuteTypes(builder.displayMode, builder.displayFlags)
        muteTypeV2 = builder.muteType
        lastMessage = builder.lastMessage
        sender = builder.sender
        users = builder.users
        sendingStatus = builder.sendingStatus
        sortOrder = builder.sortOrder
        displayTime = builder.displayTime
        messagePreviewText = builder.phoneName
        // addAll copies the builder's elements into this header's own list, so items added to the
        // builder's list later do not appear here.
        attachments.addAll(builder.attachments)
    }
}
