/*
 * Turns server JSON message arrays into ApiListMessages sorted with MessageReceivedComparator.
 * ApiMessagesListFactory reads the array under its configured key and builds each Message with the
 * factory's channel data and no chat id. It also Gson-parses an optional participants array and
 * returns both in an ApiMessagesListResult. ApiMessageListFactory is used in two steps:
 * extractMessagesArray picks the array by API version, then createMessages builds messages for a
 * known chat, unwrapping a nested message object in each element. Equality requires the exact same
 * class before deferring to the parent list, and hashing uses the messages.
 */
package se.elvivel.android.communication.model

import com.google.gson.Gson
import se.elvivel.android.domain.api.ParticipantApi
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.domain.message.MessageReceivedComparator
import java.io.Serializable
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

class ApiListMessages(
    messages: ArrayList<Message>
) : ListMessages(messages), Serializable {

    class ApiMessagesListFactory(
        val userId: Long,
        private val loggedUserStID: String,
        private val arrayKey: String?,
        private val channelData: Message.ChannelData?
    ) {

        fun parseResult(result: JSONObject): ApiMessagesListResult {
            // getJSONArray throws JSONException when the key is absent or is not an array, so a
            // malformed response fails the whole parse.
            val messagesJsonArray = result.getJSONArray(arrayKey)
            val messages = ArrayList<Message>().apply {
                for (i in 0 until messagesJsonArray.length()) {
                    val messageJson = messagesJsonArray.getJSONObject(i)
                    add(
                        Message(
                            MessageBuilder.fromApi(
                                json = messageJson,
                                chatId = null,
                                userId,
                                loggedUserStID,
                                channelData = channelData
                            )
                        )
                    )
                }

                // Sorting puts the list in received order, whatever order the server sent the
                // array in.
                if (isNotEmpty()) {
                    Collections.sort(this, MessageReceivedComparator())
                }
            }

            // optJSONArray returns null when participants is missing, which leaves members empty
            // instead of failing.
            val array = result.optJSONArray("participants")
            val parsedMembers = ArrayList<ParticipantApi>()

            array?.let {
                for (i in 0 until it.length()) {
                    parsedMembers.add(
                        Gson().fromJson(it.getJSONObject(i).toString(), ParticipantApi::class.java)
                    )
                }
            }

            return ApiMessagesListResult(apiListMessages = ApiListMessages(messages), members = parsedMembers)
        }
    }

    class ApiMessageListFactory(
        private val apiVersion: Int,
        private val loggedUserStId: String?,
        val userId: Long,
    ) {
        fun extractMessagesArray(result: JSONObject): JSONArray {
            // Example: version 2 reads result.messages directly, while version 1 reads
            // result.messages.last_message.
            return if (apiVersion >= 2) {
                result.getJSONArray("messages")
            } else {
                result.getJSONObject("messages").getJSONArray("last_message")
            }
        }

        fun createMessages(chatId: ChatID, messagesJsonArray: JSONArray): ApiListMessages {
            val messages = ArrayList<Message>()

            for (i in 0 until messagesJsonArray.length()) {
                val messageResponseJsonObject = messagesJsonArray.getJSONObject(i)
                // An element may wrap the message in a message field or be the message itself, and
                // both forms are accepted.
                val messageObject =
                    if (messageResponseJsonObject.optJSONObject("message") != null) messageResponseJsonObject.getJSONObject(
                        "message"
                    ) else messageResponseJsonObject

                val builder = MessageBuilder.fromApi(
                    json = messageObject,
                    chatId = chatId,
                    userId,
                    loggedUserStId,
                    channelData = null
                )

                messages.add(Message(builder))
            }

            if (messages.isNotEmpty()) {
                Collections.sort(messages, MessageReceivedComparator())
            }

            return ApiListMessages(messages)
        }
    }

    class ApiMessageAdminLogsListFactory(
        private val loggedUserStID: String,
        val userId: Long,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        /**
         * Comparing javaClass rather than using an is-check means a subclass instance never equals
         * an ApiListMessages, even when it holds the same messages.
         */
        if (javaClass != other?.javaClass) return false

        return super.equals(other)
    }

    override fun hashCode(): Int {
        return messages.hashCode()
    }
}
