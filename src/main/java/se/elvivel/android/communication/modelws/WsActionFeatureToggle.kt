/*
 * Turns a handle plus an on/off state into a ServerFeature. Both keys are required, and state must
 * be a JSON boolean or the text true or false.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject
import se.elvivel.android.domain.RemoteConfigSupertextBackend

class WsActionFeatureToggle(id: WsActionId, data: JSONObject) :
    WsBaseAction() {

    val serverFeature: RemoteConfigSupertextBackend.ServerFeature

    init {
        val handle = data.getString("handle")
        val state = data.getBoolean("state")
        serverFeature = RemoteConfigSupertextBackend.ServerFeature(handle, state)
    }

}
