/*
 * Decodes a payload into DeleteChannelApi with Gson, going through the JSONObject's string form.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import org.json.JSONObject

class WsActionDeleteChannel(gson: Gson, dataJson: JSONObject) {
    val deleteChannel: DeleteChannelApi = gson.fromJson<DeleteChannelApi>(
        dataJson.toString(), DeleteChannelApi::class.java
    )
}
