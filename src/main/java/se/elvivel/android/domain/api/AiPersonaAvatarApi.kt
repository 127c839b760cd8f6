/*
 * Gson model mapping the JSON "url" and "thumb_url" strings to avatar fields.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class AiPersonaAvatarApi(
    @SerializedName("url") val avatar: String,
    @SerializedName("thumb_url") val avatarThumbnail: String
)
