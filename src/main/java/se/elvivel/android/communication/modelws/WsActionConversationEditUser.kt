/*
 * Reads a member update for one conversation. Only conversation_id is required, and every other
 * key is applied only when present. Absent keys leave the defaults: isAdmin -1, mute bounds 0,
 * userId 0, nickname and isPending null.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.chat.ChatID

class WsActionConversationEditUser(id: WsActionId, dataJson: JSONObject) : WsBaseAction() {
    val chatId: ChatID = ChatID(dataJson.getLong("conversation_id"))

    /**
     * -1 stays when is_admin is absent, so it can be told apart from a sent value unless the
     * payload itself sends -1.
     */
    var isAdmin: Int = -1
    /**
     * Both mute bounds are read with getInt and stay 0 when their key is absent.
     */
    var mutedStart: Int = 0
    var mutedEnd: Int = 0
    var nickname: String? = null
    var userId: Long = 0
    /**
     * Nullable, so a missing is_pending stays distinct from an explicit false.
     */
    var isPending: Boolean? = null

    init {
        if (dataJson.has("muted_start")) {
            mutedStart = dataJson.getInt("muted_start")
        }
        if (dataJson.has("muted_end")) {
            mutedEnd = dataJson.getInt("muted_end")
        }
        if (dataJson.has("nickname")) {
            nickname = dataJson.getString("nickname")
        }
        if (dataJson.has("updated_at")) {
            SupertextTime.fromSeconds(dataJson.getLong("updated_at"))
        }
        if (dataJson.has("updated_by")) {
            dataJson.getLong("updated_by")
        }
        if (dataJson.has("user_id")) {
            userId = dataJson.getLong("user_id")
        }
        if (dataJson.has("is_admin")) {
            isAdmin = dataJson.getInt("is_admin")
        }
        if (dataJson.has("is_pending")) {
            isPending = dataJson.getBoolean("is_pending")
        }
    }
}
