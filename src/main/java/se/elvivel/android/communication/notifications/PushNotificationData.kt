/*
 * Holds the values needed to show one push notification. Builder has two constructors: one reads a
 * plain push payload map, and the other parses a comment event's post into a Message. Both
 * constructors fill the same fields, and build passes the builder to PushNotificationData, whose
 * init copies them. Along the way, init requires a chat ID and derives the hasCommunityId and
 * hasText flags.
 */
package se.elvivel.android.communication.notifications

import org.json.JSONObject
import se.elvivel.android.communication.modelws.WsActionComment
import se.elvivel.android.domain.api.ParticipantApi
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.librarycurrentuser.CurrentUser

class PushNotificationData(builder: Builder) {
    val chatId: ChatID
    val messageId: Long
    val message: String?
    val silent: Boolean
    val fullMessage: Message?
    val conversationStid: String?
    val hasCommunityId: Boolean
    val hasText: Boolean
    val text: String?
    val mentions: List<ParticipantApi>?
    val displayMessage: String?

    class Builder {

        val chatId: ChatID?
        val messageId: Long
        val message: String?
        val silent: Boolean
        val fullMessage: Message?
        val conversationStid: String?

        val communityId: String?
        val text: String?

        val mentions: List<ParticipantApi>?
        val displayMessage: String?

        constructor(message: Map<String, String?>, currentUser: CurrentUser) {
            // conversation_id is required; the !! throws if it is missing and toLong throws if it
            // is not numeric, while an absent message_id becomes 0.
            conversationStid = message["conversation_stid"]
            communityId = message["community_id"]
            chatId = ChatID(message["conversation_id"]!!.toLong())
            messageId = message["message_id"]?.toLong() ?: 0
            this.message = message["message"]
            // The notification is silent only when sound is exactly "0"; a missing sound or any
            // other value leaves it audible.
            silent = message["sound"] == "0"
            val fullMessageJsonString = message["full_message"]
            // full_message is parsed only when present. ChannelData is attached only when
            // community_id is present, and in that case conversation_stid must also be present or
            // the !! throws.
            fullMessage = fullMessageJsonString?.let {
                val channelData = communityId?.let { Message.ChannelData(conversationStid!!, null) }
                val messageBuilder = MessageBuilder.fromApi(JSONObject(it), null, currentUser.userId, currentUser.userIdSt3, channelData)
                Message(messageBuilder)
            }

            // These stay null on the payload path, so hasText is false and no mentions or display
            // message are shown.
            text = null
            mentions = null
            displayMessage = null
        }

        // IDs and text come from the parsed post rather than from the map; only sound is read from
        // message.
        constructor(message: Map<String, String?>, event: WsActionComment.CommentWs, currentUser: CurrentUser, channelName: String) {
            val postId = event.postId
            // text holds the post ID, so hasText reflects whether postId is non-null.
            text = postId

            val messageBuilder = MessageBuilder.fromApi(
                    JSONObject(event.getPost().toString()),
                    null,
                    currentUser.userId,
                    currentUser.userIdSt3,
                    Message.ChannelData(event.channelId, postId))
            val messageParsed = Message(messageBuilder)
            conversationStid = messageParsed.chatStId
            chatId = messageParsed.chatId
            messageId = messageParsed.messageIds.remoteServerId
            this.message = messageParsed.text
            // The comment path never carries a community ID, so hasCommunityId is false for it.
            communityId = null
            silent = message["sound"] == "0"
            fullMessage = messageParsed

            mentions = event.getParticipants()
            // For example, a channelName of "Comments" with an event channel named "Daily" gives
            // "Comments: Daily".
            displayMessage = "$channelName: ${event.channelName}"
        }

        fun build() = PushNotificationData(this)
    }

    init {
        // Throws a NullPointerException if the builder's chatId is null.
        chatId = builder.chatId!!
        messageId = builder.messageId
        message = builder.message
        silent = builder.silent
        fullMessage = builder.fullMessage
        conversationStid = builder.conversationStid

        // Only the payload constructor can set communityId, so this is true only for payloads that
        // carry community_id.
        hasCommunityId = builder.communityId != null
        hasText = builder.text != null
        text = builder.text

        mentions = builder.mentions
        displayMessage = builder.displayMessage
    }
}
