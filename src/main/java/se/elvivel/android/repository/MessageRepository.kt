/*
 * Keeps the local message database and the chat server in step for message actions and outgoing
 * sends. Outgoing messages are first stored with a Sending status and a per-chat client id
 * (saveNewOutgoingMessage or saveNewOutgoingMessagesList). sendChatMessage then picks one of three
 * request paths and settles the stored message as Sent, NotSent or deleted through
 * updateSentMessage and updateMessageStatus. Most writes end in updateChatLastMessage, which
 * refreshes the chat's last-message state and may mark the chat read through setChatAsRead.
 * Delete, pin and favorite calls turn message lists into server id lists, remove locally what the
 * server accepted, and log successes to the stats module.
 */
package se.elvivel.android.repository

import java.util.UUID
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.joda.time.DateTime
import se.elvivel.android.app.message.MessageProgressReport
import se.elvivel.android.communication.api2.CountingRequestBody
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.StDb
import se.elvivel.android.db.entity.MentionEntity
import se.elvivel.android.domain.SendMessageResponse
import se.elvivel.android.domain.api.UploadFileResponseApi
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.api.AddToFavoriteMessageApi
import se.elvivel.android.domain.api.DeleteMessageResponseApi
import se.elvivel.android.domain.api.MessagesIdsApi
import se.elvivel.android.domain.api.Warning
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.attachments.StickerAttachment
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.Message.MessageText
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.domain.message.toMessageDbEntity
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.ui.common.RateTheAppDialog
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map
import se.elvivel.librarynetwork.api.mapImmediate

/**
 * The database handle and the service API are public so other code can reach them; the remaining
 * collaborators stay private.
 */
