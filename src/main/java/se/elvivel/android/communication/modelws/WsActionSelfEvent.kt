package se.elvivel.android.communication.modelws

import org.json.JSONObject

class WsActionSelfEvent(json: JSONObject) : WsBaseAction() {
    val value: Boolean

    init {
        // isNull is true for both a missing key and JSON null, so getString only runs when an
        // event string is present.
        if (!json.isNull("event")) {
            // The matching event type is looked up but not kept
            WsActionSelfEventType.entries.associateBy(WsActionSelfEventType::wireName)[json.getString("event").lowercase()]
        }

        // Unlike event, value is required; getBoolean throws JSONException if it is missing or not
        // a boolean.
        value = json.getBoolean("value")
    }
}
