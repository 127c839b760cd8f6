/*
 * Decodes a deleted-community notice, holding its id and name, through Gson into the nested data
 * class. SerializedName maps the snake_case keys onto the fields.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class WsActionDeletedCommunity(gson: Gson, dataJson: JSONObject) {
    val communityDeleted: WsCommunityDeleted =
        gson.fromJson<WsCommunityDeleted>(dataJson.toString(), WsCommunityDeleted::class.java)

    data class WsCommunityDeleted(
        @SerializedName("community_id")
        val communityId: String,
        @SerializedName("community_name")
        val communityName: String
    )
}
