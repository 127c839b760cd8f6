/*
 * Uses Gson to parse a community update from the socket into CommunityWsUpdate. It holds the
 * community's id, owner, name, description, avatar and cover images, and its announcements channel
 * under both a numeric and a string id. share_link and is_promoted are the only nullable fields.
 * The mapping functions in WsActionUpdatedCommunityKt turn this object into database update
 * entities.
 */
package se.elvivel.android.communication.modelws

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import se.elvivel.android.domain.api.CommunitiesApi

class WsActionUpdatedCommunity(gson: Gson, json: JSONObject) {
    val communityUpdate: CommunityWsUpdate =
        gson.fromJson(json.toString(), CommunityWsUpdate::class.java)

    data class CommunityWsUpdate(
        @SerializedName("announcements_channel_id")
        val announcementsConvId: Long,
        @SerializedName("announcements_channel_stid")
        val announcementsConvStId: String,
        @SerializedName("avatar")
        val avatar: CommunitiesApi.Image,
        @SerializedName("cover")
        val cover: CommunitiesApi.Image,
        @SerializedName("description")
        val description: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("owner_id")
        val ownerId: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("share_link")
        val shareLink: String?,
        @SerializedName("is_promoted")
        val isPromoted: Boolean?,
    )
}
