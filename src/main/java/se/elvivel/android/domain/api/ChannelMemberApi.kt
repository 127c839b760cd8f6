/*
 * Describes one channel member as Gson maps it from JSON, binding snake_case keys through
 * SerializedName, and makes it Parcelable so it can be passed between Android components. The raw
 * permissions value is private and nullable, so callers read the non-null permissions getter
 * instead.
 */
package se.elvivel.android.domain.api

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes only the primary constructor properties, including _permissions, so the getter
 * falls back the same way after a member is restored from a Parcel.
 */
@Parcelize
data class ChannelMemberApi(
    @SerializedName("added_at")
    val addedAt: String,
    @SerializedName("user_avatar")
    val avatar: MemberAvatarApi?,
    @SerializedName("is_admin")
    val isAdmin: Boolean,
    @SerializedName("is_owner")
    val isOwner: Boolean,
    @SerializedName("user_msisdn")
    val userMsisdn: Long?,
    @SerializedName("user_masked_msisdn")
    val maskedMsisdn: String?,
    @SerializedName("user_name")
    val userName: String,
    @SerializedName("user_stid")
    val userStid: String,
    @SerializedName("permissions")
    private val _permissions: PermissionsChannel?,
    @SerializedName("user_id")
    val userOldId: Long,
    @SerializedName("user_has_app")
    val userHasApp: Boolean
) : Parcelable {

    // Falls back to no permissions when the server omits them
    val permissions: PermissionsChannel
        get() = _permissions ?: PermissionsChannel(
            false,
            false,
            false,
            false,
            false
        )

    /**
     * Nested so ChannelMembersPermissionsApi can reuse the same five flags, each read from its own
     * JSON key.
     */
    @Parcelize
    data class PermissionsChannel(
        @SerializedName("delete_any_posts")
        val deleteAnyPosts: Boolean,
        @SerializedName("manage_admins")
        val manageAdmins: Boolean,
        @SerializedName("manage_info")
        val manageChannelInfo: Boolean,
        @SerializedName("create_posts")
        val createPosts: Boolean,
        @SerializedName("delete_comments")
        val deleteComments: Boolean
    ) : Parcelable
}
