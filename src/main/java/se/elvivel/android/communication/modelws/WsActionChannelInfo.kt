/*
 * Parses a channel-info JSON object into a ChannelApi with Gson by reading its text form.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import org.json.JSONObject
import se.elvivel.android.domain.api.ChannelApi

class WsActionChannelInfo(gson: Gson, json: JSONObject) {
    val channel: ChannelApi = gson.fromJson(json.toString(), ChannelApi::class.java)
}
