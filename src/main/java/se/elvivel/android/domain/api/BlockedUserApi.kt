/*
 * Wraps a single blocked_user object, reusing the entry type nested in BlockedUsersApi.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class BlockedUserApi(
    @SerializedName("blocked_user") val blockedUser: BlockedUsersApi.BlockedUser,
)