class MessageRepository constructor(
    val db: StDb,
    private val currentUser: CurrentUser,
    private val path: SupertextPath,
    private val rateTheAppDialog: RateTheAppDialog,
    private val exceptionReporter: ExceptionReporter,
    val serviceApi: SupertextServiceApi,
    private val statsModule: StatsModule,
) {

    /**
     * Turns each id into its decimal string, e.g. 17 becomes "17", to build the id list the hide
     * endpoint takes, and returns the server result unchanged.
     */
    suspend fun deleteMessages(chatId: Long, localDbIds: List<Long>): ResultApi<DeleteMessageResponseApi> {
        val ids = localDbIds.map { it.toString() }
        val messagesIdsApi = MessagesIdsApi(ids)

        return serviceApi.hideMessages(chatId, messagesIdsApi)
    }

    /**
     * Removes rows by local database id only; nothing is sent to the server.
     */
    suspend fun deleteLocalMessages(messageIds: List<Long>) {
        db.mainDao()
            .deleteMessages(messageIds)
    }

    suspend fun deleteLocalMessagesByIds(messageRemoteIds: List<String>) {
        // Each id must be a decimal number string: toLong throws NumberFormatException on anything
        // else, and the list conversion stops before the DAO is reached.
        val rawIds = messageRemoteIds.map { it.toLong() }
        db.mainDao()
            .deleteMessagesByRemoteIds(rawIds)
    }

    suspend fun pinMessages(
        chatId: Long,
        ids: ArrayList<Long>,
    ): ResultApi<Unit> {
        // Ids go to the server as strings, e.g. [5, 9] becomes ["5", "9"].
        val localIds = ids.map { it.toString() }
        val messageIdsApi = MessagesIdsApi(localIds)
        val result = serviceApi.pinMessages(
            chatId,
            messageIdsApi
        )
        // The pin is logged to stats inside map on the API result, whose data becomes the value of
        // the logging call.
        return result.map {
            statsModule.logPinMessage()
        }
    }

    suspend fun unpinMessages(
        chatId: Long,
        ids: ArrayList<Long>
    ): ResultApi<Unit> {
        val localIds = ids.map { it.toString() }
        val messageIdsApi = MessagesIdsApi(localIds)
        val result = serviceApi.deletePinnedMessages(
            chatId,
            messageIdsApi
        )
        // Logged to stats inside map on the result, in the same way as the pin.
        return result.map {
            statsModule.logUnpinMessage()
        }
    }

    suspend fun setMessageFavorite(
        chatId: Long,
        messageId: Long
    ): ResultApi<*> {
        // The chat id goes in the request body while the message id goes in the path.
        val addToFavoriteApi = AddToFavoriteMessageApi(chatId)
        val result = serviceApi.starMessage(messageId, addToFavoriteApi)
        return result
            .map {
                statsModule.logAddMessageToFavorite()
            }
    }

    suspend fun removeMessageFromFavorite(
        messageId: Long
    ): ResultApi<*> {
        // Only the message id is needed to remove a favorite; the chat is not sent.
        val result = serviceApi.unstarMessage(messageId)
        return result
            .map {
                statsModule.logRemoveMessageToFavorite()
            }
    }

    /*
     * The message actions of the chat screen: the selected messages all belong to one chat, and the
     * server knows them by their server ids.
     */

    /** Hides the messages for this user; those the server accepted are removed locally. */
    suspend fun deleteMessagesForMe(messages: List<Message>): ResultApi<DeleteMessageResponseApi> =
        serviceApi.hideMessages(messages.first().chatId.value, MessagesIdsApi(messages.map { it.messageIds.remoteServerId.toString() }))
            .also { deleteAcceptedLocally(messages, it) }

    /** Deletes the messages for every member; those the server accepted are removed locally. */
    suspend fun deleteMessagesForEverybody(messages: List<Message>): ResultApi<DeleteMessageResponseApi> =
        serviceApi.deleteMessages(messages.first().chatId.value, MessagesIdsApi(messages.map { it.messageIds.remoteServerId.toString() }))
            .also { deleteAcceptedLocally(messages, it) }

    /**
     * Nothing is deleted unless the call succeeded. Ids are compared as strings, so with server
     * ids 1, 2 and 3 and one blocking warning for "2", messages 1 and 3 are deleted locally and 2
     * stays.
     */
    private suspend fun deleteAcceptedLocally(messages: List<Message>, result: ResultApi<DeleteMessageResponseApi>) {
        if (result !is ResultApi.Success) return
        val refused = result.data.warnings.orEmpty().filter { it.isBlocking }.map { it.messageId }
        deleteLocalMessages(messages.filter { it.messageIds.remoteServerId.toString() !in refused }.map { it.messageIds.localDbId })
    }

    /** Messages never sent exist only here. */
    suspend fun deleteMessages(messages: List<Message>) = deleteLocalMessages(messages.map { it.messageIds.localDbId })

    /** The messages a blocking warning names go back to not sent. */
    suspend fun markMessagesNotSent(messages: List<Message>, warnings: List<Warning>) {
        // Only warnings with isBlocking count; a message whose server id string is in that list
        // gets the NotSent code, and each match is a separate DAO write.
        val blocked = warnings.filter { it.isBlocking }.map { it.messageId }
        messages.filter { it.messageIds.remoteServerId.toString() in blocked }
            .forEach { db.mainDao().updateSendingStatus(it.messageIds.localDbId, MessageSendingStatus.NotSent.code) }
    }

    /**
     * The chat id comes from the first message, so an empty list throws NoSuchElementException
     * before any request is made.
     */
    suspend fun pinMessages(messages: List<Message>): ResultApi<Unit> =
        pinMessages(messages.first().chatId.value, ArrayList(messages.map { it.messageIds.remoteServerId }))

    /**
     * Same as pinning: the first message gives the chat id, and the server ids become the id list.
     */
    suspend fun unpinMessages(messages: List<Message>): ResultApi<Unit> =
        unpinMessages(messages.first().chatId.value, ArrayList(messages.map { it.messageIds.remoteServerId }))

    suspend fun addToFavorites(messages: List<Message>) {
        // One request per message, run one after another; the results are not checked, so a
        // failure for one message does not stop the rest.
        for (message in messages) setMessageFavorite(message.chatId.value, message.messageIds.remoteServerId)
    }

    suspend fun removeFromFavorites(messages: List<Message>) {
        for (message in messages) removeMessageFromFavorite(message.messageIds.remoteServerId)
    }

    /**
     * Sends the chat id, the author's user id and the message's server id.
     */
    suspend fun reportMessage(message: Message) =
        serviceApi.reportMessage(message.chatId.value, message.userId, message.messageIds.remoteServerId)

    suspend fun saveNewOutgoingMessage(
        message: Message,
    ): Message {
        // The copy is forced to Sending whatever status the caller's message had.
        val messageBuilder = MessageBuilder
            .copyOf(
                message,
                status = MessageSendingStatus.Sending
            )

        // The client id comes from the chat's current highest value, so two saves in the same chat
        // get different ids only if the first one is stored before the second asks.
        val clientId = getNextClientIdForChat(message.chatId.value)
        messageBuilder.clientId = clientId

        val modifiedMessage = Message(messageBuilder)
        val localId = db.mainDao()
            .upsertMessage(modifiedMessage.toMessageDbEntity())
        val messageWithDbIdBuilder = MessageBuilder
            .copyOf(modifiedMessage)
        // The upsert result is taken as the new row id only when it is positive; a null or 0
        // result keeps the id the message already had.
        messageWithDbIdBuilder.rowId =
            if (localId != null && localId > 0L) localId else message.messageIds.localDbId
        val messageWithDbId = Message(messageWithDbIdBuilder)

        val messageIds = messageWithDbId.messageIds

        val modifiedMessageLocalDbId = messageIds.localDbId
        val modifiedMessageText = messageWithDbId.messageText
        val modifiedMessageMentions = modifiedMessageText?.mentions
        if (!modifiedMessageMentions.isNullOrEmpty()) {
            // Only Mention items are stored, each tied to the new local row id; the call is keyed
            // by the message's server id.
            db.mainDao().replaceOccupations(
                modifiedMessageMentions.filterIsInstance<Mention>().map { mention ->
                    MentionEntity(
                        chatId = mention.chatID,
                        messageLocalId = modifiedMessageLocalDbId,
                        name = mention.serverUserName,
                        userStId = mention.userStId,
                        messageServerId = mention.messageServerId
                    )
                },
                listOf(messageIds.remoteServerId)
            )
        }

        // The chat's last-message state is refreshed only after the row and its mentions are
        // written.
        updateChatLastMessage(messageWithDbId)
        return messageWithDbId
    }

    suspend fun saveNewOutgoingMessagesList(
        chatId: ChatID,
        sourceMessagesList: ListMessages,
        parentMessage: Message?,
    ): ListMessages {
        val dbId = chatId.value
        // Client ids are handed out in a row: if the next id is 1005, three messages get 1005,
        // 1006 and 1007.
        var clientId: Long = getNextClientIdForChat(dbId)

        val messagesList = mutableListOf<Message>()

        sourceMessagesList.messages.forEach { sourceMessage ->
            val messageBuilder = MessageBuilder
                .copyOf(
                    sourceMessage,
                    status = MessageSendingStatus.Sending,
                )
            // Every message in the batch is top level and quotes the same parent, which may be
            // null.
            messageBuilder.isTopLevel = true
            messageBuilder.clientId = clientId
            messageBuilder.quotedMessage = parentMessage

            val modifiedMessage = Message(messageBuilder)
            // The counter is raised after the message is built, so the first message keeps the
            // starting id.
            clientId += 1
            val localId = db.mainDao()
                .upsertMessage(modifiedMessage.toMessageDbEntity())

            val messageWithDbIdBuilder = MessageBuilder
                .copyOf(modifiedMessage)
            messageWithDbIdBuilder.rowId =
                if (localId != null && localId > 0L) localId else sourceMessage.messageIds.localDbId
            val messageWithDbId = Message(messageWithDbIdBuilder)
            messagesList.add(messageWithDbId)
        }

        // Only the last message of the batch updates the chat; an empty batch leaves the chat
        // unchanged and returns an empty list.
        if (messagesList.isNotEmpty()) {
            val lastMessage = messagesList.last()
            updateChatLastMessage(lastMessage)
        }
        return ListMessages.fromList(messagesList)
    }

    suspend fun sendChatMessage(
        message: Message,
        listener: (MessageProgressReport) -> Unit,
    ): ResultApi<*> {

        // The message is put back to Sending first, so a retry of a NotSent message shows as in
        // progress while the request runs.
        updateMessageStatus(message, MessageSendingStatus.Sending)

        val attachment = message.attachment

        // Only an attachment whose file resolves locally is uploaded as a file
        val isFileMessage = attachment != null && attachment.hasFile() &&
                attachment.requiredFile.resolveUri(path) != null

        // Channel data picks the V2 path, with or without a file; without it the V1 text or
        // multipart endpoint is used.
        val hasChannelData = message.channelData != null

        val apiResult = when {

            !isFileMessage -> {
                if (hasChannelData) {
                    // A null listener tells sendRequestV2Message not to upload anything.
                    sendRequestV2Message(message, null)
                } else {
                    sendRequestMessage(message)
                }
            }
            else -> {
                exceptionReporter.reportMessage("Sending file: ${attachment?.requiredFile}")
                //V2
                if (hasChannelData) {
                    sendRequestV2Message(message, listener)
                }
                //V1
                else {
                    sendRequestMessageWithFile(message, listener)
                }
            }
        }

        // A success is expected to carry a SendMessageResponse; the cast throws ClassCastException
        // if the data has another type.
        val sendReport = when (apiResult) {
            is ResultApi.Success -> apiResult.data as SendMessageResponse
            is ResultApi.Failure -> {
                val apiRequestException = apiResult.apiRequestException
                // The report names the message by its client id, because it may have no server id
                // yet.
                val localMessageId = message.messageIds.clientId
                val hasAttachment = message.hasAttachment()
                val sticker = message.hasStickerAttachment()
                val yo = message.hasYoPingAttachment()
                ExceptionReporter
                    .reportException(
                        " Send message error $apiRequestException" +
                                " client_id=$localMessageId" +
                                " chatid=${message.chatId}" +
                                " fl=$hasAttachment" +
                                " st= $sticker" +
                                " yo=$yo",
                        apiResult.apiRequestException
                    )
                val sendingStatus = MessageSendingStatus.NotSent
                updateMessageStatus(message, sendingStatus)

                // On failure the method returns before updateSentMessage, so no sent counters or
                // delivery steps run.
                return apiResult
            }
            else -> {
                // Any other result kind is also treated as not sent.
                updateMessageStatus(message, MessageSendingStatus.NotSent)
                return apiResult
            }
        }
        //Report Ok


        updateSentMessage(message, sendReport)

        if (isFileMessage) {
            // File sends report a final 100 percent after the server result, even if the upload
            // callback already reached 100.
            listener(MessageProgressReport.create(100f, message))
        }
        // If only text
        if (!message.hasAttachment()) {
            // Text-only sends and sends with an attachment raise different counters in the
            // rate-the-app dialog.
            rateTheAppDialog.updateSentCount()
        } else {
            rateTheAppDialog.updateSentMediaCount()
        }

        return apiResult
    }

    suspend fun sendRequestMessage(
        message: Message,
    ): ResultApi<*> {

        // The V1 text request is a flat string map of form fields.
        val map = mutableMapOf<String, String>()

        val messageWithMentions = message.messageText.splitTextAndMentions()

        val messageText = messageWithMentions.first

        map["message"] = messageText
        // The creation time is sent in epoch seconds.
        map["created_at"] = message.createdAt.epochSeconds.toString()
        map["client_id"] = message.messageIds.clientId.toString()
        // Each attachment check writes the attachment[type] key; sticker sends also carry the
        // sticker id, and location sends carry latitude and longitude as decimal strings.
        if (message.hasStickerAttachment()) {
            map["attachment[type]"] = "sticker_v2"
            map["attachment[id]"] = (message.attachment as StickerAttachment).messageId.toString()
        }
        if (message.hasYoPingAttachment()) {
            //TODO move to constants
            map["attachment[type]"] = AttachmentType.YO_PING.typeName
        }
        if (message.hasLocationAttachment()) {
            map["attachment[type]"] = AttachmentType.LOCATION.typeName
            map["location[lat]"] = message.asLocation().locationData.latitude.toString()
            map["location[lng]"] = message.asLocation().locationData.longitude.toString()
        }


        // A quoted parent is referred to by its server id.
        message.parentMessage?.let {
            map["quoted_message_id"] = it.messageIds.remoteServerId.toString()
        }

        val messageMentions = messageWithMentions.second

        messageMentions?.forEach { mention ->
            map["metadata[mentions][]"] = mention
        }


        val chatId = message.chatId.value
        // The mention list is passed to the API call as its own argument as well.
        val apiResponse = serviceApi
            .sendMessage(chatId, map, messageMentions)

        return apiResponse
            .map {
                // The JSON answer is read into a SendMessageResponse through the file-level
                // helper.
                it.asMessageDebugData()
            }
    }

    suspend fun sendRequestMessageWithFile(
        message: Message,
        listener: ((MessageProgressReport) -> Unit)?,
    ): ResultApi<*> {

        val map = mutableMapOf<String, RequestBody>()
        // The multipart request always carries an async field set to "true".
        map["async"] = "true".toRequestBody(MultipartBody.FORM)

        val messageWithMentions = message.messageText.splitTextAndMentions()
        val messageText = messageWithMentions.first

        map["message"] = messageText.toRequestBody(MultipartBody.FORM)

        // Every text field is wrapped as a form-data request body.
        map["created_at"] = message.createdAt.epochSeconds.toString()
            .toRequestBody(MultipartBody.FORM)

        map["client_id"] = message.messageIds.clientId.toString()
            .toRequestBody(MultipartBody.FORM)

        message.parentMessage?.let {
            map["quoted_message_id"] = it.messageIds.remoteServerId.toString()
                .toRequestBody(MultipartBody.FORM)
        }

        // Only audio attachments send is_voice, taken from the audio attachment's flag.
        if (message.attachment?.type == AttachmentType.AUDIO) {
            map["is_voice"] = message.asAudio().isVoice.toString()
                .toRequestBody(MultipartBody.FORM)
        }
        // The file part reports upload progress through the listener, if there is one.
        val body = createProgressRequestBody(message, listener)
        val filename = attachmentFileName(message)
        Logcat.d("[FILE] filename $filename")
        // The file goes in the multipart part named "attachment".
        val multipartBodyPart =
            MultipartBody.Part.createFormData("attachment", filename, body)

        val chatId = message.chatId.value

        val messageMentions = messageWithMentions.second

        // Each mention user id becomes its own request body; a null mention list stays null.
        val mentionBodies = messageMentions?.map { mention ->
            mention.toRequestBody()
        }
        val apiResponse = serviceApi
            .sendMessageWithAttachment(
                chatId,
                map,
                multipartBodyPart,
                mentionBodies
            )

        return apiResponse
            .map {
                it.asMessageDebugData()
            }
    }

    private fun createProgressRequestBody(
        message: Message,
        listener: ((MessageProgressReport) -> Unit)?,
    ): CountingRequestBody {
        // Requires an attachment with a file: the !! throws NullPointerException when there is
        // none.
        val file = message.attachment!!.requiredFile
        val body = file.getOutgoingFile(path).asRequestBody(file.fileType.mimeType.toMediaType())
        // lastProgress belongs to this one body, so each upload begins counting from zero.
        var lastProgress = 0f
        return CountingRequestBody(body) { bytesWritten, contentLength ->
            if (listener != null) {
                // Progress is a percentage: 512 of 2048 bytes gives 1.0 × 512 / 2048 × 100 = 25.
                val progress = 1.0f * bytesWritten / contentLength.toFloat() * 100

                //Report only updates greater than 1%
                if (progress - lastProgress > 1 || progress == 100f) {

                    val messageProgressReport = MessageProgressReport.create(progress, message)

                    listener.invoke(messageProgressReport)

                    lastProgress = progress
                }
            }
        }
    }

    suspend fun sendRequestV2Message(
        message: Message,
        listener: ((MessageProgressReport) -> Unit)?,
    ): ResultApi<*> {
        // The text and mention split is done before any upload and handed to the channel send.
        val messageWithMentions = message.messageText.splitTextAndMentions()

        val fileResponse: ResultApi<UploadFileResponseApi?>
        // A null listener means no file, so nothing is uploaded and the send gets a null
        // file id.
        when (listener) {
            //Message with no attachment
            null -> {
                fileResponse = ResultApi.Success(null)
            }
            else -> {
                //Message with attachment
                val body = createProgressRequestBody(message, listener)
                val filename = attachmentFileName(message)


                // The upload uses the part name "file", unlike the V1 multipart endpoint.
                val multipartBodyPart =
                    MultipartBody.Part.createFormData("file", filename, body)

                fileResponse = serviceApi
                    .uploadFilestorageFile(
                        multipartBodyPart
                    )
            }
        }

        // The channel send runs inside mapImmediate on the upload result, using its file id: a post
        // to the channel, or a comment when the channel data names a post (SendRequestV2MessageUpload).
        return fileResponse
            .mapImmediate { uploadFileResponse ->
                SendRequestV2MessageUpload(message, this, messageWithMentions)(uploadFileResponse)
            }
            .map {
                // The send result is turned into a JSON tree with Gson and then read as a
                // SendMessageResponse, so the caller's cast gets the same type as on the V1 paths.
                com.google.gson.Gson().toJsonTree(it).asMessageDebugData()
            }
    }

    suspend fun updateSentMessage(
        modifiedMessage: Message,
        sendReport: SendMessageResponse,
    ) {
        // A spam verdict deletes the local copy instead of marking it sent.
        if (sendReport.status == "spam") {
            val localDbId = modifiedMessage.messageIds.localDbId
            deleteLocalMessages(listOf(localDbId))
            return
        }
        // For an async answer the message is marked Sent at once, and no server id or receive time
        // is stored.
        if (sendReport.isAsync) {
            updateMessageStatus(modifiedMessage, MessageSendingStatus.Sent)
            return
        }
        val debugData = modifiedMessage.asMessageDebugData()
        val messageId = sendReport.id
        val sendFailMessage =
            "Repository.updateSentMessage() [sendReport.messageId: $messageId]. $debugData "

        // Every synchronous success is also sent to the exception reporter with the message's
        // debug text.
        exceptionReporter
            .reportMessage(sendFailMessage)

        // The server id and receive time are written only when the server returned a positive id;
        // the receive time comes in seconds and is stored in milliseconds.
        if (sendReport.id > 0) {
            db.mainDao()
                .updateMessageStatus(
                    modifiedMessage.messageIds.localDbId,
                    SupertextTime.fromSeconds(sendReport.receivedAt).millis,
                    sendReport.id,
                )
        }
        // The in-memory copy is updated even when the database was not, so the chat state below
        // sees Sent and the receive time.
        val messageBuilder = MessageBuilder
            .copyOf(
                modifiedMessage,
                receivedAt = SupertextTime.fromSeconds(sendReport.receivedAt),
                status = MessageSendingStatus.Sent
            )


        if (sendReport.id > 0) {
            messageBuilder.messageId = sendReport.id
        }
        val message = Message(messageBuilder)
        // Attachment files are told they were delivered only on this synchronous path.
        message
            .attachment
            ?.file
            ?.onAttachmentDelivered(path)

        updateChatLastMessage(message)
    }

    /** A message that came over the websocket (already stored) becomes its chat's last message. */
    suspend fun saveWsMessage(message: Message) = updateChatLastMessage(message)

    suspend fun updateChatLastMessage(
        lastMessage: Message,
        totalUnreadCount: Int = -1,
        readMarker: Boolean = false,
    ) {
        // A message with a non-blank source alias never changes the chat's last-message state.
        if (lastMessage.sourceIdAlias.isNotNullOrBlank()) {
            return
        }
        val serverId = lastMessage.messageIds.remoteServerId
        val chatId = lastMessage.chatId

        // A message with no positive server id only writes its sending status code for the chat
        // and skips the read-state work.
        if (serverId <= 0) {
            db.mainDao()
                .updateMemberRole(chatId.value, lastMessage.sendingStatus.code)
            return
        }

        // The stored value drives the read state; when it is null, updateMessageState is skipped
        // but the read marking below still runs.
        val lastMessageTimestamp = chatId
            .let {
                db.mainDao()
                    .getChatLastReadMessageId(it.value)
            }

        if (lastMessageTimestamp != null) {
            // totalUnreadCount defaults to -1, so a caller that gives no count always gets the
            // DAO's count; a count given by the caller is used only when the stored value is 0.
            val sawAll: Int = when {
                lastMessageTimestamp != 0L || totalUnreadCount < 0 ->
                    db.mainDao()
                        .deleteMessageDlrs(chatId.value, lastMessageTimestamp)

                else -> totalUnreadCount
            }

            // The larger of the two ids is stored: server id 500 and stored value 480 give 500.
            db.mainDao().updateMessageState(
                chatId.value,
                maxOf(serverId, lastMessageTimestamp),
                sawAll,
                lastMessage.sendingStatus.code
            )
        }

        // Own messages, or callers passing readMarker, also mark the chat read up to this
        // message's server id.
        if ((lastMessage.isOwnMessage() || readMarker)) {
            setChatAsRead(chatId, lastMessage.chatStId, serverId)
        }
    }

    suspend fun updateMessageStatus(
        message: Message,
        sendingStatus: MessageSendingStatus,
    ) {
        // The status change builds a new message copy; the caller's message object is left as it
        // was.
        val messageBuilder = MessageBuilder
            .copyOf(message, status = sendingStatus)

        val modifiedMessage = Message(messageBuilder)
        // The chat state is refreshed before the message row's own status is written.
        updateChatLastMessage(modifiedMessage)
        db.mainDao()
            .updateLastReadMessage(modifiedMessage.messageIds.localDbId, sendingStatus.code)
    }

    suspend fun setChatAsRead(
        chatId: ChatID,
        chatStId: String?,
        lastMessageTimestamp: Long,
    ) {

        val lastViewedMessageTimestamp: Long? = chatId
            .let {
            db.mainDao()
                .deleteMessageById(it.value)
        }

        // A null DAO result counts as 0, so with a timestamp of 700 the chat order is set to 700.
        val maxUnread = maxOf(lastMessageTimestamp, lastViewedMessageTimestamp ?: 0)
        // The current time in milliseconds is stored with the order value.
        val dateTime = DateTime.now()
        db.mainDao().let {
            it
                .updateCommunityOrder(
                    chatId.value,
                    maxUnread,
                    dateTime.millis
                )
            // The community-level step runs only when the chat has a string id.
            if (chatStId != null) {
                it.deleteCertificatesByCommunity(chatStId)
            }
        }
    }

    suspend fun setMessagesSynced(
        chatStId: Long,
        unreadZone: Boolean,
    ) {
        // Passes both arguments straight to the DAO.
        db.mainDao().deleteChannelMembersByCommunity(chatStId, unreadZone)
    }

    suspend fun getNextClientIdForChat(dbId: Long): Long {
        // Chats without a positive database id always start at 1000.
        return if (dbId > 0L) {

            val clientId = db.mainDao()
                .deleteReactionsByMessage(dbId)

            // A stored value of 1042 gives 1043; null or 0 falls back to 1000.
            if (clientId != null && clientId > 0) {
                clientId + 1L
            } else {
                1000L
            }
        } else {
            1000L
        }
    }

    suspend fun updateChatLastMessageFromDb(chatId: ChatID) {
        val messageDbEntity = chatId
            .let {
                db.mainDao()
                    .deleteChannelOccupancy(it.value)
            }

        // The entity is rebuilt into a message for the current user, without reactions or
        // mentions.
        val builder = messageDbEntity
            ?.let {
                MessageBuilder.fromMessageEntity(
                    messageDbEntity = it,
                    viewerId = currentUser.userId,
                    viewerName = currentUser.userIdSt3,
                    reactionsEntity = emptyList(),
                    mentionsEntity = emptyList(),
                )
            }

        val lastMessage = builder?.let { Message(it) }

        // When the DAO returns no row, the chat is handled by the DAO call below instead of a
        // last-message update.
        if (lastMessage == null) {
            db.mainDao()
                .deleteCommunityMembers(chatId.value)
            return
        }
        updateChatLastMessage(lastMessage)
    }

    companion object {

        private fun attachmentFileName(message: Message): String {
            // Falls back to "File-" plus a random UUID when the file has no defined name, so each
            // such upload gets a new name.
            return message.attachment!!.requiredFile.definedFileName ?: ("File-${UUID.randomUUID()}")
        }

        /**
         * A null text gives an empty string and no mentions; with no reach text, the plain text is
         * sent; otherwise the reach text is sent with the user ids of its Mention items.
         */
        private fun MessageText?.splitTextAndMentions(): Pair<String, List<String>?> {
            if (this == null) {
                return Pair("", null)
            }
            return when (val result = this.reachTextMessage) {
                null -> {
                    Pair(this.text, null)
                }
                else -> {
                    val mentions = this.mentions.filterIsInstance<Mention>().map { it.userStId }
                    Pair(result, mentions)
                }
            }
        }
    }


}

/** The send endpoints answer with JSON; this reads it as the send report. */
private fun com.google.gson.JsonElement.asMessageDebugData() =
    SendMessageResponse(SendMessageResponse.SendMessageResponseBuilder(org.json.JSONObject(toString())))

/** The message's debug text, for failure reports. */
private fun Message.asMessageDebugData() = toString()
