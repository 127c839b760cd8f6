/*
 * Gson and Parcelable model of one community member, covering identity, phone-number fields, role
 * flags and permissions, with JSON keys mapped by SerializedName. @Parcelize builds the parcel
 * code from the constructor properties. The private raw permissions field is therefore carried
 * with the object, and the derived permissionsCommunity getter is worked out again after
 * unparceling.
 */
package se.elvivel.android.domain.api

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class CommunityMemberApi(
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
    private val _permissionsCommunity: PermissionsCommunity?,
    @SerializedName("user_id")
    val userOldId: Long,
    @SerializedName("user_has_app")
    val userHasApp: Boolean,
) : Parcelable {

    @Parcelize
    data class Avatar(
        @SerializedName("thumbnail")
        val thumbnail: String,
        @SerializedName("url")
        val url: String,
    ) : Parcelable

    /**
     * Returns six false flags when "permissions" is missing or null, so callers always get a
     * non-null object and that member holds none of the rights.
     */
    val permissionsCommunity: PermissionsCommunity
        get() =
            _permissionsCommunity ?: PermissionsCommunity(false, false, false, false, false, false)

    /**
     * Each Boolean matches one key inside the JSON "permissions" object.
     */
    @Parcelize
    data class PermissionsCommunity(
        @SerializedName("delete_any_announcement")
        val deleteAnyAnnouncement: Boolean,
        @SerializedName("manage_admins")
        val manageAdmins: Boolean,
        @SerializedName("manage_community_info")
        val manageCommunityInfo: Boolean,
        @SerializedName("post_announcements")
        val postAnnouncements: Boolean,
        @SerializedName("delete_comments")
        val deleteComments: Boolean,
        @SerializedName("manage_channels")
        val manageChannels: Boolean,
    ) : Parcelable
}
