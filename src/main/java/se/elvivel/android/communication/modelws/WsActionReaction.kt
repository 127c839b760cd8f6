/*
 * Uses Gson to read a reaction update from the socket into WsReaction: a message id, a
 * conversation id and a list of reactions.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import se.elvivel.android.domain.api.ReactionsApi

class WsActionReaction(gson: Gson, json: JSONObject){
    /**
     * Gson parses text, not org.json objects, so the payload is printed back to a string first.
     */
    val reaction: WsReaction = gson.fromJson(json.toString(), WsReaction::class.java)

    data class WsReaction(
        @SerializedName("message_stid")
        val messageStId: String,
        @SerializedName("conversation_stid")
        val conversationStId: String,
        @SerializedName("reactions")
        val reactions: List<ReactionsApi.Reaction>
    )
}
