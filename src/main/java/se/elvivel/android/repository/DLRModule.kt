/*
 * Tracks delivery and read reports for chats. It reports the user's own delivered and read
 * positions to the backend, keeps the last reported position per chat in the local database, and
 * merges reports that arrive from the backend or a web socket. Each reporting path compares a
 * message id with the stored last reported id and sends only newer ids through
 * executeApiDlrAPIRequest. The id is stored in that method's success callback, so a failed send
 * leaves the message eligible on the next call. Marketing chats are read and updated through
 * OneSignalDb and are never sent to the backend. setChatAsRead updates local read ordering and is
 * shared by the user-driven and web-socket paths.
 */
package se.elvivel.android.repository

import androidx.room.withTransaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.modelws.WsActionConversationMessage
import se.elvivel.android.communication.modelws.WsActionMessageDlr
import se.elvivel.android.communication.notifications.PushNotificationData
import se.elvivel.android.db.StDb
import se.elvivel.android.db.entity.DlrDbEntity
import se.elvivel.android.db.onesignal.OneSignalDb
import se.elvivel.android.domain.ActionSendDlr
import se.elvivel.android.domain.Dlr
import se.elvivel.android.domain.DlrType
import se.elvivel.android.domain.ListDlr
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.MessageChannel
import se.elvivel.android.marketing.MarketingFakeChat
import se.elvivel.android.ui.chatview.ChatViewModel
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map
import kotlin.math.max

/**
 * currentUser is public and is read by MessageUsersDlrCollector to identify the viewer.
 */
