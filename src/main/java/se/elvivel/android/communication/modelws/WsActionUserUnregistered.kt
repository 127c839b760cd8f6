/*
 * Parses the data object of a user-unregistered event into an immutable UserUnregisteredData by
 * passing the JSON text through the supplied Gson.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import org.json.JSONObject
import se.elvivel.android.domain.api.AvatarApi

class WsActionUserUnregistered(
        gson: Gson,
        dataJson: JSONObject
) {
    /**
     * Parsing runs once, in the constructor, so any Gson mapping error is thrown while the object
     * is being built rather than on later access.
     */
    val unregisteredData: UserUnregisteredData = gson.fromJson(dataJson.toString(), UserUnregisteredData::class.java)

    data class UserUnregisteredData(
            @SerializedName("user_id")
            val userId: String,
            @SerializedName("unregistered_at")
            val unregisteredAt: DateTime,
            @SerializedName("avatar")
            val avatar: AvatarApi
    )
}
