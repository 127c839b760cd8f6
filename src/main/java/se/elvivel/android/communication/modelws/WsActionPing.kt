/*
 * Holds the server time, the ping interval and the clock offset, either parsed from a payload or
 * restored from AppSP. save writes the three values under fixed keys and load reads the same keys
 * back, so both sets of keys must stay in step.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.mitarix.utils.AppSP

class WsActionPing : WsBaseAction {

    val time: Long

    // milliseconds
    val timeBetweenPings: Long

    val serverDeltaTime: Long

    constructor(time: Long, timeBetweenPings: Long, serverDeltaTime: Long) {
        this.time = time
        this.timeBetweenPings = timeBetweenPings
        this.serverDeltaTime = serverDeltaTime
    }

    constructor(dataJson: JSONObject) {
        // The fields may sit in a nested data object or at the top level, and both shapes are
        // accepted.
        val innerData = if (dataJson.has("data")) {
            dataJson.getJSONObject("data")
        } else {
            dataJson
        }

        time = innerData.getLong("time")
        // time_between_ping arrives in seconds and is stored in milliseconds, e.g. 15 becomes
        // 15000.
        timeBetweenPings = innerData.getLong("time_between_ping") * 1000
        // The offset is positive when the server is ahead, e.g. server 5000 against device 3000
        // gives 2000. time is compared directly with currentTimeMillis, so it is taken as
        // milliseconds.
        serverDeltaTime = time - System.currentTimeMillis()
    }

    fun save(sp: AppSP) {
        sp.edit {
            it.putLong("ws_last_server_time", time)
            it.putLong("ws_time_between_pings", timeBetweenPings)
            it.putLong("ws_last_server_delta_time", serverDeltaTime)
        }
    }

    companion object {
        fun load(appSP: AppSP): WsActionPing {
            // With nothing saved, load falls back to the current device time, a 10000 ms interval
            // and a zero offset.
            return WsActionPing(
                appSP.getLong(System.currentTimeMillis(), "ws_last_server_time"),
                appSP.getLong(10 * 1000, "ws_time_between_pings"),
                appSP.getLong(0, "ws_last_server_delta_time")
            )
        }
    }
}
