/*
 * Maps the url and thumb_url keys onto the full avatar image and its thumbnail.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class AvatarApi(
    @SerializedName("url") val avatar: String,
    @SerializedName("thumb_url") val avatarThumbnail: String
)
