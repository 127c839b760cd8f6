/*
 * A Gson model of a push naming a community and a member. The changed_by member is nullable.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class AdminChangedPush(
    @SerializedName("community_id") val communityId: String,
    @SerializedName("community_name") val communityName: String,
    @SerializedName("member") val member: CommunityMemberApi,
    @SerializedName("changed_by") val changedBy: CommunityMemberApi?
)
