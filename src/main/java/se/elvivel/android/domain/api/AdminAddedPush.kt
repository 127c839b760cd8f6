/*
 * A Gson model of a push naming a community and a member. The promoted_by member is nullable.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class AdminAddedPush(
    @SerializedName("community_id") val communityId: String,
    @SerializedName("community_name") val communityName: String,
    @SerializedName("member") val member: CommunityMemberApi,
    @SerializedName("promoted_by") val promotedBy: CommunityMemberApi?
)
