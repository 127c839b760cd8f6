/*
 * Screens query chats, messages and users, and each row is turned into a domain object through its
 * builder, given the current user's ids. Observing methods combine several DAO flows, so a screen
 * gets a fresh value whenever any of the underlying rows changes. Marketing chats come from the
 * separate OneSignal database instead of the main one. Server methods call serviceApi, hand the
 * answer to a small parser or handler object that receives this repository, and write the result
 * through dao, chatRepository or databaseSaverRepository. Local methods delete or clear chats and
 * then refresh shortcuts and notifications. The companion keeps the refetch flag in the default
 * shared preferences, not in appSp.
 */
package se.elvivel.android.repository

import se.elvivel.android.communication.WssStatus
import kotlinx.coroutines.flow.StateFlow
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.preference.PreferenceManager
import com.google.gson.JsonElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import se.elvivel.android.db.entity.ChatLocalPersistentDataDbEntity
import se.elvivel.android.domain.ChatPersistentLocalData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import se.mitarix.utils.AppSP
import se.elvivel.android.app.AppStatus
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.communication.WssClient
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.model.ApiChat
import se.elvivel.android.communication.model.ApiChatCreationOrAddUser
import se.elvivel.android.communication.model.ApiListChat
import se.elvivel.android.communication.model.ApiListMessages
import se.elvivel.android.communication.model.CommunitySimulatedData
import se.elvivel.android.communication.notifications.NotificationChannelProvider
import se.elvivel.android.communication.notifications.data.UnreadStatus
import se.elvivel.android.db.StDb
import se.elvivel.android.db.entity.ChatDbEntity
import se.elvivel.android.db.entity.join.ChannelCommunityDataDbJoin
import se.elvivel.android.db.entity.join.ChannelMemberCommunityDbJoin
import se.elvivel.android.db.onesignal.OneSignalDb
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.api.EasyJoinCodeApi
import se.elvivel.android.domain.api.MuteV2Api
import se.elvivel.android.domain.api.UserWrapper
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.domain.chatheader.ChatHeaderBuilder
import se.elvivel.android.domain.chatheader.ChatsHeadersList
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.domain.user.User
import se.elvivel.android.domain.user.UserBuilder
import se.elvivel.android.domain.user.toChatUserDbEntity
import se.elvivel.android.marketing.MarketingChatType
import se.elvivel.android.marketing.MarketingFakeChat
import se.elvivel.android.phonebook.AccountManagerPhoneBookSyncModule
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.saveInDatabase.DatabaseSaverRepository
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.ui.chatview.ChatViewModel
import se.elvivel.android.ui.common.RateTheAppDialog
import se.elvivel.android.ui.inbox.InboxTab
import se.elvivel.android.ui.shortcuts.AppShortcutManager
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.Me
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarycurrentuser.toMe
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map
import se.elvivel.librarynetwork.api.mapImmediate
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The data layer between the screens, the database and the server: reads go to the database,
 * server operations return ResultApi and store what the server answers before returning it.
 */
