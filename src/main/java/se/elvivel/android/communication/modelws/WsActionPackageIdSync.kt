/*
 * Carries the single required numeric id taken from the payload's id key.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject

class WsActionPackageIdSync(dataJson: JSONObject) : WsBaseAction() {
    val id: Long = dataJson.getLong("id")
}
