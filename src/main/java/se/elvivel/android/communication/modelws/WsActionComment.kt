/*
 * Builds a comment Message from a channel comment event. Gson first reads the whole JSON into
 * CommentWs, which holds the comment body beside the channel id, post id, optional channel name
 * and participants. The body is then turned into an org.json object and passed to
 * MessageBuilder.fromApi with the user's id and msisdn and the channel and post ids, and the
 * result becomes the Message. comment must be assigned before message, because building the
 * message reads from it.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import se.elvivel.android.domain.api.ParticipantApi
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder

class WsActionComment(gson: Gson, json: JSONObject, userId: Long, userMsisdn: String) {

    /**
     * The comment is held as a Gson JsonObject tree rather than a typed class, so it can be passed
     * as raw JSON to MessageBuilder.fromApi.
     */
    class CommentWs {
        @SerializedName("comment")
        private lateinit var post: JsonObject

        @SerializedName("channel_id")
        lateinit var channelId: String
            private set

        @SerializedName("post_id")
        lateinit var postId: String
        /**
         * channelName is nullable and stays null when the key is absent, while the lateinit fields
         * stay unset and throw when read.
         */
        @SerializedName("channel_name")
        var channelName: String? = null
            private set

        @SerializedName("participants")
        private lateinit var participants: List<ParticipantApi>

        /**
         * Uses all five fields that equals compares, with 0 for a null channelName.
         */
        override fun hashCode(): Int {
            var result = post.hashCode()
            result = 31 * result + channelId.hashCode()
            result = 31 * result + postId.hashCode()
            result = 31 * result + (channelName?.hashCode() ?: 0)
            result = 31 * result + participants.hashCode()
            return result
        }

        override fun toString(): String {
            return "CommentWs(post=$post, channelId=$channelId, postId=$postId, channelName=$channelName, participants=$participants)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CommentWs) return false

            if (this.post != other.post) return false
            if (this.channelId != other.channelId) return false
            if (this.postId != other.postId) return false
            if (this.channelName != other.channelName) return false
            if (this.participants != other.participants) return false

            return true
        }

        fun getParticipants(): List<ParticipantApi> {
            return participants
        }

        fun getPost(): JsonObject {
            return post
        }
    }

    val comment: CommentWs
    val message: Message

    init {
        comment = gson.fromJson(json.toString(), CommentWs::class.java)
        // The Gson JsonObject's text is parsed again into an org.json JSONObject, because fromApi
        // takes that type; null is passed as its second argument.
        val messageBuilder = MessageBuilder.fromApi(JSONObject(comment.getPost().toString()), null, userId, userMsisdn, Message.ChannelData(comment.channelId, comment.postId))
        message = Message(messageBuilder)
    }
}
