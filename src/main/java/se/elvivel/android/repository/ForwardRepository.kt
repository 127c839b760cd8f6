/*
 * Forwards an existing message to another chat and lists chats to forward to. forwardMessage turns
 * the message into string form arguments, sends them through the service API, maps a success into
 * a SendMessageResponse, and reports any failure before returning it. getChatHeaders reads chat
 * rows with their last message from the database, joins each with locally persisted per-chat data
 * by chat id, and returns the headers sorted by inbox order. The two methods share no state beyond
 * the injected dependencies.
 */
package se.elvivel.android.repository

import org.json.JSONObject
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.StDb
import se.elvivel.android.domain.SendMessageResponse
import se.elvivel.android.domain.attachments.AttachmentFile
import se.elvivel.android.domain.attachments.StickerAttachment
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.domain.chatheader.ChatHeaderBuilder
import se.elvivel.android.domain.chatheader.ChatsHeadersList
import se.elvivel.android.domain.chatheader.InboxOrderComparator
import se.elvivel.android.domain.message.Message
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map

class ForwardRepository(
    private val supertextServiceApi: SupertextServiceApi,
    repository: Repository,
    private val db: StDb,
    private val currentUser: CurrentUser,
    private val localRepository: LocalPersistentRepository
) {
    /**
     * Forward a message to a chat
     *
     * @param chatId The destination chat ID
     * @param message The message to forward
     * @return the server's SendMessageResponse, or a failure that has been reported
     */
    suspend fun forwardMessage(chatId: Long, message: Message): ResultApi<SendMessageResponse> {
        val args = mutableMapOf<String, String>()

        // Null text becomes an empty string and surrounding whitespace is trimmed, so the message
        // key is always sent.
        args["message"] = message.text.orEmpty().trim()
        args["created_at"] = message.createdAt.epochSeconds.toString()
        args["client_id"] = message.messageIds.clientId.toString()

        // Only the first matching attachment kind is encoded; a message matching none of these
        // branches gets no attachment keys and goes out as text alone.
        if (message.hasStickerAttachment()) {
            val attachment = message.attachment
            args["attachment[type]"] = "sticker_v2"
            args["attachment[id]"] = (attachment as StickerAttachment).messageId.toString()
        } else if (message.hasYoPingAttachment()) {
            args["attachment[type]"] = "yo-ping"
        } else if(message.hasLocationAttachment()) {
            args["attachment[type]"] = "location"
            args["location[lat]"] = message.asLocation().locationData.latitude.toString()
            args["location[lng]"] = message.asLocation().locationData.longitude.toString()
        } else if (message.attachment is AttachmentFile) {
            args["attachment[type]"] = "previous"
            // A file attachment is sent only as a reference by its id, under the type previous.
            args["attachment[id]"] = (message.attachment as AttachmentFile).getAttachmentId()!!.toString()
        }

        val result = supertextServiceApi.sendMessage(
            chatId, args, null
        )

        val response = result.map {
            // The success body is turned back into text and parsed as a JSONObject so the response
            // builder can read it.
            SendMessageResponse(SendMessageResponse.SendMessageResponseBuilder(JSONObject(it.toString())))
        }

        // A failure is reported with the client id, the source chat id and the attachment flags,
        // and is still returned to the caller.
        if (response is ResultApi.Failure) {
            ExceptionReporter.recordException(
                "Forward message error" +
                        response.apiRequestException +
                        "client_id=" + message.messageIds.clientId +
                        " chatid=" + message.chatId +
                        " fl=" + message.hasAttachment() +
                        " st= " + message.hasStickerAttachment() +
                        " yo=" + message.hasYoPingAttachment(),
                response.apiRequestException
            )
        }

        return response
    }

    /**
     * Get list of chats available for forwarding
     * Returns all inbox-visible chats sorted by inbox order
     *
     * @return ChatsHeadersList of available destination chats
     */
    suspend fun getChatHeaders(): ChatsHeadersList {
        // Get all chat persistent local data
        val allChatPersistentData = localRepository.getAllChatPersistentLocalData()

        val chatsAndLastMessages = db.mainDao().loadPagedMessages(0, 1, 2)

        // Convert to ChatHeader objects using the Builder
        val chatHeaders = chatsAndLastMessages.map { chatAndLastMessage ->
            val chatId = chatAndLastMessage.chat.chatId
            // A chat with no persisted local data gets null here, and the builder receives that
            // null as is.
            val chatPersistentData = allChatPersistentData[chatId]
            val chatHeaderBuilder = ChatHeaderBuilder(chatAndLastMessage, chatPersistentData, currentUser)
            ChatHeader(chatHeaderBuilder)
        }

        // apply sorts the new list in place and then returns it, so callers get it already in
        // inbox order.
        return ChatsHeadersList.of(chatHeaders).apply {
            sortWith(InboxOrderComparator())
        }
    }
}
