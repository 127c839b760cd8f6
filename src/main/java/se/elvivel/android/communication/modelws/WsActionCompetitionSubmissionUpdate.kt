/*
 * Decodes a payload into a SubmissionWsUpdate by re-serialising the JSONObject and parsing it with
 * Gson.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import org.json.JSONObject

class WsActionCompetitionSubmissionUpdate(gson: Gson, dataJson: JSONObject) {
    val submissionUpdate: SubmissionWsUpdate = gson.fromJson(dataJson.toString(), SubmissionWsUpdate::class.java)
}
