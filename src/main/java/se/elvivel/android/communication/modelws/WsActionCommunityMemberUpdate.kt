/*
 * Maps a JSON payload onto a community id plus a member record. It turns the JSONObject back into
 * a string and lets Gson fill the nested data class.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import se.elvivel.android.domain.api.CommunityMemberApi

class WsActionCommunityMemberUpdate(gson: Gson, dataJson: JSONObject) {
    val update: CommunityMemberWsUpdate =
        gson.fromJson<CommunityMemberWsUpdate>(
            dataJson.toString(),
            CommunityMemberWsUpdate::class.java
        )

    /**
     * The SerializedName keys community_id and member map onto these fields. Gson sets them by
     * reflection, not through this constructor.
     */
    data class CommunityMemberWsUpdate(
        @SerializedName("community_id")
        val communityId: String,
        @SerializedName("member")
        val communityMember: CommunityMemberApi
    )
}
