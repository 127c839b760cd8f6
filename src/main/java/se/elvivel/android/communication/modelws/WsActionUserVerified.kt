/*
 * Parses a user-verified event's data into UserVerifiedUpdate with Gson, mapping user_id and
 * msisdn once in the constructor.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class WsActionUserVerified(
        gson: Gson,
        dataJson: JSONObject
) {

    val verifiedUpdate: UserVerifiedUpdate = gson.fromJson(dataJson.toString(), UserVerifiedUpdate::class.java)

    data class UserVerifiedUpdate(
            @SerializedName("user_id")
            val userId: String,
            @SerializedName("msisdn")
            val msisdn: String
    )

}
