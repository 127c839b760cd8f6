/*
 * Reads a user-updated event's data: user_id is required, while image and nickname are set only
 * when their keys are present and otherwise stay null.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.domain.Image

class WsActionUserUpdated(
        id: WsActionId,
        dataJson: JSONObject
) : WsBaseAction() {

    /**
     * org.json's getLong throws JSONException when user_id is missing or not numeric, so
     * construction fails for such data.
     */
    val userId: Long = dataJson.getLong("user_id")
    var image: Image? = null
    var nickname: String? = null

    init {
        if (dataJson.has("image")) {
            val jsonObject = dataJson.getJSONObject("image")
            image = Image.ImageBuilder.fromJson(jsonObject, false)
        }
        if (dataJson.has("nickname")) {
            nickname = dataJson.getString("nickname")
        }
    }

}