class Repository(
    val context: Context,
    val appSp: AppSP,
    private val notificationModule: NotificationModule,
    private val appStatus: AppStatus,
    private val wssClient: WssClient,
    val statsModule: StatsModule,
    val shortcutManager: AppShortcutManager,
    private val phoneBookSyncModule: AccountManagerPhoneBookSyncModule,
    private val featureGate: FeatureGate,
    private val rateTheAppDialog: RateTheAppDialog,
    val serviceApi: SupertextServiceApi,
    val currentUser: CurrentUser,
    val slidesRepository: SlidesRepository,
    val database: StDb,
    val localPersistentRepository: LocalPersistentRepository,
    val oneSignalDb: OneSignalDb,
    val exceptionReporter: ExceptionReporter,
    val contactsManager: SupertextContactsManager,
    val notificationChannelProvider: NotificationChannelProvider,
    private val databaseSaverRepository: DatabaseSaverRepository,
    val communitySimulatedData: CommunitySimulatedData,
    val chatRepository: ChatRepository,
    private val timeProvider: TimeProvider,
    private val dlrModule: DLRModule,
) {
    /**
     * One emission of a chat screen: the chat, its loaded page of messages, the post being
     * answered in a channel thread (if any) and the user's channel and community row (if any).
     */
    data class ChatViewData(
        val chat: Chat,
        val messages: ListMessages,
        val quotedMessage: Message?,
        val channelData: ChannelMemberCommunityDbJoin?,
    )

    /**
     * A message paired with the chat it belongs to, as getMessageAndChatFlow emits them.
     */
    data class MessageAndChatData(val chat: Chat, val message: Message)

    /**
     * One emission of getMessageUserFlow; community is null when the message has no channel data.
     */
    data class MessageChatCommunityData(
        val chat: Chat,
        val message: Message,
        val community: ChannelMemberCommunityDbJoin?,
    )

    /**
     * One emission of getChannelPosts: every post of the channel together with the channel and its
     * community.
     */
    data class ChannelViewData(val messages: ListMessages, val communityData: ChannelCommunityDataDbJoin)

    /**
     * A chat with the current user's channel and community row, which is null outside channels.
     */
    data class ChatWithCommunity(val chat: Chat, val community: ChannelMemberCommunityDbJoin?)

    /**
     * Plain text for the debug screen; it is not meant to be parsed.
     */
    class DebugInfo(val text: String)

    /** The user whose session is open; the same object as currentUser. */
    val userManager: CurrentUser get() = currentUser

    /**
     * Rebuilt on every read, so it shows the current ids, the refetch flag, the last full-sync
     * time from appSp (0 when none is stored) and whether the app is visible.
     */
    val debugInfo: DebugInfo
        get() = DebugInfo(
            "userId: ${currentUser.userId}\nuserIdSt3: ${currentUser.userIdSt3}\n" +
                "needDataRefetch: ${getNeedDataRefetch()}\n" +
                "lastFullChatsSync: ${appSp.getLong(0L, "last_full_chats_sync")}\n" +
                "appVisible: ${appStatus.isVisible}"
        )

    /**
     * A getter, not a stored field: each use calls database.mainDao() again.
     */
    private val dao get() = database.mainDao()

    /* ───────────────────────── Queries ───────────────────────── */

    fun getChat(chatId: ChatID): Chat? {
        // Marketing chat ids are answered from the OneSignal database; the chat row's tag picks
        // the MarketingChatType, and the result is null when no row is stored.
        if (MarketingFakeChat.isMarketingChat(chatId)) {
            return oneSignalDb.oneSignalDao().getChatFull(chatId.value)?.let {
                MarketingFakeChat(MarketingChatType.fromTag(it.chat.tag), ChatBuilder(currentUser, it))
            }
        }
        // Callers read the chat outside coroutines: the query runs on the database's executor.
        return runBlocking { dao.observeChatFullData(chatId.value).first() }?.let {
            // The full join is merged with the chat's local persistent data, such as its pinned
            // flag; null when the chat row is missing.
            Chat(ChatBuilder.fromFullDataJoin(it, localPersistentRepository.getChatPersistentLocalData(chatId), currentUser.userId))
        }
    }

    /**
     * The header is built from the selectCompetitorName row, the chat's local data and the current
     * user.
     */
    suspend fun getChatHeader(chatId: Long): ChatHeader =
        ChatHeader(
            ChatHeaderBuilder(
                dao.selectCompetitorName(chatId),
                localPersistentRepository.getChatPersistentLocalData(ChatID(chatId)),
                currentUser
            )
        )

    /** An invalid ChatID (0) when no one-to-one chat with this number is stored. */
    suspend fun getOneToOneChatIdByPhoneNumber(phoneNumber: PhoneNumber): ChatID =
        ChatID(dao.getOneToOneChatIdByPhoneNumber(phoneNumber.cleanPhoneNumber) ?: 0L)

    /**
     * Follows user → phone number → one-to-one chat. The result is null when the user is not in
     * this chat, has no phone number, or no one-to-one chat with that number is stored (id 0 is
     * not valid).
     */
    suspend fun getOneToOneChat(userId: Long, chatId: ChatID): Chat? {
        val phoneNumber = getChatUser(userId, chatId)?.phoneNumber ?: return null
        val oneToOneChatId = getOneToOneChatIdByPhoneNumber(phoneNumber)
        return if (oneToOneChatId.isValid) getChat(oneToOneChatId) else null
    }

    /**
     * The user's row in this chat comes from selectMessageReactionStatus; the user's blocked entry
     * (or null) and an empty list are passed to the builder.
     */
    suspend fun getChatUser(userId: Long, chatId: ChatID): User? =
        dao.selectMessageReactionStatus(chatId.value, userId)?.let {
            UserBuilder.fromDbEntity(it, blockedUser(userId), currentUser.userId, emptyList()).build()
        }

    suspend fun getUser(userId: Long): User? =
        dao.getUser(userId)?.let {
            UserBuilder.fromDbEntity(it, blockedUser(userId), currentUser.userId, emptyList()).build()
        }

    /**
     * Loads every blocked user and scans the list, once per call; null when this user is not
     * blocked.
     */
    private suspend fun blockedUser(userId: Long) = dao.getAllBlockedUsers().firstOrNull { it.userId == userId }

    /**
     * Null when the current user has no row in the chat.
     */
    suspend fun getLoggedUserInChat(chatId: ChatID): User? = getChatUser(currentUser.userId, chatId)

    /**
     * The lookup is by local database id; getMessageByUuid below looks up the same join by uuid.
     */
    suspend fun getMessage(messageId: Long): Message? =
        dao.getMessageData(messageId)?.let { Message(MessageBuilder.fromMessageDataDbJoin(it, currentUser.userId, currentUser.userIdSt3)) }

    suspend fun getMessageByUuid(uuid: String): Message? =
        dao.getMessageDataJoin(uuid)?.let { Message(MessageBuilder.fromMessageDataDbJoin(it, currentUser.userId, currentUser.userIdSt3)) }

    /**
     * True when the DAO counts at least one stored message of the chat before this message's
     * receivedAt in milliseconds.
     */
    suspend fun containMessageBeforeIdInDb(chatId: ChatID, message: Message): Boolean =
        dao.countMessagesBefore(chatId.value, message.receivedAt.millis) > 0

    /**
     * ChatLiveDataNullableMapper is called with this flow's collector, so whatever it emits for
     * the observed full-data rows becomes this flow's values.
     */
    fun getChatFlow(chatId: Long): Flow<Chat?> = flow {
        ChatLiveDataNullableMapper(dao.observeChatFullData(chatId), this@Repository, ChatID(chatId))(this)
    }

    /** The chat's pinned messages, each with its chat. */
    fun getMessageAndChatFlow(chatId: Long): Flow<List<MessageAndChatData>> =
        MessageAndChatFlow(dao.observePinnedMessages(chatId), currentUser)

    /**
     * combine emits only after all three flows have emitted once, then again on every change.
     * Without channel data, flowOf(null) stands in so the combine is not held back. The result is
     * null while the chat or the message row is missing.
     */
    fun getMessageUserFlow(message: Message, channelInfo: Message.ChannelData?): Flow<MessageChatCommunityData?> =
        combine(
            getChatFlow(message.chatId.value),
            dao.observeMessageData(message.messageIds.localDbId),
            channelInfo?.let { dao.observeChannelMemberCommunity(it.channelId, currentUser.userIdSt3) } ?: flowOf(null),
        ) { chat, messageData, community ->
            if (chat == null || messageData == null) null
            else MessageChatCommunityData(
                chat,
                communitySimulatedData.mergeReactionData(
                    Message(MessageBuilder.fromMessageDataDbJoin(messageData, currentUser.userId, currentUser.userIdSt3))
                ),
                community
            )
        }

    /**
     * Marketing chats resolve the chat once. If it is missing, the flow completes without
     * emitting; otherwise the OneSignal messages are wrapped as chat view data.
     */
    fun getRecentMessagesFlow(chatId: ChatID, pageInformation: ChatViewModel.PageInformation): Flow<ChatViewData> {
        if (MarketingFakeChat.isMarketingChat(chatId)) {
            return flow {
                val chat = getChat(chatId) ?: return@flow
                emitAll(ChatViewDataFlow(MarketingMessagesFlow(oneSignalDb.oneSignalDao().observeMessages(chatId.value)), chat))
            }
        }
        // For normal chats, filterNotNull holds back emissions while the chat row is absent. The
        // message query is limited by pageLimit, e.g. page 3 reads the 120 most recent rows.
        val toViewData = ChatMessagesWithDlrMapper(this)
        return combine(
            getChatFlow(chatId.value).filterNotNull(),
            dao.observeRecentMessages(chatId.value, pageLimit(pageInformation))
        ) { chat, messages -> toViewData(chat, messages) }
    }

    /**
     * Messages of the channel (or of one post's thread when postId is set), the user's member and
     * community row, and the quoted post looked up by server id. Nothing is emitted until the
     * member row exists, because of filterNotNull.
     */
    fun getRecentChannelMessages(pageInformation: ChatViewModel.PageInformation, channelData: Message.ChannelData): Flow<ChatViewData> {
        val combiner = ChannelMessagesCombiner(channelData, this)
        return combine(
            dao.observeChannelMessages(channelData.channelId, channelData.postId, pageLimit(pageInformation)),
            dao.observeChannelMemberCommunity(channelData.channelId, currentUser.userIdSt3).filterNotNull(),
            channelData.postId?.let { dao.observeMessageDataByServerId(it) } ?: flowOf(null),
        ) { messages, channelMember, quoted -> combiner(messages, channelMember, quoted) }
    }

    /** A channel's posts with its channel and community, as they change. */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    fun getChannelPosts(channelData: Message.ChannelData): Flow<ChannelViewData> {
        // A limit of -1 and a null post id read every message of the channel. flatMapLatest drops
        // the old community subscription whenever the channel row changes, and nothing is emitted
        // until both the channel and its community rows exist.
        val mapper = ChannelPostsMapper(this)
        return combine(
            dao.observeChannelMessages(channelData.channelId, null, -1),
            dao.observeStoryById(channelData.channelId).filterNotNull().flatMapLatest { channel ->
                dao.observeCommunityById(channel.communityId).filterNotNull().map { ChannelCommunityDataDbJoin(channel, it) }
            },
        ) { messages, communityData -> mapper(messages, communityData) }
    }

    /** 40 messages a page; -1 (no limit) when all messages or those since a given one are asked. */
    private fun pageLimit(pageInformation: ChatViewModel.PageInformation): Int =
        if (pageInformation is ChatViewModel.PageInformation.PageLimit) pageInformation.pageNumber * PAGE_SIZE else -1

    /**
     * The inbox list of a tab: chat headers with their local data, plus the marketing chats on
     * the chats tab; filter is the inbox view's filter (see InboxCombineTransform).
     */
    /** The web socket's connection state. */
    val wssStatus: StateFlow<WssStatus> get() = wssClient.statusFlow

    /**
     * listOfNotNull gives two flows, or three on the chats tab. The transform receives the values
     * in this order: local data (an empty list when null), inbox chats (AI personas only on that
     * tab), then marketing chats.
     */
    fun getInbox(tab: InboxTab, filter: Int): Flow<ChatsHeadersList> {
        val flows = listOfNotNull(
            localPersistentRepository.db.getLocalDataDao().observeAll().map { it.orEmpty() },
            dao.observeInboxChats(tab == InboxTab.INBOX_AI_PERSONAS),
            if (tab == InboxTab.INBOX_CHATS) oneSignalDb.oneSignalDao().observeAllChatsAndLastMessage() else null,
        )
        // One transform object serves the whole flow, for this tab and filter.
        val transform = InboxCombineTransform(tab, filter, this)
        // combineTransform hands over the latest values as an array once every flow has emitted;
        // the cast matches what InboxCombineTransform is called with.
        return combineTransform(flows) { values -> transform(this, values as Array<Any>) }
    }

    /**
     * Read once from the database; it does not observe changes.
     */
    suspend fun getPinnedChatIds(): List<Long> = dao.getPinnedChatIds()

    /** Own messages not sent yet that were written after [afterTime]. */
    suspend fun getUnsentMessages(afterTime: SupertextTime, limit: Int): ListMessages =
        ListMessages.fromList(
            dao.getUnsentMessages(afterTime.millis, limit)
                .map { Message(MessageBuilder.fromMessageDataDbJoin(it, currentUser.userId, currentUser.userIdSt3)) }
        )

    /**
     * Unread incoming messages of the chats the filter accepts (chat id, channel id), with their
     * chats. includeNotified also returns messages whose notification was already shown.
     */
    suspend fun getUnreadStatus(
        includeNotified: Boolean,
        filter: (Long, String) -> Boolean = AllChatsUnreadStatus,
    ): UnreadStatus {
        // Each message is tested with its chat id and its channel st id, a null channel id being
        // passed as an empty string.
        val messages = dao.getUnreadMessages(includeNotified)
            .filter { filter(it.messageDbEntity.chatId, it.messageDbEntity.channelStId.orEmpty()) }
        // Each distinct chat is read once with first() on its observing query, e.g. five messages
        // in two chats give two reads. Chats without a full-data row are dropped.
        val chats = messages.map { it.messageDbEntity.chatId }.distinct().mapNotNull { dao.observeChatFullData(it).first() }
        // The current user's ids go along with the messages and chats into UnreadStatus.
        return UnreadStatus(messages, chats, currentUser.userId, currentUser.userIdSt3)
    }

    /**
     * Same as calling getUnreadStatus with its default filter.
     */
    suspend fun getAllChatsUnreadStatus(includeNotified: Boolean): UnreadStatus =
        getUnreadStatus(includeNotified, AllChatsUnreadStatus)

    /**
     * Notified messages are always included here; only messages passing ChatIdMatcher for this
     * chat id count.
     */
    suspend fun getUnreadStatusChat(chatId: Long): UnreadStatus = getUnreadStatus(true, ChatIdMatcher(chatId))

    /** The same for a channel, by its st id. */
    suspend fun getUnreadStatusChat(channelStId: String): UnreadStatus = getUnreadStatus(true, ExpectedValueMatcher(channelStId))

    /**
     * Reads the same preference as the companion method, using this repository's context.
     */
    fun getNeedDataRefetch(): Boolean = getNeedDataRefetch(context)

    /**
     * Android's battery-saver state at the moment of the call.
     */
    fun isDevicePowerSaveMode(): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode

    /* ───────────────────────── Server: sync ───────────────────────── */

    /** The first count chats with their last messages; forceUpdate stores them. */
    suspend fun syncChatsFullList(count: Int, forceUpdate: Boolean = true): ResultApi<ApiListChat> =
        serviceApi.getConversations(count).map { FullChatListParser(this, forceUpdate)(it as JsonElement) }

    /**
     * Always stores the chats it fetches.
     */
    suspend fun fetchChatsPage(count: Int): ResultApi<ApiListChat> = syncChatsFullList(count, true)

    /**
     * Fetches and stores 40 chats (PAGE_SIZE).
     */
    suspend fun syncChats(): ResultApi<ApiListChat> = syncChatsFullList(PAGE_SIZE, true)

    /**
     * The parser runs only on an answer that map passes on; error results are returned unchanged.
     */
    suspend fun syncChatAndLastMessages(chatId: ChatID, messagesCount: Int): ResultApi<ApiChat> =
        serviceApi.getConversation(chatId.value, messagesCount).map { SyncChatAndLastMessagesParser(this)(it as JsonElement) }

    /** The messages before the given one, stored; the result is how many came. */
    suspend fun loadOlderMessages(chatId: ChatID, message: Message): ResultApi<Int> =
        serviceApi.getMessages(chatId.value, PAGE_SIZE, message.messageIds.remoteServerId).map {
            // Order matters: the page is parsed, stored, and only then counted, so the caller gets
            // the count after the rows exist.
            val messages = LoadOlderMessagesResult(this, chatId)(it as JsonElement)
            databaseSaverRepository.saveMessagesFromServerResponse(messages)
            LoadOlderMessagesCount()(messages)
        }

    /**
     * Syncs the chat with its 40 latest messages, then builds the chat's unread status from what
     * was stored.
     */
    suspend fun syncChatAndLastMessagesAndGetUnreadStatus(chatId: ChatID): ResultApi<UnreadStatus> =
        syncChatAndLastMessages(chatId, PAGE_SIZE).map { ChatUnreadStatusFetcher(this, chatId)(it as ApiChat) }

    /**
     * Same sync as above; the handler then acts on the new chat.
     */
    suspend fun syncNewChatFromWebSocketAction(chatId: ChatID): ResultApi<ApiChat> =
        syncChatAndLastMessages(chatId, PAGE_SIZE).map { NewChatFromWebSocketHandler(this)(it as ApiChat) }

    /**
     * All of the work happens in SyncDataOnWsRequest, which receives this repository.
     */
    suspend fun syncDataOnWsRequest() = SyncDataOnWsRequest(this)()

    /** Suggestions are fetched at most once a day. */
    suspend fun syncSuggestedChatsIfNeeded() {
        // The timestamp stored under this key gates the call; the interval is one day, 86,400
        // seconds.
        timeProvider.timedRequest("last_suggested_chats_sync_timestamp_seconds", TimeUnit.DAYS.toSeconds(1), false) {
            // Runs only when timedRequest lets the request through.
            SuggestedChatsSyncer(this)()
        }
    }

    /**
     * The account is converted to Me with a handler for conversion errors and saved into
     * currentUser before the result is returned.
     */
    suspend fun syncLoggedUserData(): ResultApi<Me> =
        serviceApi.getAccount().map { wrapper ->
            val handler = SyncLoggedUserDataErrorHandler(this)
            (wrapper as se.elvivel.librarycurrentuser.AccountWrapperApi).account.toMe { handler(it) }
                .also { currentUser.saveLoggedUserData(it) }
        }

    /**
     * Only the nickname, avatar and interests are sent; the three other fields go as null. The
     * answered account replaces the saved one.
     */
    suspend fun updateLoggedUserData(me: Me): ResultApi<Me> =
        serviceApi.updateAccount(me.nickname, me.avatarId, me.interests, null, null, null).map { wrapper ->
            val handler = UpdateLoggedUserDataErrorHandler(this)
            (wrapper as se.elvivel.librarycurrentuser.AccountWrapperApi).account.toMe { handler(it) }
                .also { currentUser.saveLoggedUserData(it) }
        }

    /**
     * A failed request changes nothing and is not reported to the caller.
     */
    suspend fun updateUserPreferences() {
        val result = serviceApi.getProfileSettings()
        if (result is ResultApi.Success) updateUserPreferencesFromInterests(result.data)
    }

    /**
     * first() reads the interests stored now; the server is asked only when there are none.
     */
    suspend fun updateUserPreferencesIfEmpty() {
        if (dao.allInterestsFlow().first().isEmpty()) updateUserPreferences()
    }

    /** Stores the server's starred messages and marks them as favourites. */
    suspend fun updateFavoriteMessages() {
        // Only a successful answer is processed; on failure the favourites stay as they are.
        val result = serviceApi.getStarredMessages()
        if (result is ResultApi.Success) {
            val factory = ApiListMessages.ApiMessageListFactory(2, currentUser.userIdSt3, currentUser.userId)
            // The answer is turned back into text and read with org.json so the factory can take
            // the messages array.
            val array = factory.extractMessagesArray(JSONObject(result.data.toString()))
            // Starred messages come from many chats: each is parsed with its own conversation id.
            val messages = ListMessages.fromList((0 until array.length()).flatMap { i ->
                val json = array.getJSONObject(i)
                // The conversation id is read from a nested "message" object when there is one,
                // else from the entry itself; optLong gives 0 when it is missing.
                val chatId = ChatID((json.optJSONObject("message") ?: json).optLong("conversation_id"))
                // Each entry is parsed alone as a one-element array, so it gets its own chat id.
                factory.createMessages(chatId, JSONArray().put(json)).messages
            })
            // Messages are stored first so that the favourite update below finds their rows.
            databaseSaverRepository.saveMessagesFromServerResponse(messages)
            // All favourite flags are cleared before the server's list is applied, so a message no
            // longer starred on the server loses its flag.
            dao.clearFavouriteMessages()
            // Flags are set by remote server id, one update per message.
            messages.messages.forEach { dao.updateMessageFavourite(true, it.messageIds.remoteServerId) }
        }
    }

    /**
     * Failures are ignored; the pinned messages are stored only on success.
     */
    suspend fun updatePinnedMessages(chatId: Long) {
        val result = serviceApi.getPinnedMessages(chatId)
        if (result is ResultApi.Success) {
            // fetchPinnedMessages turns the answer into messages of this chat before they are
            // stored.
            databaseSaverRepository.saveMessagesFromServerResponse(fetchPinnedMessages(ChatID(chatId), result.data))
        }
    }

    /* ───────────────────────── Server: chats and users ───────────────────────── */

    suspend fun createEmptyChat(name: String, isGroup: Boolean): ResultApi<ApiChatCreationOrAddUser> =
        serviceApi.createConversation(mapOf("name" to name, "is_group" to if (isGroup) "1" else "0"))
            .map { CreateEmptyChatResponse(this)(it as JsonElement).also { res -> saveCreatedChat(res) } }

    /**
     * Sends a form body; the chat from the answer is stored before the result is returned.
     */
    suspend fun createChat(
        contacts: List<Contact>,
        sendInvitations: Boolean,
        isGroup: Boolean,
        imageId: Long,
        name: String,
        description: String,
        suggestedChat: se.elvivel.android.domain.SuggestedChat?,
        encrypted: Boolean,
    ): ResultApi<ApiChatCreationOrAddUser> {
        // Maps are joined with +, where later keys win. For two contacts the body holds
        // member[0][…] and member[1][…] and the flags as "1" or "0"; image_id is sent only for ids
        // above 0 and suggestion_tag only with a suggestion.
        val body = usersFields(contacts) + mapOf(
            "name" to name,
            "description" to description,
            "is_group" to if (isGroup) "1" else "0",
            "send_invitations" to if (sendInvitations) "1" else "0",
            "encrypted" to if (encrypted) "1" else "0",
        ) + (if (imageId > 0) mapOf("image_id" to imageId.toString()) else emptyMap()) +
            (suggestedChat?.let { mapOf("suggestion_tag" to it.key) } ?: emptyMap())
        // CreateChatResponse gets the contacts along with the answer.
        return serviceApi.createConversation(body)
            .map { CreateChatResponse(contacts, this)(it as JsonElement).also { res -> saveCreatedChat(res) } }
    }

    /**
     * A one-to-one chat with invitations on, no image, empty name and description, no suggestion
     * and no encryption.
     */
    suspend fun createChatForContact(contact: Contact): ResultApi<ApiChatCreationOrAddUser> =
        createChat(listOf(contact), true, false, 0L, "", "", null, false)

    /**
     * The only member is given by stid instead of a phone number, so no contact list is involved.
     */
    suspend fun createDirectChat(stid: String): ResultApi<ApiChatCreationOrAddUser> =
        serviceApi.createConversation(mapOf("member[0][type]" to "stid", "member[0][value]" to stid, "is_group" to "0"))
            .map { CreateEmptyChatResponse(this)(it as JsonElement).also { res -> saveCreatedChat(res) } }

    /**
     * The members are sent as with createChat; the chat from the answer is stored.
     */
    suspend fun addUsersToChat(chatId: ChatID, contacts: List<Contact>, sendInvitations: Boolean): ResultApi<ApiChatCreationOrAddUser> =
        serviceApi.addConversationUsers(chatId.value, usersFields(contacts) + ("send_invitations" to if (sendInvitations) "1" else "0"))
            .map { AddUsersToChatResult(contacts, this)(it as JsonElement).also { res -> saveCreatedChat(res) } }

    /** One contact, invited under the nickname given here when there is one. */
    suspend fun addUserToChat(chat: Chat, contact: Contact, nickname: String?): ResultApi<ApiChatCreationOrAddUser> =
        serviceApi.addConversationUsers(
            chat.id.value,
            usersFields(listOf(contact)) + (nickname?.let { mapOf("member[0][name]" to it) } ?: emptyMap()) + ("send_invitations" to "1")
        ).map { AddUsersToChatResult(listOf(contact), this)(it as JsonElement).also { res -> saveCreatedChat(res) } }

    /** member[i][type|value|name]: the index is what the server's errors point at. */
    private fun usersFields(contacts: List<Contact>): Map<String, String> =
        contacts.flatMapIndexed { i, contact ->
            listOfNotNull(
                "member[$i][type]" to "phone",
                contact.phoneNumber?.let { "member[$i][value]" to it.cleanPhoneNumber },
                contact.nickname?.let { "member[$i][name]" to it },
            )
        }.toMap()

    /**
     * Nothing is stored when the answer carries no chat.
     */
    private suspend fun saveCreatedChat(result: ApiChatCreationOrAddUser) {
        result.chat?.let { chatRepository.saveChatsAndMessages(listOf(it), false) }
    }

    /**
     * When the user removed is the current user, the chat is deleted locally; otherwise only the
     * user's removed-at time is set to now.
     */
    suspend fun removeUserFromChat(userId: Long, chatId: ChatID): ResultApi<Unit> =
        serviceApi.removeConversationUser(chatId.value, userId).whenDone {
            // Runs only on success or an empty success, through whenDone.
            if (userId == currentUser.userId) onChatDeleted(chatId)
            else dao.updateUserRemovedAt(System.currentTimeMillis(), chatId.value, userId)
        }

    /**
     * Leaving is removing oneself, which deletes the chat locally on success.
     */
    suspend fun leavePngChat(chatId: ChatID): ResultApi<Unit> = removeUserFromChat(currentUser.userId, chatId)

    /**
     * On success the local rows, notification and shortcut go through onChatDeleted.
     */
    suspend fun deleteChat(chatId: ChatID): ResultApi<Unit> =
        serviceApi.deleteConversation(chatId.value).whenDone { onChatDeleted(chatId) }

    /** A call answered without a body (Void) succeeds as SuccessEmpty, which map passes by: [action] runs on both. */
    private suspend fun ResultApi<Void>.whenDone(action: suspend () -> Unit): ResultApi<Unit> =
        if (this is ResultApi.Success || this is ResultApi.SuccessEmpty) ResultApi.Success(action()) else map { }

    /** [imageId]: an uploaded picture that becomes the chat's, sent as group creation sends it. */
    suspend fun editChat(chat: Chat, imageId: Long?): ResultApi<ApiChat> {
        // Name is always sent; the description is taken from externalId when set.
        val body = mutableMapOf("name" to chat.name)
        chat.externalId?.let { body["description"] = it }
        if (imageId != null && imageId > 0) body["image_id"] = imageId.toString()
        // EditChatResponse handles the answer; nothing else is stored here.
        return serviceApi.updateConversation(chat.id.value, body).map { EditChatResponse(this)(it as JsonElement) }
    }

    /**
     * Nickname, mute setting and duration and account type are sent together; the answered user is
     * stored for this chat.
     */
    suspend fun editChatUser(chat: Chat, user: User): ResultApi<User> =
        serviceApi.updateConversationUser(chat.id.value, user.userId, user.chatNickname, user.muteSetting, user.muteDuration, user.accountType)
            .map { EditChatUserResponse(this)(it as UserWrapper).also { saved -> saveUser(saved, chat.id) } }

    /** The admin flag of [user] in the chat, as the server keeps it; the answered user is stored. */
    suspend fun editChatUserAdminPrivileges(chatId: ChatID, user: User, isAdmin: Boolean): ResultApi<User> =
        serviceApi.setConversationUserAdmin(chatId.value, user.userId, if (isAdmin) 1 else 0)
            .map { EditChatUserResponse(this)(it as UserWrapper).also { saved -> saveUser(saved, chatId) } }

    /**
     * Writes one row for the user in this chat through insertCertificates.
     */
    suspend fun saveUser(user: User, chatId: ChatID) {
        dao.insertCertificates(listOf(user.toChatUserDbEntity(chatId)))
    }

    /** Mute by hours (the older call); the merged mute type is stored with the chat. */
    suspend fun setChatMute(chatId: ChatID, mutedStart: Int, mutedEnd: Int): ResultApi<Int> =
        serviceApi.updateUserMute(chatId.value, currentUser.userId, mutedStart, mutedEnd).map {
            // SetChatMuteMerger derives the mute type from the answered user; the hours are stored
            // first, then the type.
            SetChatMuteMerger()(it as UserWrapper).also { muteType ->
                dao.updateChatMuteHours(mutedStart, mutedEnd, chatId.value)
                dao.updateChatMuteType(muteType, chatId.value)
            }
        }

    /**
     * The device's time zone id goes along with the mute key; the local mute type changes only on
     * success.
     */
    suspend fun setChatMuteV2(chatId: ChatID, muteType: MuteTypeV2): ResultApi<Unit> =
        serviceApi.updateConversationMute(chatId.value, MuteV2Api(muteType.key, TimeZone.getDefault().id))
            .map { dao.updateChatMuteType(muteType.value, chatId.value) }

    /**
     * One request per chat, in sequence, with results ignored; mute gives start and end 1, unmute
     * gives 0.
     */
    suspend fun setChatsMuted(chatHeaders: List<ChatHeader>, mute: Boolean) {
        for (header in chatHeaders) setChatMute(header.chatId, if (mute) 1 else 0, if (mute) 1 else 0)
    }

    /**
     * Each chat is sent on its own; a failure does not stop the rest.
     */
    suspend fun setChatsMuteType(chatHeaders: List<ChatHeader>, muteType: MuteTypeV2) {
        for (header in chatHeaders) setChatMuteV2(header.chatId, muteType)
    }

    /**
     * The new join code is stored on the chat so it can be shown without another request.
     */
    suspend fun enableGroupChatSharing(chatId: ChatID): ResultApi<EasyJoinCodeApi> =
        serviceApi.createEasyJoinCode(chatId.value).map {
            (it as EasyJoinCodeApi).also { code -> dao.updateChatSharingCode(code.code, chatId.value) }
        }

    /**
     * On success the stored code is set to null.
     */
    suspend fun disableGroupChatSharing(chatId: ChatID): ResultApi<EasyJoinCodeApi> =
        serviceApi.deleteEasyJoinCode(chatId.value).map {
            (it as EasyJoinCodeApi).also { dao.updateChatSharingCode(null, chatId.value) }
        }

    /**
     * The server's result is returned as it is; nothing is stored.
     */
    suspend fun resendPendingUserInvitation(userId: Long, chatId: ChatID) = serviceApi.reinviteUser(chatId.value, userId)

    /**
     * One request per chat, in order; PinnedChatParser handles each successful answer, and
     * failures are skipped.
     */
    suspend fun pinChats(chatIds: List<Long>) {
        for (chatId in chatIds) {
            serviceApi.pinConversation(chatId).map { PinnedChatParser(this)(it as JsonElement) }
        }
    }

    /**
     * As with pinChats, each header is a separate request and a failure does not stop the loop.
     */
    suspend fun unpinChats(chatHeaders: List<ChatHeader>) {
        for (header in chatHeaders) {
            serviceApi.unpinConversation(header.chatId.value).map { parseUnPinnedChat(it as JsonElement) }
        }
    }

    /** The report goes to the server only; the caller deletes the message. */
    suspend fun reportSendingUser(message: Message) =
        serviceApi.reportMessage(message.chatId.value, message.userId, message.messageIds.remoteServerId)

    /* ───────────────────────── Local ───────────────────────── */

    suspend fun markChatAsRead(chatHeader: ChatHeader) {
        // The read state goes through DLRModule first, then the chat's notifications are removed.
        dlrModule.markChatAsRead(ChatViewModel.ChatViewType.ChatView(chatHeader.chatId))
        notificationModule.removeNotificationAndMarkAsRead(chatHeader.chatId)
    }

    /** The chat's local flag that ChatHeaderBuilder reads as marked unread; opening the chat clears it. */
    suspend fun markChatsAsUnread(chatHeaders: List<ChatHeader>) = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher. Each chat's current local data is read so its other fields
        // survive the upsert.
        for (header in chatHeaders) {
            val data = localPersistentRepository.getChatPersistentLocalData(header.chatId).builder.apply { pinned = true }
            // The upsert replaces the chat's local row with the changed copy.
            localPersistentRepository.db.localDataDao.upsert(ChatLocalPersistentDataDbEntity.fromDomain(ChatPersistentLocalData(data)))
        }
    }

    /** A chat that the server no longer has for this user: its rows go, with shortcut and notifications. */
    suspend fun onChatDeleted(chatId: ChatID) {
        // Rows are deleted before notifications are removed and shortcuts rebuilt.
        deleteChatFromDatabase(chatId)
        notificationModule.removeNotificationAndMarkAsRead(chatId)
        // All shortcuts are rebuilt after the rows are gone.
        shortcutManager.updateAllShortcuts()
    }

    suspend fun deleteChatFromDatabase(chatId: ChatID) {
        // Messages go before the chat row.
        dao.deleteMessagesByChatId(chatId.value)
        dao.deleteChatById(chatId.value)
    }

    suspend fun deleteFakeMarketingChatFromDatabase(chatId: ChatID) {
        // Same order in the OneSignal database: messages first, then the chat.
        oneSignalDb.oneSignalDao().deleteMessagesForChatId(chatId.value)
        oneSignalDb.oneSignalDao().deleteChatById(chatId.value)
    }

    suspend fun clearChatLocally(chatId: ChatID) {
        // The chat row stays; only its messages and community members are removed.
        dao.deleteMessagesByChatId(chatId.value)
        dao.deleteCommunityMembers(chatId.value)
    }

    /** Messages older than the chats' retention (30 days when a chat sets none) are deleted. */
    suspend fun clearOldMessages() {
        // The cutoff is now minus 30 days, i.e. 2,592,000,000 ms earlier.
        dao.deleteMessagesOlderThan(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(DEFAULT_RETENTION_DAYS))
    }

    suspend fun updateShortcuts() = shortcutManager.updateAllShortcuts()

    /** One notification channel for each stored chat (Android O and later). */
    suspend fun updateAllNotificationChannels() {
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        for (chat in dao.getAllChats()) {
            // Each chat is fully loaded through getChat, which blocks; chats without full data are
            // skipped.
            getChat(ChatID(chat.chatId))?.let { notificationChannelProvider.getChannelForChat(it) }
        }
    }

    /**
     * The debug screen empties the stores from a click: each runs on an IO thread and returns when
     * the store is empty. emptyHot drops the local data of the chats and the websocket position.
     */
    fun emptyHot() = runBlocking(Dispatchers.IO) {
        // Only the local-data database is cleared, and the stored websocket position is reset to
        // 0.
        localPersistentRepository.db.clearAllTables()
        appSp.putLong(0L, "last_ws_id")
    }

    /**
     * Blocks the caller until every table of the main database is empty.
     */
    fun emptyDb() = runBlocking(Dispatchers.IO) { database.clearAllTables() }

    /**
     * Blocks the same way for the OneSignal database.
     */
    fun emptyOneSignalDb() = runBlocking(Dispatchers.IO) { oneSignalDb.clearAllTables() }

    companion object {
        /**
         * Shared by the page limit, the chat sync counts and the older-messages fetch.
         */
        private const val PAGE_SIZE = 40
        private const val DEFAULT_RETENTION_DAYS = 30L
        /**
         * Stored in the default shared preferences, so the companion can read it with only a
         * Context.
         */
        private const val DB_NEED_REFETCH_KEY = "db_need_refetch"

        /** True until the first full sync after login succeeds (and on a fresh install). */
        fun getNeedDataRefetch(context: Context): Boolean =
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DB_NEED_REFETCH_KEY, true)

        /**
         * apply() writes the flag in the background; a read right after it already sees the new
         * value.
         */
        fun setNeedDataRefetch(context: Context, needRefetch: Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(DB_NEED_REFETCH_KEY, needRefetch).apply()
        }

        /** The contacts sync is locked while the local data waits for its refetch. */
        fun isLocked(context: Context): Boolean = getNeedDataRefetch(context)
    }
}
