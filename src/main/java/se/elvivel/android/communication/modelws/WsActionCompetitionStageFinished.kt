/*
 * Decodes a payload into a CompetitionWrapper by passing the JSONObject's string form to Gson.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import org.json.JSONObject

class WsActionCompetitionStageFinished(gson: Gson, dataJson: JSONObject) {
    val competition: CompetitionWrapper = gson.fromJson(dataJson.toString(), CompetitionWrapper::class.java)
}
