/*
 * Turns a post event from the socket into a domain Message. Gson first reads the payload into
 * PostWs, then the post object inside it is passed with the receive time, viewer id and channel id
 * to MessageBuilder.fromApi.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import se.elvivel.android.domain.api.ParticipantApi
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder

class WsActionPost(gson: Gson, json: JSONObject, receivedAt: Long, viewerId: String) {

    /**
     * Property initializers run in order, so postWs is filled before message reads it; swapping
     * the two fields would break construction.
     */
    val postWs: PostWs = gson.fromJson(json.toString(), PostWs::class.java)

    /**
     * The Gson JsonObject is written back to text and reparsed, because MessageBuilder takes an
     * org.json JSONObject.
     */
    val message: Message = Message(
        MessageBuilder.fromApi(
            JSONObject(postWs.post.toString()),
            null,
            receivedAt,
            viewerId,
            Message.ChannelData(postWs.channelId, null)
        )
    )

    data class PostWs(
        @SerializedName("post")
        val post: JsonObject,
        @SerializedName("channel_id")
        val channelId: String,
        @SerializedName("participants")
        val participants: List<ParticipantApi>
    )
}
