/*
 * Gson wrapper that fills communityMembers from the JSON "admins" array.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CommunityAdminsListApi(
    @SerializedName("admins")
    val communityMembers: List<CommunityMemberApi>,
)
