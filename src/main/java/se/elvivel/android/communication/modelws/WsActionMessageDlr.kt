/*
 * Builds a delivery report for a conversation from a nested status object. The delivered and read
 * sub-objects are each optional. Each one present sets a channel, an id and a time on a
 * Dlr.DlrBuilder, and the finished builder is passed to Dlr.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.domain.Dlr
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.MessageChannel

class WsActionMessageDlr(dataJson: JSONObject) : WsBaseAction() {
    val dlr: Dlr

    init {
        val chatId =
            ChatID(dataJson.getLong("conversation_id"))
        val userId = dataJson.getLong("user_id")

        val status = dataJson.getJSONObject("status")
        val dlrBuilder = Dlr.DlrBuilder(chatId)
        // status.user_id is optional. Without it the builder keeps whatever value it already
        // holds.
        if (status.has("user_id")) dlrBuilder.userId =
            status.getLong("user_id")
        if (status.has("delivered")) {
            // The cast throws a ClassCastException if delivered is present but not a JSON object.
            val delivered = status["delivered"] as JSONObject
            dlrBuilder.sourceChannel =
                MessageChannel.fromCode(delivered.getInt("channel_id"))
            // The delivered id fills createdTime, and its timestamp, converted from seconds, fills
            // sentTime.
            dlrBuilder.createdTime = delivered.getLong("id")
            dlrBuilder.sentTime =
                SupertextTime.fromSeconds(delivered.getLong("timestamp"))
        }
        if (status.has("read")) {
            val read = status["read"] as JSONObject
            dlrBuilder.targetChannel =
                MessageChannel.fromCode(read.getInt("channel_id"))
            // The read id fills readTime, and its timestamp, converted from seconds, fills
            // deliveredTime.
            dlrBuilder.readTime = read.getLong("id")
            dlrBuilder.deliveredTime =
                SupertextTime.fromSeconds(read.getLong("timestamp"))
        }
        dlr = Dlr(dlrBuilder)
    }
}
