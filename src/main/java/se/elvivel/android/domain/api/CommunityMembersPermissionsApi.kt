/*
 * Holds one member's permission set, which Gson reads from the "permissions" key.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CommunityMembersPermissionsApi (
        @SerializedName("permissions") val permissionsCommunity: CommunityMemberApi.PermissionsCommunity
)
