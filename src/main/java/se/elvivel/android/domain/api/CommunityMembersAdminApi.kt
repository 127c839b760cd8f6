/*
 * Wraps one community member that Gson reads from the JSON key "admin".
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CommunityMembersAdminApi (
        @SerializedName("admin") val communityMembers: CommunityMemberApi
)