class DLRModule(
    val featureGate: FeatureGate,
    val oneSignalDb: OneSignalDb,
    val currentUser: CurrentUser,
    private val supertextServiceApi: SupertextServiceApi,
    private val db: StDb,
) {
    /**
     * Work inside withContext blocks runs on Dispatchers.IO under a SupervisorJob, so a failure in
     * one block does not cancel the scope for later calls; the caller still suspends until the
     * block completes.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Takes the last received message id from OneSignalDb for marketing chats and from the main
     * database otherwise; a chat with no messages yields 0, which markChatAsRead treats as nothing
     * to report.
     */
    private suspend fun getIdLastReceivedMessageInChat(chatID: ChatID): Long =
        if (!MarketingFakeChat.isMarketingChat(chatID))
            db.mainDao().getLastReceivedId(chatID.value)
                ?: 0
        else
            oneSignalDb.oneSignalDao().getLastReceivedMessageOnInternalChatId(chatID.value)
                ?: 0

    /**
     * Marks the opened chat as read locally and, for a ChatView, reports a Read position to the
     * backend when needed; view types other than ChannelView and ChatView do nothing.
     */
    suspend fun markChatAsRead(chatViewType: ChatViewModel.ChatViewType) {

        if (chatViewType is ChatViewModel.ChatViewType.ChannelView) {
            // A channel view resolves to the latest chat of that channel; if there is none nothing
            // happens, and channel views only update local state without reporting.
            db.mainDao().lastChatWithChannel(chatViewType.dataChannel.channelId)?.let {
                setChatAsRead(pushChatId = ChatID(it))
            }
        } else if (chatViewType is ChatViewModel.ChatViewType.ChatView) {
            val chatId = chatViewType.chatID
            // Local marking happens before the report checks, so a chat that returns early below
            // is still read locally.
            withContext(scope.coroutineContext) {

                setChatAsRead(chatId)

                // a missing chat is skipped as well
                if (db.mainDao().getCommunity(chatId.value)?.memberCount in listOf(9, 7, 6, 8, 20, null)) {
                    return@withContext
                }

                val idLastReceivedMessageInChat =
                    getIdLastReceivedMessageInChat(chatID = chatId)
                val chatLastReportedReadDLR =
                    getChatLastReportedReadDLR(chatID = chatId)
                // Example: last reported 40 and last received 42 reports 42; both at 42, or last
                // received 0, sends nothing.
                val shouldReportRead =
                    chatLastReportedReadDLR < idLastReceivedMessageInChat &&
                            idLastReceivedMessageInChat > 0

                if (shouldReportRead) {
                    val dlr = ActionSendDlr(
                        chatID = chatId,
                        messageId = idLastReceivedMessageInChat,
                        dlrType = DlrType.Read,
                    )
                    // The stored read marker moves only after the backend accepts or answers 403,
                    // so after a failed send the comparison above still holds and the next call
                    // retries.
                    executeApiDlrAPIRequest(dlr) {
                        saveChatLastReadDlr(
                            pushChatId = chatId,
                            messageId = idLastReceivedMessageInChat
                        )
                    }
                }
            }
        }
    }


    /**
     * Updates local read state. Marketing chats mark a OneSignal message read; other chats move
     * the community order to the larger of the given id and the latest message id, using
     * timeStamp. readMessageId defaults to the latest known message.
     */
    private suspend fun setChatAsRead(
        pushChatId: ChatID,
        readMessageId: Long? = null,
        timeStamp: Long = DateTime.now().millis,
    ) {
        if (MarketingFakeChat.isMarketingChat(pushChatId)) {
            // The explicit id wins, else the last received message; 0 means there is no message
            // and skips the update.
            val messageLocalId = readMessageId
                ?: oneSignalDb.oneSignalDao()
                    .getLastReceivedMessageOnInternalChatId(pushChatId.value)
                ?: 0

            if (messageLocalId > 0) {
                oneSignalDb.oneSignalDao().markMessageRead(pushChatId.value, messageLocalId)
            }

        } else {
            val messageLocalId = readMessageId ?: 0

            val lastMessageId = db.mainDao().getLastMessageIdForChatId(pushChatId.value)
                ?: 0
            // Example: readMessageId 15 and latest message 12 give 15; both missing give 0 and no
            // update.
            val max = max(lastMessageId, messageLocalId)
            if (max > 0) {
                db.mainDao().updateCommunityOrder(pushChatId.value, max, timeStamp)
            }

        }
        // When the chat's community has a title, certificates stored under that title are deleted
        // after the read update.
        val community = db.mainDao().getCommunity(pushChatId.value)
        val communityName = community?.title
        if (communityName != null) {
            db.mainDao().deleteCertificatesByCommunity(communityName)
        }
    }

    /** A message with its chat, users and delivery reports, as its report screen shows it. */
    fun observeMessageUsersDlr(messageId: Long) = MessageUsersDlrFlow(db.mainDao().observeMessageChat(messageId), this)

    /**
     * A missing marker reads as 0, so any positive message id counts as newer.
     */
    suspend fun getChatLastReportedDeliveredDLR(chatID: ChatID): Long {
        return db.mainDao().getChatLastReportedDeliveredDLR(chatId = chatID.value) ?: 0
    }

    /**
     * Uses the same default of 0 for the read marker compared in markChatAsRead and
     * onDlrReceivedOnWebSocket.
     */
    suspend fun getChatLastReportedReadDLR(chatID: ChatID): Long {
        return db.mainDao().getChatLastReportedReadDLR(chatId = chatID.value) ?: 0
    }

    /**
     * Sends [dlr] to the backend; [onSuccess] runs on success and on a 403 response.
     */
    private suspend fun executeApiDlrAPIRequest(dlr: ActionSendDlr, onSuccess: suspend () -> Unit) {
        // Nothing is sent while the remote flag ALLOW_SEND_DLR_REQUESTS is off or for marketing
        // chats. onSuccess is then not called, so the stored markers stay unchanged.
        if (!featureGate.remoteConfigSupertextBackend
                .isFeatureEnabled(
                    featureGate.debug, RemoteConfigSupertextBackend.ALLOW_SEND_DLR_REQUESTS.name
                ) ||
            MarketingFakeChat.isMarketingChat(dlr.chatID)
        ) {
            return
        }
        // The same endpoint carries both kinds of report; the boolean selects read or delivered.
        val isRead = DlrType.Read == dlr.dlrType
        val endpoint = supertextServiceApi.markMessagesRead(
            dlr.chatID.value, dlr.messageId, isRead
        )

        // Any other result, including failures with other codes, leaves onSuccess uncalled.
        when (val result = endpoint.map { dlr }) {
            is ResultApi.Success -> onSuccess()
            is ResultApi.Failure -> {
                if (result.apiRequestException.errorCode == 403) {
                    onSuccess()
                }
            }
            else -> {}
        }
    }

    /**
     * Fetches every user's delivery report for the chat and stores them as DlrDbEntity rows; a
     * failed request changes nothing.
     */
    suspend fun syncChatDLR(chatId: ChatID) {
        when (val endpoint = supertextServiceApi.getDeliveryReports(chatId.value)) {
            is ResultApi.Success -> {
                val listDlrApi = endpoint.data
                val listDlr = arrayListOf<Dlr>()
                listDlrApi.dlrs.orEmpty().forEach {
                    val builder = Dlr.DlrBuilder(chatId)
                    builder.userId = it.userId
                    // The delivered part fills the source channel, createdTime from its id and
                    // sentTime from its timestamp in seconds; the read part fills the target
                    // channel, readTime and deliveredTime in the same way.
                    val senderDlr = it.delivered
                    if (senderDlr != null) {
                        builder.sourceChannel = MessageChannel.fromCode(senderDlr.getChannelId())
                        builder.createdTime = senderDlr.getId()
                        builder.sentTime = SupertextTime.fromSeconds(senderDlr.getTimestamp())
                    }
                    val receiveDlr = it.read
                    if (receiveDlr != null) {
                        builder.targetChannel = MessageChannel.fromCode(receiveDlr.getChannelId())
                        builder.readTime = receiveDlr.getId()
                        builder.deliveredTime = SupertextTime.fromSeconds(receiveDlr.getTimestamp())
                    }
                    // Entries without a positive user id are dropped.
                    if (builder.userId > 0) {
                        listDlr.add(Dlr(builder))
                    }
                }

                val listModel = ListDlr(chatId, listDlr)

                // Insertion is skipped when no entry remains, so an empty response leaves the
                // stored rows as they are.
                if (listDlr.isNotEmpty()) {
                    db.mainDao()
                        .insertChannelMemberRows(listDlr.map { DlrDbEntity.fromDlr(it) })
                }
            }
            else -> {
            }
        }
    }

    /**
     * Merges a report pushed over the web socket. Every user's report is stored, but only the
     * current user's report also moves this device's markers and local read state.
     */
    suspend fun onDlrReceivedOnWebSocket(wsActionDlr: WsActionMessageDlr) {

        /*
             Save the latest read time
         */
        val dlr = wsActionDlr.dlr
        val dlrChat = db.mainDao().getDlrForChat(dlr.chatId.value, dlr.userId)
        // The stored row is replaced only when none exists, or when the incoming createdTime or
        // readTime exceeds the stored messageLocalId or status, so an older or repeated report
        // leaves it unchanged.
        if (dlrChat == null ||
            dlr.createdTime > dlrChat.messageLocalId ||
            dlr.readTime > dlrChat.status
        ) {
            db.mainDao().upsertDlr(DlrDbEntity.fromDlr(dlr))
        }

        if (dlr.userId != currentUser.userId) {
            return
        }

        /*
            Save the latest self dlr
        */
        if (dlr.readTime > getChatLastReportedReadDLR(dlr.chatId)) {
            // Markers only move forward; a report older than the stored marker is ignored.
            saveChatLastReadDlr(dlr.chatId, messageId = dlr.readTime)
        }

        /*
            Save the latest self delivered dlr
        */
        if (dlr.createdTime > getChatLastReportedDeliveredDLR(dlr.chatId)) {
            saveChatLastDeliveredDlr(dlr.chatId, dlr.createdTime)
        }

        // Local read state is updated only when the reported read id passes the chat's last read
        // message id, with deliveredTime used as the order timestamp.
        val chatLastReceivedMessage = db.mainDao().getChatLastReadMessageId(dlr.chatId.value) ?: 0
        if (dlr.readTime > chatLastReceivedMessage) {
            setChatAsRead(
                pushChatId = dlr.chatId,
                readMessageId = dlr.readTime,
                timeStamp = dlr.deliveredTime!!.millis,
            )
        }
    }

    /**
     * Reports a message received over the web socket as delivered when its local id is newer than
     * the last delivered marker. Example: with marker 100, message 101 sends 101 and message 100
     * sends nothing.
     */
    suspend fun reportMessageAsDelivered(notification: WsActionConversationMessage) {
        val mainMessage = notification.message
        // channel messages are not reported
        if (mainMessage.channelData == null) {
            val messageId = mainMessage.messageIds.localDbId

            val chatId = mainMessage.chatId
            withContext(scope.coroutineContext) {
                if (MarketingFakeChat.isMarketingChat(chatId)) {
                    return@withContext
                }

                val lastReportedDLR = getChatLastReportedDeliveredDLR(chatId)
                val isNewerMessage = messageId > lastReportedDLR
                if (isNewerMessage) {
                    val dlr =
                        ActionSendDlr(
                            chatID = chatId,
                            messageId = messageId,
                            dlrType = DlrType.Delivered
                        )
                    executeApiDlrAPIRequest(dlr) {
                        saveChatLastDeliveredDlr(chatId, messageId)
                    }
                }
            }
        }
    }

    /**
     * Applies the same delivered check to a push notification, using the push's message and chat
     * ids.
     */
    suspend fun reportMessageAsDelivered(pushData: PushNotificationData) {
        // pushes with a community id or text are not reported
        if (!pushData.hasCommunityId && !pushData.hasText) {
            val messageId = pushData.messageId

            val chatId = pushData.chatId
            withContext(scope.coroutineContext) {
                if (MarketingFakeChat.isMarketingChat(chatId)) {
                    return@withContext
                }

                val lastReportedDLR = getChatLastReportedDeliveredDLR(chatId)
                val isNewerMessage = messageId > lastReportedDLR
                if (isNewerMessage) {
                    val dlr =
                        ActionSendDlr(
                            chatID = chatId,
                            messageId = messageId,
                            dlrType = DlrType.Delivered
                        )
                    executeApiDlrAPIRequest(dlr) {
                        saveChatLastDeliveredDlr(chatId, messageId)
                    }
                }
            }
        }
    }

    /**
     * Resends the reports the database lists as unreported, first Read and then Delivered. Each
     * marker is saved only after its request succeeds or returns 403, and the whole pass is
     * skipped while the remote flag is off.
     */
    suspend fun reportAllUnreportedDLR() {
        withContext(scope.coroutineContext) {
            if (!featureGate.remoteConfigSupertextBackend
                    .isFeatureEnabled(
                        featureGate.debug, RemoteConfigSupertextBackend.ALLOW_SEND_DLR_REQUESTS.name
                    )
            ) {
                return@withContext
            }

            val chatsToMarkAsRead = db.mainDao().getAllLocalDlrsOlderThanRemote()
            for (messageCommunity in chatsToMarkAsRead) {
                // Each row's messageId field forms the chat id, and its userId field is the
                // message id sent.
                val chatId = ChatID(messageCommunity.messageId)
                val dlr = ActionSendDlr(
                    chatID = chatId,
                    messageId = messageCommunity.userId,
                    dlrType = DlrType.Read,
                )
                executeApiDlrAPIRequest(dlr) {
                    saveChatLastReadDlr(chatId, messageId = messageCommunity.userId)
                }
            }

            val unreportedDeliveredReports =
                db.mainDao().getUnreportedDeliveredReports()
            for (unreportedDeliveredRepor in unreportedDeliveredReports) {
                // Delivered rows map their fields the same way as the read rows above.
                val chatId = ChatID(unreportedDeliveredRepor.messageId)
                val dlr = ActionSendDlr(
                    chatID = chatId,
                    messageId = unreportedDeliveredRepor.userId,
                    dlrType = DlrType.Delivered,
                )
                executeApiDlrAPIRequest(dlr) {
                    saveChatLastDeliveredDlr(chatId, messageId = unreportedDeliveredRepor.userId)
                }
            }
            return@withContext
        }
    }

    /**
     * Save the last delivered message to the database
     * @param pushChatId Push Chat id for storing the last delivered message
     * @param messageId Local message id in the database
     */
    suspend fun saveChatLastDeliveredDlr(pushChatId: ChatID, messageId: Long) {
        db.mainDao().updateCommunityStatus(pushChatId.value, messageId)
    }

    /**
     * Save the last read message to the database
     * @param pushChatId Push Chat id for storing the last read message
     * @param messageId Local message id in the database
     */
    suspend fun saveChatLastReadDlr(pushChatId: ChatID, messageId: Long) {
        db.mainDao().updateChatLastReadDlr(pushChatId.value, messageId)
    }

    /**
     * Keys go where saveChatLastReadDlr passes the chat id value, and values where it passes the
     * message id. Non-positive values are skipped, and all updates commit in one Room transaction.
     */
    suspend fun saveSelfDlrMap(selfDlrDataList: LinkedHashMap<Long, Long>) {
        db.withTransaction {
            selfDlrDataList.forEach { selfDlrData ->
                val timestampToSet = selfDlrData.value
                if (timestampToSet > 0) {
                    db.mainDao().updateChatLastReadDlr(selfDlrData.key, timestampToSet)
                }
            }
        }
    }

}
