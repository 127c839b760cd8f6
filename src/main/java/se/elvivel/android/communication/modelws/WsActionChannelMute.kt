/*
 * Parses a channel mute update from JSON text into a ChannelMuteUpdateWs with Gson.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import org.json.JSONObject

class WsActionChannelMute(gson: Gson, json: JSONObject) {

    val mute: ChannelMuteUpdateWs

    init {
        mute = gson.fromJson(json.toString(), ChannelMuteUpdateWs::class.java)
    }
}
