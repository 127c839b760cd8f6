/*
 * Wraps the list of community members that Gson reads from the "members" key.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CommunityMembersListApi (
        @SerializedName("members") val communityMembers: List<CommunityMemberApi>
)
