/*
 * Holds one community search hit as Gson reads it, with display text, two Image fields for avatar
 * and cover, a member count and a promoted flag.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class SearchCommunityApi(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("avatar") val avatar: Image,
    @SerializedName("cover") val cover: Image,
    @SerializedName("members_count") val membersCount: Int,
    @SerializedName("is_promoted") val isPromoted: Boolean
)
