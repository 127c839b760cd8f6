/*
 * Reads the required story_id as a string. The class is open, so it can be subclassed.
 */
package se.elvivel.android.communication.modelws

import org.json.JSONObject

open class WsActionDeleteStory(dataJson: JSONObject) {
    val storyId: String = dataJson.getString("story_id")

}
