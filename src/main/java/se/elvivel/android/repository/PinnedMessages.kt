package se.elvivel.android.repository

import com.google.gson.JsonElement
import org.json.JSONObject
import se.elvivel.android.communication.model.ApiListMessages

/**
 * Builds the list from the response's messages array with no channel attached.
 */
private fun Repository.fetchPinnedMessages(json: JsonElement): ApiListMessages {
    val lmFactory = ApiListMessages.ApiMessageListFactory(
            2,
            currentUser.requireStxt3UserId(),
            currentUser.getUserId()
        )
        return lmFactory.run {
            // The messages array is taken from the whole response object, then converted.
            createMessages(
                channel = null,
                array = extractMessagesArray(JSONObject(json.toString()))
            )
        }
    }
